package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface LoveLabContract {
    interface Presenter extends IPresenter<View> {
        void loadLabData();
        /**
         * Loads one page of lab data for the given codeState; page selects which one.
         */
        void loadLabPage(boolean isNew, int codeState, int page);
    }

    interface View extends IView {
        void onQueryBoughtTestComplete(int codeState);
        /**
         * Returns the request's isNew flag together with either the data or the Throwable.
         */
        void onLabDataComplete(boolean isNew, JSONBaseList<JSONClassMain.ExamBean> data, Throwable e);
    }
}
