/*
 * Phone statistics record that adds an authority string to the shared fields.
 */
package com.netease.huatian.phone.bean;

public class UnityAuthorityPhoneStaticBean extends UnityBasePhoneStaticBean{

    public String authority;
}
