package com.netease.huatian.module.conversation;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookups over the local conversation and message tables of the logged-in user, plus the
 * per-friend paging flags of this process (whether older messages remain on the server, whether
 * history was fetched, whether the last fetch came back empty).
 */
public class ConversationHelper {

    private static final Map<String, Boolean> sHasMore = new ConcurrentHashMap<>();
    private static final Set<String> sMessageLoaded = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sMarkMessageLoaded = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sRemoved = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Paging starts from lastTime 0.
     */
    public static boolean isFirstPage(long lastTime) {
        return lastTime == 0;
    }

    /**
     * Until a page has been fetched, more messages are assumed to exist on the server.
     */
    public static boolean hasMoreMessages(String friendId) {
        if (friendId == null) {
            return false;
        }
        Boolean hasMore = sHasMore.get(friendId);
        return hasMore == null || hasMore;
    }

    public static void setHasMore(String friendId, boolean hasMore) {
        if (friendId != null) {
            sHasMore.put(friendId, hasMore);
        }
    }

    public static boolean isMessageLoaded(String friendId, Context context) {
        return friendId != null && sMessageLoaded.contains(friendId);
    }

    public static void setMessageLoaded(String friendId, boolean loaded) {
        setFlag(sMessageLoaded, friendId, loaded);
    }

    /**
     * Set when the server answered a first page with no messages, so the next open fetches again.
     */
    public static boolean isMarkMessageLoaded(String friendId) {
        return friendId != null && sMarkMessageLoaded.contains(friendId);
    }

    public static void setMarkMessageLoaded(String friendId, boolean loaded) {
        setFlag(sMarkMessageLoaded, friendId, loaded);
    }

    public static void setRemoved(String conversationId, boolean removed) {
        setFlag(sRemoved, conversationId, removed);
    }

    private static void setFlag(Set<String> set, String id, boolean value) {
        if (id == null) {
            return;
        }
        if (value) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    /**
     * Whether the user has a conversation row with this peer.
     */
    public static boolean isConversationExist(String friendId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HuatianContentProvider.ConversationTableColumns.conversationListUri,
                    new String[]{"_id"}, "id=? and myId=?",
                    new String[]{friendId, Utils.getSessionToken()}, null);
            return cursor != null && cursor.moveToFirst();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Whether any message with this peer is stored locally.
     */
    public static boolean hasLocalMessages(String friendId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HuatianContentProvider.MessageTableColumns.messageListUri,
                    new String[]{"_id"}, "friend_id=? and my_id=?",
                    new String[]{friendId, Utils.getSessionToken()}, null);
            return cursor != null && cursor.moveToFirst();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * The create time of the stored message with this id, or -1 when it is not stored.
     */
    public static long getLastMessageTime(Context context, String friendId, String messageId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HuatianContentProvider.MessageTableColumns.messageListUri,
                    new String[]{"create_time"}, "message_id=? and friend_id=? and my_id=?",
                    new String[]{messageId, friendId, Utils.getSessionToken()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return StringUtils.parseLong(cursor.getString(0));
            }
            return -1;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * The _id and lastTime of the first conversation row matching the selection, or (-1, -1)
     * when none matches.
     */
    public static Pair<Integer, Long> queryIdAndLastTime(Context context, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HuatianContentProvider.ConversationTableColumns.conversationListUri,
                    new String[]{"_id", "lastTime"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<>(cursor.getInt(0), cursor.getLong(1));
            }
            return new Pair<>(-1, -1L);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }
}
