package com.netease.huatian.module.publish.topic.contract;

import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface TopicListContract {

    interface View extends IView {
        /**
         * Unlike the error and append callbacks, this one carries no refresh flag.
         */
        void onTopicListLoaded(JSONTopicList data);
        void onTopicListError(boolean isRefresh, Throwable error);
        void onTopicSectionLoaded(JSONTopicSection section);
        /**
         * topics is a raw List, so element types are not checked at compile time.
         */
        void onTopicsAppended(boolean refresh, List topics);
    }

    interface Presenter extends IPresenter<View> {
        void loadTopicList(boolean isRefresh, String tagId, String cursor);
        void loadTopicListByTag(boolean isRefresh, String tagId, String cursor, String keyword);
        void searchTopics(boolean isRefresh, String keyword, String cursor);
    }
}
