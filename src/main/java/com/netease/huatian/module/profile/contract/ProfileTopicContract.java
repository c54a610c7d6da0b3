/*
 * Declares the involved-topics screen: the presenter loads topics for a given user id, and the
 * view either shows them or shows an empty state.
 */
package com.netease.huatian.module.profile.contract;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

/**
 *
 * 我参与的话题详情 相关协议
 */
public interface ProfileTopicContract {
    interface View extends IView{
        void showInvolvedTopics(JSONInvolvedTopics data);

        void showEmptyState();
    }

    interface Presenter extends IPresenter<View>{
        void loadInvolvedTopics(Context context, String uid);
    }
}
