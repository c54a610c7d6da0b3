/*
 * Holds the client-side outcome of one verification attempt. code holds one of the CODE_
 * constants, errorSdkCode and errorSdkMsg carry SDK failure details, verifyResult holds the server
 * verdict and token is a plain string. getErrorFormatMessage turns the SDK code into text that can
 * be shown to the user.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import java.io.Serializable;

public class RealVerifyClientResult implements Serializable {

    /**
     * A fixed UID keeps earlier serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6854761211468667627L;

    /**
     * 客户端结果判定码
     */
    public int code;

    /**
     * SDK错误码
     *
     * 0：云端检测结果超时
     * 1：SDK内部发生错误
     * 2：云端返回结果错误
     * 3：云端检测上传图片失败
     */
    public int errorSdkCode;

    /**
     * SDK错误信息
     */
    public String errorSdkMsg;

    public RealVerifyResult verifyResult;

    public String token;

    /**
     * These values start at 1, so a fresh instance with code 0 matches none of them.
     */
    public static final int CODE_GET_RESULT = 1;
    public static final int CODE_NOT_PASS = 2;
    public static final int CODE_CANCEL = 3;
    public static final int CODE_ERROR = 4;
    public static final int CODE_SERVER_ERROR = 5;

    public int getCode() {
        return code;
    }

    public int getErrorSdkCode() {
        return errorSdkCode;
    }

    public String getErrorSdkMsg() {
        return errorSdkMsg;
    }

    public RealVerifyResult getVerifyResult() {
        return verifyResult;
    }

    public String getToken() {
        return token;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorSdkCode(int errorSdkCode) {
        this.errorSdkCode = errorSdkCode;
    }

    public void setErrorSdkMsg(String errorSdkMsg) {
        this.errorSdkMsg = errorSdkMsg;
    }

    public void setVerifyResult(RealVerifyResult verifyResult) {
        this.verifyResult = verifyResult;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Maps errorSdkCode 0 to 3 to their descriptions and always appends a newline and a try-later
     * hint. For example, code 3 gives the image-upload-failure text followed by the hint.
     */
    public String getErrorFormatMessage() {
        String message = null;
        switch (errorSdkCode){
            case 0:
                message = "云端检测结果超时";
                break;
            case 1:
                message = "SDK内部发生错误";
                break;
            case 2:
                message = "云端返回结果错误";
                break;
            case 3:
                message = "云端检测上传图片失败";
                break;
            default:
                break;
        }
        return message + "\n" + "请稍后再试";
    }
}
