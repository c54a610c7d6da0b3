package com.netease.huatian.module.profile.lovetest.result;

import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

/**
 * 测试结果列表Contract
 */

public interface LoveTestResultContract {

    interface Presenter extends IPresenter<View> {
        void loadResults();
        /**
         * Stores whether the user likes the result of the given type; success comes back through
         * updateTabState with the same pair.
         */
        void submitChoice(int type, boolean isLike);
    }

    interface View extends IView {
        void updateTabState(int curState, boolean animate);
        /**
         * hasMore tells the view whether loadPage can be called for a further page.
         */
        void showResults(boolean anim, List<LoveTestResultListBean.Result> results, boolean hasMore);
    }
}
