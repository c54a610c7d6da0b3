/*
 * Drives video autoplay in a list through DynamicMediaManager, using a Handler to delay and merge
 * work. Touching or scrolling releases the current item once it is off screen. 800 ms after the
 * list comes to rest, checkVisibleItems picks the first visible row with a shown video and hands
 * it to the manager, and playIfVisible then starts it if autoplay is allowed. bindLifecycle hooks
 * fragment events so playback pauses, releases or resumes. Autoplay needs Wi-Fi unless
 * setWifiOnly(false) is called.
 */
package com.netease.huatian.module.profile.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.huatian.base.fragment.FragmentHelper;
import com.netease.huatian.base.fragment.IFragmentHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.module.index.RecommendFragment;
import com.netease.huatian.module.video.view.MediaPlayerItemView;
import com.netease.huatian.utils.ViewUtil;

/**
 * 描述：统一处理列表滚动
 */
public class DynamicScrollListener implements AbsListView.OnScrollListener {

    /**
     * Final and set true, so the checks on it always pass.
     */
    private final boolean scrollEnabled;

    private boolean wifiOnly;

    /**
     * Set by selectPlayer to !manual and read when releasing; it is passed to releaseItem negated.
     */
    private boolean pendingAutoPlay = false;
    /**
     * Result of the latest selectPlayer; cleared before each search and when nothing may play.
     */
    private MediaPlayerItemView activeItemView = null;
    private DynamicMediaManager mediaManager;

    /**
     * 构造一个列表滚动监听
     */
    public DynamicScrollListener(DynamicMediaManager manager) {
        scrollEnabled = true;
        wifiOnly = true;
        this.mediaManager = manager;
    }

    /**
     * Message 0 releases a hidden item, 2 picks and plays a row, and 3 resumes. A Handler built
     * without a Looper uses the constructing thread's Looper.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AbsListView listView;
            switch (msg.what) {
                case 0:
                    releaseIfHidden();
                    break;
                case 2:
                    // obj carries the list view posted by onScrollStateChanged.
                    listView = (AbsListView) msg.obj;
                    checkVisibleItems(listView);
                    playIfVisible();
                    break;
                case 3:
                    mediaManager.resumeItem();
                    break;
            }
        }
    };

    public void bindLifecycle(IFragmentHelper activity) {
        activity.getFragmentHelper().addListener(new FragmentHelper.DefaultFragmentLifecycleListener() {
            @Override
            public void onAttached(Fragment fragment) {
                super.onAttached(fragment);
                // This is a manual pause, so autoplay stays off until a message 3 runs resumeItem.
                mediaManager.pausePlayback();
            }

            @Override
            public void onStopped(Fragment fragment) {
                super.onStopped(fragment);
                if (fragment instanceof RecommendFragment) {
                    RecommendFragment targetFragment = (RecommendFragment) fragment;
                    // RecommendFragment is checked through its own isVisibleToUser field; other
                    // fragments through getUserVisibleHint.
                    if (targetFragment.isVisibleToUser) {
                        scheduleVisibilityCheck();
                    }
                } else {
                    boolean visible = fragment.getUserVisibleHint();
                    if (visible) {
                        scheduleVisibilityCheck();
                    }
                }
            }

            @Override
            public void onStarted(Fragment fragment) {
                super.onStarted(fragment);
                // Drops every pending message and scheduled scroll check before releasing the
                // item.
                cancelPending();
                mediaManager.releaseCurrent();
            }

            @Override
            public void onHiddenChanged(Fragment fragment, boolean hidden) {
                super.onHiddenChanged(fragment, hidden);
                if (hidden) {
                    // Hiding schedules a resume after 800 ms; showing pauses at once.
                    scheduleVisibilityCheck();
                } else {
                    mediaManager.pausePlayback();
                }
            }
        });
    }

    public boolean canAutoPlay() {
        // Example: with wifiOnly true on a non-Wi-Fi network this is false, and checkVisibleItems
        // clears the active item.
        return scrollEnabled && (!wifiOnly || NetworkUtils.isWifi(AppUtil.getApplication()));
    }

    public boolean selectPlayer(View prevView, View nextView, boolean manual) {
        // A null row means the position lies outside the visible children.
        if (prevView == null) {
            return false;
        }
        clearActiveItem();

        final MediaPlayerItemView prevItemView = findPlayerView(prevView);
        // The next row is looked at only when the current row holds a video.
        MediaPlayerItemView nextItemView = prevItemView == null ? null : findPlayerView(nextView);
        if (prevItemView != null) {
            activeItemView = prevItemView;
        }
        MediaPlayerItemView targetView = ViewUtil.pickMoreVisibleView(prevItemView, nextItemView);
        if (targetView != null) {
            activeItemView = targetView;
            // checkVisibleItems passes manual true, so after its searches this is false.
            pendingAutoPlay = !manual;
            return true;
        }

        return false;
    }

    public void cancelPending() {
        // A null token removes every message and callback, including the Runnables from
        // scheduleScrollCheck.
        handler.removeCallbacksAndMessages(null);
    }

    private View getChildAtPosition(int position, AbsListView listView) {
        final int firstPosition = listView.getFirstVisiblePosition();
        // Example: first visible 10 with 4 children covers 10 to 13; position 12 maps to child 2,
        // and 14 maps to null.
        final int lastPosition = firstPosition + listView.getChildCount() - 1;
        return position < firstPosition || position > lastPosition
                ? null : listView.getChildAt(position - firstPosition);
    }

    private void playIfVisible() {
        // With no item or no autoplay allowed, this only releases an item that is off screen.
        if (mediaManager.getItemView() != null && canAutoPlay()) {
            mediaManager.playIfIdle();
        } else {
            releaseIfHidden();
        }
    }

    public void scheduleScrollCheck(final ListView listView) {
        if (listView == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 0 is SCROLL_STATE_IDLE, so this replays a rest event after 200 ms, and the play
                // check follows 800 ms later.
                onScrollStateChanged(listView, 0);
            }
        }, 200L);
    }

    public void scheduleVisibilityCheck() {
        Message msg = Message.obtain();
        msg.what = 3;
        // Scroll events remove only messages 0 and 2, so this resume is dropped only by
        // cancelPending.
        handler.sendMessageDelayed(msg, 800L);
    }

    private void releaseIfHidden() {
        MediaPlayerItemView itemView = mediaManager.getItemView();
        if (itemView != null && !ViewUtil.isViewVisible(itemView)) {
            // A visible item is left alone.
            mediaManager.releaseItem(!pendingAutoPlay);
        }
    }

    private void clearActiveItem() {
        activeItemView = null;
    }

    private void checkVisibleItems(AbsListView listView) {
        int first = listView.getFirstVisiblePosition();
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            clearActiveItem();
            return;
        }

        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (!canAutoPlay() || firstPosition > lastPosition) {
            clearActiveItem();
            return;
        }

        // Read before the loop, so the manager's item is replaced only when the search picks a
        // different view.
        MediaPlayerItemView lastItemView = mediaManager.getItemView();

        // Stops at the first position that yields a target; later rows are not checked.
        for (int position = firstPosition; position <= lastPosition; position++) {
            View prevView = getChildAtPosition(position, listView);
            View nextView = prevView == null ? null : getChildAtPosition(position + 1, listView);
            if (selectPlayer(prevView, nextView, true)) {
                if (lastItemView != activeItemView) {
                    // pendingAutoPlay is false here, so setItemView releases the old item with
                    // releaseItem(true).
                    mediaManager.setItemView(activeItemView, pendingAutoPlay);
                }
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!scrollEnabled) return;

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = view;
                // Clearing pending 2 and 0 first means only the last rest within 800 ms triggers a
                // check.
                handler.removeMessages(2);
                handler.removeMessages(0);
                handler.sendMessageDelayed(msg, 800L);
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                if (!mediaManager.hasItemView()) return;
                handler.removeMessages(2);
                msg = Message.obtain();
                msg.what = 0;
                // Sent at once, so an off-screen item is released as soon as touch scrolling
                // starts.
                handler.sendMessage(msg);
                break;

            case SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (!mediaManager.hasItemView()) return;
        Message msg;
        // Each scroll callback cancels the pending play check and queues one more release check
        // after 100 ms; earlier release checks stay queued.
        handler.removeMessages(2);
        msg = Message.obtain();
        msg.what = 0;
        handler.sendMessageDelayed(msg, 100L);
    }

    private MediaPlayerItemView findPlayerView(final View parentView) {
        if (parentView == null) return null;
        final Object tag = parentView.getTag();
        if (tag instanceof DynamicItemViewProvider) {
            final DynamicItemViewProvider imageViewProvider = (DynamicItemViewProvider) tag;
            final DynamicItemView itemView = imageViewProvider.getItemView();
            // A row with no holder, or whose holder view is not VISIBLE, counts as having no
            // video.
            if (itemView == null || itemView.videoHolder == null || itemView.videoHolder.videoHolderView.getVisibility() != View.VISIBLE) {
                return null;
            }
            return itemView.videoHolder.videoView;
        }

        return null;
    }

    public DynamicScrollListener setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        // Returns this so the call can be chained after construction.
        return this;
    }
}
