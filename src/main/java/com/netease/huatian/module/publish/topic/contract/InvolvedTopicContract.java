/*
 * Pairs a presenter that loads a page of topics a user took part in with a view that receives
 * either the data or the error, each flagged as a refresh or not.
 */
package com.netease.huatian.module.publish.topic.contract;

import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface InvolvedTopicContract {

    interface View extends IView {
        void onDataLoaded(boolean isRefresh, JSONInvovledTopicList data);
        void onLoadError(boolean isRefresh, Throwable e);
    }

    interface Presenter extends IPresenter<View> {
        void loadInvolvedTopics(boolean isRefresh, long lastTimeMillis, String userId);
    }
}
