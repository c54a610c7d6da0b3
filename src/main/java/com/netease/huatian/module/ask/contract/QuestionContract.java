package com.netease.huatian.module.ask.contract;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONChatUp;

import java.util.List;

/**
 * 问题温馨提示contract
 */
public interface QuestionContract {

    /**
     * isInputValid and getInputText let the presenter read user input without touching widgets.
     */
    interface View {
        /**
         * 显示所有内容
         *
         * @param list 内容信息
         */
        void showQuestions(String toUid, List<JSONChatUp> list);

        /**
         * 显示Loading效果
         */
        void showLoading();

        /**
         * 隐藏Loading效果
         */
        void hideLoading();

        /**
         * 显示提示
         *
         * @param msg 需要显示的Toast信息
         */
        void showToast(String msg);

        /**
         * 增加个View
         *
         * @param view view
         */
        void addView(android.view.View view);

        /**
         * finish
         */
        void finishView();

        /**
         * 清空输入
         */
        void clearInput();

        /**
         * 是否有效
         * @return 有效返回true
         */
        boolean isInputValid();

        /**
         * 获取用户输入的自定义问题
         * @return 自定义问题
         */
        String getInputText();

        /**
         * 显示一个空Toast提示类似"暂无推荐" 一般该接口会导致页面变为空，不能再使用；
         */
        void showEmpty();
    }

    /**
     * Bound to this contract's View through QPresenter.
     */
    interface Presenter extends QPresenter<View> {

        /**
         * 是否数据为空，即没有问题
         *
         * @return 为空返回true
         */
        boolean isEmpty();

        /**
         * 发送消息
         * @param source source
         * @param msg    未格式化的消息
         */
        void sendQuestion(String source, String msg);

        /**
         * Lets callers reach the bound view through the presenter.
         */
        View getView();
    }

    /**
     * One listener covers several message kinds through type, whose values are not fixed here.
     */
    interface OnChatUpQuestionMessageClickListener {

        /**
         * 点击了消息
         * @param context 上下文
         * @param view view
         * @param type type
         */
        void onQuestionMessageClick(Context context, android.view.View view, int type);
    }
}
