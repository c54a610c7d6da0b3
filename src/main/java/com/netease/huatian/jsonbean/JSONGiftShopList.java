/*
 * Holds a gift shop listing: a vipType and a list of JSONGiftShopItem entries served through
 * RawData.getData in page mode 3. Each item carries an id, pricing fields, score and affinity
 * values, and optional GiftLabel tags; JSONFriendSumGift reuses the same item type.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONGiftShopList extends JSONBase implements RawData<JSONGiftShopList.JSONGiftShopItem> {

	@Override
	public int getPageMode() {
		return 3;
	}
	public String vipType;
	public ArrayList<JSONGiftShopItem> giftDatas;

	private static final long serialVersionUID = 3965908117549580786L;

	public static class JSONGiftShopItem implements Serializable {
		private static final long serialVersionUID = 4169261611167303388L;
		public String id;
		public int glamourScore;
		public ArrayList<GiftLabel> giftLabels;
		public String type;
		public int redFlowerRemainCount;
		public String icon;
		public String name;
		/**
		 * All prices, including the female, original and VIP variants, are strings, so any
		 * arithmetic must parse them first.
		 */
		public String price;
		public String femalePrice;
		public String originalPrice;
		public String vipPrice;
		public int discount;
		public int affinity;//与用户的亲密度
		public String description;
		public String hot;
	}
	
	public static class GiftLabel implements Serializable{
		public String labelDescription;
		public long labelId;
		public String labelName;
	}
	@Override
	public ArrayList<JSONGiftShopItem> getData() {
		return giftDatas;
	}
}
