package com.netease.huatian.module.luckydraw.contract;

import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface LuckyDrawContract {
    interface Presenter extends IPresenter<View> {

        void loadLuckyBag();

        void claimPrize();
    }

    interface View extends IView {

        void showLuckyBags(List<JSONLuckyBag.LuckyBagContent> data);

        void showLuckyUser(JSONLuckyBag.LuckyUser user);

        /**
         * Progress is sent with its maximum so the view can show a fraction, for example 3 of 10.
         */
        void showProgress(int progress, int max);

        void showBagCount(int count);

        void showToast(String msg);

        void showStatus(int status);

        void showPrizes(List<JSONLuckyBag.Prize> prizes);

        /**
         * Count and prize list arrive in separate calls, so the count need not equal the list
         * size.
         */
        void showPrizeCount(int count);

        void hideLoading();
    }
}
