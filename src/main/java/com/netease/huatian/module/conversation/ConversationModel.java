package com.netease.huatian.module.conversation;

import android.content.Context;
import android.util.SparseIntArray;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.utils.Utils;

/**
 * State of the conversation list of the logged-in user: the load state of the first page, the
 * paging cursors of the last page, whether a page request is in flight, the filter the list
 * shows, and the unread counts that pushes reported for each filter.
 */
public class ConversationModel {

    private static final ConversationModel sInstance = new ConversationModel();

    /**
     * 0: not loaded or failed, 1: loading, 2: loaded.
     */
    private static volatile int sLoadState;
    private static volatile boolean sInitialized;
    private static volatile long sTopLastTime;
    private static volatile long sLastSortWeight;

    private volatile boolean mLoading;
    private volatile boolean mLoadingMore;
    private volatile int mFilterType;
    private final SparseIntArray mFilterUnread = new SparseIntArray();

    public static ConversationModel getInstance() {
        return sInstance;
    }

    /**
     * Conversations belong to a user, so they load only while one is logged in.
     */
    public static boolean isEnabled() {
        return Utils.hasUserId();
    }

    public static void setLoadState(int state) {
        sLoadState = state;
        if (state == 2) {
            sInitialized = true;
        }
    }

    public static void setTopLastTime(long topLastTime) {
        sTopLastTime = topLastTime;
    }

    public static void setLastSortWeight(long lastSortWeight) {
        sLastSortWeight = lastSortWeight;
    }

    public int getConversationState() {
        return sLoadState;
    }

    /**
     * True once a first page has been loaded in this process.
     */
    public boolean isInitialized() {
        return sInitialized;
    }

    public boolean isRefreshing() {
        return mLoading && !mLoadingMore;
    }

    public boolean isLoadingMore() {
        return mLoading && mLoadingMore;
    }

    /**
     * Called with false when a page result arrives.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading) {
            mLoadingMore = false;
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoading = loadingMore;
    }

    public int getFilterType() {
        return mFilterType;
    }

    public void setFilterType(int filterType) {
        mFilterType = filterType;
    }

    /**
     * Starts loading a page: the first page when more is false, else the page after the last one
     * loaded.
     *
     * @return -1 without network, 0 when a page is already loading, 1 when the request started
     */
    public int loadConversations(Context context, boolean more) {
        return loadConversationsInternal(context, more, false);
    }

    /**
     * Reloads the first page even while another page is loading.
     */
    public void refreshConversations(Context context) {
        loadConversationsInternal(context, false, true);
    }

    public int loadConversationsInternal(Context context, boolean more, boolean isForce) {
        if (!NetworkUtils.isNetworkAvailable(AppUtil.getApplication())) {
            return -1;
        }
        if (mLoading && !isForce) {
            return 0;
        }
        mLoading = true;
        mLoadingMore = more;
        long lastTime = more ? sLastSortWeight : 0;
        long topLastTime = more ? sTopLastTime : 0;
        RequestMessageManager.startConversationTask(context, lastTime, topLastTime, mFilterType);
        return 1;
    }

    public void addFilterUnread(int filterType, int count) {
        synchronized (mFilterUnread) {
            mFilterUnread.put(filterType, mFilterUnread.get(filterType) + count);
        }
        ConversationLoadWatcher.getInstance().dispatchMessageFilterCountChange();
    }

    public void clearUnreadCount(int filterType) {
        synchronized (mFilterUnread) {
            mFilterUnread.delete(filterType);
        }
        ConversationLoadWatcher.getInstance().dispatchMessageFilterCountChange();
    }

    /**
     * The unread count of every filter except the given one.
     */
    public int getUnreadCountExcluding(int filterType) {
        int count = 0;
        synchronized (mFilterUnread) {
            for (int i = 0; i < mFilterUnread.size(); i++) {
                if (mFilterUnread.keyAt(i) != filterType) {
                    count += mFilterUnread.valueAt(i);
                }
            }
        }
        return count;
    }
}
