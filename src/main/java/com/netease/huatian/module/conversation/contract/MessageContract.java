package com.netease.huatian.module.conversation.contract;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONMessageInfoModule;

/**
 * View extends the click listener, so every message view also handles item clicks.
 */
public interface MessageContract {
    interface OnMessageItemViewClickListener {
        /**
         * type and the untyped args let one callback serve many item kinds. Args depend on type,
         * so casts must match what the caller passes.
         */
        boolean onMessageItemViewClick(android.view.View view, String type, Object... args);
    }

    /**
     * Conversation Message View
     */
    interface View extends OnMessageItemViewClickListener {
        /**
         * 检查超级喜欢和爱话题是否可点击complete
         *
         * @param result superLike
         */
        void onCheckSuperLikeStateComplete(JSONBase result);

        /**
         * 朋友信息模块更新
         * @param bean cache
         */
        void updateInfoModule(JSONMessageInfoModule bean);

        /**
         * 当赠送开心花儿信息请求数据完毕时
         * @param data data
         * @param exception e
         */
        void onLoadRedFlowerInfoComplete(JSONBaseData<JSONGiftShopList.JSONGiftShopItem> data, Throwable exception);
    }

    /**
     * Conversation Message Presenter
     */
    interface Presenter {
        /**
         * 开始向view分发结果
         */
        void attach();

        /**
         * 停止向view分发结果
         */
        void detach();

        /**
         * 获取朋友信息模块
         *
         * @param chatUid 用户id
         */
        void loadMessageInfo(String chatUid);

        /**
         * 检查超级喜欢和爱话题是否可点击
         *
         * @param toUserId   用户id
         * @param fromUserId 用户id
         */
        void checkSuperLikeState(String toUserId, String fromUserId);

        /**
         * 检查动态或话题是否仍可查看
         *
         * @param isTrend        true为动态，false为话题
         * @param trendOrTopicId id
         * @param callback       callback
         */
        void checkContentAvailable(boolean isTrend, String trendOrTopicId, Action callback);

        /**
         * 获取是否可赠送开心花儿
         */
        void loadRedFlowerInfo();
    }


}
