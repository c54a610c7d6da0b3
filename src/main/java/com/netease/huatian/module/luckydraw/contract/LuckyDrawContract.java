package com.netease.huatian.module.luckydraw.contract;

import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface LuckyDrawContract {
    interface Presenter extends IPresenter<View> {

        void getData();

        void drawLuckyBag();
    }

    interface View extends IView {

        void showDrawResult(List<JSONLuckyBag.LuckyBagContent> result);

        void showWinner(JSONLuckyBag.LuckyUser winner);

        void showPrizes(List<JSONLuckyBag.Prize> prizes);

        /**
         * Signed in today and still short of the last grade: the days left and the grade they reach.
         */
        void showRemainDays(int remainsDay, int totalDay);

        /**
         * Not signed in today: the days signed so far.
         */
        void showAlreadyDrawDays(int alreadyDrawDays);

        /**
         * Signed in on all 14 days.
         */
        void showDrawSuccess();

        void setDrawDay(int drawDay);

        void showError(String message);

        void showErrorRes(int resId);
    }
}
