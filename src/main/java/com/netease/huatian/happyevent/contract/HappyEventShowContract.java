package com.netease.huatian.happyevent.contract;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.happyevent.model.HappyEventRecommendBean;
import com.netease.huatian.jsonbean.HappyEventShowBean;

import java.util.List;

/**
 * Paging contracts: the view is told of full reloads and of appended pages separately.
 */
public interface HappyEventShowContract {
    /**
     * getEventItems may hold fewer items than the success count while more pages remain to load.
     */
    interface IPresenter {
        /**
         * view依附到presenter上
         * @param view View的具体实现
         * @param context 上下文，
         */
        void attach(IView view, Context context);

        /**
         * Drops the view; later load results are not delivered.
         */
        void detach();

        /**
         * 返回已经数据
         * @return 无数间不返回null
         */
        @NonNull
        List<HappyEventRecommendBean.HappyEventShowItem> getEventItems();

        /**
         * 加载下一页
         */
        void loadMoreData();

        /**
         * 刷新
         */
        void refresh();

        long getUserRegisterTime();

        int getUserRegisterDays();
    }

    /**
     * A new page is a range: pageStart 20 with pageSize 10 covers positions 20 to 29.
     */
    interface IView{
        /**
         * 数据更新时调用
         * @param total 数据总数量
         * @param hasMore 是否还有更多数据可以继续加载
         */
        void notifyUpdateAllData(int total, boolean hasMore);

        /**
         * 加载更多数据后调用
         * @param pageStart 新数据开始的位置下标，以0开始
         * @param pageSize 新数据的长度
         * @param hasMore 是否还有更多数据可以继续加载
         */
        void notifyAddNewData(int pageStart, int pageSize, boolean hasMore);
    }

    /**
     * Wedding recommendations, loaded page by page into one list.
     */
    interface Presenter {
        /**
         * Loads the next page.
         */
        void loadData();

        List<HappyEventShowBean.WeddingRecommend> getRecommends();
    }

    interface View2 {
        void onTaskStart(int id);

        /**
         * A page was appended to getRecommends().
         */
        void updateShowBeans();

        /**
         * Called after every load, whatever its result.
         */
        void onFinish();
    }
}
