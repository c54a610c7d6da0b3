/*
 * Opens the web payment page for a bank or other-channel order, passing the reply's values and the
 * channel as string extras. handlePayResult serializes the reply with Gson, parses it back into a
 * JSONObject and flattens it with BankOrder.toParamMap before the page is launched.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.trade.WapProcessFragment;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsPay;
import com.netease.huatian.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BankPay extends AbsPay {

    private final String channelFrom;

    public BankPay(ConfirmOrderPresenter.OrderPayResultListener orderResultListener, Activity activity, String channelFrom) {
        super(orderResultListener, activity);
        this.channelFrom = channelFrom;
    }

    /**
     * 开始跳转到wap充值页面
     */
    private void startWapProcess(HashMap<String, Object> params) {
        // vipfrom is put first, so a params entry named vipfrom overwrites it. Every map value is
        // stored as a string through HashMapUtils.getString.
        Bundle targetBundle = new Bundle();
        targetBundle.putString("vipfrom", channelFrom);
        for(String key : params.keySet()){
            targetBundle.putString(key, HashMapUtils.getString(params, key));
        }

        Intent intent = SingleFragmentHelper.createIntentByName(activity, WapProcessFragment.class.getName(),
                "WapProcessFragment", targetBundle, null, BaseFragmentActivity.class);

        // With a null activity nothing is launched and the listener is not called; the page's
        // result comes back to the activity under request code 0.
        if (activity != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 快捷支付&其他支付渠道支付
     */
    @Override
    public void handlePayResult(JSONBase payInfo) {
        String payInfoStr = GsonUtil.toJson(payInfo);
        JSONObject json = JsonUtils.toJSONObject(payInfoStr);
        HashMap<String, Object> params = BankOrder.toParamMap(json);// 获取参数
        startWapProcess(params);
    }
}
