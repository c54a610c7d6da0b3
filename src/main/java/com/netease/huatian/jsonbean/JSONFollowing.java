/*
 * Models a followed-users list as a list of Followings records plus a hasBlockedUser flag.
 * Followings is a plain mutable per-user record with getters and setters for a profile summary,
 * verification flags, and online and VIP state. JSONFollowers uses the same nested type for its
 * follower list, so any field added or renamed here changes both lists.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * 关注
 * 
 */
public class JSONFollowing extends JSONBase {

	/**
	 * May be null when unset. The getter returns this same list instance, so edits made through it
	 * change this object.
	 */
	private List<Followings> followings;
	private boolean hasBlockedUser;

	public List<Followings> getFollowings() {
		return followings;
	}

	public boolean isHasBlockedUser() {
		return hasBlockedUser;
	}

	public void setFollowings(List<Followings> followings) {
		this.followings = followings;
	}

	public void setHasBlockedUser(boolean hasBlockedUser) {
		this.hasBlockedUser = hasBlockedUser;
	}

	/**
	 * 关注列表中的一个list
	 */
	static public class Followings {
		private String age;
		private String avatar;
		/**
		 * Reuses JSONUser's nested AvatarBox type, so its shape follows that class.
		 */
		private JSONUser.AvatarBox avatarBox;
		private String city;

		/**
		 * Stored as a plain int, with no range check here.
		 */
		private int creditRating;

		/**
		 * Kept as an int code rather than readable text; this class stores it as given without
		 * interpreting it.
		 */
		private int education;

		private String followTime;

		/**
		 * Read by both getFollowing and isFollowing, which always return the same value.
		 */
		private boolean following;
		private String height;
		private String id;
		/**
		 * The isCheck* flags use accessors named isCheckX and setCheckX, which drop the field's
		 * "is" prefix; keep that pattern if a flag is added.
		 */
		private boolean isCheckEducation;
		private boolean isCheckHouse;
		private boolean isCheckOccupation;
		private boolean isCheckVehicle;
		/// 芝麻认证
		private boolean isCheckZmcredit;

		// 名字
		private String name;

		// 媒体数量
		private String photoCount;
		/**
		 * Kept as a String next to followTime; neither is parsed or validated here.
		 */
		private String prettyTime;
		private String province;
		private int salary;
		private int sex;
		/**
		 * A String, not a boolean, so callers must compare its text themselves.
		 */
		private String userIsOnline;
		private String vipType;
		/**
		 * Like following, visited has two getters, so renaming the field means updating both.
		 */
		private boolean visited;

		public String getAge() {
			return age;
		}

		public String getAvatar() {
			return avatar;
		}

		public JSONUser.AvatarBox getAvatarBox() {
			return avatarBox;
		}

		public String getCity() {
			return city;
		}

		public int getCreditRating() {
			return creditRating;
		}

		public int getEducation() {
			return education;
		}

		public String getFollowTime() {
			return followTime;
		}

		/**
		 * Reads the same field as isFollowing; the two names return one value.
		 */
		public boolean getFollowing() {
			return following;
		}

		public String getHeight() {
			return height;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhotoCount() {
			return photoCount;
		}

		public String getPrettyTime() {
			return prettyTime;
		}

		public String getProvince() {
			return province;
		}

		public int getSalary() {
			return salary;
		}

		public int getSex() {
			return sex;
		}

		public String getUserIsOnline() {
			return userIsOnline;
		}

		public String getVipType() {
			return vipType;
		}

		/**
		 * Reads the same field as isVisited.
		 */
		public boolean getVisited() {
			return visited;
		}

		public boolean isCheckEducation() {
			return isCheckEducation;
		}

		public boolean isCheckHouse() {
			return isCheckHouse;
		}

		public boolean isCheckOccupation() {
			return isCheckOccupation;
		}

		public boolean isCheckVehicle() {
			return isCheckVehicle;
		}

		public boolean isCheckZmcredit() {
			return isCheckZmcredit;
		}

		public boolean isFollowing() {
			return following;
		}

		public boolean isVisited() {
			return visited;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setAvatarBox(JSONUser.AvatarBox avatarBox) {
			this.avatarBox = avatarBox;
		}

		public void setCheckEducation(boolean isCheckEducation) {
			this.isCheckEducation = isCheckEducation;
		}

		public void setCheckHouse(boolean isCheckHouse) {
			this.isCheckHouse = isCheckHouse;
		}

		public void setCheckOccupation(boolean isCheckOccupation) {
			this.isCheckOccupation = isCheckOccupation;
		}

		public void setCheckVehicle(boolean isCheckVehicle) {
			this.isCheckVehicle = isCheckVehicle;
		}

		public void setCheckZmcredit(boolean isCheckZmcredit) {
			this.isCheckZmcredit = isCheckZmcredit;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setCreditRating(int creditRating) {
			this.creditRating = creditRating;
		}

		public void setEducation(int education) {
			this.education = education;
		}

		public void setFollowTime(String followTime) {
			this.followTime = followTime;
		}

		public void setFollowing(boolean following) {
			this.following = following;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhotoCount(String photoCount) {
			this.photoCount = photoCount;
		}

		public void setPrettyTime(String prettyTime) {
			this.prettyTime = prettyTime;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setSalary(int salary) {
			this.salary = salary;
		}

		public void setUserIsOnline(String userIsOnline) {
			this.userIsOnline = userIsOnline;
		}

		public void setVipType(String vipType) {
			this.vipType = vipType;
		}

		public void setVisited(boolean visited) {
			this.visited = visited;
		}

	}

}
