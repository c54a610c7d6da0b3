/*
 * Builds a full-screen, outside-touchable popup from the audio recording layout and registers a
 * RecordStateCallback for it with the fragment's message sender. The popup is not shown here, only
 * later, when the callback reports that recording started.
 */
package com.netease.huatian.module.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

class ShowRecordPopupTask implements Runnable {
    final AudioButtonClickListener listener;

    ShowRecordPopupTask(AudioButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            PopupWindow popupWindow = new PopupWindow(listener.fragment.getActivity());

            View recordView = LayoutInflater.from(listener.fragment.getActivity()).inflate(
                    R.layout.module_msgsender_audio_recording, null);

            popupWindow.setContentView(recordView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);

            listener.fragment.mSender.setRecordStateListener(new RecordStateCallback(this, recordView, popupWindow));
        } catch (Exception e) {
            L.printError(e);
        }
    }
}
