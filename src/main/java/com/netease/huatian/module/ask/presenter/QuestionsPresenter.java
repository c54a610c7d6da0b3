/*
 * Lets the user pick and answer another user's chat-up questions from a conversation. A click on a
 * question message shows the cached question list, removes the message when that user's list is
 * known to be empty, or starts loading the list and stores the click in pendingAction to replay
 * once it arrives. answerQuestion sends the answer, maps server codes to error responses in
 * parseResponse, and on success hands the reply to the MessageSender, which reports back whether
 * the chat message went out. attach must come before any call that reads view, and detach clears
 * the cached list and pending click.
 */
package com.netease.huatian.module.ask.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONChatUp;
import com.netease.huatian.module.ask.bean.JSONChatUpMine;
import com.netease.huatian.module.ask.bean.JSONChatUpResponse;
import com.netease.huatian.module.ask.contract.QuestionContract;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;

import java.util.List;

import org.json.JSONObject;

public class QuestionsPresenter implements QuestionContract.Presenter, QuestionContract.OnChatUpQuestionMessageClickListener {

    private boolean attached;
    private QuestionContract.View view;
    private List<JSONChatUp> chatUpList;
    /**
     * True while a list request is pending; blocks a second load from repeated clicks.
     */
    private boolean loading;
    /**
     * Click saved during a load and replayed when the list arrives.
     */
    private ActionParam pendingAction;
    /**
     * Set after a successful load returns no questions; a later click then deletes the clicked
     * message instead of loading again.
     */
    private boolean chatUpEmpty = false;

    private MessageSender messageSender;

    public QuestionsPresenter(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    private void finishLoading() {
        loading = false;
        if (this.view != null) {
            this.view.hideLoading();
        }
    }

    @Override
    public void onQuestionMessageClick(Context context, View anchorView, int position) {
        handleChatUpClick(true, new ActionParam(anchorView, position));
    }

    /**
     * Holds the clicked anchor view, used to place the question list and reach a context, and the
     * message position, used to delete it.
     */
    class ActionParam {

        View view;
        int position;

        public ActionParam(View view, int position) {
            this.view = view;
            this.position = position;
        }
    }

    @Override
    public QuestionContract.View getView() {
        return view;
    }

    @Override
    public void answerQuestion(final String questionId, String answer) {
        NetApi<JSONChatUpResponse> api = new NetApi<JSONChatUpResponse>() {
            @Override
            protected boolean onError(NetException e) {
                if (attached) {
                    view.showFailToast(e.getApiErrorMessage());
                    view.onAnswerSendFailed();
                }
                e.printStackTrace();
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONChatUpResponse result) {
                if (!attached) {
                    return;
                }
                if (!result.isSuccess()) {
                    view.showFailToast(result.apiErrorMessage);
                    view.onAnswerSendFailed();
                    return;
                }

                // The sender reports one Boolean: true hides the loading, false shows the
                // send-failure tip and calls onAnswerSendFailed.
                messageSender.sendChatUp(result, new Action<Boolean>() {
                    @Override
                    public void execute(Boolean... params) {
                        if (view != null) {
                            if (params[0]) {
                                view.hideLoading();
                            } else {
                                view.showFailToast(AppUtil.getApplication().getString(R.string.answer_send_failed));
                                view.onAnswerSendFailed();
                            }
                        }
                    }
                });
            }

            @Override
            protected JSONChatUpResponse parseResponse(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // code 573 means the sender has been blocked
                        final String defaultCode = "573";
                        // A missing code is treated as 573, so a body without a code is handled as
                        // a block, with the blocked tip as default message.
                        String resultCode = object.optString("code", defaultCode);
                        if (defaultCode.equals(resultCode)) {
                            JSONChatUpResponse response = new JSONChatUpResponse();
                            response.code = resultCode;
                            response.apiErrorMessage = object.optString("apiErrorMessage", AppUtil.getApplication().getString(R.string.be_balcked_tip));
                            return response;
                        } else if (!"1".equals(resultCode)) {
                            JSONChatUpResponse errorResponse = new JSONChatUpResponse();
                            errorResponse.code = resultCode;
                            errorResponse.apiErrorMessage = object.optString("apiErrorMessage", "");
                            return errorResponse;
                        }
                        // Only code "1" is parsed in full by Gson; empty bodies and parse
                        // exceptions fall back to the base parser.
                        return GsonUtil.fromJson(result, JSONChatUpResponse.class);
                    }
                } catch (Exception e) {
                    L.error(e);
                }
                return super.parseResponse(result);
            }
        };
        api.get();
        // Reads the view directly, so the presenter must be attached first.
        api.addParam("withUserId", view.getToUserId());
        api.addParam("questionId", questionId);
        api.addParam("content", answer);
        api.setUrl(ApiUrls.ANSWER_CHAT_UP);
        Net.executeAsync(api);

        // Tracked when the request is issued, not when it succeeds.
        AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "chatup_answer", GenderUtils.getGender());
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes back only while the question list is open.
        if (view != null && view.isQuestionListShowing()) {
            view.hideQuestionList();
            return true;
        }
        return false;
    }

    @Override
    public void detach() {
        attached = false;
        // Clearing the list and pending click keeps a later click from reusing them; finishLoading
        // also resets the loading flag and hides the spinner.
        chatUpList = null;
        pendingAction = null;
        finishLoading();
    }

    public void handleChatUpClick(boolean loadIfEmpty, ActionParam param) {
        // Order matters: a cached list wins, a known-empty list deletes the message, and only
        // otherwise a load starts, and only when loadIfEmpty is true and none is pending.
        if (chatUpList != null && !chatUpList.isEmpty()) {
            view.showQuestionList(param.view);
        } else if (chatUpEmpty) {
            Context context = param.view.getContext();
            MessageHelper.deleteMessageById(context, param.position);
            view.showFailToast(context.getString(R.string.remove_chat_up));
        } else if (loadIfEmpty && !loading) {
            loading = true;
            view.showLoading();
            // Stored so the success callback can replay this click with loadIfEmpty false, which
            // stops a replay from starting another load.
            pendingAction = param;
            String toUserId = view.getToUserId();
            loadChatUps(toUserId);
        }
    }

    @Override
    public void attach(QuestionContract.View view) {
        this.view = view;
        attached = true;
    }

    public void loadChatUps(final String userId) {
        NetApi<JSONChatUpMine> api = new NetApi<JSONChatUpMine>() {
            @Override
            protected boolean onError(NetException exception) {
                // Loading is finished here only while attached; detach has already finished it
                // otherwise.
                if (attached) {
                    view.showFailToast(exception.getApiErrorMessage());
                    finishLoading();
                }
                exception.printStackTrace();
                return super.onError(exception);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                chatUpEmpty = false;
            }

            @Override
            protected void onSuccess(JSONChatUpMine result) {
                if (!attached) {
                    return;
                }
                // Loading ends before the success check so the spinner closes on server errors
                // too.
                finishLoading();
                if (!result.isSuccess()) {
                    view.showFailToast(result.apiErrorMessage);
                    return;
                }

                view.onChatUpsLoaded(userId, chatUpList = result.dataList);
                // A null or empty list marks this user as having no questions.
                chatUpEmpty = chatUpList == null || chatUpList.isEmpty();
                if (pendingAction != null) {
                    handleChatUpClick(false, pendingAction);
                }
            }
        };

        api.addParam("userId", userId);
        api.setUrl(ApiUrls.USER_CHAT_UP_LIST);
        Net.executeAsync(api);
    }
}
