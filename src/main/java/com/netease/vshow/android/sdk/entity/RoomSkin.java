/*
 * Describes a chat bubble skin used in a room: who gave it and whether to show them, its expiry
 * and price, its element id, and image URLs for the left, middle, right, focus and headring parts.
 * Values are stored as given; this class does not load the images or compare expireTime with the
 * clock.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

/**
 * 房间气泡
 */
public class RoomSkin implements Serializable {
	
	private static final long serialVersionUID = -3862728799396384616L;	
	
	/**
	 * fromUser holds the full giver object, while giver below is a separate display string;
	 * setting one does not update the other.
	 */
	private User fromUser;//气泡赠送者信息
	private long expireTime;//使用时间
	private int price;//气泡价格
	private String elementValue;//气泡名称Id
	
	//主播房间更换文字
	private String giver;
	/**
	 * Reads false until setDisplayGiver is called.
	 */
	private boolean isDisplayGiver;//是否显示气泡赠送者
	private String giverColor;
	
	//气泡部件图片Url
	private String leftPartUrl;
	private String rightPartUrl;
	private String middlePartUrl;
	private String focusPartUrl;
	private String headringPartUrl;
	
	public String getElementValue() {
		return elementValue;
	}

	public void setElementValue(String elementValue) {
		this.elementValue = elementValue;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	public String getLeftPartUrl() {
		return leftPartUrl;
	}

	public void setLeftPartUrl(String leftPartUrl) {
		this.leftPartUrl = leftPartUrl;
	}

	public String getRightPartUrl() {
		return rightPartUrl;
	}

	public void setRightPartUrl(String rightPartUrl) {
		this.rightPartUrl = rightPartUrl;
	}

	public String getMiddlePartUrl() {
		return middlePartUrl;
	}

	public void setMiddlePartUrl(String middlePartUrl) {
		this.middlePartUrl = middlePartUrl;
	}

	public String getFocusPartUrl() {
		return focusPartUrl;
	}

	public void setFocusPartUrl(String focusPartUrl) {
		this.focusPartUrl = focusPartUrl;
	}

	public String getHeadringPartUrl() {
		return headringPartUrl;
	}

	public void setHeadringPartUrl(String headringPartUrl) {
		this.headringPartUrl = headringPartUrl;
	}

	public String getGiver() {
		return giver;
	}

	public void setGiver(String giver) {
		this.giver = giver;
	}

	public boolean isDisplayGiver() {
		return isDisplayGiver;
	}

	public void setDisplayGiver(boolean isDisplayGiver) {
		this.isDisplayGiver = isDisplayGiver;
	}

	public String getGiverColor() {
		return giverColor;
	}

	public void setGiverColor(String giverColor) {
		this.giverColor = giverColor;
	}

	
}
