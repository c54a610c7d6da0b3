/*
 * Exposes shared resources to message items: an int from getItemViewType2, a MediaPlayer and a
 * NetworkImageFetcher.
 */
package com.netease.huatian.module.conversation.item;

import android.media.MediaPlayer;

import com.netease.huatian.base.image.NetworkImageFetcher;

public interface MsgGlobalData {
    int getItemViewType2();

    MediaPlayer getMediaPlayer();

    NetworkImageFetcher getImageFetcher();
}
