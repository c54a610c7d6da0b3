/*
 * Request data for buying a room item: item id, quantity and unit string; the action name
 * "buyRoomItem" has no setter, and numbers default to 0 until set.
 */
package com.netease.vshow.android.sdk.action;

public class BuyGuardAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "buyRoomItem";
	private int itemId;
	private int quantity;
	private String unit;

	public String getAction() {
		return action;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
