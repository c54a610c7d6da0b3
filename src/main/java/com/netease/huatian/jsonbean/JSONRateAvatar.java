/*
 * An avatar offered for rating, with helpers that read its string status and sex codes.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * 为用户头像打分
 *
 */
public class JSONRateAvatar implements Serializable {

	private static final long serialVersionUID = 8069259277123226351L;

	public String sex;
	public String url;
	public String avatarUserId;
	public String avatarStatus;  //头像审核状态：0-未审核通过，1-审核中，2-已通过
	public String listIndex; //索引(增加头像详情页用)
	
	/**
	 * True only for status "1"; null, "0", "2" or any other text gives false.
	 */
	public boolean isAuditting() {
		if ("1".equals(avatarStatus)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when sex is "2"; null or any other value gives false.
	 */
	public boolean isFemale() {
		if ("2".equals(sex)) {
			return true;
		}
		
		return false;
	}
}
