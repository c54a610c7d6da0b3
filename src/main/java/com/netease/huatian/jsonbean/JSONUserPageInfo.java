/*
 * Holds the data of one user's profile page as public fields: identity and avatar state,
 * verification flags and statuses, personal details, partner requirements, counters, switches and
 * nested beans. Most values are kept as strings, even ones that look numeric, and the few helpers
 * read them directly. Two static checks classify avatarFlag, getParsedAvatarScore turns
 * avatarScore into a float, and isMale tests sex. initialValue sets a fixed set of string fields
 * to empty strings, and toString prints a fixed subset of fields. No call order is required, but
 * the helpers see null fields differently from fields that initialValue has set to "".
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONUserPageInfo extends JSONBase implements Serializable {

	private static final long serialVersionUID = -3821911791534660269L;

	public static final int SHOW_INFO = 0x1;
	public static final int NOT_SHOW_INFO = 0x0;
    /**
     * VERIFY_FAIL is 0, which is also Java's default for an int that was never assigned, so an
     * unset status cannot be told apart from this value.
     */
    public static final int VERIFY_ING = 1;
    public static final int VERIFY_SUCCESS = 2;
    public static final int VERIFY_FAIL = 0;
    public long createdTime;

	public boolean canSuperLike;

	public boolean hasNewOptionalTag;

	/**
	 * Nested Serializable holder for one trend: its id, its text content and the ids of its
	 * attached photos.
	 */
	public static class LastTrend implements Serializable {

		private static final long serialVersionUID = -3103318200554520138L;

		public String id;
		public String content;
		/** 附带的图片id */
		public ArrayList<String> photoList;

	}

	/**
	 * 自定义头像框
	 */
	public JSONUser.AvatarBox avatarBox;
	public boolean rewardMarkVisible;

	public String canUpdateMonolog;
	public String lookingFor;
	public String userId;
	public String url;
	public String key;
	/**
	 * avatarFlag is compared as text by the static helpers below. "0" makes isAvatarChecking true,
	 * and "2" or "3" makes isNotRealOrNoAvatarUser true. Any other value, including null or "",
	 * matches neither.
	 */
	public String avatar, avatarFlag;
	public String avatarType;
	/**
	 * avatarScore is kept as text; getParsedAvatarScore converts it and returns 0 when the text is
	 * not a number.
	 */
	public String avatarStatus, avatarScore;
	public String nickName, noteName;
	public String vipType;
	public String vipRemainDays;
	public JSONVipGuideTip vipGuideTips;
	public String stealthVisit;
	public String invalidAvatarFilter;
	public String topBoardValue;
	/**
	 * 在线状态
	 */
	public String userIsOnline;
	public int profilePercent, credit;
	public boolean isSystemUser;

	/**
	 * 身份是否已经验证
	 */
	public String isCheckId;
	/**
	 * 手机是否已经验证
	 */
	public String isCheckMobile;
	public boolean authMobile;
	/**
	 * 房产是否已经验证
	 */
	public boolean isCheckHouse;
	/**
	 * 车辆是否已经验证
	 */
	public boolean isCheckVehicle;
	/**
	 * 工作是否已经验证
	 */
	public boolean isCheckOccupation;
	/**
	 * 学历是否已经验证
	 */
	public boolean isCheckEducation;

	/**
	 * These int statuses are separate fields from the boolean isCheck* flags above, and nothing in
	 * this class keeps the two in step.
	 */
	public int houseVerifyStatus;

	public int vehicleVerifyStatus;

	public int occupationVerifyStatus;

	public int educationVerifyStatus;

	public boolean useClientVerify;
	/**
	 * 是否支持多个验证
	 */
	public boolean multipleVerify;

	public String isCheckCorp;
	public String isCheckSchool;
	public String isCheckSalary;
	public String yixinAccountId;
	public String douban, microblog;
	public String prettyLastLoginTime, lastLoginTime, sex,
			age;
	public String birthday;
	public String height;
	public String province;
	public String city;
	public String school;
	public String industry;
	public String company;
	public String position;
	public String education;

	public String salary;
	public String house;
	public String car;
	public String monolog;
	public String status;
	public String blood;
	public String constellation;
	public String marriageStatus, weight;
	public int weddingStatus;
	public String nationality;
	public String birthProvince, birthCity, birthOrder;
	public String zodiac;
	public String childStatus;
	public String religion;
	public String householdProvince, householdCity;
	public ArrayList<JSONTrendList.JSONDynamicTrendInfo> trends;
	public String trendCount, topicCount,
			qaCount;
	public String followerCount;
	public String reqHeightStart, reqHeightEnd, reqAgeStart,
			reqAgeEnd;
	public String muteStartTime, muteEndTime;// 聊天禁言时间
	public String reqEducation, reqSalaryStart, reqSalaryEnd,
			reqProvince, reqCity, reqHouse, reqCar, reqBirthProvince, reqBirthCity,
			reqConstellation, reqNationality;
	/**
	 * These two start as "0" when the object is constructed, and initialValue does not reset them,
	 * unlike reqEducation or reqCity.
	 */
	public String reqIndustry = "0";
	public String reqMarriageStatus = "0";
	public int reqCreditLevelCond;
	public int reqLoginTimeCond;
	public ArrayList<String> selectedTag;
	public ArrayList<String> commonTags;
	public String following;
	/**
	 * Boxed Booleans, so null (value not set) is kept apart from false; callers that unbox them
	 * must handle null, and toString prints "null".
	 */
	public Boolean trendBlocking;
	public Boolean userBlacking;
	public String isSayHi;
	public String distance;
	public String deviceName;
	public String guideStep;
	public String driftBottlePushStatus;
	public String notMeetRequireFilter;
	public int receiveHighAndMiddleCreditMsg;
	public int onlyReceiveHighCreditMsg;
	public String isCheckZmcredit;
	public String zmcredit;
	public String zmcreditLevel;

	public String messagePushSwitch;
	public String praisedPushSwitch;
	public String followedPushSwitch;
	public String followeeTrendPushSwitch;
	public int voiceIntroTime;
	public String driftBottleRemindSwitch;
	public String visitedPushSwitch;
	public String voiceIntroUrl;

	public int avatarScoredCount;
	public String futurePlan;
	public String hobby;
	public String loveViewPoint;

	public float myScore;// 自评分数
	public boolean isAvatarScored;// 是否被评过分的头像
	public int needMobileCode;//是否弹出需要输入手机验证码弹框
	public int needVerifyCode;//是否需要手机验证码和真人验证

	public String bothMatched;
	public String canUpdateHobby;//个人资料-兴趣爱好
	public String canUpdateFuturePlan;//个人资料-未来计划
	public String canUpdateLoveViewPoint;//个人资料-爱情观
	public int balance;//红花余额
	public int chatUpCount;

	public int idCardVerifyStatus;//身份认证状态

	/**
	 * Null-safe: a null raw gives false, and a null avatarFlag also gives false because
	 * String.valueOf(0).equals(null) is false. Example: flag "0" returns true; flag "00" or ""
	 * returns false, since the comparison is exact text equality.
	 */
	public static boolean isAvatarChecking(JSONUserPageInfo raw) {
		return raw != null && String.valueOf(0).equals(raw.avatarFlag);
	}

	/**
	 * True only for the exact texts "2" or "3"; a null object or a null flag returns false. After
	 * initialValue the flag is "", so both this check and isAvatarChecking return false.
	 */
	public static boolean isNotRealOrNoAvatarUser(JSONUserPageInfo raw) {
		return raw != null && (String.valueOf(2).equals(raw.avatarFlag) || String.valueOf(3).equals(raw.avatarFlag));
	}

	public ArrayList<JSONWelfare> welfares;

	public boolean invalidAvatarMsgReject;

	/**
	 * 职业认证开关
	 */
	public int companySwitch;

	/**
	 * 学历认证开关
	 */
	public int schoolSwitch;

	/** 真人认证状态 */
	public int realManVerifyStatus;

	/** 他人进入可访问的页面阅读总数 **/
	public int totalVisit;

	public int praisedViewCount;

	public int publishedViewCount;

	/** 个人页点赞动画 **/
	public JSONPropEffect pageEffect;

	public JSONSealTestBean psychTestData;

	public JSONMyProfileTrend myTrend;

	/**
	 * Parses avatarScore with Float.parseFloat and maps any NumberFormatException to 0. Example:
	 * "4.5" returns 4.5f, while "abc" or "" (the value after initialValue) returns 0, so a real
	 * score of zero and an unparsable score look the same to the caller.
	 */
	public float getParsedAvatarScore() {
		try {
			return Float.parseFloat(avatarScore);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Replaces null with "" in a fixed list of string fields, so code that reads them after this
	 * call sees empty text, not null. Fields not listed keep their current values: numbers,
	 * booleans, lists and nested beans, and also strings such as key, avatarType, followerCount,
	 * reqHouse, reqCar, the push switch strings and voiceIntroUrl.
	 */
	public void initialValue() {
		canUpdateMonolog = "";
		lookingFor = "";
		userId = "";
		url = "";
		avatar = "";
		avatarFlag = "";
		avatarStatus = "";
		avatarScore = "";
		nickName = "";
		noteName = "";
		vipType = "";
		vipRemainDays = "";
		stealthVisit = "";
		invalidAvatarFilter = "";
		topBoardValue = "";
		userIsOnline = "";
		isCheckId = "";
		isCheckMobile = "";
		isCheckCorp = "";
		isCheckSchool = "";
		isCheckSalary = "";
		yixinAccountId = "";
		douban = "";
		microblog = "";
		prettyLastLoginTime = "";
		lastLoginTime = "";
		sex = "";
		age = "";
		birthday = "";
		height = "";
		province = "";
		city = "";
		school = "";
		industry = "";
		company = "";
		position = "";
		education = "";
		salary = "";
		house = "";
		car = "";
		monolog = "";
		status = "";
		blood = "";
		constellation = "";
		marriageStatus = "";
		weight = "";
		nationality = "";
		birthProvince = "";
		birthCity = "";
		birthOrder = "";
		zodiac = "";
		childStatus = "";
		religion = "";
		householdProvince = "";
		householdCity = "";

		trendCount = "";
		topicCount = "";
		qaCount = "";

		// Only these requirement strings are cleared; reqHouse, reqCar, reqBirthProvince,
		// reqBirthCity, reqConstellation and reqNationality are left as they are.
		reqHeightStart = "";
		reqHeightEnd = "";
		reqAgeStart = "";
		reqAgeEnd = "";
		reqEducation = "";
		reqSalaryStart = "";
		reqSalaryEnd = "";
		reqProvince = "";
		reqCity = "";
		following = "";
		isSayHi = "";
		distance = "";
		deviceName = "";
		guideStep = "";
		driftBottlePushStatus = "";
		notMeetRequireFilter = "";
		isCheckZmcredit = "";
		zmcredit = "";
		zmcreditLevel = "";
	}

	/**
	 * Only the exact text "1" counts. Null, "" or any other value returns false, so a false result
	 * does not show which other value sex holds.
	 */
	public boolean isMale() {
		return sex != null && sex.equals("1");
	}

	/**
	 * Concatenates a hand-picked subset of fields, with quotes around the string ones; a null
	 * field prints as null. Fields such as key, avatarType, createdTime, canSuperLike and
	 * muteStartTime are not in the output, so any new field must be added here by hand to appear.
	 */
	public String toString() {
		return "JSONUserPageInfo{" +
				"canUpdateMonolog='" + canUpdateMonolog + '\'' +
				", lookingFor='" + lookingFor + '\'' +
				", userId='" + userId + '\'' +
				", url='" + url + '\'' +
				", avatar='" + avatar + '\'' +
				", avatarFlag='" + avatarFlag + '\'' +
				", avatarStatus='" + avatarStatus + '\'' +
				", avatarScore='" + avatarScore + '\'' +
				", nickName='" + nickName + '\'' +
				", noteName='" + noteName + '\'' +
				", vipType='" + vipType + '\'' +
				", vipRemainDays='" + vipRemainDays + '\'' +
				", stealthVisit='" + stealthVisit + '\'' +
				", invalidAvatarFilter='" + invalidAvatarFilter + '\'' +
				", topBoardValue='" + topBoardValue + '\'' +
				", userIsOnline='" + userIsOnline + '\'' +
				", profilePercent=" + profilePercent +
				", credit=" + credit +
				", isSystemUser=" + isSystemUser +
				", isCheckId='" + isCheckId + '\'' +
				", isCheckMobile='" + isCheckMobile + '\'' +
				", isCheckHouse=" + isCheckHouse +
				", isCheckVehicle=" + isCheckVehicle +
				", isCheckOccupation=" + isCheckOccupation +
				", isCheckEducation=" + isCheckEducation +
				", houseVerifyStatus=" + houseVerifyStatus +
				", vehicleVerifyStatus=" + vehicleVerifyStatus +
				", occupationVerifyStatus=" + occupationVerifyStatus +
				", educationVerifyStatus=" + educationVerifyStatus +
				", useClientVerify=" + useClientVerify +
				", multipleVerify=" + multipleVerify +
				", isCheckCorp='" + isCheckCorp + '\'' +
				", isCheckSchool='" + isCheckSchool + '\'' +
				", isCheckSalary='" + isCheckSalary + '\'' +
				", yixinAccountId='" + yixinAccountId + '\'' +
				", douban='" + douban + '\'' +
				", microblog='" + microblog + '\'' +
				", prettyLastLoginTime='" + prettyLastLoginTime + '\'' +
				", lastLoginTime='" + lastLoginTime + '\'' +
				", sex='" + sex + '\'' +
				", age='" + age + '\'' +
				", birthday='" + birthday + '\'' +
				", height='" + height + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", school='" + school + '\'' +
				", industry='" + industry + '\'' +
				", company='" + company + '\'' +
				", position='" + position + '\'' +
				", education='" + education + '\'' +
				", salary='" + salary + '\'' +
				", house='" + house + '\'' +
				", car='" + car + '\'' +
				", monolog='" + monolog + '\'' +
				", status='" + status + '\'' +
				", blood='" + blood + '\'' +
		        ", constellation='" + constellation + '\'' +
				", marriageStatus='" + marriageStatus + '\'' +
				", weight='" + weight + '\'' +
				", nationality='" + nationality + '\'' +
				", birthProvince='" + birthProvince + '\'' +
				", birthCity='" + birthCity + '\'' +
				", birthOrder='" + birthOrder + '\'' +
				", zodiac='" + zodiac + '\'' +
				", childStatus='" + childStatus + '\'' +
				", religion='" + religion + '\'' +
				", householdProvince='" + householdProvince + '\'' +
				", householdCity='" + householdCity + '\'' +
				", trends=" + trends +
				", trendCount='" + trendCount + '\'' +
				", topicCount='" + topicCount + '\'' +
				", qaCount='" + qaCount + '\'' +
				", followerCount='" + followerCount + '\'' +
				", reqHeightStart='" + reqHeightStart + '\'' +
				", reqHeightEnd='" + reqHeightEnd + '\'' +
				", reqAgeStart='" + reqAgeStart + '\'' +
				", reqAgeEnd='" + reqAgeEnd + '\'' +
				", reqEducation='" + reqEducation + '\'' +
				", reqSalaryStart='" + reqSalaryStart + '\'' +
				", reqSalaryEnd='" + reqSalaryEnd + '\'' +
				", reqProvince='" + reqProvince + '\'' +
				", reqCity='" + reqCity + '\'' +
				", selectedTag=" + selectedTag +
				", commonTags=" + commonTags +
				", following='" + following + '\'' +
				", trendBlocking=" + trendBlocking +
				", userBlacking=" + userBlacking +
				", isSayHi='" + isSayHi + '\'' +
				", distance='" + distance + '\'' +
				", deviceName='" + deviceName + '\'' +
				", guideStep='" + guideStep + '\'' +
				", driftBottlePushStatus='" + driftBottlePushStatus + '\'' +
				", notMeetRequireFilter='" + notMeetRequireFilter + '\'' +
				", receiveHighAndMiddleCreditMsg=" + receiveHighAndMiddleCreditMsg +
				", onlyReceiveHighCreditMsg=" + onlyReceiveHighCreditMsg +
				", isCheckZmcredit='" + isCheckZmcredit + '\'' +
				", zmcredit='" + zmcredit + '\'' +
				", zmcreditLevel='" + zmcreditLevel + '\'' +
				", avatarScoredCount=" + avatarScoredCount +
				", myScore=" + myScore +
				", isAvatarScored=" + isAvatarScored +
				", hasNewOptionalTag=" + hasNewOptionalTag +
				", needMobileCode=" + needMobileCode +
				", needVerifyCode=" + needVerifyCode +
				", balance=" + balance +
				", rewardMarkVisible=" + rewardMarkVisible +
				", idCardVerifyStatus=" + idCardVerifyStatus +
				", welfares=" + welfares +
				", invalidAvatarMsgReject=" + invalidAvatarMsgReject +
				", companySwitch=" + companySwitch +
				", totalVisit=" + totalVisit +
				", pageEffect=" + pageEffect +
				", avatarBox=" + avatarBox +
				", voiceIntroUrl=" + voiceIntroUrl +
				'}';
	}
}
