package com.netease.huatian.module.trade;

import android.content.Context;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的账户: the user's coin balance, VIP level and VIP service rows.
 */
public class AccountDataSource {

    public static class AccountInfo implements Serializable {
        public int code;
        public String apiErrorMessage;
        /**
         * 花田币余额
         */
        public int balance;
        /**
         * Days left on the current VIP membership.
         */
        public int remainDays;
        /**
         * 0 no VIP, 7 VIP, 8 super VIP.
         */
        public int vipLevel;
        public String levelText;
        public String vipTitle;
        public String vipDetail;
        public String buyTitle;
        public ArrayList<VipItemInfo> vipItems;

        public static class VipItemInfo implements Serializable {
            public String title;
            public String iconUrl;
            public String contentUrl;
            public boolean isNew;
        }
    }

    /**
     * Loads the account; the parsed AccountInfo is under "result", null when nothing came back.
     */
    public static HashMap<String, Object> fetch(Context context) {
        HashMap<String, Object> data = new HashMap<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String json = HttpUtils.postFormLegacy(context, ApiUrls.ACCOUNT_INFO_URL, params);
        ResultParser.handleErrorResponse(context, json);
        data.put("result", GsonUtil.fromJson(json, AccountInfo.class));
        return data;
    }
}
