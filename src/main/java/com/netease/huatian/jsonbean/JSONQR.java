/*
 * Response to a QR code request: the token for the QR image and the id of the user it belongs to.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * 二维码 返回值
 *
 */

public class JSONQR extends JSONBase implements Serializable {

	private static final long serialVersionUID = -3030388015652539317L;
	
	public String token;       //二维码图片的token
    public String userId;       //用户唯一id
}
