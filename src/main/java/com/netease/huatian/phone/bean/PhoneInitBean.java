/*
 * Serializable call-start payload of public fields that the caller reads directly, with no
 * accessors or checks.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开始通话
 */
public class PhoneInitBean implements Serializable{
	
	/**
	 * Possible creditLevel values run from 1 to 3; an unset creditLevel stays 0, which matches
	 * none of them.
	 */
	public static final int CREDIT_LEVEL_LOW = 1;
	public static final int CREDIT_LEVEL_MIDDLE = 2;
	public static final int CREDIT_LEVEL_HIGH = 3;
	/**通话时长*/
	public int duration;
	/**通话进行中的随机话题*/
	public ArrayList<String> topic;
	/**头像*/
	public String avatar;
	/**昵称*/
	public String nickName;
	/**是否匿名*/
	public boolean anonymity;
	/**性别*/
	public int sex;
	/**魅力*/
	public String glamourLevel;
	
	/**是否免费聊币*/
	public int freeCoin;
	/**剩余的华币*/
	public int huatianAmount;
	/**通话随机扣费标识*/
	public int coinPutExpend;
	
	/**当前用户是否为vip */
	public boolean svip;
	/**匹配对方是否为vip */
	public boolean matchSVIP;
	/**信用等级*/
	public int creditLevel;
	public String uuid;
	
}
