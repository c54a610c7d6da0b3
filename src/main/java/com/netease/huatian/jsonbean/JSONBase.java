/*
 * Common response fields, a string status code and an error message, with checks on the code.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONBase implements Serializable {

	/**
	 * 响应码，1成功
	 */
	public String code;
	
	/**
	 * 错误描述信息
	 */
	public String apiErrorMessage;

    public boolean isSuccess() {
        // Only the exact string "1" counts, so "01" fails.
        return code!=null && "1".equals(code);
    }

    public boolean isTargetForbiden() {
        // Codes are compared as strings: 565 here and 564 in isForbiden.
        return code != null && String.valueOf(565).equals(code);
    }

    public boolean isForbiden() {
        return code != null && String.valueOf(564).equals(code);
    }

    public static boolean isSuccess(JSONBase json) {
        // A null response is never a success.
        return json != null && json.isSuccess();
    }

    /**
     * For callers that hold the code as an int.
     */
    public static boolean isSuccess(int code) {
        return code == 1;
    }

    public String getErrorMessage(){
        return apiErrorMessage;
    }

    @Override
    public String toString() {
        return "JSONBase{" +
                "code='" + code + '\'' +
                ", apiErrorMessage='" + apiErrorMessage + '\'' +
                '}';
    }
}
