/*
 * Runs a dialog that records a voice clip while the centre button is long-pressed, then lets the
 * user play it back or record again. updateState moves it through three states: 1 is ready to
 * record, 2 is playing, and 3 means a clip exists. Recording goes through the shared
 * RecordManager, whose data, volume, state and result listeners update the counter and the
 * progress bar and decide whether the clip is kept. Playback uses a MediaPlayer plus a Timer whose
 * ticks reach the views as handler messages: what 2 updates the counter and what 3 switches to
 * state 3. Callers read the result through getRecordedPath and getElapsedSeconds.
 */
package com.netease.huatian.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.base.recorderlib.recorder.RecordHelper;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordDataListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.utils.MediaManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordDialog extends Dialog implements View.OnClickListener {

    private RecordManager recordManager;

    private View playView;
    private View completeView;
    private Button centerButton;
    private Button leftButton;
    private Button rightButton;

    private String recordedPath;
    /**
     * Whole seconds recorded so far. Once recording ends, this is the clip length shown as the
     * denominator during playback.
     */
    private int elapsedSeconds;

    /**
     * Recording stops automatically when elapsedSeconds reaches this limit. It is read on every
     * data callback and by state 1's counter text.
     */
    private int maxSeconds;

    private Button closeButton;
    private ProgressBar progressBar;
    private TextView timerText;
    private Timer timer;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * The pending microphone permission request. It is disposed when another long press starts or
     * when the finger lifts, so its result is not acted on after release.
     */
    private Disposable permissionDisposable = null;

    private FragmentActivity activity;

    public AudioRecordDialog(FragmentActivity activity) {
        super(activity, R.style.CustomDialog);
        this.recordManager = RecordManager.getInstance();
        this.maxSeconds = 30;
        this.activity = activity;
        setContentView(R.layout.audio_record_dialog);
        initViews();
        setCanceledOnTouchOutside(false);
        // The Handler is bound to the looper of the thread that builds the dialog, so ticks posted
        // from the Timer thread update views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 2:
                    int number = msg.arg1;
                    // The playback counter is clamped to the clip length. For example, a 7-second
                    // clip shows "7/7秒" even if a tick counting 9 arrives before playback
                    // finishes.
                    number = number >= elapsedSeconds ? elapsedSeconds : number;
                    timerText.setText(number + "/" + elapsedSeconds + "秒");
                    break;
                case 3:
                    updateState(3);
                    break;
                default:
                }
            }
        };
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.close_button);
        timerText = (TextView) findViewById(R.id.timer_text);
        progressBar = (ProgressBar) findViewById(R.id.audio_record);
        completeView = findViewById(R.id.audio_complete);
        playView = findViewById(R.id.audio_play);

        rightButton = (Button) findViewById(R.id.button_right);
        leftButton = (Button) findViewById(R.id.button_left);
        centerButton = (Button) findViewById(R.id.button_center);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping during playback stops it and returns to the recorded state.
                stopAudio();
                updateState(3);
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is nothing to play until resultListener has kept a clip.
                if (TextUtils.isEmpty(recordedPath)) {
                    return;
                }

                MediaManager.requestOrAbandonFocus(activity, true);
                mediaPlayer = MediaManager.createPlayerFromPath(recordedPath);
                updateState(2);
                // Ticks every second from 0 and drives the "n/length" counter through handler
                // message 2.
                startTimer(2, 1000);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            stopAudio();
                            // The 1.2 s delay keeps the final count visible before state 3 resets
                            // the text to 0/length.
                            handler.sendEmptyMessageDelayed(3, 1200);
                        }
                    });
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                stopAudio();
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        // A repeated long press cancels any permission request still pending from
                        // an earlier one.
                        if (permissionDisposable != null) {
                            permissionDisposable.dispose();
                        }

                        permissionDisposable = AudioPermissionUtils.checkMicrophonePermission(activity, new AudioPermissionUtils.Callback() {
                            @Override
                            public void onResult(boolean isGranted) {
                                permissionDisposable = null;
                                if (isGranted) {
                                    if (FileUtil.isExternalStorageMounted()) {
                                        // Hidden while recording; updateState shows it again in
                                        // every state.
                                        closeButton.setVisibility(View.GONE);
                                        // Re-recording deletes the previously kept file before a
                                        // new recording starts.
                                        if (!TextUtils.isEmpty(recordedPath)) {
                                            FileUtil.deleteFile(recordedPath);
                                            recordedPath = null;
                                        }
                                        // Listeners are attached on each start, just before start,
                                        // so this dialog's callbacks receive the new recording's
                                        // events.
                                        recordManager.init();
                                        recordManager.setRecordDataListener(dataListener);
                                        recordManager.setRecordSoundSizeListener(soundSizeListener);
                                        recordManager.setRecordStateListener(stateListener);
                                        recordManager.setRecordResultListener(resultListener);
                                        recordManager.start();

                                        MediaManager.setAudioFocusState(AppUtil.toAppContext(activity), true);
                                    } else {
                                        CustomToast.showThrottledShortToast(activity, R.string.sdcard_isnot_mounted);
                                    }
                                }
                            }
                        });
                    }
                });

        setCenterButton(R.string.record_button, new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A long press, detected here, starts recording, and lifting the finger, or a
                // gesture the system cancels, stops it. Returning false leaves the event to the
                // button itself.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {  // 松手停止录音
                    if (permissionDisposable != null) {
                        permissionDisposable.dispose();
                        permissionDisposable = null;
                    }
                    // stop runs on every release, including short taps where recording never
                    // began.
                    recordManager.stop();
                    MediaManager.setAudioFocusState(activity, false);
                }
                return false;
            }
        });

        setLeftButton(R.string.rerecord_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 停止播放或录音，重新开始录制
                        stopAudio();
                        updateState(1);
                    }
                });
        // Both action buttons stay hidden until a clip exists, in states 2 and 3.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

    }


    private RecordStateListener stateListener = new RecordStateListener() {
        @Override
        public void onError(String errorInfo) {
            // A recorder error returns to the ready state with the counter cleared.
            updateState(1);
        }

        @Override
        public void onStateChange(RecordHelper.RecordState state) {
            // nothing
        }
    };

    private RecordSoundSizeListener soundSizeListener = new RecordSoundSizeListener() {
        @Override
        public void onSoundSize(int soundSize) {
            //soundSize 0-32767
            int progress = (soundSize * 60 / 32767) + 40;
            progressBar.setProgress(progress);
        }
    };

    private RecordDataListener dataListener = new RecordDataListener() {
        @Override
        public void onData(byte[] data, int progress) {
            // progress is in milliseconds. Integer division truncates, so 7999 ms counts as 7 s.
            elapsedSeconds = progress / 1000;
            // Reaching the limit stops the recorder here; resultListener then decides whether the
            // clip is kept.
            if (elapsedSeconds >= maxSeconds) {
                recordManager.stop();
                MediaManager.setAudioFocusState(activity, false);
                updateState(3);
            }

            L.log(null, "audio update");
            timerText.setText(elapsedSeconds + "/" + maxSeconds + "秒");
        }
    };

    private RecordResultListener resultListener = new RecordResultListener() {
        @Override
        public void onResult(File fileUri, boolean isRealTime) {
            // Clips shorter than 5 s are rejected: the path is not stored, and the dialog returns
            // to state 1 with a toast.
            if (recordManager.getDuration() / 1000 >= 5) {
                recordedPath = fileUri.getPath();
                updateState(3);
            } else {
                updateState(1);
                CustomToast.showThrottledShortToast(activity, R.string.record_time_short_msg);
            }
        }
    };

    public AudioRecordDialog setCenterButton(int textId,
                                             View.OnTouchListener listener) {
        Button button = (Button) findViewById(R.id.button_center);
        button.setVisibility(View.VISIBLE);
        button.setText(textId);
        button.setOnTouchListener(listener);
        return this;
    }

    public AudioRecordDialog setRightButton(int textId,
                                            DialogInterface.OnClickListener listener) {
        this.setRightButton(getContext().getText(textId), listener);

        return this;
    }

    public AudioRecordDialog setRightButton(CharSequence text,
                                            DialogInterface.OnClickListener listener) {
        // Unlike setLeftButton, this does not make the button visible; updateState shows it in
        // states 2 and 3. The listener is kept in the view tag for onClick to dispatch.
        Button button = (Button) findViewById(R.id.button_right);
        button.setText(text);
        button.setTag(listener);
        return this;
    }


    /**
     * Each call creates a new Timer. The task's count starts at 0 and is sent as arg1 with the
     * given what, first immediately and then every delay ms, on the Timer's own thread.
     */
    public void startTimer(final int what, int delay) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;
            public void run() {
                Message msg = handler.obtainMessage(0);
                msg.arg1 = count;
                msg.what = what;
                count++;
                handler.sendMessage(msg);
            }
        }, 0, delay);//setting the wait and period time
    }

    public void stopAudio() {
        // Releases audio focus and the player, then cancels the current timer. mediaPlayer is
        // cleared so the next playback creates a fresh player.
        MediaManager.requestOrAbandonFocus(activity, false);
        MediaManager.stopAndRelease(mediaPlayer);
        mediaPlayer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button carries its DialogInterface listener in its view tag, and the button's view
        // id is passed on as which.
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) v
                .getTag();
        if (listener != null) {
            listener.onClick(this, v.getId());
        }
    }

    public String getRecordedPath() {
        return recordedPath;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * State 1 clears elapsedSeconds and shows the record button and volume bar. States 2 and 3
     * hide both and show the two action buttons; they differ only in whether the playing view or
     * the completed view is visible.
     */
    public void updateState(int state) {
        switch (state) {
        case 1:
            elapsedSeconds = 0;
            L.log(null, "audio update1");
            timerText.setText("0/" + maxSeconds + "秒");
            closeButton.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            centerButton.setVisibility(View.VISIBLE);
            completeView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            break;
        case 2:
        case 3:
            if (state == 2) {
                playView.setVisibility(View.VISIBLE);
                completeView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.GONE);
                completeView.setVisibility(View.VISIBLE);
            }
            L.log(null, "audio stop");
            closeButton.setVisibility(View.VISIBLE);
            // Restarts the playback counter at 0 of the clip length.
            timerText.setText("0/" + elapsedSeconds + "秒");
            progressBar.setVisibility(View.GONE);
            centerButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public AudioRecordDialog setLeftButton(int textId,
                                           DialogInterface.OnClickListener listener) {
        this.setLeftButton(getContext().getText(textId), listener);
        return this;
    }

    public AudioRecordDialog setLeftButton(CharSequence text,
                                           DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button_left);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTag(listener);
        return this;
    }
}
