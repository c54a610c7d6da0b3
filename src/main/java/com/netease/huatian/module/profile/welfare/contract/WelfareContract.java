package com.netease.huatian.module.profile.welfare.contract;

import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public class WelfareContract {
    public interface View extends IView{

        void showCoinCount(int count);

        void showProgress(int i, int j);

        /**
         * Typed to lucky-bag contents, so the draw data must hold JSONLuckyBag.LuckyBagContent
         * items.
         */
        void showLuckyDraw(JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> jsonLuckyDraw);

        void showAwardResult(WelfareAwardResult result);

        void showMessage(String msg);

        void showTaskList(List<JSONWelfareData.TaskDetail> taskDetailList);

        /**
         * Here the boolean comes with a coin count; the overload below carries a message instead.
         */
        void showOperationResult(boolean b, int coinNums);

        void showOperationResult(boolean b, String msg);
    }

    public interface Presenter extends IPresenter<View>{
        void loadData();

        void drawLottery(int position);

        void setLoading(boolean loading);

        void reload();
    }
}
