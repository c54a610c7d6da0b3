/*
 * Serializable, cloneable bean for one user's profile, anchor and wealth levels, follow state,
 * badges and coin balances, with string constants that name the matching keys. Plain getters and
 * setters share the fields, and nothing validates them. The two org.json fields are transient and
 * travel through writeObject and readObject as their text, so those two methods must write and
 * read in the same order. equals checks userId and then a fixed set of profile fields, while
 * hashCode uses userId alone. The static calculateAge turns a millisecond birthday into whole
 * years, and UserModel keeps a shared instance and forwards to it.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloneable is what lets the super.clone call in clone succeed instead of throwing.
 */
public class User implements Serializable, Cloneable {

	/**
	 * Key names exposed for other code; User itself reads none of them, and UserModel passes some
	 * of them as change-event types.
	 */
	public static final String USER_ID = "userId";
	public static final String USER_ID_STR = "userIdStr";
	public static final String USER_NUM = "userNum";
	public static final String BOBO_USER = "boboUser";
	public static final String BOBO_VIP_USER = "vipUser";
	public static final String BOBO_QIAN_YUE_USER = "boboQianYueUser";
	/**
	 * Pinned so the stream keeps this id across recompiles; changing it makes users serialized
	 * earlier fail to load.
	 */
	private static final long serialVersionUID = 1093574601075582619L;
	private int type;
	
	/**
	 * Identity for equals and hashCode; it is a String, separate from the long userNum.
	 */
	private String userId;
	private String userIdStr;
	private boolean anchor;
	private String anchorExtendTitle;
	private int anchorLevel;
	private String nick;
	private String avatar;
	private int wealthLevel;
	private long userNum;

	/**
	 * Stored apart from birthday; nothing here keeps the two in step, and calculateAge returns a
	 * value without setting this field.
	 */
	private int age;
	private int sex;
	/**
	 * Epoch milliseconds, the unit calculateAge expects; equals compares it exactly.
	 */
	private long birthday;
	private String area;
	private String city;
	private String province;
	private int followCount;
	private int followedCount;
	private String intro;
	private long loginTime;
	private String loginIp;
	/**
	 * Arrays like this one are shared, not copied, by clone.
	 */
	private String[] iconList;
	// 徽章图片URL
	private String badgeImageUrl;
	// 徽章
	private String[] badgeList;
	private int vip;
	private boolean follow;
	private int groupNum;
	/**
	 * Skipped by default serialization; readObject rebuilds it from the string that writeObject
	 * emits.
	 */
	private transient JSONArray eventBadgeList;
	private long anchorNextScore;
	private long userNextScore;
	private int wealthScore;
	private int familyId;
	private int effectLevel;
	/** 免费礼物个数 **/
	private int freeGiftAmount;
	/**
	 * 当前的主播
	 */
	private boolean currentAnchor;
	private boolean isLive;
	
	/**
	 * Also transient; its text follows eventBadgeList's text in the stream.
	 */
	private transient JSONObject roomItemFeatureMap;
	/**
	 *  某些地方将会用到当前用户身上的虚拟币, 将会从这里获取 
	 */
	private double cCurrency;
	private double cBean;
	
	private String featureCodes;
	
	public JSONArray getEventBadgeList() {
		return eventBadgeList;
	}

	public void setEventBadgeList(JSONArray eventBadgeList) {
		this.eventBadgeList = eventBadgeList;
	}

	public String getFeatureCodes() {
		return featureCodes;
	}

	public void setFeatureCodes(String featureCodes) {
		this.featureCodes = featureCodes;
	}

	public double getcCurrency() {
		return cCurrency;
	}

	public void setcCurrency(double cCurrency) {
		this.cCurrency = cCurrency;
	}

	public double getcBean() {
		return cBean;
	}

	public void setcBean(double cBean) {
		this.cBean = cBean;
	}

	public JSONObject getRoomItemFeatureMap() {
		return roomItemFeatureMap;
	}

	public void setRoomItemFeatureMap(JSONObject roomItemFeatureMap) {
		this.roomItemFeatureMap = roomItemFeatureMap;
	}

	public int getType() {
		return type;
	}

	public boolean isCurrentAnchor() {
		return currentAnchor;
	}

	public void setCurrentAnchor(boolean currentAnchor) {
		this.currentAnchor = currentAnchor;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int getWealthScore() {
		return wealthScore;
	}

	public void setWealthScore(int wealthScore) {
		this.wealthScore = wealthScore;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public int getEffectLevel() {
		return effectLevel;
	}

	public void setEffectLevel(int effectLevel) {
		this.effectLevel = effectLevel;
	}

	public int getFreeGiftAmount() {
		return freeGiftAmount;
	}

	public void setFreeGiftAmount(int freeGiftAmount) {
		this.freeGiftAmount = freeGiftAmount;
	}

	/**
	 * Static accessor for the stream id, not a per-user property despite the get prefix.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	private String star;

	private boolean togetherFollow;

	public boolean isAnchor() {
		return anchor;
	}

	public void setAnchor(boolean anchor) {
		this.anchor = anchor;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getUserNum() {
		return userNum;
	}

	public void setUserNum(long userNum) {
		this.userNum = userNum;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getWealthLevel() {
		return wealthLevel;
	}

	public void setWealthLevel(int wealthLevel) {
		this.wealthLevel = wealthLevel;
	}
	
	private int roomId;
	
	private int userType;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Named sex codes; sex itself is an unchecked int that defaults to 0, which matches neither.
	 */
	public static final int SEX_MALE = 1 ;
	public static final int SEX_FEMALE = 2 ;

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getFollowedCount() {
		return followedCount;
	}

	public void setFollowedCount(int followedCount) {
		this.followedCount = followedCount;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getBadgeImageUrl() {
		return badgeImageUrl;
	}

	public void setBadgeImageUrl(String badgeImageUrl) {
		this.badgeImageUrl = badgeImageUrl;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * A primitive long, so an unset value reads as 0, unlike Song's nullable createTime.
	 */
	private long createdTime;

	public String[] getBadgeList() {
		return badgeList;
	}

	public void setBadgeList(String[] badgeList) {
		this.badgeList = badgeList;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isTogetherFollow() {
		return togetherFollow;
	}

	public void setTogetherFollow(boolean togetherFollow) {
		this.togetherFollow = togetherFollow;
	}

	public String[] getIconList() {
		return iconList;
	}

	public void setIconList(String[] iconList) {
		this.iconList = iconList;
	}

	public String getUserIdStr() {
		return userIdStr;
	}

	public void setUserIdStr(String userIdStr) {
		this.userIdStr = userIdStr;
	}

	public String getAnchorExtendTitle() {
		return anchorExtendTitle;
	}

	public void setAnchorExtendTitle(String anchorExtendTitle) {
		this.anchorExtendTitle = anchorExtendTitle;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getBirthday() {
		return birthday;
	}

	public long getUserNextScore() {
		return userNextScore;
	}

	public void setUserNextScore(long userNextScore) {
		this.userNextScore = userNextScore;
	}

	public long getAnchorNextScore() {
		return anchorNextScore;
	}

	public void setAnchorNextScore(long anchorNextScore) {
		this.anchorNextScore = anchorNextScore;
	}

	/**
	 * The JSON fields are not Serializable, so they are written as their text and parsed back.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		// Default fields go first, then the two JSON texts; readObject mirrors this order.
		out.defaultWriteObject();
		// A null field is written as a null object, so readObject restores null rather than an
		// empty list.
		out.writeObject(eventBadgeList == null ? null : eventBadgeList.toString());
		out.writeObject(roomItemFeatureMap == null ? null : roomItemFeatureMap.toString());
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Read in the exact order writeObject wrote them, badges first and then features; swapping
		// the order on either side would parse the wrong text.
		String badges = (String) in.readObject();
		String features = (String) in.readObject();
		// Text that org.json cannot parse is rethrown as InvalidObjectException, so callers see an
		// ordinary deserialization failure.
		try {
			eventBadgeList = badges == null ? null : new JSONArray(badges);
			roomItemFeatureMap = features == null ? null : new JSONObject(features);
		} catch (org.json.JSONException e) {
			throw new java.io.InvalidObjectException(e.getMessage());
		}
	}

	/**
	 * Field-by-field copy from Object.clone: arrays and JSON objects are shared with the original,
	 * so changing an element of iconList on the copy also changes the source.
	 */
	@Override
	public Object clone(){
		// Starts as null, so the catch path below returns null.
		User user_new = null;
		try{
			user_new = (User)super.clone();
		}catch(CloneNotSupportedException e){
			// Since User implements Cloneable, super.clone does not throw here.
			e.printStackTrace();
		}
		return user_new;
	}
	
	/**
	 * Matches when userId agrees and avatar, nick, intro, birthday, province, city, area and sex
	 * all agree; levels, counts, badges and balances are ignored. For example, two users with
	 * userId "42" and the same profile text but wealthLevel 3 and 7 are equal.
	 */
	public boolean equals(Object o){
		User u2 = (User)o;
		// userId is compared first, so a differing id ends the check before any profile field is
		// read.
		if(isStringEquals(userId, u2.getUserId())){
			return 
				isStringEquals(avatar, u2.getAvatar())&&
				isStringEquals(nick, u2.getNick())&&
				isStringEquals(intro, u2.getIntro())&&
				birthday == u2.getBirthday()&&
				isStringEquals(province, u2.getProvince())&&
				isStringEquals(city, u2.getCity())&&
				isStringEquals(area, u2.getArea())&&
				sex == u2.sex;
		}else{
			return false;
		}
	}
	
	/**
	 * From userId alone, so users that equals finds equal hash alike.
	 */
	@Override
	public int hashCode() {
		// A null userId hashes to 0.
		return userId == null ? 0 : userId.hashCode();
	}

	/**
	 * Null-tolerant comparison: two nulls match, a null against a non-null does not, and otherwise
	 * String.equals decides.
	 */
	private boolean isStringEquals(String s1,String s2){
		boolean r = false;
		if(s1 == null && s2 == null){
			r = true;
		}else if(s1 == null && s2 != null ){
			r = false;
		}else if(s1 != null && s2 == null ){
			r = false;
		}
		// When s1 is non-null the result comes from s1.equals(s2), which is false for a null s2;
		// the branches above settle only the case where s1 is null.
		if(s1!=null){
			r = s1.equals(s2);
 
		}
		return r;
	}
	
	/**
	 * 根据生日计算实际年龄的
	 */
	public static int calculateAge(long birthday){
		// birthday is read as epoch milliseconds in the default time zone; today's fields are
		// captured before c is reused for the birth date.
		int age = 0;
		Calendar c = Calendar.getInstance();
		int y1 = c.get(Calendar.YEAR);
		int m1 = c.get(Calendar.MONTH);
		int d1 = c.get(Calendar.DAY_OF_MONTH);
		
		c.setTime(new Date(birthday));
		int y2 = c.get(Calendar.YEAR);
		int m2 = c.get(Calendar.MONTH);
		int d2 = c.get(Calendar.DAY_OF_MONTH);
		
		// Starts from the year gap and subtracts one if this year's birthday has not arrived yet.
		// With a gap of 30, current month index 2 and birth month index 5 give 29. In the same
		// month, day 10 now and day 14 at birth also give 29, and on the birthday itself the
		// result stays 30. A birthday later than now gives a negative result.
		age = y1 - y2;
		// Calendar months are zero-based on both sides, so the comparison is unaffected.
		if(m1<m2){
			age--;
		}else if(m1 == m2 && d1< d2){
			age--;
		}
		return age;
	}
	
	private double boquan;
	
	public double getBoquan() {
		return boquan;
	}

	public void setBoquan(double boquan) {
		this.boquan = boquan;
	}

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

    public static final String ROOM_ID = "roomId";

	public static final String USER_LEVEL = "userLevel";
	public static final String USER_LEVEL_NAME = "userLevelName";
	public static final String USER_NEXT_SCORE = "userNextScore";
	public static final String ANCHOR_TYPE = "anchorType";
	public static final String ANCHOR_LEVEL = "anchorLevel";
	public static final String ANCHOR_LEVEL_NAME = "anchorLevelName";
	public static final String ANCHOR_NEXT_SCORE = "anchorNextScore";
	// 是否关注
	public static final String FOLLOWED = "followed";
	// 更换头像地址
	public static final String AVATAR = "avatar";
	// 金主值
	public static final String WEALTH_LEVEL = "wealthLevel";
	// 生日日期
	public static final String BIRTHDAY = "birthday";
	// 年龄
	public static final String AGE = "age";
	// 性别
	public static final String SEX = "sex";
	// 省份
	public static final String PROVINCE = "province";
	// 市
	public static final String CITY = "city";
	// 地区
	public static final String AREA = "area";
	// 个人说明
	public static final String INTRO = "intro";
	// 昵称
	public static final String NICK_NAME = "nickName";
	// 关注数
	public static final String FOLLOWED_COUNT = "followedCount";
	// 是否是主播
	public static final String ANCHOR = "is_Anchor";
	public static final String RECENTLY = "recently";
	// 是否有家族
	public static final String HAS_FAMILY = "hasFamily";
	// 家族id
	public static final String FAMILY_ID = "familyId";
	// 家族徽章
	public static final String FAMILY_BADGE = "familyBadge";
	// 家族徽章名称
	public static final String FAMILY_BADGE_NAME = "familyBadgeName";
	// 已关注数
	public static final String FOLLOWS_COUNT = "followsCount";
	// 是否播放（直播）
	public static final String LIVE = "live";
	// 明星
	public static final String STAR = "star";
	// 头像勋章（直播间）
	public static final String ICON_LIST = "iconList";
	//头像勋章（直播间用此）
	public static final String BADGE_LIST = "badgeList";
	// 徽章图片URL
	public static final String BADGE_IMAGE_URL = "badgeImageUrl";
	// 用户名片
	public static final String USER_CARD = "userCard";
	public static final String PCT = "pct";
	//我的关注
	public static final String MY_FOLLOW = "myfollw";
	public static final String CURRENCY = "cCurrency";
	public static final String CBEAN = "cBean";
	public static final String FAMILY_WRAP_INFO = "familyWrapInfo";
}
