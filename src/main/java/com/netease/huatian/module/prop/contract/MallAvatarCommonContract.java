/*
 * Shares the purchase flow between mall screens: the presenter buys a prop, shows its details or
 * retries a purchase, and the view reports loading, success, failure and a purchase dialog.
 */
package com.netease.huatian.module.prop.contract;

import android.support.v4.app.Fragment;

import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;

// 商城购买共用契约
public interface MallAvatarCommonContract {
    interface View {
        void reLoading(boolean loading);
        void showFailToast(String message);
        Fragment getFragment();
        void buyFail();
        void buySuccess();
        void buyingLoading();
        /**
         * Receives the prop, its mall detail, and a default text and amount in one call.
         */
        void showAvatarDialog(final JSONMallProp avatar, JSONMallDetail mallDetail, String defaultText, int defaultAmount);
    }

    interface Presenter {
        void start();
        void detach();
        void buyProp(JSONMallProp prop);
        void retryBuy();
        void showAvatarDetail(JSONMallProp prop);
        void markRetryBuy();
    }
}
