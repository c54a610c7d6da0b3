package com.netease.huatian.module.ask.contract;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONChatUp;

import java.util.List;

/**
 * 问题温馨提示contract
 */
public interface QuestionContract {

    /**
     * The question list shown over a chat: the presenter loads the questions, the view lists them
     * and reports answers.
     */
    interface View {
        void showLoading();

        void hideLoading();

        void showFailToast(String msg);

        void onAnswerSendFailed();

        /**
         * The chat partner's user id.
         */
        String getToUserId();

        boolean isQuestionListShowing();

        void hideQuestionList();

        void showQuestionList(android.view.View anchor);

        void onChatUpsLoaded(String userId, List<JSONChatUp> list);

        void refreshChatUpCount();
    }

    /**
     * Bound to this contract's View through QPresenter.
     */
    interface Presenter extends QPresenter<View> {

        /**
         * Sends the answer to a question to the chat partner.
         */
        void answerQuestion(String questionId, String answer);

        /**
         * Closes an open question list; true when back was used for that.
         */
        boolean handleBackPressed();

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
