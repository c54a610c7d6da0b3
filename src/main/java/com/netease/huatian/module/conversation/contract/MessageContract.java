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
         * refreshUi
         */
        void refresh();

        /**
         * 检查超级喜欢和爱话题是否可点击
         *
         * @param toUid  用户id
         */
        void checkSuperLike(String toUid);

        /**
         * 获取是否可赠送开心花儿
         *
         * @param toUid id
         * @param userIcon icon
         */
        void loadRedFlowerInfo(String toUid, String userIcon);

        /**
         * send action
         *
         * @param needShowInChatImmediately if true; we should show msg immediately
         * @param action                    action
         */
        void sendAction(boolean needShowInChatImmediately, String messageText, Action action);

        /**
         * load Info;this includes cache and data info;(which UI view have)
         */
        void loadInfo();

        /**
         * 释放内存
         */
        void release();
    }


}
