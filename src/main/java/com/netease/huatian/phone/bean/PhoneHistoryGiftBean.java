/*
 * Pairs a gift file-name id with a PhoneGiftReceiveBean, and either can be given to the
 * constructor or changed later through setters.
 */
package com.netease.huatian.phone.bean;

/**
 * 历史礼物的存储
 * 
 */
public class PhoneHistoryGiftBean {
	private String giftFileNameId;
	private PhoneGiftReceiveBean bean;
	
	
	public PhoneHistoryGiftBean(String giftFileNameId,
			PhoneGiftReceiveBean bean) {
		super();
		this.giftFileNameId = giftFileNameId;
		this.bean = bean;
	}
	/**
	 * Leaves both fields null, so the getters return null until the setters run.
	 */
	public PhoneHistoryGiftBean() {
		super();
	}
	public PhoneGiftReceiveBean getBean() {
		return bean;
	}
	public String getGiftFileNameId() {
		return giftFileNameId;
	}
	public void setBean(PhoneGiftReceiveBean bean) {
		this.bean = bean;
	}
	public void setGiftFileNameId(String giftFileNameId) {
		this.giftFileNameId = giftFileNameId;
	}
	
}
