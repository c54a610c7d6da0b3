/*
 * A hold-to-talk voice recording panel. onInterceptTouchEvent lets taps on the cancel button
 * through. A down on the switch view, if external storage is mounted, starts an AudioRecorder on a
 * new AAC path and moves the state string from "idle" to "switcher pressed". Other events go to
 * onTouchEvent, where dragging above the switch's top edge enters "cancel audio region pressed".
 * On up, recording stops and the stateListener gets a cancel, a too-short tip, or onRecordFinished
 * with the path and seconds. The recorder callbacks update the mm:ss label and volume and stop
 * recording at 60 seconds, sharing recordSeconds and state with the touch handlers.
 */
package com.netease.huatian.view;

import com.netease.huatian.common.utils.file.FileUtil;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsara.yiliao.helper.media.audio.AudioRecorder;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.AudioRecorderUtils;
import com.netease.huatian.utils.HTUtils;

public class AudioView extends RelativeLayout implements View.OnClickListener {
    public interface AudioStateListener {
        public void onRecordStart();
        public void onPanelStateChanged(int state);
        public void onTimeChanged(String time);
        public void onCancelStateChanged(int state);
        public void onRecordFinished(String path, int timeLength);
        public void onVolumeChanged(int progress);
        public void showTip(int toast, int leftDrawable);
        public void showHint(int toast, int leftDrawable);
    }

    private String audioPath;
    private View topBar;
    public View bottomLayout;
    private ImageButton cancelButton;
    private TextView cancelRegionView;
    private TextView timeText;
    private TextView switchView;
    private ProgressBar volumeBar;
    private int recordSeconds = 0;
    private PopupWindow popupWindow;
    private View popupLayout;
    private TextView popupCancelRegion;
    private TextView popupTagView;

    private AudioStateListener stateListener;
    /**
     * Takes only the values "idle", "switcher pressed" and "cancel audio region pressed". It is
     * reset to "idle" on every up, cancel and new down.
     */
    private String state = "idle";

    private AudioRecorder audioRecorder;
    public int touchCount =0;
    public int maxSeconds = 0;
    private boolean recordAborted = false;
    private AudioRecorder.RecordListener recordListener = new AudioRecorder.RecordListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onTimeUpdate(int time, int code) {
            // Stopping here and nulling audioRecorder means the later UP or CANCEL finds no
            // recorder and does not stop it a second time.
            if (time == 60 && audioRecorder != null) {
                AudioRecorderUtils.stopRecord(getContext(), audioRecorder);
                audioRecorder = null;
                ToastUtils.showTip(getContext(), R.string.record_more_than_1_minute);
            }
            // Clamped to 60 and split into minutes and seconds. For example, time 75 gives 60,
            // shown as minute 1 and second 0, "01" and "00", while time 7 gives "00" and "07".
            recordSeconds = time > 60 ? 60 : time;
            int minute = recordSeconds / 60;
            int second = recordSeconds % 60;
            // Values under 10 get a leading zero so the label is always two digits per field.
            String minuteStr = minute > 9 ? String.valueOf(minute) : ("0" + String.valueOf(minute));
            String secondStr = second > 9 ? String.valueOf(second) : ("0" + String.valueOf(second));
            String timeStr = String.format(getResources().getString(R.string.audio_time), minuteStr, secondStr);
            timeText.setText(timeStr);
            stateListener.onTimeChanged(timeStr);
        }

        @Override
        public void onRecordFile(String path) {
        }

        @Override
        public void onVolumeUpdate(int volume) {
            // Volume updates are ignored while idle, so late callbacks after a gesture ends do not
            // move the bar.
            if (state != "idle") {
                // scale the amplitude (max 32767) to a percentage
                int progress = volume * 100 / 32767;
                L.debug(this, "update audio progress " + progress);
                volumeBar.setProgress(volume);
                stateListener.onVolumeChanged(progress);
            }
        }

        @Override
        public void onRecordEnd(boolean aborted, int error) {

        }
    };

    public AudioView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and looks up the child views; the other two leave
     * them null, and the touch handlers use them directly.
     */
    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.module_msgsender_audio_layout, this, true);
        cancelButton = (ImageButton)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        topBar = findViewById(R.id.top);
        timeText = (TextView)findViewById(R.id.time);
        cancelRegionView = (TextView)findViewById(R.id.cancel_region);
        switchView = (TextView)findViewById(R.id.audio_switch);
        volumeBar = (ProgressBar)findViewById(R.id.photo);
        // topLayout is hidden until a recording starts and hidden again on up or cancel.
        topLayout = findViewById(R.id.topL);
        bottomLayout = findViewById(R.id.bottom);
        topLayout.setVisibility(GONE);
        popupLayout = LayoutInflater.from(getContext()).inflate(R.layout.module_message_layout, null);
        popupCancelRegion = (TextView)popupLayout.findViewById(R.id.view).findViewById(R.id.cancel_region);
        popupTagView = (TextView)popupLayout.findViewWithTag(R.id.view);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

    }

    public PopupWindow getmWindow() {
        return popupWindow;
    }

    public void setmWindow(PopupWindow mWindow) {
        this.popupWindow = mWindow;
        // The window passed in must be non-null, since its background is cleared right away.
        this.popupWindow.setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        L.debug(this, "audio view on measure height = " + getMeasuredHeight());
    }

    public View topLayout;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        L.debug(this, "state " + state + " action " + event.getAction());
        int absX = (int)event.getRawX();
        int absY = (int)event.getRawY();
        int[] location = new int[2];
        // A new down while not idle means the previous gesture never reached up or cancel, so its
        // state is dropped before hit-testing.
        if (state != "idle" && event.getAction() == MotionEvent.ACTION_DOWN) {
            state = "idle";
        }
        if (state == "idle") {
            // Hit test in screen coordinates, measuring the offset from the button's top-left with
            // inclusive edges. For example, a button at (100,500) sized 80x80 and a touch at
            // (150,540) give dx 50 and dy 40, which is inside.
            float right = cancelButton.getWidth();
            float bottom = cancelButton.getHeight();
            cancelButton.getLocationOnScreen(location);
            int dx = absX - location[0];
            int dy = absY - location[1];
            boolean inside = dx >= 0 && dx <= right && dy >= 0 && dy <= bottom;
            if (inside) {
                Log.e("com.test", "touch pass to cancel buton");
                // Not intercepting lets the cancel button receive the gesture and its click, which
                // runs onClick and dismisses the popup.
                return super.onInterceptTouchEvent(event);
            }
        }
        if (state == "idle" && event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] loc = new int[2];
            switchView.getLocationOnScreen(loc);
            float right;
            float bottom;
            right = switchView.getWidth();
            bottom = switchView.getHeight();
            int dx = absX - loc[0];
            int dy = absY - loc[1];
            boolean inside = dx >= 0 && dx <= right && dy >= 0 && dy <= bottom;
            if (inside) {
                // Without mounted storage no recording starts; a toast is shown and the down falls
                // through to onTouchEvent.
                if(FileUtil.isExternalStorageMounted()){
                    state = "switcher pressed";
                    topLayout.setVisibility(View.VISIBLE);
                    // A new file path is made for each recording; getmAudioPath returns the latest
                    // one.
                    audioPath = HTUtils.newAacPath();
                    if (stateListener != null) {
                        stateListener.onRecordStart();
                    }
                    // The seconds count and the aborted flag are reset before the recorder starts,
                    // so the too-short check on up applies only to this session.
                    recordSeconds = 0;
                    recordAborted = false;
                    audioRecorder = AudioRecorderUtils.startRecord(getContext(), audioPath, recordListener);

                    switchView.setText(R.string.audio_send);
                    switchView.setPressed(true);
                    topBar.setVisibility(View.VISIBLE);
                    timeText.setText("00:00");
                    cancelRegionView.setVisibility(View.VISIBLE);
                    switchView.setBackgroundResource(R.drawable.audio_switch_press);
                    stateListener.showHint(R.string.move_here_cancel, R.drawable.module_msgsender_audio_pop_bg);
                    stateListener.onPanelStateChanged(1);

                    // The starting down is not intercepted. Later events in the gesture reach the
                    // bottom line of this method, which sends them to onTouchEvent.
                    return super.onInterceptTouchEvent(event);
                }else{
                    ToastUtils.showToast(getContext(), R.string.sdcard_isnot_mounted);
                }

            }
        }
        // onTouchEvent returns true for move, up and cancel, so this view intercepts those events
        // from its children.
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.debug(this, "onTouchEvent");
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int absY = (int)event.getRawY();
                int[] location = new int[2];
                switchView.getLocationOnScreen(location);
                // "Above" means the finger's screen y is less than the switch's top y. For
                // example, a switch top at 1200 and a finger at 1100 give 100 > 0, which counts as
                // above.
                boolean aboveSwcitcher = location[1] - absY > 0;
                if (aboveSwcitcher && !state.equals("idle")) {
                    state = "cancel audio region pressed";
                    cancelRegionView.setBackgroundResource(R.drawable.module_msgsender_audio_cancel_press);
                    cancelRegionView.setText(R.string.canceled_send);
                    stateListener.showHint(R.string.canceled_send, R.drawable.module_msgsender_audio_cancel_press);
                    cancelRegionView.setPressed(true);
                } else {
                    cancelRegionView.setBackgroundResource(R.drawable.module_msgsender_audio_pop_bg);
                    stateListener.showHint(R.string.move_here_cancel, R.drawable.module_msgsender_audio_pop_bg);
                    // Moving back below the switch returns a recording to "switcher pressed" but
                    // never turns "idle" into a recording state.
                    state = state != "idle" ? "switcher pressed" : "idle";
                    cancelRegionView.setText(R.string.move_here_cancel);
                    cancelRegionView.setPressed(false);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The recorder is stopped before any outcome is reported, so the file at audioPath
                // is closed by the time onRecordFinished runs.
                if (audioRecorder != null) {

                    AudioRecorderUtils.stopRecord(getContext(), audioRecorder);
                    audioRecorder = null;
                }
                setMeasuredDimension(getMeasuredWidth(), bottomLayout.getMeasuredHeight());
                switchView.setText(R.string.audio_switch);
                cancelRegionView.setText(R.string.move_here_cancel);
                cancelRegionView.setPressed(false);
                switchView.setPressed(false);
                topLayout.setVisibility(GONE);
                stateListener.showHint(R.string.move_here_cancel, R.drawable.module_msgsender_audio_pop_bg);
                int absY = (int)event.getRawY();
                int[] location = new int[2];
                switchView.getLocationOnScreen(location);
                boolean aboveSwitcher = location[1] - absY > 0;
                // Releasing above the switch cancels whichever non-idle state is active; the
                // recording file is not reported.
                if (aboveSwitcher && !state.equals("idle")) {
                    L.debug(this, "show cancel toast");
                    stateListener.onCancelStateChanged(4);
                    stateListener.showTip(R.string.canceled, R.drawable.module_msgsender_audio_cancel_icon);
                    cancelRegionView.setBackgroundResource(R.drawable.module_msgsender_audio_pop_bg);
                } else if (!aboveSwitcher && state.equals("switcher pressed")) {
                    // recordSeconds comes only from onTimeUpdate, so it stays 0 if no time update
                    // arrived before release, and that counts as too short.
                    if (recordSeconds < 1) {
                        Rect rect = new Rect();
                        topBar.getHitRect(rect);
                        stateListener.onCancelStateChanged(4);
                        stateListener.showTip(R.string.audio_short, R.drawable.module_msgsender_audio_time_short_icon);
                    } else {
                        // The recording is handed over only when a listener is set and
                        // recordAborted is false; recordAborted is reset to false at each
                        // recording start.
                        if (stateListener != null && ! recordAborted) {
                            L.debug(this, "switch bar height = " + bottomLayout.getMeasuredHeight() + "audioview height = " + getMeasuredHeight());
                            stateListener.onPanelStateChanged(0);
                            stateListener.onRecordFinished(audioPath, recordSeconds);
                        }
                    }
                }
                switchView.setBackgroundResource(R.drawable.audio_switch_normal);
                // The state goes back to "idle" whatever the outcome was, so the next down starts
                // clean.
                state = "idle";
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (audioRecorder != null) {
                    AudioRecorderUtils.stopRecord(getContext(), audioRecorder);
                    audioRecorder = null;
                }
                switchView.setText(R.string.audio_switch);
                cancelRegionView.setText(R.string.move_here_cancel);
                cancelRegionView.setPressed(false);
                cancelRegionView.setBackgroundResource(R.drawable.module_msgsender_audio_pop_bg);
                switchView.setPressed(false);
                switchView.setBackgroundResource(R.drawable.audio_switch_normal);
                topLayout.setVisibility(GONE);
                // A cancel is reported only if a recording was in progress; an idle cancel just
                // resets the views.
                if (!state.equals("idle")) {
                    stateListener.onCancelStateChanged(4);
                }
                state = "idle";
                break;
            }
            default:
                // ACTION_DOWN and any other action fall to the default handling.
                result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The cancel button's click dismisses the popup window only if one was given through
        // setmWindow.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setStateListener(AudioStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public String getmAudioPath() {
        return audioPath;
    }

    public View getmBottomLayout() {
        return bottomLayout;
    }

    public void setmBottomLayout(View mBottomLayout) {
        this.bottomLayout = mBottomLayout;
    }
}
