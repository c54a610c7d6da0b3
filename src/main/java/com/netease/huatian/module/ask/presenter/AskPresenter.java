/*
 * Drives the screen where users manage their own chat-up questions and answers, capped at three
 * questions. attach marks the presenter live, locks adding and loads the list; each save, edit or
 * delete is an async request whose callbacks update the shared chatUps map and the view. Every
 * callback checks attached before touching the view, but profile count changes and event tracking
 * run even after detach. Question saves and answer saves each have an in-flight flag, so a second
 * tap while one is pending is dropped.
 */
package com.netease.huatian.module.ask.presenter;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONChatUp;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.ask.bean.JSONAddChatUpResult;
import com.netease.huatian.module.ask.bean.JSONChatUpMine;
import com.netease.huatian.module.ask.contract.AskContract;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskPresenter implements AskContract.Presenter {

    /**
     * Set by attach and cleared by detach; async callbacks read it to skip view updates once the
     * screen is gone.
     */
    private boolean attached;
    /**
     * True while a question save request is in flight; cleared in every onError and onSuccess
     * branch so later saves are accepted again.
     */
    private boolean addingQuestion;
    private boolean editingAnswer;
    /**
     * Makes enter report the entry event only once per presenter instance.
     */
    private boolean firstEnter = true;

    private AskContract.View view;
    /**
     * Cache of the user's questions keyed by questionId; its size drives the remaining-question
     * count, and entries are re-keyed when the server returns a new id.
     */
    private Map<String, JSONChatUp> chatUps = new HashMap<>();

    public AskPresenter(AskContract.View view) {
        this.view = view;
    }

    private void reportEvent(String event) {
        AnchorUtil.trackEventWithSex(AppUtil.getApplication(), event, GenderUtils.getGender());
    }

    @Override
    public void detach() {
        attached = false;
    }

    @Override
    public void editAnswer(String questionId, String answer) {
        // Compared after normalizing, so an answer that differs only by newlines or outer spaces
        // counts as unchanged.
        answer = normalizeText(answer);
        JSONChatUp chatUp = chatUps.get(questionId);
        if (chatUp != null && chatUp.answer != null && chatUp.answer.equals(answer)) {
            view.haveNotChangeContent();
            return;
        }
        submitAnswer(questionId, answer);
    }

    @Override
    public void removeQuestion(String questionId) {
        deleteQuestion(questionId);
    }

    @Override
    public boolean shouldShowGuide() {
        // The pref records that the guide was already shown, so the first call writes true and
        // returns true and every later call returns false.
        boolean showGuide = PrefHelper.getBoolean2("pref_key_chat_up_guide", false);
        if (showGuide) {
            return false;
        } else {
            PrefHelper.putBoolean3("pref_key_chat_up_guide", true);
            return true;
        }
    }

    @Override
    public void saveQuestion(String questionId, String text) {
        text = normalizeText(text);
        // A null id means a new question; "-1" is sent to the server and also tells the success
        // callback to add an item rather than update one.
        if (questionId == null) {
            questionId = "-1";
        } else {
            JSONChatUp chatUp = chatUps.get(questionId);
            if (chatUp != null && chatUp.question != null && chatUp.question.equals(text)) {
                view.haveNotChangeContent();
                return;
            }
        }
        submitQuestion(questionId, text);
    }

    // at most 3 questions can be added
    private void refreshAskCount() {
        int size = chatUps.size();
        // Example: two cached questions give setCanAddAskCount(1); three or more lock adding.
        if (size >= 3) {
            view.limitAskCount();
        } else {
            view.setCanAddAskCount(3 - size);
        }
    }

    private void loadChatUpList() {
        NetApi<JSONChatUpMine> listApi = new NetApi<JSONChatUpMine>() {
            @Override
            protected boolean onError(NetException e) {
                if (!attached) {
                    return super.onError(e);
                }
                view.showFailToast(e.getApiErrorMessage());
                e.printStackTrace();
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONChatUpMine result) {
                if (!attached) {
                    return;
                }
                List<JSONChatUp> dataList = result.dataList;
                // Only a non-empty list replaces the cache and the view; on an empty list the
                // cache keeps its entries and only the count is refreshed.
                if (dataList != null && dataList.size() > 0) {
                    chatUps.clear();
                    for (JSONChatUp chatUp : dataList) {
                        chatUps.put(chatUp.questionId, chatUp);
                    }
                    view.updateChatUpList(dataList);
                }
                refreshAskCount();
            }
        };
        listApi.setUrl(ApiUrls.MY_CHAT_UP_LIST);
        Net.executeAsync(listApi);
    }

    private void submitQuestion(final String questionId, final String text) {
        // Drops the call while another question save is pending.
        if (addingQuestion) {
            return;
        }
        addingQuestion = true;
        NetApi<JSONAddChatUpResult> listApi = new NetApi<JSONAddChatUpResult>() {
            @Override
            protected boolean onError(NetException e) {
                if (!attached) {
                    addingQuestion = false;
                    return super.onError(e);
                }
                view.showFailToast(e.getApiErrorMessage());
                e.printStackTrace();
                addingQuestion = false;
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONAddChatUpResult result) {
                // Counted before the attached check so the profile's chat-up count stays in step
                // even if the screen has been left.
                if (questionId.equals("-1")) {
                    updateChatUpCount(1);
                }
                reportEvent("chatup_edit_question");
                if (!attached) {
                    addingQuestion = false;
                    return;
                }
                if (questionId.equals("-1")) {
                    JSONChatUp chatUp = new JSONChatUp();
                    chatUp.questionId = result.questionId;
                    chatUp.question = text;
                    chatUps.put(chatUp.questionId, chatUp);
                    view.addAskItem(chatUp);
                } else {
                    // The server may return a different id for an edited question, so the entry is
                    // removed under the old key and stored under result.questionId; an uncached id
                    // updates nothing.
                    JSONChatUp chatUp = chatUps.get(questionId);
                    if (chatUp != null) {
                        chatUps.remove(questionId);
                        chatUp.questionId = result.questionId;
                        chatUp.question = text;
                        chatUps.put(chatUp.questionId, chatUp);
                        view.updateAskItem(chatUp);
                    }
                }
                refreshAskCount();
                // A non-empty prompts list sends bridge message 1058; award tips go to the view as
                // a completed task.
                if (null != result.prompts && result.prompts.size() > 0) {
                    SFBridgeManager.send(1058);
                }
                if (null != result.awardTips) {
                    view.taskComplete(result.awardTips);
                }
                // Cleared only at the end so the guard covers the whole update.
                addingQuestion = false;
            }
        };
        listApi.setUrl(ApiUrls.CHAT_UP_SAVE_QUESTION);
        listApi.addParam("questionId", questionId);
        listApi.addParam("content", text);
        listApi.get();
        Net.executeAsync(listApi);
    }

    private void deleteQuestion(final String questionId) {
        NetApi<JSONAddChatUpResult> listApi = new NetApi<JSONAddChatUpResult>() {
            @Override
            protected boolean onError(NetException e) {
                if (!attached) {
                    return super.onError(e);
                }
                view.showFailToast(e.getApiErrorMessage());
                e.printStackTrace();
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONAddChatUpResult result) {
                // The profile count drops by one on any successful delete, even when the screen
                // was left or the id was not cached.
                updateChatUpCount(-1);
                if (!attached) {
                    return;
                }
                // Fetched before removal so the view can be told which item to drop; an unknown id
                // only refreshes the count.
                JSONChatUp chatUp = chatUps.get(questionId);
                chatUps.remove(questionId);
                if (chatUp != null) {
                    view.deleteAskItem(chatUp);
                }
                refreshAskCount();
            }
        };
        listApi.setUrl(ApiUrls.CHAT_UP_DELETE_QUESTION);
        listApi.addParam("questionId", questionId);
        Net.executeAsync(listApi);
    }

    private void submitAnswer(final String questionId, final String text) {
        if (editingAnswer) {
            return;
        }
        editingAnswer = true;
        NetApi<JSONAddChatUpResult> listApi = new NetApi<JSONAddChatUpResult>() {
            @Override
            protected boolean onError(NetException e) {
                if (!attached) {
                    editingAnswer = false;
                    return super.onError(e);
                }
                view.showFailToast(e.getApiErrorMessage());
                e.printStackTrace();
                editingAnswer = false;
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONAddChatUpResult result) {
                reportEvent("chatup_edit_answer");
                if (!attached) {
                    editingAnswer = false;
                    return;
                }
                // Same re-keying as question edits: the entry moves from the old id to
                // result.questionId; unknown ids are ignored and the count is unchanged.
                JSONChatUp chatUp = chatUps.get(questionId);
                if (chatUp != null) {
                    chatUp.questionId = result.questionId;
                    chatUp.answer = text;
                    chatUps.remove(questionId);
                    chatUps.put(chatUp.questionId, chatUp);
                    view.updateAskItem(chatUp);
                }
                editingAnswer = false;
            }
        };
        listApi.setUrl(ApiUrls.CHAT_UP_SAVE_ANSWER);
        listApi.addParam("questionId", questionId);
        listApi.addParam("content", text);
        listApi.get();
        Net.executeAsync(listApi);
    }

    /**
     * Newlines become spaces and the ends are trimmed, e.g. "a\nb \n" becomes "a b"; empty input
     * is returned as is.
     */
    private String normalizeText(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        return text.replace("\n", " ").trim();
    }

    /**
     * Adjusts the cached profile chat-up count by i and sends bridge message 1057; does nothing
     * when no page info is loaded.
     */
    private void updateChatUpCount(int i) {
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo != null) {
            userPageInfo.chatUpCount += i;
            SFBridgeManager.send(1057);
        }
    }

    @Override
    public void attach() {
        attached = true;
        // Adding stays locked until the list arrives and refreshAskCount sets the real allowance.
        view.limitAskCount();
        loadChatUpList();
    }

    @Override
    public void enter() {
        if (firstEnter) {
            firstEnter = false;
            reportEvent("chatup_enter");
        }
    }
}
