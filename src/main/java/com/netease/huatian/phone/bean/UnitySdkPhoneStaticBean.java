/*
 * Phone statistics record that adds a result and a type, both as strings.
 */
package com.netease.huatian.phone.bean;

public class UnitySdkPhoneStaticBean extends UnityBasePhoneStaticBean{

    public String result;
    public String type;

}
