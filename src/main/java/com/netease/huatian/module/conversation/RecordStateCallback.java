/*
 * Drives the voice-recording popup from MessageSender's record events. Each event looks up views
 * in the inflated record layout and updates the tip text, icons, volume bar or timer. State 1
 * shows the popup over the input area and state 0 dismisses it. A finished recording goes to
 * SendVoiceTask on the UI thread, and a result prompt is reset a second later by ResetTipTask.
 */
package com.netease.huatian.module.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

class RecordStateCallback implements MessageSender.OnRecordStateListener {
    final View recordView;
    final PopupWindow popupWindow;
    final ShowRecordPopupTask popupTask;

    RecordStateCallback(ShowRecordPopupTask task, View view, PopupWindow window) {
        this.popupTask = task;
        this.recordView = view;
        this.popupWindow = window;
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void showTip(int promptId, int colorId, boolean cancel) {
        TextView textView = recordView.findViewById(R.id.cancel_region);
        textView.setText(promptId);
        textView.setTextColor(colorId);
        ImageView mButton = recordView.findViewById(R.id.audio_bg);
        ProgressBar progressBar = recordView.findViewById(R.id.photo);
        if (cancel) {
            progressBar.setVisibility(View.GONE);
            mButton.setBackgroundResource(R.drawable.module_msgsender_audio_cancel_icon);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            mButton.setBackgroundResource(R.drawable.module_msgsender_audio_record_icon);
        }
    }

    @Override
    public void setRecordingVisibility(int state) {
        // State 1 means recording began: the fragment gets input status 2, the timer resets to
        // 00:00, and the tip and image from a previous result are hidden.
        if (state == 1) {
            popupTask.listener.fragment.notifyInputStatus(2);
            setVolumeVisibility(View.VISIBLE);

            View mButton = recordView.findViewById(R.id.audio_bg);
            ProgressBar progressBar = recordView.findViewById(R.id.photo);
            TextView time = recordView.findViewById(R.id.time);
            ImageView timeImage = recordView.findViewById(R.id.tip_image);
            TextView tip = recordView.findViewById(R.id.tip);
            // 连续发送语音，去掉上次的cancel tip
            L.info(this, "remove timeshort or cancel record tip");

            mButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            time.setText("00:00");
            timeImage.setVisibility(View.INVISIBLE);
            tip.setVisibility(View.INVISIBLE);

            if (!Utils.isActivityUnusable(popupTask.listener.fragment.getActivity())) {
                // Showing is posted to the action bar view's queue rather than done here, and only
                // while the activity is still usable.
                popupTask.listener.fragment.mActionBarView.post(new ShowPopupTask(this));
                // SendVoiceTask sends this same bridge message with false once the recording is
                // sent.
                SFBridgeManager.send(0x428,true);
            }
        } else {
            try {
                // Only state 0 with a visible popup dismisses; any other state does nothing here.
                // Exceptions are logged, not rethrown.
                if (state == 0 && popupWindow.isShowing()) {
                    // When the message screen is not in the foreground, the static
                    // MessageFragment.recordFail flag is raised.
                    if (!MessageActivity.isForeground()) {
                        MessageFragment.recordFail = true;
                    }
                    if (!Utils.isActivityUnusable(popupTask.listener.fragment.getActivity())) {
                        popupWindow.dismiss();
                    }
                }
            } catch (Exception e) {
                L.printException(e);
            }
        }
    }

    @Override
    public void showResult(int promptId, int imageId) {

        ProgressBar progressBar = recordView.findViewById(R.id.photo);
        TextView time = recordView.findViewById(R.id.time);
        TextView tip = recordView.findViewById(R.id.tip);
        ImageView mButton = recordView.findViewById(R.id.audio_bg);
        ImageView timeImage = recordView.findViewById(R.id.tip_image);

        // The recording controls hide and the result image and prompt take their place until
        // ResetTipTask runs.
        mButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        time.setVisibility(View.INVISIBLE);
        timeImage.setVisibility(View.VISIBLE);
        timeImage.setImageResource(imageId);
        tip.setVisibility(View.VISIBLE);
        tip.setText(promptId);
        //延迟恢复录音界面
        ThreadHelp.postDelayed(new ResetTipTask(this,mButton,progressBar,time,timeImage,tip), 1000);
    }

    @Override
    public void updateTime(String time) {
        ((TextView) recordView.findViewById(R.id.time)).setText(time);
    }

    @Override
    public void onRecordFinished(final String path, final int duration) {
        // runOnUiThread moves sending onto the UI thread; getActivity() must be non-null here or
        // this call throws.
        popupTask.listener.fragment.getActivity().runOnUiThread(new SendVoiceTask(this,path,duration));
    }

    @Override
    public void updateVolume(int level) {
        ((ProgressBar) recordView.findViewById(R.id.photo)).setProgress(level);
    }

    @Override
    public void setVolumeVisibility(int state) {
        ((TextView) recordView.findViewById(R.id.cancel_region)).setVisibility(state);
    }
}
