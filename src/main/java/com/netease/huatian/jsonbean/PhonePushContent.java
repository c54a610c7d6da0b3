/*
 * Holds the content of a phone push message: its type, a token, inner and outer content text, and
 * a FromUser with the sender's profile. Every field is private and is set and read through plain
 * getters and setters. No method checks or changes the values. The two toString methods render the
 * message and its sender as readable strings.
 */
package com.netease.huatian.jsonbean;

public class PhonePushContent {

	private String type;
	private String token;
	private String innerContent;
	private String outerContent;

	public FromUser getFromUser() {
		return fromUser;
	}

	public String getInnerContent() {
		return innerContent;
	}

	public String getOuterContent() {
		return outerContent;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public void setFromUser(FromUser fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * Null until setFromUser is called; toString then prints it as null.
	 */
	private FromUser fromUser;

	public void setInnerContent(String innerContent) {
		this.innerContent = innerContent;
	}

	public void setOuterContent(String outerContent) {
		this.outerContent = outerContent;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The token is left out of this string, while fromUser is printed through
		// FromUser.toString.
		return "PhonePushContent{" + "type='" + type + '\'' + ", fromUser=" + fromUser + ", innerContent='" + innerContent
				+ '\'' + ", outerContent='" + outerContent + '\'' + '}';
	}

	/**
	 * Sender profile; every value, including age and photo count, is kept as a String exactly as
	 * received.
	 */
	public static class FromUser {
		private String userId;
		private String avatar;
		private String nickName;
		private String province;
		private String city;
		private String age;
		private String photoCount;
		private String userIsOnline;
		private String sex;

		public String getAge() {
			return age;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getCity() {
			return city;
		}

		public String getNickName() {
			return nickName;
		}

		public String getPhotoCount() {
			return photoCount;
		}

		public String getProvince() {
			return province;
		}

		public String getSex() {
			return sex;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserIsOnline() {
			return userIsOnline;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setPhotoCount(String photoCount) {
			this.photoCount = photoCount;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUserIsOnline(String userIsOnline) {
            this.userIsOnline = userIsOnline;
        }

        @Override
		public String toString() {
			// Prints every FromUser field, including vipType declared below, each in single
			// quotes; a null field appears as 'null'.
			return "FromUser{" + "userId='" + userId + '\'' + ", avatar='" + avatar + '\'' + ", nickName='" + nickName + '\''
					+ ", province='" + province + '\'' + ", city='" + city + '\'' + ", age='" + age + '\'' + ", photoCount='"
					+ photoCount + '\'' + ", sex='" + sex + '\'' + ", userIsOnline='" + userIsOnline + '\''
					+ ", vipType='" + vipType + '\'' + '}';
		}

        /**
         * Declared after toString, but toString reads it like the other fields.
         */
        private String vipType;
        public void setVipType(String vipType) {
            this.vipType = vipType;
        }
        public String getVipType() {
            return vipType;
        }
	}
}
