package com.netease.huatian.love.viewpoint;

import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONViewpoint;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface LoveIdeaWallViewpointContract {
    /**
     * A praise or delete reports its outcome through one callback each, with a null error on
     * success. Loads report success and failure through one callback.
     */
    interface View extends IView {

        /**
         * 点赞 / 取消点赞结果
         *
         * @param code 业务码，请求失败时为 0
         */
        void onPraiseResult(int code, JSONViewpoint viewpoint, Throwable t);

        /**
         * 观点删除结果
         */
        void onViewpointDeleted(JSONViewpoint viewpoint, Exception e);

        /**
         * 话题观点加载完成
         *
         * @param isRefresh true 强制刷新
         */
        void onViewpointsLoaded(boolean isRefresh, JSONBaseList<JSONViewpoint> result, Exception error);
    }

    /**
     * Both praise and delete take the whole viewpoint, which the view callbacks hand back.
     */
    interface Presenter extends IPresenter<View> {
        /**
         * 点赞或取消点赞观点
         */
        void togglePraise(JSONViewpoint viewpoint);

        void deleteViewpoint(JSONViewpoint viewpoint);

        void loadViewpoints(boolean isRefresh, long cursor, int pageSize);

        void setHotList(boolean hotList);

        void setUserId(String userId);
    }
}
