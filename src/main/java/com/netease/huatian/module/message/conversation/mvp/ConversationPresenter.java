package com.netease.huatian.module.message.conversation.mvp;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHighCreditSetting;
import com.netease.huatian.module.conversation.ConversationHelper;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointGroupType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.setting.SettingDataApi;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 会话列表界面ui跟业务分离
 */

public class ConversationPresenter extends ConversationContract.Presenter {
    /**
     * Shared failure path for deleteConversation and clearChatWithUser. It closes the progress
     * dialog opened before the call and logs the error, but shows no toast. The view may already
     * be detached, hence the null check.
     */
    private Action.Action0<Throwable> errorHandler = new Action.Action0<Throwable>() {
        @Override
        public void invoke(Throwable throwable) {
            if (view != null) {
                view.dismissProcessing();
            }
            L.error(throwable);
        }
    };

    @Override
    public void clearAllUnread() {
        newRxAction(new Function0<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> invoke() {
                return MessageDataApi.fetchUnreadState(view.getContext());
            }
        })
                .subscribeOnSuccess(new Action.Action0<HashMap<String, Object>>() {
                    @Override
                    public void invoke(HashMap<String, Object> stringObjectHashMap) {
                        L.debug("tag", String.valueOf(HashMapUtils.getInt(stringObjectHashMap, "code", 0)));
                        // Only a "code" of 1 counts as success. A missing or non-numeric code
                        // reads as 0 and takes the error branch, which toasts only when the server
                        // sent a message.
                        if (HashMapUtils.getInt(stringObjectHashMap, "code", 0) == 1) {
                            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.already_clear_all_unread);
                            RedPointManager.getInstance().clear(RedPointGroupType.CONVERSATION);
                            RedPointManager.getInstance().clear(RedPointActualType.DYNAMIC);
                        } else {
                            String errorMessage = HashMapUtils.getString(stringObjectHashMap, "apiErrorMessage");
                            if (StringUtils.isNotEmpty(errorMessage)) {
                                CustomToast.showShortText(errorMessage);
                            }
                        }

                        // Unread counts and read marks are refreshed after every response, whether
                        // or not the server cleared anything.
                        if (view != null) {
                            view.updateUnreadCount();
                            view.markMessageRead();
                        }
                    }
                });
    }

    @Override
    public void deleteConversation(final String conversationId, final String type) {
        view.showProcessingMessage(ResUtil.getString(R.string.message_delete_progress));

        newRxAction(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Context context = view.getContext();
                boolean result = false;
                // "visitor", "digg" and "heed" are aggregate entries, each deleted through its own
                // API. Any other type is a normal conversation: it is deleted on the server, then
                // its local messages are removed even if the server call returned false.
                switch (type) {
                    case "visitor":
                        result = MessageDataApi.clearVisitorConversation(context);
                        break;
                    case "digg":
                        result = MessageDataApi.clearConversationByType(context, "digg", RedPointActualType.PRAISE);
                        break;
                    case "heed":
                        result = MessageDataApi.clearConversationByType(context, "heed", RedPointActualType.LIKE);
                        break;
                    default:
                        result = MessageDataApi.deleteConversation(context, conversationId);
                        MessageHelper.deleteMessagesByFriend(context, conversationId);
                        break;
                }
                return result;
            }
        }).subscribe(new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean result) {
                if (view != null) {
                    view.dismissProcessing();
                }
                // On success the conversation is flagged as having no more pages and as removed.
                // On failure the list is redrawn.
                if (result) {
                    CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.delete_success_notify);
                    ConversationHelper.setHasMore(conversationId, false);
                    if (L.isDebug) {
                        L.debug("ConversationPresenter", "method->onPostExecute hasMore false");
                    }
                    ConversationHelper.setRemoved(conversationId, true);
                } else {
                    CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.delete_fail_notify);
                    if (view != null) {
                        view.notifyDataChanged();
                    }
                }
            }
        }, errorHandler);
    }

    @Override
    public void syncHighCreditSetting() {
        newRxAction(new Function0<JSONBase>() {
            @Override
            public JSONBase invoke() {
                return SettingDataApi
                        .getHighCreditSetting(view.getContext());
            }
        }).subscribeOnSuccess(
                new Action.Action0<JSONBase>() {
                    @Override
                    public void invoke(JSONBase result) {
                        // Any result that is not a JSONHighCreditSetting, including null, is
                        // ignored. Only the two receive flags are persisted.
                        if (result != null && result instanceof JSONHighCreditSetting) {
                            JSONHighCreditSetting setting = (JSONHighCreditSetting) result;
                            int onlyHigh = setting.getOnlyReceiveHighCreditMsg();
                            int medium = setting.getReceiveHighAndMiddleCreditMsg();
                            ProfileDataApi.saveHighCreditSetting(AppUtil.getApplication(), onlyHigh, medium);
                        }
                    }
                }
        );
    }

    @Override
    public void clearChatWithUser(final String userId) {
        view.showProcessingMessage("");

        newRxAction(new Function0<JSONBase>() {
            @Override
            public JSONBase invoke() {
                Context context=view.getContext();
                List httpParams = new ArrayList<>();
                httpParams.add(new BasicNameValuePair("withUserId", userId));
                httpParams.add(new BasicNameValuePair("access_token", Utils.getUserId()));
                String host = ApiUrls.CLEAR_CHAT_URL;
                String response = HttpUtils.postFormLegacy(context, host, httpParams);
                JSONBase base = GsonUtil.fromJson(response,
                        JSONBase.class);
                // A null return covers both an unparseable response and a server failure. The
                // conversation is marked read locally only after the server confirms.
                if (null == base || !base.isSuccess()) {
                    return null;
                }

                // clear local data
                MessageDataApi.updateConversationToRead(context, userId, true, false, null);

                return base;
            }
        }).subscribe(new Action.Action0<JSONBase>() {
            @Override
            public void invoke(JSONBase base) {
                if (view != null) {
                    view.dismissProcessing();
                }
                // Null means the request or parse failed; the user gets no message in that case.
                if (null == base) {
                    return;
                }

                if (!base.isSuccess()) {
                    CustomToast.showShortText(base.apiErrorMessage);
                }
            }
        }, errorHandler);
    }
}
