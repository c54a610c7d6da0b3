/*
 * Holds the home page feed. The recommended users sit in infos.recList, which getData returns for
 * RawData paging in page mode 3; isDataEmpty builds on getData. Around that list the bean carries
 * optional cards, search params, top ads, a daily recommendation, certified and VIP user shows,
 * and feed ads, each as a public field that may be null. Nested static Serializable classes give
 * each block its shape.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONHomePage extends JSONBase implements RawData<JSONIndexBean>, Serializable {

	private static final long serialVersionUID = -4538071376279547422L;

	/**
	 * Each Card is read through its type and status codes, compared against the constants declared
	 * in Card.
	 */
	public ArrayList<Card> cards;
	
	/**
	 * SParam holds the search requirements as strings, one per condition.
	 */
	public SParam sparam;

	/**
	 * 置顶广告；当数据源为换一批时，topAD为null
	 */
	public ArrayList<JSONTopAd> topAD;
	
	/**
	 * 红点。小于0的时候不显示红点。
	 */
	public int totalNewCount;

	public InfoList infos;

	public String lastItemTimestamp;

	public ArrayList<JSONUser> topBoardUsers;

	public int nextRecommendTime;

	public int timeLeft;

	/**
	 * 字体推荐文案
	 */
	public String recommendTagContent;

	/**
	 * 字体推荐卡片参数解析，回复延长.
	 */
	public String recommendExpand;

	public ArrayList<RecommendTagsWithPhoto> recommendTagWithPhotos;

	/**
	 * 每日推荐
	 */
	public DailyRecommend dailyRecommend;

	/**
	 * 认证缘分图片推荐
	 */
	public CertUserShow certUserShow;
	
	/**
	 * VIP专属服务卡片
	 */
	public VipShow vipShow;

	/**
	 * 朋友圈广告
	 */
	public ArrayList<YoudaoAD> feedAd;

	/**
	 * Defaults to false until set.
	 */
	public boolean isCompleteGreet = false;

	/**
	 * Goes through infos, so a null infos or a null recList gives null rather than throwing.
	 */
	@Override
	public ArrayList<JSONIndexBean> getData() {
		return infos != null ? infos.recList : null;
	}

	/**
	 * True for a null infos, a null recList or an empty list. For example, an infos whose recList
	 * has size 0 returns true.
	 */
	public boolean isDataEmpty() {
		ArrayList<JSONIndexBean> datas  = getData();
		return (datas == null || datas.size() == 0);
	}

	@Override
	public int getPageMode() {
		return 3;
	}

	/**
	 * 付费卡片
	 */
	public static class Card implements Serializable {
		private static final long serialVersionUID = 8454202264178454940L;

		/**
		 * LUCKY_TOUCH_TYPE and POPULAR_KING_STATUS share the value 2, and LUCKY_TOUCH_STATUS is 1.
		 * Compare the STATUS constants against status and the TYPE constant against type, never
		 * across fields.
		 */
		public static final int LUCKY_TOUCH_STATUS = 1;	//状态：幸运触达
		public static final int LUCKY_TOUCH_TYPE = 2;	//类型：幸运触达
		public static final int POPULAR_KING_STATUS = 2;	//状态：人气王

		public String title;
		public String content;
		public int type;
		public int status;
	}

	/**
	 * 每日推荐数据
	 */
	public static class DailyRecommend implements Serializable {
		/**
		 * These two keys match the names of the dailyRecommendDetailInfo and psychTestMatchUser
		 * fields below.
		 */
		public static final String PSYCH_TEST_MATCH_USER = "psychTestMatchUser";
		public static final String DAILY_RECOMMEND_DETAIL_INFO = "dailyRecommendDetailInfo";

		/**
		 * algo_list and itemInfo are a raw List and a raw Map with no declared element types, so
		 * readers must cast.
		 */
		public List algo_list;

		public String attitude;
		public String avatar;
		public int flow_id;
		public String nickName;
		public int score;
		public String secondsLeft;
		public String firstCardKey;
		public Map itemInfo;
		public DailyRecommendDetailInfo dailyRecommendDetailInfo;
		public PsychTestMatchUser psychTestMatchUser;
		public String recom_token;
	}

	public static class PsychTestMatchUser implements Serializable {
		private static final long serialVersionUID = -2928178432528093571L;

		/**
		 * These scores are floats, while matchScore is an int.
		 */
		public float anxietyScore;
		public String avatar;
		public float avoidScore;
		public String name;
		public String testUrl;
		/**
		 * 认证等级展示
		 */
		public String creditLevel;
		/**
		 * 认证等级展示，英文标示
		 */
		public String creditLevelEn;
		public int creditRating;
		public boolean isCheckCorp;
		public boolean isCheckEducation;
		public boolean isCheckHouse;
		public boolean isCheckOccupation;
		public boolean isCheckVehicle;
		public boolean isCheckZmcredit;
		/**
		 * 0没有测试 1有效 2无效。
		 */
		public int status = 2;
		// 【6 人格倾向 7 依恋风格 8 爱情保鲜期 9 爱情幻想】
		public String type;
		/**
		 * 当“我的测评”和“对方的测评”无法绘制直角坐标系时，依恋风格测试会有结果文字，如：安全依恋（纯文本形式展示） 当无法绘制直角坐标系时，依恋风格测试会有结果等级，如：3（当“我的测评”和“对方的测评”无法绘制直角坐标系时，该字段生效）
		 */
		public String level;
		// 匹配度
		public int matchScore;
		public boolean multipleVerify;
		public int vipType;
		public int visible;
		public String zmcredit;
	}

	/**
	 * 为您私人定制的缘分
	 */
	public static class CertUserShow implements Serializable {
		private static final long serialVersionUID = -1034172435667943353L;

		public String title;
		public List<JSONUser> users;
	}
	
	/**
	 * VIP服务
	 */
	public static class VipShow implements Serializable {
		private static final long serialVersionUID = -2928178432528093568L;
		public String title;
		public String tips;
		/**
		 * Defaults to 2 when no value is set.
		 */
		public int type = 2;
		public List<JSONUser> users;
	}

	/**
	 * Carries its own copy of the credit and verification fields also found in PsychTestMatchUser;
	 * here age, height, salary and score are ints.
	 */
	public static class DailyRecommendDetailInfo implements Serializable {
		private static final long serialVersionUID = -2928178432528093570L;

		public int age;
		public String avatar;
		public String city;
		public int creditRating;
		/**
		 * 认证等级展示
		 */
		public String creditLevel;
		/**
		 * 认证等级展示，英文标示
		 */
		public String creditLevelEn;
		public boolean isCheckCorp;
		public boolean isCheckEducation;
		public boolean isCheckHouse;
		public boolean isCheckOccupation;
		public boolean isCheckVehicle;
		public boolean isCheckZmcredit;
		public int education;
		public int height;
		/**
		 * 标签的个数是由本人感知最弱的维度决定的。 感知最弱的维度（得分最低）确定后，设定该维度的标签数量为2，其他两个维度的标签数量为1 维度标签1：0~0.2，对应维度的标签为第一个标签 维度标签2：0.2~0.3，对应维度的第一个标签，对方为第二个标签 维度标签3：0.3~0.4，对方最弱的维度得分大于本人最弱维度得分(score在0.2~0.3)，对应最弱维度的第二个标签，该维度的另外两个标签加“不”字 维度标签4：0.4~0.5，对应最弱维度的第二个标签 维度标签5：0.5~0.6，对应最弱维度的第三个标签，该维度的其他两个标签加“不” 维度标签6：0.6~0.7，对方最弱的维度得分低于或等于本人最弱维度得分(score在0.6~0.7) 3个维度的所有标签都加“不” 维度标签7：0.7~0.8，对应最弱维度的第三个标签，该维度的另外两个标签加“不” 维度标签8：0.8~1，对应最弱维度的第四个标签
		 * 
		 */
		public List<String> selectedTag;
		public int salary;
		public int score;
		public String name;
		public String province;
		public int vipType;
		public boolean multipleVerify;
		public String zmcredit;
	}

	public static class YoudaoAD implements Serializable {
		private static final long serialVersionUID = -2928178432528093568L;

		/**
		 * photoList and tags are arrays, unlike the List fields elsewhere in this class.
		 */
		public String[] photoList;
		public String reason;
		public String type;
		public String title;
		public String picUrl;
		public String targetUrl;
		public String[] tags;
		public String position;
	}

	/**
	 * Every condition is a String, including heights, ages and salaries, so range bounds must be
	 * parsed before comparing.
	 */
	public static class SParam implements Serializable{
		public String reqHeightEnd;
		public String reqHeightStart;
		public String reqBirthProvince;
		public String reqBirthCity;
		public String reqProvince;
		public String reqCity;
		public String reqCar;
		public String reqHouse;
		public String reqEducation;
		public String reqCreditLevelCond;
		public String reqLoginTimeCond;
		public String reqSex;
//		0无要求，1北上广深,2非北上广深
		public String reqNationality;
		public String reqConstellation;
		public String reqMarriageStatus;
		public String reqIndustry;
		public String reqSalaryStart;
		public String reqSalaryEnd;
		public String reqAgeEnd;
		public String reqAgeStart;
		public String bothMatched;
	}

	/**
	 * Holds the recommended list together with its tokens and flow id; getData reads only recList.
	 */
	public static class InfoList implements Serializable {
		public ArrayList<JSONIndexBean> recList;
		public String list_token;
		public String recom_token;
		public List algo_list;
		public int flow_id;
		public boolean isRelaxConditions;
	}
}
