package com.netease.huatian.happyevent.contract;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.happyevent.model.HappyEventRecommendBean;

import java.util.List;

/**
 * Paging contract: the view is told of full reloads and of appended pages separately.
 */
public interface HappyEventShowContract {
    /**
     * getTotalCount and getItems may differ while more pages remain to load.
     */
    interface IPresenter {
        /**
         * 返回已经数据
         * @return 无数间不返回null
         */
        @NonNull
        List<HappyEventRecommendBean.HappyEventShowItem> getItems();
        /**
         * view依附到presenter上
         * @param iView View的具体实现
         * @param context 上下文，
         */
        void attachView(IView iView, Context context);

        /**
         * 加载下一页
         */
        void loadMore();

        /**
         * 刷新
         */
        void refresh();

        /**
         * Presenter初始化操作
         */
        void start();

        /**
         * @return 数据最后更新的时间
         */
        long getLastUpdateTime();

        /**
         * @return 数据总数量
         */
        int getTotalCount();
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
}
