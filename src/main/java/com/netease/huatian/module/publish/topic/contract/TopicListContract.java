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
        /**
         * A user's topics of the given type; id is the last topic's time and is sent only for
         * later pages.
         */
        void loadUserTopics(boolean isRefresh, String userId, String type, String id);
        void loadTopicList(boolean isRefresh, String tagId, String cursor);
        /**
         * A section's topics, pinned ones first, after onTopicSectionLoaded for its header.
         */
        void loadSectionTopics(boolean isRefresh, String id, String time);
    }
}
