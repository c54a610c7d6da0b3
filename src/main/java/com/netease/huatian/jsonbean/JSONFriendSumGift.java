/*
 * Holds a friend's gift summary: a totalCount string and a list of GiftDataItem entries. Each
 * entry pairs a count with a JSONGiftShopItem gift, and the list is exposed as page data in page
 * mode 3.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONFriendSumGift extends JSONBase implements RawData<JSONFriendSumGift.GiftDataItem> {

	@Override
	public int getPageMode() {
		return 3;
	}
	public String totalCount;
	public ArrayList<GiftDataItem> giftDatas;

	private static final long serialVersionUID = 168626790508343077L;


	public static class GiftDataItem implements Serializable {
		private static final long serialVersionUID = -2335204093105485935L;
		public String count;
		public JSONGiftShopList.JSONGiftShopItem gift;

	}
	/**
	 * Returns giftDatas directly; the result is null when the list was never set.
	 */
	@Override
	public ArrayList<GiftDataItem> getData() {
		return giftDatas;
	}
}
