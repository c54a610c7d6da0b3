/*
 * Declares the view and presenter pair for a following list. The presenter loads pages, where
 * isLoadMore separates further pages from a first load, and it also updates one follow relation
 * and refreshes state. It reports each result through the matching LovingView callback, and the
 * view reads the list, paging state and flags back from the presenter.
 */
package com.netease.huatian.module.fate.presenter;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.fate.bean.FollowRequestBean;

import java.util.List;

public class LovingMVP {

    public interface LovingView {

        void onStartLoading();

        /**
         * Reports whether the load succeeded and whether it was a first-page load.
         */
        void onLoadingFinish(boolean success, boolean refresh);

        void onFollowTaskFinish(JSONBase result, FollowRequestBean bean);

        void onFlushStateFinish(JSONBase data);
    }

    /**
     * Presenter
     */
    public interface LovingPresenter<T> {
        void loadFollowings(boolean isLoadMore, int type, int filterType);

        void updateFollowing(FollowRequestBean request);

        void flushState();

        boolean hasMore();

        int getTotalSize();

        List<T> getData();

        boolean isVip();

        boolean isHasBlockedUser();

        String getErrorMessage();

        String getDetailText();

        void detachView();

        void release();
    }
}
