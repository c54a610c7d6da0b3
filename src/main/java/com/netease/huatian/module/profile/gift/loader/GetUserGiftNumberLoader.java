/*
 * Fetches in the background the first page of gifts a given user received, and returns that gift
 * data only when its page and totalSize are set, so the result can always supply a total count.
 */
package com.netease.huatian.module.profile.gift.loader;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

import java.util.Map;

/**
 * @description 礼物数量的请求
 */
public class GetUserGiftNumberLoader extends BaseAsyncTaskLoader<JSONBase> {
    private String userId;

    public GetUserGiftNumberLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public JSONBase loadInBackground() {
        // Asks for page "1" with page size "3", so only a few items come back. The map's "gift"
        // entry must be a JSONProfileGift, or the cast fails.
        Map resultMaps = ProfileDataApi.getReceivedGifts(getContext(), userId, "1", "3");
        if (resultMaps != null) {
            JSONProfileGift giftData = (JSONProfileGift) resultMaps.get("gift");
            if (giftData != null && giftData.page != null&&giftData.page.totalSize!=null) {
                return giftData;
            }
        }
        return null;
    }
}
