/*
 * The presenter loads the class main page, and the view gets the parsed data and any error
 * together in one callback.
 */
package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface ClassMainContract {

    interface View extends IView {

        void onMainDataComplete(JSONClassMain data, Exception error);
    }

    interface Presenter extends IPresenter<View> {

        void loadMainData();
    }
}
