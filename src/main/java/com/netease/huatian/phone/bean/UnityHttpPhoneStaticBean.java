/*
 * Phone statistics record for HTTP calls that adds a status code and error text.
 */
package com.netease.huatian.phone.bean;

/**
 * code	HTTP接口状态码
 * apiErrorMessage	非正常接口返回数据
 * */
public class UnityHttpPhoneStaticBean extends UnityBasePhoneStaticBean{

    public String code;
    public String apiErrorMessage;
}
