/*
 * Serializable description of a gift: id, name, two image fields, type, price, amount, effect,
 * status and display codes, group and feature strings, a user id and free-flower counts, each with
 * a plain getter and setter.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Gift implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Gift defines no equals, so two objects with the same giftId are still distinct in
	 * collections.
	 */
	private int giftId;
	private String name;
	private String image;
	/**
	 * image and imageUrl are separate fields; neither setter fills in the other.
	 */
	private String imageUrl;
	private int type;
	private int price;
	private int amount;
	private int effect;
	private int status;
	private int roomShowType;
	private String needFeature;
	private String giftGroup;
	private long userId;
	/**
	 * freeFlowerNum and freeFlowerType are independent ints, both 0 until set.
	 */
	private int freeFlowerNum;
	private int freeFlowerType;

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRoomShowType() {
		return roomShowType;
	}

	public void setRoomShowType(int roomShowType) {
		this.roomShowType = roomShowType;
	}

	public String getNeedFeature() {
		return needFeature;
	}

	public void setNeedFeature(String needFeature) {
		this.needFeature = needFeature;
	}

	public String getGiftGroup() {
		return giftGroup;
	}

	public void setGiftGroup(String giftGroup) {
		this.giftGroup = giftGroup;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getFreeFlowerNum() {
		return freeFlowerNum;
	}

	public void setFreeFlowerNum(int freeFlowerNum) {
		this.freeFlowerNum = freeFlowerNum;
	}

	public int getFreeFlowerType() {
		return freeFlowerType;
	}

	public void setFreeFlowerType(int freeFlowerType) {
		this.freeFlowerType = freeFlowerType;
	}
}
