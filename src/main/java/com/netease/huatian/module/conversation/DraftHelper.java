/*
 * Keeps one unsent chat draft per friend in preferences, under a key made from a fixed prefix plus
 * the friend id and made per user by PrefKeys.withUserSuffix. getDraft and saveDraft build the key
 * the same way, so a change to one must match the other.
 */
package com.netease.huatian.module.conversation;

import android.text.TextUtils;

import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constant.PrefKeys;

/**
 * 私聊草稿：输入框中未发送的文字，按当前登录用户和对方id保存，重新进入会话或刷新会话列表时读取。
 */
public class DraftHelper {

    private static final String KEY_DRAFT = "conversation_draft_";

    /**
     * 没有草稿时返回空字符串
     */
    public static String getDraft(String friendId) {
        // A null or empty id builds no key, so reading gives the empty default.
        if (TextUtils.isEmpty(friendId)) {
            return "";
        }
        return PrefHelper.getString2(PrefKeys.withUserSuffix(KEY_DRAFT + friendId), "");
    }

    /**
     * 空文字删除该会话的草稿
     */
    public static void saveDraft(String friendId, String draft) {
        if (TextUtils.isEmpty(friendId)) {
            return;
        }
        String key = PrefKeys.withUserSuffix(KEY_DRAFT + friendId);
        // Removing the key on empty text makes getDraft fall back to its empty default.
        if (TextUtils.isEmpty(draft)) {
            PrefHelper.remove2(key);
        } else {
            PrefHelper.putString3(key, draft);
        }
    }
}
