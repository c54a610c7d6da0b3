/*
 * Phone statistics record that adds a token to the shared fields.
 */
package com.netease.huatian.phone.bean;

public class PhoneTokenStaticBean extends UnityBasePhoneStaticBean {

    public String token;
}
