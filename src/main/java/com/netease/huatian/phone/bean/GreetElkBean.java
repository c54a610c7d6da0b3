/*
 * Extends BaseElkStaticBean with two public strings, greet_type and sex.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

/**
 * 开场白埋点
 * 
 */
public class GreetElkBean extends BaseElkStaticBean {
	/**
	 * Lower-case string constants; by the field comments, the first two fit sex and the last two
	 * greet_type.
	 */
	public static final String FEMALE = "female";
	public static final String MALE = "male";
	public static final String TXT = "txt";
	public static final String VOICE = "voice";

	// 文本/语音
	public String greet_type;
	// sex
	public String sex;
}
