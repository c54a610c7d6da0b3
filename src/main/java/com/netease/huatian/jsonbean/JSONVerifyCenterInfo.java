/*
 * Describes the verification center page: the user's id, avatar and nickname, a banner, a list of
 * certificate entries, a credit score and level, one welfare offer, rotating reward entries and a
 * jump link. Cert, Welfare and RotationInfo are plain nested holders with no logic. Unlike
 * JSONUserPageInfo, avatarFlag here is an int, not a string.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 实名认证页中心信息
 */
public class JSONVerifyCenterInfo extends JSONBase {
	public boolean useClientVerify;
	public String userId;
	/**
	 * 认证banner条
	 */
	public String bannerUrl;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 认证信息
	 */
	public ArrayList<Cert> certs;
	/**
	 * 芝麻分
	 */
	public int zmCredit;
	/**
	 * 芝麻等级
	 */
	public String zmCreditLevel;
	/**
	 * 福利
	 */
	public Welfare welfare;
	/**
	 * 手机真人认证等福利
	 */
	public ArrayList<RotationInfo> rotationInfo;

	/**
	 * 芝麻认证跳转链接
	 */
	public String zmAuthLink;

	/**
	 * 头像状态
	 */
	public int avatarFlag;

	public static class Cert {
		// 验证状态
		public int verifyStatus;
		// 认证类型
		public String certId;
		/**
		 * 是不是NEW认证标签
		 */
		public boolean newVerify;
		/**
		 * 预计审核到账时间
		 */
		public long estimateTime;
		/**
		 * 是否可以领取魅力值
		 */
		public boolean welfareAvailable;
		/**
		 * 魅力值
		 */
		public String welfareString;
	}

	public static class Welfare {
		/**
		 * 福利类型
		 */
		public int type;
		/**
		 * 说明
		 */
		public String description;
		/**
		 * 福利说明
		 */
		public String toGetDescription;
		/**
		 * 领取/前往
		 */
		public String welfareType;
		public boolean canAward;
	}

	public static class RotationInfo {

		/**
		 * 头像
		 */
		@SerializedName("avatar")
		public String avatar;
		/**
		 * 说明
		 */
		@SerializedName("description")
		public String description;
		/**
		 * 奖励说明
		 */
		@SerializedName("awardStr")
		public String awardStr;
		/**
		 * 认证种类
		 */
		@SerializedName("certTypeStr")
		public String certTypeStr;

	}

}
