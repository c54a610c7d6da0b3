/*
 * Delayed task that returns the record popup to its recording look after a result prompt. It
 * restores the controls' visibility, resets the timer to 00:00 and shows the cancel region again.
 */
package com.netease.huatian.module.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;

class ResetTipTask implements Runnable {
    final RecordStateCallback callback;
    final ImageView audioBgView;
    final ProgressBar progressBar;
    final TextView timeView;
    final ImageView tipImageView;
    final TextView tipView;

    ResetTipTask(RecordStateCallback callback,ImageView audioBgView,ProgressBar progressBar,TextView timeView,
                 ImageView tipImageView,TextView tipView){
        this.audioBgView = audioBgView;
        this.progressBar = progressBar;
        this.timeView = timeView;
        this.tipImageView = tipImageView;
        this.tipView = tipView;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Dismissal through setRecordingVisibility(0) happens only while the fragment is in the
        // foreground. The views are restored either way.
        if (MessageFragment.mIsForground) {
            callback.setRecordingVisibility(0);
        }

        audioBgView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        tipImageView.setVisibility(View.INVISIBLE);
        tipView.setVisibility(View.INVISIBLE);
        timeView.setText("00:00");

        callback.recordView.findViewById(R.id.cancel_region).setVisibility(View.VISIBLE);
    }
}
