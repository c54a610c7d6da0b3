package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface LoveLabContract {
    interface Presenter extends IPresenter<View> {
        /**
         * Asks for the number of tests the user has bought; the answer comes back through
         * onQueryBoughtTestComplete.
         */
        void queryBoughtTestCount();
        /**
         * Loads one page of lab data; refresh is handed back to onLabDataComplete as its isNew
         * flag.
         */
        void loadLabData(boolean refresh, int page, int pageSize);
    }

    interface View extends IView {
        void onQueryBoughtTestComplete(int codeState);
        /**
         * Returns the request's isNew flag together with either the data or the Throwable.
         */
        void onLabDataComplete(boolean isNew, JSONBaseList<JSONClassMain.ExamBean> data, Throwable e);
    }
}
