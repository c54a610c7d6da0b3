/*
 * Tracks the one video item a list may play and the flags that decide whether it may start.
 * setItemView swaps in a new item and releases the old one. playIfIdle starts the item at most
 * once until pendingPlay is cleared. pausePlayback sets a manual pause that only resumeItem lifts.
 * Releasing caches the play position in PlayerManager and detaches the view.
 */
package com.netease.huatian.module.profile.view;

import com.netease.huatian.media.player.BasePlayer;
import com.netease.huatian.media.player.PlayerManager;
import com.netease.huatian.module.video.view.MediaPlayerItemView;
import com.netease.huatian.utils.ViewUtil;

/**
 * 描述：统一管理不同页面上的视频播放状态
 */
public class DynamicMediaManager {

    /**
     * True once playIfIdle has run for the current item; cleared by pause, release and item swaps.
     */
    private boolean pendingPlay;
    /**
     * Set by pausePlayback and blocks playIfIdle until resumeItem.
     */
    private boolean manualPause;
    private MediaPlayerItemView itemView;

    public MediaPlayerItemView getItemView() {
        return itemView;
    }

    public boolean hasItemView() {
        return itemView != null;
    }

    public void releaseCurrent() {
        releaseItem(true);
    }

    public void pausePlayback() {
        pauseItem(true);
    }

    public void pauseItem(boolean threadSafe) {
        // Only true records a manual pause; false just stops the item.
        if (threadSafe) {
            manualPause = true;
        }
        pendingPlay = false;
        if (itemView != null) {
            itemView.pausePlayback();
        }
    }

    public void resumeItem() {
        manualPause = false;
        // manualPause clears even when the item is hidden, so a later playIfIdle may start it.
        if (itemView != null && ViewUtil.isViewVisible(itemView)) {
            itemView.resumePlayback();
        }
    }

    public void playIfIdle() {
        if (manualPause || pendingPlay) {
            return;
        }

        pendingPlay = true;
        if (itemView != null && !itemView.getPlayerControl().isPlaying()) {
            itemView.play();
        }
    }

    public void releaseItem(boolean threadSafe) {
        pendingPlay = false;
        if (itemView != null) {
            BasePlayer player = itemView.getPlayer();
            // A position near the end is not cached.
            if (player != null && !player.isNearEnd()) {
                PlayerManager.getInstance().cacheDuration(itemView.getStatusId(), player.getCurrentPosition());
            }
            itemView.setLoadingVisible(false);
            itemView.updatePlayBtn(true);

            PlayerManager.getInstance().detachView(itemView);
            itemView = null;
        }
    }

    /**
     * 设置当前播放元素
     *
     * @param itemView 播放元素
     */
    public DynamicMediaManager setItemView(MediaPlayerItemView itemView, boolean manual) {
        // Passing the current item again changes nothing, including pendingPlay.
        if (this.itemView != itemView) {
            if (this.itemView != null) {
                releaseItem(!manual);
            }

            pendingPlay = false;
            this.itemView = itemView;
        }

        return this;
    }
}
