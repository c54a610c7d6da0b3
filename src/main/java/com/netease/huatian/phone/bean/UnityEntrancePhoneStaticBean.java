/*
 * Phone statistics record that adds the entry point to the shared fields.
 */
package com.netease.huatian.phone.bean;

/**
 * from	入口
 */
public class UnityEntrancePhoneStaticBean extends UnityBasePhoneStaticBean{

    public String from;
}
