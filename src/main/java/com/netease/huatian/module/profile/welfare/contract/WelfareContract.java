/*
 * Declares the welfare screen: the presenter loads tasks, opens a lucky bag, draws task rewards
 * and toggles sign-in reminders, and the view shows tasks, balances, sign state and rewards, or
 * errors as text or a resource id.
 */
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

        void showTaskList(List<JSONWelfareData.TaskDetail> taskDetailList);

        void showErrorMessage(String msg);

        void showErrorRes(int strId);

        void showAwardResult(WelfareAwardResult result);

        /**
         * Both balances are reported together in one call.
         */
        void onCoinUpdated(int coinNum, int cardNum);

        void onSignRemindStatus(boolean open, String closeTips);

        /**
         * The signed flag and the streak length arrive together.
         */
        void updateSignState(boolean signedToday, int continueDays);

        void showLuckyBagReward(JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> jsonLuckyDraw);
    }

    public interface Presenter extends IPresenter<View>{
        void getData();

        void openLuckyBag();

        void drawReward(int taskId);

        void setSignRemind(boolean open);
    }
}
