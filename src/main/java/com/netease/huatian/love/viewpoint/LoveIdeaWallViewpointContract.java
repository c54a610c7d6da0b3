package com.netease.huatian.love.viewpoint;

import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONViewpoint;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface LoveIdeaWallViewpointContract {
    /**
     * onPraiseFailed reports a failed request with a status. onPraiseError reports a response that
     * could not be parsed. Loads report success and failure through one callback.
     */
    interface View extends IView {

        /**
         * 点赞失败
         */
        void onPraiseFailed(int status, JSONViewpoint viewpoint, Throwable t);

        /**
         * 点赞数据格式不正确，需要更正，一般服务器接口发生调整时需要更新解析过程
         */
        void onPraiseError(JSONViewpoint viewpoint, Exception e);

        /**
         * 话题观点加载完成
         *
         * @param isRefresh true 强制刷新
         */
        void onViewpointsLoaded(boolean isRefresh, JSONBaseList<JSONViewpoint> result, Exception error);
    }

    /**
     * Both calls take the whole viewpoint, which the view callbacks hand back.
     */
    interface Presenter extends IPresenter<View> {
        /**
         * 点赞观点
         */
        void praiseViewpoint(JSONViewpoint viewpoint);

        /**
         * 取消点赞
         */
        void cancelPraiseViewpoint(JSONViewpoint viewpoint);
    }
}
