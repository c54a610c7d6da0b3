/*
 * Shows a greeting page, in a transparent activity, where the user sends either a text message or
 * a short recorded voice clip. The static entry points settle the greet type and may first ask the
 * server whether today's greeting is already done, then launch the fragment. On view creation the
 * page fetches an example from the server, which decides the starting mode: text goes into the
 * edit box, and voice is downloaded to a local file. The fields contentType, voicePath,
 * voiceDownloading and voiceLength are shared by recording, download, playback and sending, and
 * updateVoiceState and updateSendButton redraw the UI from them. A successful send shows a result
 * dialog and then closes the page with a fade.
 */
package com.netease.huatian.module.greet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.TransparentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.base.recorderlib.recorder.RecordConfig;
import com.netease.huatian.base.recorderlib.recorder.RecordHelper;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.phone.bean.GreetElkBean;
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.MultipartBody;

/**
 * 文字、语音打招呼页
 */

public class LuckyTouchTransparentFragment extends BaseWidgetFragment implements View.OnClickListener, OnBackPressedListener {

    /**
     * Limit counted in UTF-16 chars, since onTextChanged compares s.length(); longer input is cut
     * back to 400 or 399.
     */
    private static final int MAX_CONTENT_LENGTH = 400;
    /**
     * Recording cap in ms: updateRecordProgress stops the recorder at 60000, and onRecordFinished
     * clamps the length to it.
     */
    private static final int MAX_VOICE_DURATION = 60000;
    /**
     * A recording measured under 2000 ms is discarded and its path cleared.
     */
    private static final int MIN_VOICE_DURATION = 2000;

    private View sendButton;
    private ImageView changeModeIcon;
    private TextView resetContentText;

    // input content
    private LinearLayout wordInputLayout;
    private EditText desEditText;
    private TextView sendCount;

    // shows an record voice
    private LinearLayout voiceLayout;
    private TextView mediaTime;
    private ImageView voiceRecordIcon;
    private ImageView voicePlayPauseIcon;
    private TextView voiceStatus;

    // remind
    private RelativeLayout remindLayout;
    private TextView lastSecondsText;
    private ImageView remindIcon;
    private TextView remindText;

    /**
     * Both animations are started together for recording and playback, and are always stopped as a
     * pair.
     */
    private AnimationDrawable leftAnim; //左侧动画
    private AnimationDrawable rightAnim; //右侧动画

    /**
     * The server's contentType 1 maps to 0 here and any other value maps to 1, while the send
     * request uses 1 for text and 2 for voice.
     */
    private int contentType; // 0->text   1->voice
    /**
     * Last fetched example; showTextMode writes it back into the edit box, so switching modes
     * replaces whatever was typed.
     */
    private String contentText = ""; //例句内容
    /**
     * In ms: it comes from the server for a downloaded example or from recordedMillis after
     * recording, and drives the length label and the playback countdown.
     */
    private int voiceLength = 0; // 当前语音长度
    /**
     * True from the start of an example download until it finishes, fails or the user resets;
     * while true, sending and playback are blocked.
     */
    private boolean voiceDownloading = false;
    /**
     * Created on the first download together with a new AAC path in voicePath; later downloads
     * reuse this instance.
     */
    private FileDownloader downloader;
    /**
     * An empty string means no clip; recording results and downloads both write here, and a reset
     * clears it.
     */
    private String voicePath = ""; // path of voice file
    /**
     * Non-null only while a clip is playing; the play/pause button toggles on this.
     */
    private MediaPlayer mediaPlayer = null;
    private CountDownTimer playCountDownTimer = null;
    private CustomProgressDialog progressDialog;

    private RecordManager recordManager = RecordManager.getInstance();
    /**
     * The clip length is measured by this counter, not read from the file. It is advanced only by
     * recordTimerTask.
     */
    private int recordedMillis = 0;

    /**
     * 1 is reported as "fresh_greet" in reportGreet and anything else as "daily_greet"; the value
     * is overwritten from the "type" argument.
     */
    private int greetType = 2;

    /**
     * Baseline for confirmExit: the trimmed edit text is compared with this to decide whether to
     * ask before leaving.
     */
    private String originalContent = "";

    /**
     * Set only on a kept recording and never cleared, so once true, leaving voice mode always asks
     * for confirmation.
     */
    private boolean hasRecording = false; // 本次使用中进行过录音

    /**
     * The first run comes straight from post(), so the counter reads 500 at the start and stays
     * about 500 ms ahead: after 1.5 s of holding, it reads 2000.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules before counting, so a single removeCallbacks in stopRecording or onError
            // ends the whole chain.
            getHandler().postDelayed(this, 500);
            recordedMillis += 500;
            updateRecordProgress(recordedMillis);
        }
    };

    /**
     * Opens the page without asking the server first. An empty or non-numeric userInfo.sex counts
     * as 1.
     */
    public static void start(Context context, int type) {
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userInfo != null) {
            int sex = NumberUtils.parseInt(userInfo.sex, 1);
            AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "greet_enter", sex);
        }
        Bundle args = new Bundle();
        // The type is resolved here so that an account created today always opens with type 1.
        args.putInt("type", resolveGreetType(type));
        // The fragment is hosted by class name in TransparentActivity; onFragmentViewCreated reads
        // the "type" argument back.
        context.startActivity(SingleFragmentHelper.createIntentByName(context,
                LuckyTouchTransparentFragment.class.getName(),
                "LuckyTouchTransparentFragment", args, null, TransparentActivity.class));
    }

    /**
     * Pre-check before opening: shows a non-cancelable progress dialog, asks the example endpoint
     * with the resolved type, and opens the page only when the server says the greeting is not yet
     * complete; otherwise it shows a toast.
     */
    public static void checkAndStart(final Context context, int type) {
        if (context == null) return;
        final int greetType = resolveGreetType(type);
        final CustomProgressDialog progress = new CustomProgressDialog(context);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        NetApi<JSONLuckyTouchExample> netApi = new NetApi<JSONLuckyTouchExample>() {
            @Override
            protected void onSuccess(JSONLuckyTouchExample data) {
                progress.dismiss();
                if (data.isCompleteGreet) {
                    CustomToast.showThrottledShortToast(context, R.string.lucky_touch_already_send);
                    return;
                }
                LuckyTouchTransparentFragment.start(context, greetType);
            }

            @Override
            protected boolean onError(NetException e) {
                progress.dismiss();
                // The server's own message is preferred, and a generic error string is used when
                // it is empty.
                if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                    CustomToast.showThrottledShortText(context, e.getApiErrorMessage());
                } else {
                    CustomToast.showThrottledShortToast(context, R.string.common_error);
                }
                return true;
            }
        };
        netApi.setUrl(ApiUrls.LUCKY_TOUCH_TRANSPARENT_EXAMPLE);
        netApi.addParam("type", greetType);
        Net.execute(netApi);
    }

    /**
     * Binds all views and listeners and builds the shared progress dialog. Both animation
     * ImageViews must hold an AnimationDrawable, or the casts below throw.
     */
    private void initViews(View rootView) {
        changeModeIcon = rootView.findViewById(R.id.tv_change_mode);
        resetContentText = rootView.findViewById(R.id.tv_reset_content);
        wordInputLayout = rootView.findViewById(R.id.lucky_word_input_layout);
        desEditText = rootView.findViewById(R.id.et_lucky_des);
        sendCount = rootView.findViewById(R.id.send_count);
        voiceLayout = rootView.findViewById(R.id.lucky_voice_layout);
        ImageView leftGif = rootView.findViewById(R.id.iv_anim_left);
        mediaTime = rootView.findViewById(R.id.tv_media_time);
        ImageView rightGif = rootView.findViewById(R.id.iv_anim_right);
        voiceRecordIcon = rootView.findViewById(R.id.iv_voice_record);
        voicePlayPauseIcon = rootView.findViewById(R.id.iv_voice_play_pause);
        voiceStatus = rootView.findViewById(R.id.tv_voice_status);
        sendButton = rootView.findViewById(R.id.btn_lucky_send);
        remindLayout = rootView.findViewById(R.id.rl_remind);
        lastSecondsText = rootView.findViewById(R.id.tv_last_seconds);
        remindIcon = rootView.findViewById(R.id.iv_remind);
        remindText = rootView.findViewById(R.id.tv_remind);
        rootView.findViewById(R.id.lucky_touch_dialog_close).setOnClickListener(this);
        voicePlayPauseIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        resetContentText.setOnClickListener(this);
        changeModeIcon.setOnClickListener(this);
        // A touch listener rather than a click listener, so that pressing starts recording and
        // releasing stops it.
        voiceRecordIcon.setOnTouchListener(recordTouchListener);
        desEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int capacityLength = s.length();
                // Example: pasting 410 chars keeps the first 400, or the first 399 when char 399
                // is the high half of a surrogate pair, so that no emoji is split.
                if (capacityLength > MAX_CONTENT_LENGTH) {
                    // 对截断后的最后一个字符进行判断
                    int charYIndex = MAX_CONTENT_LENGTH - 1;
                    if (Character.isHighSurrogate(s.charAt(charYIndex))) {
                        charYIndex--;
                    }

                    // setText fires this callback again with the shortened text, so the return
                    // below leaves the button and counter update to that second pass.
                    desEditText.setText(s.subSequence(0, charYIndex + 1));
                    desEditText.setSelection(charYIndex + 1);
                    return;
                } else {
                    updateSendButton();
                }

                // After truncation this means exactly 400, so the counter appears only when the
                // limit is reached.
                if (s.length() >= MAX_CONTENT_LENGTH && getContext() != null) {
                    SpannableString sp = new SpannableString(getContext().getString(R.string.lucky_touch_dialog_text_count,
                            s.length(), MAX_CONTENT_LENGTH));
                    int total = sp.length();
                    int maxLength = String.valueOf(MAX_CONTENT_LENGTH).length();

                    // Colors the last three characters red, the digit count of 400, assuming the
                    // formatted string ends with the maximum.
                    sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primary_red)),
                            total - maxLength, total, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sendCount.setText(sp);
                }
                sendCount.setVisibility(s.length() >= MAX_CONTENT_LENGTH ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // One non-cancelable dialog is shared by example fetching and both send paths.
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        leftAnim = (AnimationDrawable) leftGif.getDrawable();
        rightAnim = (AnimationDrawable) rightGif.getDrawable();

        if (getActivity() != null && getActivity().getWindow() != null) {
            // The keyboard is hidden on entry, and the layout pans rather than resizes when it
            // opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        TextView tipsView = rootView.findViewById(R.id.tv_tips);
        tipsView.setText(LuckyTouchDialog.buildHeadTips());
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the last example text, puts the cursor at the end, and resets the voice status text
     * for the next visit to voice mode.
     */
    private void showTextMode() {
        if (getContext() == null)
            return;

        wordInputLayout.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        resetContentText.setText(R.string.greet_example_refresh);
        desEditText.setText(contentText);
        desEditText.setSelection(contentText.length());
        changeModeIcon.setImageResource(R.drawable.icon_record);
        resetContentText.setVisibility(View.VISIBLE);
        voiceStatus.setText(R.string.record_status_to_speak);
    }

    /**
     * Only switches layouts and labels; the record-or-play state comes from updateVoiceState.
     */
    private void showVoiceMode() {
        if (getContext() == null)
            return;

        wordInputLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        resetContentText.setText(R.string.record_again);
        changeModeIcon.setImageResource(R.drawable.icon_text);
        updateVoiceState();
    }

    /**
     * Pressing starts a microphone permission check; recording begins only if permission is
     * granted while the finger is still down. Returning true on ACTION_DOWN keeps the UP and
     * CANCEL events coming to this listener.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second press while a check is pending is refused, and returning false
                    // drops the rest of that gesture.
                    if (permissionDisposableRef == null && !permissionDisposable) {
                        permissionDisposable = true;
                        permissionDisposableRef = AudioPermissionUtils.checkMicrophonePermission(getActivity(), new AudioPermissionUtils.Callback() {
                            @Override
                            public void onResult(boolean result) {
                                // Clearing the reference lets the next press start a new check.
                                permissionDisposableRef = null;
                                if (!isAdded()) return;
                                if (result) {
                                    // False if the finger was lifted before permission was
                                    // granted, in which case nothing is recorded.
                                    if (permissionDisposable) {
                                        startRecording();
                                    }
                                }
                            }
                        });
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // stopRecording does nothing unless the recorder is RECORDING, so a release
                    // before recording starts is harmless.
                    permissionDisposable = false;
                    stopRecording();
                    return true;
            }
            return false;
        }
    };

    /**
     * True while the record button is held down; it ties the asynchronous permission result to the
     * current press.
     */
    private boolean permissionDisposable = false;
    /**
     * The pending permission check, disposed in onStop when the activity is unusable.
     */
    private Disposable permissionDisposableRef = null;

    /**
     * Resets both counters, re-initialises the shared recorder in WAV format and registers fresh
     * listeners on each start. It then starts the animations and the 500 ms tick.
     */
    private void startRecording() {
        voiceRecordIcon.setImageResource(R.drawable.icon_voice_record_pressed);
        voiceLength = 0;
        recordedMillis = 0;
        recordManager.init();
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {

            }

            @Override
            public void onError(String error) {
                // On error the tick and animations stop here, because onRecordFinished is not
                // reached on this path.
                getHandler().removeCallbacks(recordTimerTask);
                leftAnim.stop();
                rightAnim.stop();
                showRecordFailed();
            }
        });
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result, boolean isShort) {
                // The length comes from the tick counter at the time of the result, not from the
                // file.
                voicePath = result.getAbsolutePath();
                onRecordFinished(recordedMillis);
            }
        });
        recordManager.start();
        leftAnim.start();
        rightAnim.start();
        mediaTime.setVisibility(View.GONE);
        voiceStatus.setText(R.string.record_status_to_save);
        // Removing any earlier chain first ensures only one tick loop advances recordedMillis.
        getHandler().removeCallbacks(recordTimerTask);
        getHandler().post(recordTimerTask);
    }

    /**
     * The file arrives later through the result listener, which leads to onRecordFinished.
     */
    private void stopRecording() {
        if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
            recordManager.stop();
            getHandler().removeCallbacks(recordTimerTask);
        }
    }

    private void showRecordFailed() {
        voiceRecordIcon.setImageResource(R.drawable.icon_voice_record_normal);
        CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.lucky_touch_voice_fail);
    }

    /**
     * Example: 1500 ms clears the path and shows the too-short notice; 60000 keeps the clip and
     * shows the too-long notice; 30000 keeps it and hides the notice.
     */
    private void onRecordFinished(int millis) {
        voiceRecordIcon.setImageResource(R.drawable.icon_voice_record_normal);
        voiceLength = Math.min(millis, MAX_VOICE_DURATION);
        if (voiceLength < MIN_VOICE_DURATION) {
            voicePath = "";
            showVoiceTooShort();
            return;
        }
        if (voiceLength == MAX_VOICE_DURATION) {
            showVoiceTooLong();
        } else {
            remindLayout.setVisibility(View.GONE);
        }
        // Only kept recordings set this, so a too-short attempt does not trigger the exit
        // confirmation.
        hasRecording = true;
        updateVoiceState();
    }

    /**
     * Runs on each tick: it stops the recorder at the cap and shows a countdown in the last ten
     * seconds. Example: millis 52000 leaves 8000, shown as "8s"; at 50000 the notice first appears
     * as "10s".
     */
    private void updateRecordProgress(int millis) {
        boolean recording = recordManager.getState() == RecordHelper.RecordState.RECORDING;
        boolean maxReached = millis >= MAX_VOICE_DURATION;
        // Covers ticks that arrive after the recorder has already stopped or failed.
        if (!recording) {
            return;
        }
        if (maxReached) {
            stopRecording();
            return;
        }
        millis = Math.min(millis, MAX_VOICE_DURATION);
        if (millis < MIN_VOICE_DURATION) {
            return;
        }
        int remainMills = MAX_VOICE_DURATION - millis;
        if (remainMills <= 10 * 1000) {
            remindLayout.setVisibility(View.VISIBLE);
            lastSecondsText.setVisibility(View.VISIBLE);
            lastSecondsText.setText(remainMills / 1000 + "s");
            remindText.setVisibility(View.GONE);
            remindIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The extra 500 ms makes the first tick show the full second count. Example: voiceLength 5000
     * → timer 5500 → first tick shows 5. The timer is rebuilt on each call, with the voiceLength
     * current at that moment.
     */
    private void startPlayTimer() {
        if (playCountDownTimer != null) {
            playCountDownTimer.cancel();
            playCountDownTimer = null;
        }
        if (playCountDownTimer == null) {
            playCountDownTimer = new CountDownTimer((voiceLength + 500), 1000) {
                @Override
                public void onTick(long mills) {
                    // Integer division: 4600 ms left shows 4.
                    mediaTime.setText(getString(R.string.lucky_touch_voice_length, mills / 1000));
                }

                @Override
                public void onFinish() {

                }
            };
        }
        playCountDownTimer.cancel();
        playCountDownTimer.start();
    }

    /**
     * The notice hides itself after 2 s; the animations are stopped later by updateVoiceState.
     */
    private void showVoiceTooLong() {
        remindLayout.setVisibility(View.VISIBLE);
        lastSecondsText.setVisibility(View.GONE);
        remindIcon.setVisibility(View.VISIBLE);
        remindText.setText(R.string.lucky_touch_voice_too_long);
        remindText.setVisibility(View.VISIBLE);
        remindLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Also stops the animations and resets the status text, because the too-short path never calls
     * updateVoiceState.
     */
    private void showVoiceTooShort() {
        remindLayout.setVisibility(View.VISIBLE);
        lastSecondsText.setVisibility(View.GONE);
        remindIcon.setVisibility(View.VISIBLE);
        remindText.setVisibility(View.VISIBLE);
        remindText.setText(R.string.lucky_touch_voice_too_short);
        remindLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.GONE);
            }
        }, 2000);
        leftAnim.stop();
        rightAnim.stop();
        voiceStatus.setText(R.string.record_status_to_speak);
    }

    /**
     * another is false on first open and true when the user asks for a different example; the type
     * is sent so the server can choose by greet type.
     */
    private void fetchExample(final boolean another) {
        progressDialog.show();
        NetApi<JSONLuckyTouchExample> netApi = new NetApi<JSONLuckyTouchExample>() {
            @Override
            protected void onSuccess(JSONLuckyTouchExample data) {
                progressDialog.dismiss();
                // The page closes if the greeting was already sent, before any view is touched.
                if (data.isCompleteGreet) {
                    finishWithFade();
                    CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_already_send);
                    return;
                }
                if (getContext() == null) {
                    return;
                }

                // The mapping is inverted: server 1 means text (local 0), and any other value
                // means voice.
                contentType = data.contentType == 1 ? 0 : 1;
                if (contentType == 0) {
                    // A null server content becomes "" for the edit box and for originalContent.
                    contentText = data.content != null ? data.content : "";
                    desEditText.setText(contentText);
                    desEditText.setSelection(contentText.length());
                    showTextMode();
                    // Saved after the text is shown, so confirmExit treats the unedited example as
                    // no change.
                    originalContent = contentText;
                } else {
                    // use voice
                    voiceLength = data.voiceLength;
                    // Set before showVoiceMode, so updateVoiceState shows the play controls and
                    // length while the file is still missing.
                    voiceDownloading = true;
                    showVoiceMode();
                    downloadVoice(data.messageId);
                }

                // In voice mode this leaves sending disabled until the download finishes.
                updateSendButton();
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                    }
                }
                return true;
            }
        };
        netApi.setUrl(ApiUrls.LUCKY_TOUCH_TRANSPARENT_EXAMPLE);
        netApi.addParam("type", greetType);
        netApi.addParam("another", another ? 1 : 0);
        Net.execute(netApi);
    }

    private void downloadVoice(long messageId) {
        if (getContext() == null) {
            return;
        }
        if (downloader == null) {
            voicePath = HTUtils.newAacPath();
            downloader = new FileDownloader(getContext(), voicePath);
        }
        // The URL is the voice base plus messageId, with the user id passed as access_token.
        String url = ApiUrls.LUCKY_TOUCH_TRANSPARENT_VOICE + messageId + "?access_token=" + Utils.getUserId();

        downloader.download(url, new DownloadProgressListener() {
            @Override
            public void onDownloadProgress(final long downloadSize) {
                // Download callbacks are moved to the UI thread before touching views or fields.
                ThreadHelp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        // A non-positive size is reported with the same toast as a missing clip.
                        if (downloadSize <= 0) {
                            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_voice_dismiss);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinish() {
                ThreadHelp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user reset during the download, the flag is already false and the
                        // late result is ignored.
                        if (voiceDownloading) {
                            voiceDownloading = false;
                            updateVoiceState();
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(final String message) {
                ThreadHelp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure after a reset is also ignored, so it cannot clear a newer
                        // path.
                        if (getContext() == null || !voiceDownloading) return;
                        if (TextUtils.isEmpty(message)) {
                            CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                        } else {
                            CustomToast.showThrottledShortText(getContext(), message);
                        }
                        voiceDownloading = false;
                        voicePath = "";
                        updateVoiceState();
                    }
                });
            }
        });
    }

    /**
     * Checks that the file exists, then uploads it as the multipart part "voiceData" with
     * contentType 2, empty content and the length in ms.
     */
    private void sendVoiceGreet() {
        final File voiceFile = new File(voicePath);
        if (!voiceFile.exists()) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_voice_dismiss);
            updateVoiceState();
            return;
        }
        MultipartBody postForm = OkHttpHelper.createMultipartBody("voiceData", voiceFile, null);
        progressDialog.show();
        NetApi<JSONGreetBean> netApi = new NetApi<JSONGreetBean>() {
            @Override
            protected void onSuccess(JSONGreetBean data) {
                reportGreet("voice");

                // The success time is stored in preferences, and bridge message 1081 is sent with
                // TRUE, before the result dialog is shown.
                PrefHelper.putLong2("greet_success_time",
                        Calendar.getInstance().getTimeInMillis());
                SFBridgeManager.send(1081, Boolean.TRUE);
                progressDialog.dismiss();
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                showGreetResult(data);
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                    }
                }
                return true;
            }
        };
        netApi.setUrl(ApiUrls.LUCKY_TOUCH_TRANSPARENT_SEND);
        netApi.setMultipartBody(postForm);

        netApi.addParam("type", greetType);
        netApi.addParam("content", "");
        netApi.addParam("contentType", 2);
        netApi.addParam("voiceLength", voiceLength);
        Net.execute(netApi);
    }

    /**
     * Checks the untrimmed text, since the send button already requires non-blank content, then
     * posts it with contentType 1.
     */
    private void sendTextGreet() {
        String content = desEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_content_dismiss);
            return;
        }
        progressDialog.show();
        NetApi<JSONGreetBean> netApi = new NetApi<JSONGreetBean>() {
            @Override
            protected void onSuccess(JSONGreetBean data) {
                reportGreet("txt");

                PrefHelper.putLong2("greet_success_time",
                        Calendar.getInstance().getTimeInMillis());
                SFBridgeManager.send(1081, Boolean.TRUE);
                progressDialog.dismiss();
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                showGreetResult(data);
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                    }
                }
                return true;
            }
        };
        netApi.setUrl(ApiUrls.LUCKY_TOUCH_TRANSPARENT_SEND);
        netApi.post();
        netApi.addParam("type", greetType);
        netApi.addParam("content", content);
        netApi.addParam("contentType", 1);
        Net.execute(netApi);
    }

    private void reportGreet(String greet_type) {
        if (getContext() == null) return;
        GreetElkBean greetElkBean = new GreetElkBean();
        greetElkBean.greet_type = greet_type;
        int sex = GenderUtils.getGender();
        // Any gender value other than 1 is reported as female.
        greetElkBean.sex = sex == 1 ? "male" : "female";

        String elkType = greetType == 1 ? "fresh_greet" : "daily_greet";
        SendStatistic.recordStatistic(elkType, "greet", greetElkBean);
    }

    /**
     * The page closes when the result dialog is dismissed, or at once if no dialog was shown.
     */
    private void showGreetResult(JSONGreetBean data) {
        Dialog dialog = LuckyTouchDialog.showSuccessDialog(getActivity(), data);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishWithFade();
                }
            });
        } else {
            finishWithFade();
        }
    }

    /**
     * Text mode needs non-blank trimmed text; voice mode needs a non-empty path and no download in
     * progress, without checking the file itself.
     */
    private void updateSendButton() {
        if (contentType == 0) {
            if (desEditText.getText().toString().trim().length() > 0) {
                sendButton.setEnabled(true);
                sendButton.setBackgroundResource(R.drawable.btn_lucy_send_enabled);
            } else {
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(R.drawable.btn_lucy_send_unenabled);
            }
        } else {
            if (!TextUtils.isEmpty(voicePath) && !voiceDownloading) {
                sendButton.setEnabled(true);
                sendButton.setBackgroundResource(R.drawable.btn_lucy_send_enabled);
            } else {
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(R.drawable.btn_lucy_send_unenabled);
            }
        }
    }

    /**
     * 录音被删除、重录等操作后的按钮状态及文字提示更新
     */
    private void updateVoiceState() {
        // Does nothing in text mode. Shows the record button when there is no usable file and no
        // download, and otherwise the play controls with the length. Example: voiceLength 5900
        // shows 5.
        if (contentType != 1 || getContext() == null) {
            return;
        }
        // new File(null) throws, so a null path is turned into "" first.
        if (voicePath == null) {
            voicePath = "";
        }
        File voiceFile = new File(voicePath);
        // An empty file counts as missing, so a zero-byte recording or download falls back to the
        // record button.
        if ((!voiceFile.exists() || getFileLength(voiceFile) <= 0) && !voiceDownloading) {
            resetContentText.setVisibility(View.GONE);
            voiceRecordIcon.setVisibility(View.VISIBLE);
            voicePlayPauseIcon.setVisibility(View.GONE);
            mediaTime.setVisibility(View.GONE);
            voiceStatus.setText(R.string.record_status_to_speak);
            leftAnim.stop();
            rightAnim.stop();
        } else {
            resetContentText.setVisibility(View.VISIBLE);
            voiceRecordIcon.setVisibility(View.GONE);
            voicePlayPauseIcon.setVisibility(View.VISIBLE);
            voicePlayPauseIcon.setImageResource(R.drawable.icon_voice_play);
            mediaTime.setVisibility(View.VISIBLE);
            mediaTime.setText(getString(R.string.lucky_touch_voice_length, voiceLength / 1000));
            voiceStatus.setText(R.string.record_status_to_play);
            leftAnim.stop();
            rightAnim.stop();
        }

        updateSendButton();
    }

    /**
     * 获取文件大小
     * @param voiceFile file
     * @return 大小
     */
    private long getFileLength(File voiceFile) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(voiceFile);
            return inputStream.available();
        } catch (IOException e) {
            L.error(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lucky_send:
                // Playback is stopped first so the upload does not overlap a playing clip.
                stopPlayback();
                JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
                if (userInfo != null) {
                    int sex = NumberUtils.parseInt(userInfo.sex, 1);
                    AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "greet_send_by_enter", sex);
                }
                if (contentType == 0) {
                    sendTextGreet();
                } else {
                    sendVoiceGreet();
                }
                break;
            case R.id.tv_change_mode:
                KeyBoardUtil.hideKeyBoard(getActivity());
                stopPlayback();
                if (contentType == 0) {
                    // Switching resets each mode's view: text mode reloads the example, and voice
                    // mode redraws from voicePath.
                    contentType = 1; // switch to voice
                    showVoiceMode();
                } else {
                    contentType = 0;
                    showTextMode();
                }

                updateSendButton();
                break;
            case R.id.tv_reset_content:
                // In text mode this fetches another example; in voice mode it drops the current
                // clip and any running download and shows the record button again.
                if (contentType == 0) {
                    fetchExample(true);
                } else {
                    mediaTime.setVisibility(View.GONE);
                    voiceDownloading = false;
                    stopPlayback();
                    voicePath = "";
                    updateVoiceState();
                }
                break;
            case R.id.iv_voice_play_pause:
                // Playback is refused until the downloaded file is complete.
                if (voiceDownloading) {
                    CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_voice_downloading_toast);
                    return;
                }
                if (mediaPlayer != null) {
                    // updateVoiceState runs first to restore the play icon and stop the
                    // animations, then the player is released.
                    updateVoiceState();
                    stopPlayback();
                } else {
                    mediaPlayer = MediaManager.createPlayerFromPath(voicePath);
                    // A null player means the clip could not be opened, and the UI is left
                    // unchanged.
                    if (mediaPlayer != null) {
                        leftAnim.start();
                        rightAnim.start();
                        voicePlayPauseIcon.setImageResource(R.drawable.icon_voice_stop);
                        voiceStatus.setText(R.string.record_status_to_stop);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // stopPlayback clears this listener before releasing, so
                                // completion cannot run twice.
                                stopPlayback();
                                updateVoiceState();
                            }
                        });
                        startPlayTimer();
                    }
                }
                break;
            case R.id.lucky_touch_dialog_close:
                confirmExit();
                break;
            default:
                break;
        }
    }

    /**
     * In text mode, asks before leaving only if the trimmed text differs from the fetched example;
     * in voice mode, only if a recording was kept during this session.
     */
    private void confirmExit() {
        if (contentType == 0) {
            if (!TextUtils.equals(desEditText.getText().toString().trim(), originalContent)) {
                showExitDialog();
            } else {
                finishWithFade();
            }
        } else {
            if (hasRecording) {
                showExitDialog();
            } else {
                finishWithFade();
            }
        }
    }

    private void showExitDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageRes(R.string.exit_confirm_dialog_message);
        // Only the right button exits; the left button has no listener.
        dialog.setRightButton(R.string.exit_confirm_dialog_exit, (dialog1, which) -> finishWithFade());
        dialog.setLeftButton(R.string.exit_confirm_dialog_cancle, null);
        dialog.show();
    }

    /**
     * Does nothing when no clip is playing. It does not redraw the icons, so callers that need
     * that call updateVoiceState.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            MediaManager.stopAndRelease(mediaPlayer);
            mediaPlayer = null;
            leftAnim.stop();
            rightAnim.stop();
            if (playCountDownTimer != null) {
                playCountDownTimer.cancel();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops on every onStop, while the permission check is disposed only when
        // Utils.isActivityUnusable is true.
        stopPlayback();
        if (Utils.isActivityUnusable(getActivity())) {
            if (permissionDisposableRef != null) {
                permissionDisposableRef.dispose();
            }
        }
    }

    private void finishWithFade() {
        if (getActivity() != null) {
            getActivity().finish();
            // The transition is set right after finish() so the page fades out.
            getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed, so leaving always goes through the same check as the close
        // button.
        confirmExit();
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_lucky_touch_transparent;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        StatusBarCompat.setTranslucent(getActivity());
        // Views must be bound before fetchExample, whose callbacks use them and the shared
        // progress dialog.
        initViews(view);
        if (getArguments() != null) {
            // Read before the fetch because it is sent as the "type" parameter; it stays 2 when
            // the argument is absent.
            greetType = getArguments().getInt("type", 2);
        }
        fetchExample(false);
    }

    /**
     * A request of 1 is kept. Any other type becomes 1 when DateUtils.isSameDay is true for the account
     * creation time and now. Without user info the request is returned unchanged.
     */
    private static int resolveGreetType(int requestType) {
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if (requestType != 1) {
            if (userInfo != null && DateUtils.isSameDay(userInfo.createdTime, System.currentTimeMillis())) {
                return 1;
            }
        }
        return requestType;
    }

}
