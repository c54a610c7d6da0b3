/*
 * Three strings (file name id, nickname, attached message) are fixed by the constructor and have
 * no setters. Affinity, delay, count text, description, glamour score and the self flag stay
 * mutable through setters after construction.
 */
package com.netease.huatian.phone.bean;

/**
 * 保存发送给对方的礼物相关参数信息
 */
public class GiftSendParamBean {
	/**
	 * The int fields start at zero and the strings at null until their setters run.
	 */
	private int affinity;
	private int delay;
	private String giftCountStr;
	private String giftDescription;
	private int glamourScore;
	/**
	 * Starts false, so a bean whose setMySelf was never called reports isMySelf() as false.
	 */
	private boolean isMySelf = false;
	/**
	 * The final fields can only be assigned in the constructor, so callers must supply all three
	 * up front.
	 */
	private final String fileNameId;
	private final String nickName;
	private final String attachMsg;

	public GiftSendParamBean(String fileNameId, String nickName,
			String attachMsg) {
		super();
		this.fileNameId = fileNameId;
		this.nickName = nickName;
		this.attachMsg = attachMsg;
	}

	public int getAffinity() {
		return affinity;
	}

	public String getAttachMsg() {
		return attachMsg;
	}

	public int getDelay() {
		return delay;
	}

	public String getFileNameId() {
		return fileNameId;
	}

	public String getGiftCountStr() {
		return giftCountStr;
	}

	public String getGiftDescription() {
		return giftDescription;
	}

	public int getGlamourScore() {
		return glamourScore;
	}

	public String getNickName() {
		return nickName;
	}

	public boolean isMySelf() {
		return isMySelf;
	}

	public void setAffinity(int affinity) {
		this.affinity = affinity;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setGiftCountStr(String giftCountStr) {
		this.giftCountStr = giftCountStr;
	}

	public void setGiftDescription(String giftDescription) {
		this.giftDescription = giftDescription;
	}

	public void setGlamourScore(int glamourScore) {
		this.glamourScore = glamourScore;
	}

	public void setMySelf(boolean isMySelf) {
		this.isMySelf = isMySelf;
	}

}
