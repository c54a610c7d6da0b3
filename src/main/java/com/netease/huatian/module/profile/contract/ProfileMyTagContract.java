/*
 * Declares the tag-selection view, which receives the full tag data in one callback; the presenter
 * adds no methods to IPresenter.
 */
package com.netease.huatian.module.profile.contract;

import com.netease.huatian.jsonbean.JSONAllTag;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

/**
 * 个人资料选择标签
 */

public interface ProfileMyTagContract {
    interface View extends IView {
        void onUpdateMyTags(JSONAllTag data);
    }

    interface Presenter extends IPresenter<View>{
    }
}
