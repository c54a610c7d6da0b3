/*
 * Holds a gift-sending request as plain bean fields that BaseAction.toString turns into JSON. Each
 * field name becomes a JSON key, so renaming a field changes the output.
 */
package com.netease.vshow.android.sdk.action;

import java.io.Serializable;

public class GiftAction extends BaseAction implements Serializable {

	private static final long serialVersionUID = -1848905934841800811L;
	
	private String	from;
	private String	to;
	private int		reqNo = 0;
	/**
	 * Preset command name written into the JSON; because it is an ordinary field, setAction can
	 * replace it.
	 */
	private String	action="sendGift";
	private long 	num;
	private long	giftId;
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public int getReqNo() {
		return reqNo;
	}
	public void setReqNo(int reqNo) {
		this.reqNo = reqNo;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	public long getNum() {
		return num;
	}
	public void setNum(long num) {
		this.num = num;
	}
	public long getGiftId() {
		return giftId;
	}
	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}
}
