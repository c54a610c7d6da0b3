/*
 * Loads the gift shop list in the background: it posts the current user's id as access_token to
 * the gift-shop endpoint and parses the reply into JSONGiftShopList.
 */
package com.netease.huatian.module.profile.gift.loader;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetGiftShopListLoader extends BaseAsyncTaskLoader<JSONBase> {
    public GetGiftShopListLoader(Context context) {
        super(context);
    }

    @Override
    public JSONBase loadInBackground() {
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
        //请求网络
        String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.GIFT_SHOP_LIST, postData);
        // Returns null for an empty reply, a failed parse, or a parsed object without giftDatas,
        // so a caller only receives a list whose gift data is present.
        if (!TextUtils.isEmpty(result)) {
            JSONGiftShopList jsonGiftShopList = GsonUtil.fromJson(result, JSONGiftShopList.class);
            if (jsonGiftShopList != null && jsonGiftShopList.giftDatas != null) {
                return jsonGiftShopList;
            }
        }
        return null;
    }
}
