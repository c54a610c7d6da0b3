package com.netease.huatian.module.profile.riches.bean;

import com.netease.huatian.jsonbean.JSONBase;

import java.io.Serializable;
import java.util.List;

/**
 * The user's coins: the balance, the part of it that was given, coins waiting to be received,
 * and the list of ways to get or spend them.
 */
public class JSONCoin extends JSONBase {

    private int balance;
    private int donatedBalance;
    private String balanceDetails;
    private int notReceivedCount;
    private String tips;
    private List<AssetItemsBean> assetItems;

    public int getBalance() {
        return balance;
    }

    public int getDonatedBalance() {
        return donatedBalance;
    }

    public String getBalanceDetails() {
        return balanceDetails;
    }

    public int getNotReceivedCount() {
        return notReceivedCount;
    }

    public String getTips() {
        return tips;
    }

    public List<AssetItemsBean> getAssetItems() {
        return assetItems;
    }

    /**
     * One row: its name, icon, the amount text (e.g. "100起") and the page actionUrl opens.
     */
    public static class AssetItemsBean implements Serializable {
        private String name;
        private String imageUrl;
        private String count;
        private String actionUrl;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCount() {
            return count;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
