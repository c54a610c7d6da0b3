/*
 * Reacts to an audio-button click by posting the recording-popup task on the fragment's handler
 * 100 ms later.
 */
package com.netease.huatian.module.conversation;

import android.view.View;

class AudioButtonClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    AudioButtonClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The task is built once and cached on the fragment, so every later click posts that same
        // instance.
        if (fragment.audio_runnable == null) fragment.audio_runnable = new ShowRecordPopupTask(this);
        fragment.mHandler.postDelayed(fragment.audio_runnable, 100L);
    }
}
