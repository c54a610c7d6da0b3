/*
 * Holds a follower list with its total size, a hasBlockedUser flag, a detail text and VIP display
 * fields. Each follower reuses the JSONFollowing.Followings record, so both lists share one
 * per-user shape.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * 粉丝
 * 
 */
public class JSONFollowers extends JSONBase {

	private String detailText;
	private List<JSONFollowing.Followings> followers;
	private boolean hasBlockedUser;
	private int totalSize;
	private String vipPrivilegeImageUrl;
	private String vip;

	public String getDetailText() {
		return detailText;
	}

	public List<JSONFollowing.Followings> getFollowers() {
		return followers;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public String getVipPrivilegeImageUrl() {
		return vipPrivilegeImageUrl;
	}

	public boolean isHasBlockedUser() {
		return hasBlockedUser;
	}

	/**
	 * Only the exact string "1" yields true; null, "0" or any other text yields false. Calling
	 * equals on the literal keeps an unset vip from throwing.
	 */
	public boolean isVip() {
		return "1".equals(vip);
	}

	public void setFollowers(List<JSONFollowing.Followings> followers) {
		this.followers = followers;
	}

	public void setHasBlockedUser(boolean hasBlockedUser) {
		this.hasBlockedUser = hasBlockedUser;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setVipPrivilegeImageUrl(String vipPrivilegeImageUrl) {
		this.vipPrivilegeImageUrl = vipPrivilegeImageUrl;
	}

}
