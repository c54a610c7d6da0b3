package com.netease.huatian.phone;

import com.netease.huatian.intimacy.view.IntimacyView;
import com.netease.huatian.phone.bean.GiftSendParamBean;

public interface PhoneFragmentContract {
    /**
     * Call-screen callbacks cover coins, anonymity prompts, earphone and mute state, gifts and the
     * call timer. Hints and toasts each come in two overloads: one takes a string resource id and
     * the other plain text.
     */
    interface View {

        IntimacyView getIntimacyView();

        /**
         * 展示关闭通话匿名提示框
         * @param userid 用户ID
         */
        void onDisableChatUserAnonymity(String userid);

        /**
         *  展示关闭自己匿名提示框
         */
        void onDisableMyAnonymity();

        /**
         * 展示获取金币提示框
         */
        void onGetCoin();
        /**
         * 隐藏键盘
         */
        void onHideKeyBoard(boolean edit);

        /**
         * 显示对方标签
         */
        void onReadyShowChatUserTags();

        /**
         * 显示对方头像
         * @param male 是否是男生
         * @param avatar 头像url
         * @param showWho 是否展示在‘我’那边
         */
        void onSetChatUserAvatar(boolean male, String avatar, boolean showWho);

        /**
         * 展示金币数量
         * @param dialling 是否在通话中
         * @param cost  花费
         * @param left 余额
         */
        void onSetCoinText(boolean dialling, int cost, int left);

        /**
         * 设置耳机状态
         * @param earpeaxType 耳机类型
         * @param connected 是否连接
         * @param wiredConnected 是否连接的是有线耳机
         */
        void onSetEarphoneState(int earpeaxType, boolean connected, boolean wiredConnected);

        /**
         * 按钮状态
         * @param silence 是否静音了
         */
        void onSetSilence(boolean silence);

        /**
         * 展示提示语
         * @param resId 提示语文本id
         */
        void onSetVoiceHint(int resId);

        /**
         * 展示提示语
         * @param text 提示语文本
         */
        void onSetVoiceHint(String text);

        /**
         * 展示匿名引导页
         */
        void onShowAnonymityGuide();

        /**
         * 展示金币引导页
         */
        void onShowCoinGuide();

        /**
         * 展示礼物
         * @param giftParam 礼物参数
         */
        void onShowGift(GiftSendParamBean giftParam);

        /**
         * 展示提示框
         * @param resId 文本resid
         */
        void onShowToast(int resId);

        /**
         * 展示提示框
         * @param message 文本
         */
        void onShowToast(String message);


        /**
         * 展示提示文本
         * @param message 文本
         */
        void onShowTopicString(String message);

        /**
         * 关闭dialog
         * @param reason 关闭dialog原因
         */
        void onShutDown(int reason);

        /**
         * 更新计时器
         * @param hour 小时
         * @param min 分
         * @param second 秒
         * @param speaker 是否打开扬声器
         */
        void onUpdateTimer(int hour, int min, int second, boolean speaker);
    }

}
