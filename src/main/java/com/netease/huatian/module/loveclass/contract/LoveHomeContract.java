/*
 * The presenter loads the love home data. The view, an IView, receives it as a list of typed
 * sections, and only a success callback is declared.
 */
package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.module.loveclass.bean.LoveHomeBean;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface LoveHomeContract {
    interface Presenter extends IPresenter<View> {
        void loadHomeData();
    }

    interface View extends IView {
        void onLoveHomeDataSuccess(List<LoveHomeBean.LoveHomeType> data);
    }
}
