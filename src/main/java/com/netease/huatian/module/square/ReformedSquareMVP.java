package com.netease.huatian.module.square;

import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONNewSquareTopic;
import com.netease.huatian.jsonbean.JSONSquareSectionList;
import com.netease.huatian.module.profile.verify.present.BaseMVPPresent;

import java.util.List;

public class ReformedSquareMVP {

    public interface ReformedSquareView {
        void onViewLoading(boolean isShow);

        /**
         * isLoadMore lets the view tell a failed load-more from any other failed load.
         */
        void onViewError(boolean isLoadMore);

        boolean onInterceptTopicDataEmpty(String s);

        /**
         * squareView is a mixed List<Object>, so each element's type must be checked before use.
         */
        void onViewSuccess(List<Object> squareView, JSONNewSquareTopic newSquareTopic, boolean isAd);

        void onLoadHeaderLoveWallDataSuccess(JSONLoveWallHeader jsonBean);

        void showToast(String error);

        void onFinishLoadSectionList(List<JSONSquareSectionList.Section> section,boolean hasMore);
    }

    public interface ReformedSquarePresent extends BaseMVPPresent {
        void loadTopics();

        void loadBanners();

        String getSquareTitle();

        TopicRequestParam buildRequestParam();

        int getPageIndex();

        List<JSONNewSquareTopic.RecommendTag> getRecommendTags();

        List<JSONNewSquareTopic.AdBanner> getAdBanners();

        List<JSONNewSquareTopic.TopicActivity> getTopicActivities();

        List<JSONNewSquareTopic.XunRenData> getXunRenData();

        List<JSONNewSquareTopic.WeddingInfoData> getWeddingInfo();

        /**
         * Returns the same kind of mixed row list that onViewSuccess receives.
         */
        List<Object> getDisplayItems();

        void refreshSquare(boolean isLoadMore, boolean isPost);

        void loadLoveWall();

        void loadSection(int sectionId);
    }

}
