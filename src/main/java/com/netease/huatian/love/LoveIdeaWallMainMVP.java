package com.netease.huatian.love;

import com.netease.huatian.jsonbean.JSONLoveTopicIdeaData;
import com.netease.huatian.module.profile.verify.present.BaseMVPPresent;

/**
 * Love idea wall MVP
 */
public class LoveIdeaWallMainMVP {

    /**
     * Topic callbacks carry the title and praise callbacks carry the idea id, so the view can
     * match each start with its end.
     */
    public interface LoveIdeaWallView {
        /**
         * 开始加载本话题
         */
        void onStartLoadTopic(String title);

        /**
         * 成功加载本话题
         * @param title 话题标题
         * @param bean data
         */
        void onLoadTopicSuccess(String title ,JSONLoveTopicIdeaData bean);

        /**
         * 本话题加载失败
         * @param title 话题标题
         * @param msg message
         */
        void onLoadTopicFailed(String title ,String msg);

        /**
         * 开始为某想法点赞
         */
        void onStartPraise(String ideaId);

        /**
         * 为想法点赞加载完成
         * @param beanId idea id
         */
        void onFinishPraise(String beanId);

    }

    /**
     * Topic requests take the channel first; the view gets it back as the title.
     */
    public interface LoveIdeaWallPresenter extends BaseMVPPresent {

        /**
         * 加载第一页话题
         *
         * @param topicId 话题id
         */
        void getIdeaWallById(String channel , String topicId , String viewId);
        /**
         * 加载下页数据
         */
        void getLastTopic(String channel , String createdTime);

        /**
         * 给某心愿点赞
         *
         * @param ideaId id
         * @param userId id
         */
        void doPraise(String ideaId , String type , String praiseId);

        /**
         * Picks another topic than topicId.
         */
        void getRandomTopic(String channel, String topicId);

        /**
         * Reports the idea ids seen in a topic.
         */
        void reportViews(String topicId , String views);
    }
}
