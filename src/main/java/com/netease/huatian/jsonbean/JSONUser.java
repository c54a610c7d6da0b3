/*
 * Describes a user profile: identity, looks, location codes, verification flags, credit values,
 * membership and an avatar frame. Education and place codes become display text through
 * ProfileMapUtils with a caller-supplied Context. The nested AvatarBox compares and hashes by all
 * eight of its fields, so two boxes built separately with the same content are equal and share a
 * hash.
 */
package com.netease.huatian.jsonbean;

import android.content.Context;

import com.netease.huatian.module.profile.ProfileMapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONUser implements Serializable {

	private static final long serialVersionUID = 6532182258974816937L;

	// 性别 男
	public static final int SEX_MALE = 1;
	// 性别 女
	public static final int SEX_FEMALE = 0;

    public String voiceIntroUrl;
	public String nickName;
	public String name;//用户名

	public String id;
	public String avatar;
	public String constellation;
	/**
	 * Compared against SEX_MALE and SEX_FEMALE; since the int default is 0, a user whose sex is
	 * never set reads as female.
	 */
	public int sex;
	public int age;
	public int province;
	public int city;
	public String birthday;
	public int height;
	public String hobby;
	public String prettyLastLoginTime;
	public String userAge;
	public String userEducation;
	public String userHeight;
	public int userIsOnline;
	public String userPlace;
	public boolean isBoBoAnchor;

	// 信用值
	public String zmcredit;
    public String creditLevel;
	public String creditLevelEn;
	public int creditRating;

	// 房产认证
	public boolean isCheckHouse = false;
	// 工作认证
	public boolean isCheckOccupation = false;
	// 学历认证
	public boolean isCheckEducation = false;
	// 芝麻信用认证
	public boolean isCheckZmcredit = false;
	
	// 上传封面数
	public int imageCount;
	// 月收入
	public int salary;
	public String loveViewPoint;
	// 未来规划
	public String futurePlan;

    public int topBoardValue;
    // 个性签名
    public String monolog;
	public String school;
	public int education;
	// 会员类型
	public int vipType;
	// 公司
	public String company;
    public String bothMatched;
    public int affinityLevel;
    public boolean multipleVerify;
    /**
     * Transient, so Java serialization skips it and a deserialized copy has it null.
     */
    public transient List<Integer> verifyItems;
    public int isShowAffinitySkin;
	public boolean invalidAvatarMsgReject;
	public boolean isCheckRealMan;
	public boolean isCheckId;
	public boolean isCheckVehicle;
	public boolean isCheckMobile;
	public String userBid;

    public ArrayList<String> selectedTag;
	public int boboRoomType;

	public boolean userBlacking;

	/**
	 * A raw Map with no type parameters, so values come back as Object and callers must cast.
	 */
	public Map itemInfo;
	public AvatarBox avatarBox;

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show here.
	 */
	public void setSelectedTag(ArrayList<String> temp_tag){
        this.selectedTag = temp_tag;
    }

    public ArrayList<String>getSelectedTag(){
        return this.selectedTag;
    }

	/**
	 * Passes the raw education code to ProfileMapUtils; what an unknown code yields is decided
	 * there.
	 */
	public String getEducation(Context context) {
		return ProfileMapUtils.getDegreeText(context, education);
	}

	/**
	 * Passes both the province and city codes, so the text comes from the pair.
	 */
	public String getPlaceString(Context context) {
		return ProfileMapUtils.getPlaceText(context, province, city);
	}
	
	public static class AvatarBox implements Serializable {
		public long effectId;
		public String equipType;
		public String name;//头像名称
		public String version;
		public String coverImage;//封面
		public String patternTwo;

		public JSONPropAvatar.AvatarUrl image;//static资源链接
		public JSONPropAvatar.AvatarUrl effectUrl;//effect资源链接

		@Override
		public String toString() {
			// Prints effectId in quotes like the string fields, and prints image and effectUrl
			// through their own toString.
			return "AvatarBox{" +
					"effectId='" + effectId + '\'' +
					", equipType='" + equipType + '\'' +
					", name='" + name + '\'' +
					", version='" + version + '\'' +
					", coverImage='" + coverImage + '\'' +
					", patternTwo='" + patternTwo + '\'' +
					", image=" + image +
					", effectUrl=" + effectUrl +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			AvatarBox avatarBox = (AvatarBox) o;

			if (effectId != avatarBox.effectId) return false;
			if (equipType != null ? !equipType.equals(avatarBox.equipType) : avatarBox.equipType != null)
				return false;
			if (name != null ? !name.equals(avatarBox.name) : avatarBox.name != null) return false;
			if (version != null ? !version.equals(avatarBox.version) : avatarBox.version != null)
				return false;
			if (coverImage != null ? !coverImage.equals(avatarBox.coverImage) : avatarBox.coverImage != null)
				return false;
			if (patternTwo != null ? !patternTwo.equals(avatarBox.patternTwo) : avatarBox.patternTwo != null)
				return false;
			if (image != null ? !image.equals(avatarBox.image) : avatarBox.image != null)
				return false;
			return effectUrl != null ? effectUrl.equals(avatarBox.effectUrl) : avatarBox.effectUrl == null;

		}

		@Override
		public int hashCode() {
			// Folds the 64-bit effectId into 32 bits by XOR of its high and low halves: for 2^32 +
			// 1 both halves are 1, so the start value is 0.
			int result = (int) (effectId ^ (effectId >>> 32));
			// Each step multiplies by 31 and adds the field's hash, or 0 for null, matching the
			// fields equals compares so equal boxes hash the same; with effectId 1 and all fields
			// null the result is 31 to the seventh power, wrapped to int range.
			result = 31 * result + (equipType != null ? equipType.hashCode() : 0);
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (version != null ? version.hashCode() : 0);
			result = 31 * result + (coverImage != null ? coverImage.hashCode() : 0);
			result = 31 * result + (patternTwo != null ? patternTwo.hashCode() : 0);
			result = 31 * result + (image != null ? image.hashCode() : 0);
			result = 31 * result + (effectUrl != null ? effectUrl.hashCode() : 0);
			return result;
		}
	}
}
