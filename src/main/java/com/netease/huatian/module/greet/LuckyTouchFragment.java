/*
 * Lets the user write a greeting as text or record it as a voice clip, starting from an example
 * the server supplies, and then sends it. After the views are built, requestExample loads the
 * example. The server's type sets contentType (0 text, 1 voice), which decides whether the text
 * box or the voice controls are shown. A voice example is downloaded by downloadVoice, and
 * sendingFlag holds play and send back until the download ends. A press-and-hold on the record
 * button asks for microphone permission, records through AacAudioRecorder, and is tracked by
 * recordTicker and recorderListener; voicePath and voiceSeconds carry the clip to playback and
 * upload. Sending goes through sendTextGreet or sendVoiceGreet, then a success dialog, then the
 * host activity finishes.
 */
package com.netease.huatian.module.greet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsara.yiliao.helper.media.audio.AacAudioRecorder;

import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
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
 * Serves as the click listener for its own buttons and consumes the back key, so all exits go
 * through handleBack.
 */
public class LuckyTouchFragment extends BaseWidgetFragment implements View.OnClickListener, OnBackPressedListener {
    /**
     * Limit counted in UTF-16 chars (CharSequence.length), so one emoji counts as two;
     * onTextChanged enforces it and shows the counter once the text reaches it.
     */
    private static final int KEY_MAX_WORDS_COUNT = 400;
    /**
     * Statistic module names; sendGreetStatistic picks the fresh one only when greetType is 1.
     */
    private static final String MODULE_GREET_FRESH = "fresh_greet";
    private static final String MODULE_GREET_DAILY = "daily_greet";
    /**
     * Used both as the fragment argument key and as the request parameter name sent with every
     * example and send call.
     */
    public static final String KEY_GREET_TYPE = "type";
    /**
     * Request parameter that is 1 when the user asks for another example and 0 on the first load.
     */
    public static final String KEY_DAILY_TYPE = "another";
    private TextView modeSwitchButton;
    private TextView refreshButton;
    private RelativeLayout textInputLayout;
    private EditText contentEditText;
    private TextView wordCountText;
    private LinearLayout voiceLayout;
    private TextView durationText;
    private ImageView recordButton;
    private ImageView playButton;
    private TextView statusText;
    private Button sendButton;
    private RelativeLayout countdownLayout;
    private TextView countdownText;
    private ImageView countdownIcon;
    private TextView tipText;
    private CustomProgressDialog progressDialog;
    // 需要发送的语音或文本内容
    private int contentType;
    private String textContent = "";                // 文本
    private int voiceSeconds = 0;                   // 音频
    /**
     * True while an example voice file is downloading. It blocks play and send, and it keeps
     * refreshVoiceState on the play layout even though the file is not complete yet.
     */
    private boolean sendingFlag = false;            // 音频下载标志
    private FileDownloader fileDownloader;          // 音频下载工具
    /**
     * Path of the downloaded or recorded clip; "" means there is no audio. refreshVoiceState and
     * updateSendButton read it to choose the layout and the button state.
     */
    private String voicePath = "";                  // 语音文件路径
    // 音频播放组件
    private MediaPlayer mediaPlayer = null;
    /**
     * Counts down the duration label during playback; it is cancelled in stopPlayback.
     */
    private CountDownTimer playCountDownTimer = null;
    private AnimationDrawable recordWaveLeft;
    private AnimationDrawable recordWaveRight;
    // 音频录制组件
    private AacAudioRecorder recorder;
    /**
     * Receives the result of a recording. Both callbacks null the recorder, so stopRecording and
     * recordTicker see no active recorder afterwards.
     */
    private AacAudioRecorder.RecorderListenerAdapter recorderListener = new AacAudioRecorder.RecorderListenerAdapter() {
        @Override
        public void onFinished(int time) {
            recorder = null;
            // 录音结束后重置按钮点击态背景
            recordButton.setImageResource(R.drawable.button_greet_xueyou_test_record);
            // Milliseconds are converted to whole seconds and capped at 60. For example, 75000 ms
            // gives 60, and 1800 ms gives 1, which the next check rejects.
            voiceSeconds = (time / 1000 > 60 ? 60 : time / 1000);
            // A clip under 2 seconds is dropped. Clearing voicePath keeps the send button
            // disabled, and the method returns before hasRecording is set.
            if (voiceSeconds < 2) {
                voicePath = "";
                showShortRecordTip();
                return;
            }
            // Exactly 60 means the cap was reached, so the limit tip replaces the countdown;
            // otherwise the countdown that recordTicker may have shown is hidden.
            if (voiceSeconds == 60) {
                showRecordLimitTip();
            } else {
                countdownLayout.setVisibility(View.GONE);
            }
            // Once a clip is kept, handleBack in voice mode asks before leaving.
            hasRecording = true;
            refreshVoiceState();
        }

        @Override
        public void onError(int errorType) {
            recorder = null;
            // 录音失败后重置按钮点击态背景
            recordButton.setImageResource(R.drawable.button_greet_xueyou_test_record);
            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.toast_record_failed);
        }
    };
    /**
     * Polls the recording every 500 ms to drive the last-10-seconds countdown. It reschedules
     * itself before any check, so polling goes on while the recorder is null; startRecording
     * removes any pending copy before posting it again.
     */
    private Runnable recordTicker = new Runnable() {

        @Override
        public void run() {
            getHandler().postDelayed(this, 500);
            if (recorder == null) {
                return;
            }
            if (!recorder.isDurationExceeded() && recorder.getState() == AacAudioRecorder.State.Recording) {
                int time = recorder.getDuration();
                // Uses the same seconds conversion and 60 cap as onFinished; nothing is shown for
                // the first 2 seconds.
                voiceSeconds = (time / 1000 > 60 ? 60 : time / 1000);
                if (voiceSeconds < 2) {
                    return;
                }

                // Seconds left before the 60-second limit. For example, at 52 recorded seconds it
                // is 8, so "8s" is shown with the tip and icon hidden.
                int seconds = 60 - (voiceSeconds);
                //小于10秒钟开始倒计时
                if (seconds <= 10) {
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(String.valueOf(seconds).concat("s"));
                    tipText.setVisibility(View.GONE);
                    countdownIcon.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Defaults to 2 unless the arguments give KEY_GREET_TYPE. It is sent with every request and
     * picks the statistic module.
     */
    private int greetType = 2;
    /**
     * The example text as loaded; handleBack compares it with the current text to decide whether
     * to confirm.
     */
    private String originalContent = "";
    private boolean hasRecording = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The permission callback starts
     * recording only if the button is still held.
     */
    private boolean recordPressed = false;            // 录音按钮是否按住

    /**
     * Non-null while a microphone permission check is pending. A new press is refused until it
     * finishes, and onStop may dispose it.
     */
    private Disposable permissionDisposable = null;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_lucky_touch;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first: requestExample shows progressDialog, and the example fills
        // views that initViews looks up. greetType is read before the request because it is sent
        // as a parameter.
        super.onFragmentViewCreated(view, savedInstanceState);
        initViews(view);
        if (getArguments() != null) {
            greetType = getArguments().getInt(KEY_GREET_TYPE, 2);
        }
        requestExample(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing clip so audio does not go on once the screen is no longer visible.
        stopPlayback();
        // The pending permission request is disposed only when Utils.isActivityUnusable accepts the activity.
        if (Utils.isActivityUnusable(getActivity())) {
            if (permissionDisposable != null) {
                permissionDisposable.dispose();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back key never falls through; handleBack either finishes or
        // asks first.
        handleBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mode_switch_button:
                // Playback is stopped before the layout changes, because showTextMode hides the
                // voice controls that show playback.
                KeyBoardUtil.hideKeyBoard(getActivity());
                stopPlayback();
                // 切换内容
                if (contentType == 0) {
                    contentType = 1;
                    showVoiceMode();
                } else {
                    contentType = 0;
                    // showTextMode puts textContent, the last loaded example text, back into the
                    // edit box, so text typed before switching to voice is replaced.
                    showTextMode();
                }
                // The send button rules differ by mode, so they are checked again after every
                // switch.
                updateSendButton();
                break;

            case R.id.refresh_button:
                if (contentType == 0) {    // 文本换一条
                    // Passes another=true, so the request carries another=1.
                    requestExample(true);
                } else {
                    durationText.setVisibility(View.GONE);
                    // Clearing sendingFlag and voicePath makes refreshVoiceState show the record
                    // button. A pending download failure callback then does nothing, because it
                    // checks sendingFlag first.
                    sendingFlag = false;
                    stopPlayback();
                    voicePath = "";
                    refreshVoiceState();
                }
                break;

            case R.id.play_button:
                // A clip still downloading cannot be played, since the file may be incomplete.
                if (sendingFlag) {
                    CustomToast.showThrottledShortToast(getContext(), R.string.toast_voice_sending);
                    return;
                }
                // 播放中点击音频播放图标，则停止播放
                if (mediaPlayer != null) {
                    // A non-null mediaPlayer means a clip is playing. refreshVoiceState puts back
                    // the play icon and label, and stopPlayback then stops the animation and
                    // releases the player.
                    refreshVoiceState();
                    stopPlayback();
                } else {
                    // 开始播放
                    mediaPlayer = MediaManager.createPlayerFromPath(voicePath);
                    if (mediaPlayer != null) {     // 播放器启动
                        recordWaveLeft.start();
                        recordWaveRight.start();
                        playButton.setImageResource(R.drawable.button_greet_xueyou_test_play_pause);
                        statusText.setText(R.string.greet_voice_playing);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // At the natural end of playback, stopPlayback releases the player
                                // and refreshVoiceState shows the full duration again.
                                stopPlayback();
                                refreshVoiceState();
                            }
                        });
                        startPlayCountDown();
                    }
                }
                break;

            case R.id.send_button:       //发送语音或者相应的例句
                // Stops playback before sending. The tracking event runs only when profile info is
                // loaded, and its sex string is parsed with Integer.valueOf.
                stopPlayback();
                JSONUserPageInfo mUserPageBean = UserInfoManager.getManager().getUserPageInfo();
                if (mUserPageBean != null) {
                    int sex = Integer.valueOf(mUserPageBean.sex);
                    AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "greet_send_by_enter", sex);
                }
                if (contentType == 0) {
                    sendTextGreet();
                } else {
                    sendVoiceGreet();
                }
                break;

            case R.id.action_image:
                handleBack();
                break;

            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // content_container is only used to add status-bar padding at the top.
        RelativeLayout topLayout = view.findViewById(R.id.content_container);
        TextView title = view.findViewById(R.id.action_text);
        modeSwitchButton = view.findViewById(R.id.mode_switch_button);
        refreshButton = view.findViewById(R.id.refresh_button);

        textInputLayout = view.findViewById(R.id.text_input_layout);
        contentEditText = view.findViewById(R.id.content_edit);
        wordCountText = view.findViewById(R.id.words_count_text);
        voiceLayout = view.findViewById(R.id.voice_layout);
        ImageView recordWaveLeftImage = view.findViewById(R.id.record_wave_left);
        durationText = view.findViewById(R.id.duration_text);
        ImageView recordWaveRightImage = view.findViewById(R.id.record_wave_right);
        recordButton = view.findViewById(R.id.record_button);
        playButton = view.findViewById(R.id.play_button);
        statusText = view.findViewById(R.id.status_text);
        sendButton = view.findViewById(R.id.send_button);
        countdownLayout = view.findViewById(R.id.countdown_layout);
        countdownText = view.findViewById(R.id.countdown_text);
        countdownIcon = view.findViewById(R.id.countdown_image);
        tipText = view.findViewById(R.id.tip_text);

        StatusBarCompat.setStatusBarPadding(getActivity(), topLayout);

        // The title hint is filled with the male or female text resource according to isMale; if
        // no profile info is loaded, the title is left as it is.
        JSONUserPageInfo mUserPageBean = UserInfoManager.getManager().getUserPageInfo();
        if (mUserPageBean != null) {
            if (mUserPageBean.isMale()) {
                title.setText(ResUtil.getFormattedString(R.string.greet_send_target_hint, ResUtil.getString(R.string.user_profile_male_text)));
            } else {
                title.setText(ResUtil.getFormattedString(R.string.greet_send_target_hint, ResUtil.getString(R.string.user_profile_female_text)));
            }
        }

        view.findViewById(R.id.action_image).setOnClickListener(this);
        playButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        modeSwitchButton.setOnClickListener(this);
        // The record button uses a touch listener, not a click listener, because recording lasts
        // only while the button is held.
        recordButton.setOnTouchListener(touchListener);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates pasted or typed text past the limit. For example, at length 405
                // cutIndex starts at 399; if the char there is not a high surrogate the cut is at
                // 400, and if it is, the cut is at 399 so the pair is not split. setText fires
                // this watcher again with the shorter text, which then updates the button and
                // counter.
                if (s.length() > KEY_MAX_WORDS_COUNT) {
                    // 保证Emoji之类的双字节字符不被截断
                    int cutIndex = KEY_MAX_WORDS_COUNT - 1;
                    if (!Character.isHighSurrogate(s.charAt(cutIndex))) {
                        cutIndex++;
                    }
                    contentEditText.setText(s.subSequence(0, cutIndex));
                    contentEditText.setSelection(cutIndex);
                    return;
                }
                updateSendButton();
                // At 400 chars the counter text is built, and the last digits of the limit ("400",
                // 3 chars) are colored red. This assumes the formatted string ends with the limit.
                if (s.length() >= KEY_MAX_WORDS_COUNT && getContext() != null) {
                    SpannableString pointNum = new SpannableString(getContext().getString(R.string.greet_text_length, s.length(), KEY_MAX_WORDS_COUNT));
                    int length = pointNum.length();
                    ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primary_red));
                    pointNum.setSpan(span, length - String.valueOf(KEY_MAX_WORDS_COUNT).length(), length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    wordCountText.setText(pointNum);
                }
                // The counter is shown only once the limit is reached.
                wordCountText.setVisibility(s.length() >= KEY_MAX_WORDS_COUNT ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressDialog = new CustomProgressDialog(getContext());
        // 防止因触摸事件而关闭弹框，需要做特殊处理
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The wave images are expected to hold AnimationDrawable drawables. Recording and playback
        // start and stop these same two objects.
        recordWaveLeft = (AnimationDrawable) recordWaveLeftImage.getDrawable();
        recordWaveRight = (AnimationDrawable) recordWaveRightImage.getDrawable();

        // Pan mode keeps the layout size when the keyboard opens, and the keyboard stays hidden
        // when the screen first appears.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void startPlayCountDown() {
        // The timer is rebuilt for every playback, so its length follows the current voiceSeconds.
        if (playCountDownTimer != null) {
            playCountDownTimer.cancel();
        }
        {
            // The total is voiceSeconds plus half a second, with 1-second ticks. For a 5-second
            // clip the timer runs 5500 ms and onTick shows 5, 4, 3, 2, 1 as millisUntilFinished /
            // 1000.
            playCountDownTimer = new CountDownTimer(voiceSeconds * 1000 + 500, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    durationText.setText(getString(R.string.greet_audio_duration, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                }
            };
        }
        // Calling cancel on a timer that was never started has no effect; start then begins the
        // countdown.
        playCountDownTimer.cancel();
        playCountDownTimer.start();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Acts only when a player exists. The completion listener is removed before release, and
        // the UI is left for callers to reset through refreshVoiceState.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            MediaManager.stopAndRelease(mediaPlayer);
            mediaPlayer = null;
            recordWaveLeft.stop();
            recordWaveRight.stop();
            if (null != playCountDownTimer) {
                playCountDownTimer.cancel();
            }
        }
    }

    /**
     * 获取打招呼范例
     *
     * @param another 是否换一条
     */
    private void requestExample(final boolean another) {
        // The progress dialog is dismissed in both onSuccess and onError.
        progressDialog.show();
        Net.execute(new NetApi<JSONLuckyTouchExample>() {
            @Override
            protected void onSuccess(JSONLuckyTouchExample item) {
                progressDialog.dismiss();
                // When the server reports that greeting is complete, a toast is shown and the
                // current content stays as it is.
                if (item.isCompleteGreet) {
                    CustomToast.showThrottledShortToast(getContext(),R.string.tips_request_completegreet);
                    return;
                }
                if (getContext() == null) {
                    return;
                }

                // Server type 1 is text; any other value is treated as voice.
                contentType = (item.contentType == 1 ? 0 : 1);
                if (contentType == 0) {    // 文本
                    // A null example text becomes "", so setSelection and originalContent never
                    // receive null.
                    textContent = (item.content == null ? "" : item.content);
                    contentEditText.setText(textContent);
                    contentEditText.setSelection(textContent.length());
                    showTextMode();
                    // The loaded text is kept, with null as ""; handleBack compares the
                    // trimmed edit text against it to detect changes.
                    originalContent = textContent;
                } else {                // 音频
                    voiceSeconds = item.voiceLength;
                    // sendingFlag is set before showVoiceMode, so refreshVoiceState shows the play
                    // layout with send disabled while the download runs. voicePath is set later,
                    // inside downloadVoice.
                    sendingFlag = true;
                    showVoiceMode();
                    downloadVoice(item.messageId);
                }
                updateSendButton();
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.network_request_failed);
                    }
                }
                // Returns true after showing its own toast, with the API error message taking
                // priority over the generic network text.
                return true;
            }
        }.setUrl(ApiUrls.LUCKY_TOUCH_GREET_EXAMPLE)
                .addParam(KEY_GREET_TYPE, greetType)
                .addParam(KEY_DAILY_TYPE, another ? 1 : 0));
    }

    private void showTextMode() {
        // Skipped when the fragment is detached, because the drawable lookup below needs a
        // Context.
        if (getContext() == null) return;
        textInputLayout.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);

        refreshButton.setText(R.string.guide_next);
        contentEditText.setText(textContent);
        contentEditText.setSelection(textContent.length());

        modeSwitchButton.setText(R.string.greet_change_to_voice);
        modeSwitchButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.button_record), null, null, null);

        refreshButton.setVisibility(View.VISIBLE);
        statusText.setText(R.string.greet_press_to_record);
    }

    private void showVoiceMode() {
        if (getContext() == null) return;
        textInputLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);

        refreshButton.setText(R.string.rerecord);
        modeSwitchButton.setText(R.string.greet_change_to_text);
        modeSwitchButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.button_input_text), null, null, null);

        // refreshVoiceState chooses between the record layout and the play layout based on
        // voicePath and sendingFlag.
        refreshVoiceState();
    }

    /**
     * 更新语音状态，包括：音频路径为空，不存在，大小为空，等各种需要重录音频的情况
     */
    private void refreshVoiceState() {
        // Runs only in voice mode with a live Context.
        if (contentType != 1 || getContext() == null)
            return;

        if (voicePath == null) {
            voicePath = "";
        }
        File file = new File(voicePath);
        // Record is needed when the file is missing or empty and no download is running. For
        // example, voicePath "" gives a File that does not exist, so the record layout is shown
        // unless sendingFlag is true.
        boolean needRecord = (!file.exists() || getFileSize(file) <= 0) && !sendingFlag;
        if (needRecord) {    // 文件不存在
            refreshButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            statusText.setText(R.string.greet_press_to_record);
            recordWaveLeft.stop();
            recordWaveRight.stop();

        } else {                // 可以播放
            refreshButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.button_play);
            durationText.setVisibility(View.VISIBLE);
            // Shows the stored whole-second length, not the remaining time, so the label is reset
            // after playback.
            durationText.setText(getString(R.string.greet_audio_duration, voiceSeconds));
            statusText.setText(R.string.status_hit_play_audio);
            recordWaveLeft.stop();
            recordWaveRight.stop();
        }

        updateSendButton();
    }

    private long getFileSize(File f) {
        // Uses available() on a new stream as the file size. Any IOException, including a missing
        // file, is logged and gives 0.
        long size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
        } catch (IOException e) {
            L.error((Throwable) e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return size;
    }

    private void updateSendButton() {
        if (contentType == 0) {    // 文本
            // Text mode needs non-blank content, so whitespace-only input keeps send disabled.
            if (contentEditText.getText().toString().trim().length() > 0) {
                sendButton.setEnabled(true);
                sendButton.setBackgroundResource(R.drawable.state_send);
            } else {
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(R.drawable.state_send_disable);
            }

        } else {                    // 语音
            // Voice mode needs a path and no running download. The path is not checked on disk
            // here; sendVoiceGreet checks that the file exists.
            if (TextUtils.isEmpty(voicePath) || sendingFlag) {
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(R.drawable.state_send_disable);
            } else {
                sendButton.setEnabled(true);
                sendButton.setBackgroundResource(R.drawable.state_send);
            }
        }
    }

    private void showRecordLimitTip() {
        countdownLayout.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        countdownIcon.setVisibility(View.VISIBLE);
        tipText.setText(R.string.long_audio_tips);
        tipText.setVisibility(View.VISIBLE);
        // The tip hides itself after 2 seconds.
        countdownLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                countdownLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void showShortRecordTip() {
        countdownLayout.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        countdownIcon.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.short_audio_tips);
        countdownLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                countdownLayout.setVisibility(View.GONE);
            }
        }, 2000);

        // Stops the wave animation started by startRecording and restores the idle label, because
        // onFinished returns early for short clips.
        recordWaveLeft.stop();
        recordWaveRight.stop();
        statusText.setText(R.string.greet_press_to_record);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press is refused while a permission check is pending or a press is already
                    // active. Returning false on ACTION_DOWN also means the rest of that gesture
                    // is not delivered here.
                    if (permissionDisposable != null || recordPressed) return false;
                    recordPressed = true;
                    permissionDisposable = AudioPermissionUtils.checkMicrophonePermission(getActivity(), new AudioPermissionUtils.Callback() {
                        @Override
                        public void onResult(boolean has) {
                            // The disposable is cleared first so the next press is accepted.
                            // Nothing happens if the fragment was detached or the finger was
                            // lifted before the result came.
                            permissionDisposable = null;
                            if (!isAdded()) return;
                            if (has && recordPressed) {
                                startRecording();
                            }
                        }
                    });
                    // Consuming ACTION_DOWN ensures the matching ACTION_UP or ACTION_CANCEL
                    // reaches this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recordPressed = false;
                    // recordPressed is cleared so a permission result that arrives late does not
                    // start recording after release.
                    stopRecording();
                    return true;
                default:
                    return false;
            }
        }
    };

    private void startRecording() {
        recordButton.setImageResource(R.drawable.button_record_pressed);
        // Every recording gets a new path and resets voiceSeconds. The 60 * 1000 argument gives
        // the recorder its 60-second limit, which matches the cap used in onFinished.
        voicePath = HTUtils.newAacPath();
        voiceSeconds = 0;
        recorder = new AacAudioRecorder(voicePath, recorderListener, 60 * 1000);
        // The animations, labels and ticker start only when prepare succeeds.
        if (recorder.prepare()) {
            recorder.start();
            recordWaveLeft.start();
            recordWaveRight.start();
            durationText.setVisibility(View.GONE);
            statusText.setText(R.string.status_recording);

            // Any pending ticker is removed before posting again, so only one 500 ms chain runs.
            getHandler().removeCallbacks(recordTicker);
            getHandler().post(recordTicker);
        }
    }

    private void stopRecording() {
        // Stops only a recorder that is actually recording; the result then arrives through
        // recorderListener.
        if (recorder != null && recorder.getState() == AacAudioRecorder.State.Recording) {
            recorder.stop();
        }
    }

    private void downloadVoice(long messageId) {
        if (getContext() == null) {
            return;
        }

        // A new downloader and target path are created for every download, so voicePath always
        // names the file being downloaded.
        voicePath = HTUtils.newAacPath();
        fileDownloader = new FileDownloader(getContext(), voicePath);

        // The URL is the voice endpoint plus the message id, with Utils.getUserId() passed as the
        // access_token query value.
        String url = ApiUrls.LUCKY_TOUCH_GREET_VOICE + messageId + "?access_token=" + Utils.getUserId();
        fileDownloader.download(url, new DownloadProgressListener() {

            @Override
            public void onDownloadProgress(final long bytes) {
                // Each callback moves to the UI thread before touching views or fields. A progress
                // report of zero or fewer bytes shows the invalid-voice toast.
                ThreadHelp.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getContext() != null && bytes <= 0) {
                            CustomToast.showThrottledShortToast(getContext(), R.string.toast_voice_invalid);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(final String errStr) {
                ThreadHelp.runOnUiThread(new Runnable() {
                    public void run() {
                        // The failure is ignored once sendingFlag is cleared, for example after
                        // the user pressed refresh in voice mode.
                        if (getContext() == null || !sendingFlag) {
                            return;
                        }
                        if (TextUtils.isEmpty(errStr)) {
                            CustomToast.showThrottledShortToast(getContext(), R.string.network_request_failed);
                        } else {
                            CustomToast.showThrottledShortText(getContext(), errStr);
                        }
                        sendingFlag = false;
                        // Clearing the path makes refreshVoiceState show the record layout.
                        voicePath = "";
                        refreshVoiceState();
                    }
                });
            }

            @Override
            public void onDownloadFinish() {
                ThreadHelp.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only a download still flagged as running is completed. Clearing the flag
                        // lets refreshVoiceState show the play layout and updateSendButton enable
                        // send.
                        if (sendingFlag) {
                            sendingFlag = false;
                            refreshVoiceState();
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送文本打招呼
     */
    private void sendTextGreet() {
        // The content is sent as typed, without trimming. The empty check only catches a truly
        // empty box, because the send button already stays disabled for blank text.
        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showThrottledShortToast(getContext(), R.string.lucky_touch_input_content);
            return;
        }
        progressDialog.show();
        Net.executeAsync(new NetApi<JSONGreetBean>() {
            @Override
            protected void onSuccess(JSONGreetBean item) {
                // On success it records the statistic, stores the current time under
                // greet_success_time, sends the bridge message, and sets RESULT_OK before showing
                // the result dialog.
                sendGreetStatistic("txt");
                PrefHelper.putLong2("greet_success_time", Calendar.getInstance().getTimeInMillis());
                SFBridgeManager.send(1081, true);
                progressDialog.dismiss();
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                handleGreetResult(item);
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.network_request_failed);
                    }
                }
                return true;
            }
        }.setUrl(ApiUrls.LUCKY_TOUCH_SEND_GREET)
                .post()
                .addParam(KEY_GREET_TYPE, greetType)
                .addParam("content", content)
                .addParam("contentType", 1));
    }

    /**
     * 发送语音打招呼
     */
    private void sendVoiceGreet() {
        final File file = new File(voicePath);
        // If the clip is gone from disk, a toast is shown and refreshVoiceState switches to the
        // record layout when no download is running.
        if (!file.exists()) {
            CustomToast.showThrottledShortToast(getContext(), R.string.toast_voice_invalid);
            refreshVoiceState();
            return;
        }

        // The clip goes out as the multipart part "voiceData", with empty content, contentType 2
        // and the length in whole seconds.
        final MultipartBody requestBody = OkHttpHelper.createMultipartBody("voiceData", file, null);
        progressDialog.show();
        Net.execute(new NetApi<JSONGreetBean>() {
            @Override
            protected void onSuccess(JSONGreetBean item) {
                sendGreetStatistic("voice");
                PrefHelper.putLong2("greet_success_time", Calendar.getInstance().getTimeInMillis());
                SFBridgeManager.send(1081, true);
                progressDialog.dismiss();
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                handleGreetResult(item);
            }

            @Override
            protected boolean onError(NetException e) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (!TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showThrottledShortText(getContext(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.network_request_failed);
                    }
                }
                return true;
            }
        }.setUrl(ApiUrls.LUCKY_TOUCH_SEND_GREET)
                .setMultipartBody(requestBody)
                .addParam(KEY_GREET_TYPE, greetType)
                .addParam("content", "")
                .addParam("contentType", 2)
                .addParam("voiceLength", voiceSeconds));
    }

    private void handleGreetResult(JSONGreetBean item) {
        // When a success dialog is shown, the activity finishes when that dialog is dismissed;
        // otherwise it finishes at once.
        Dialog dialog = LuckyTouchDialog.showSuccessDialog(getActivity(), item);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishActivity();
                }
            });
        } else {
            finishActivity();
        }
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached.
        if (activity == null) return;
        activity.finish();
    }

    private void handleBack() {
        if (contentType == 0) {    //文本
            // In text mode, leaving asks for confirmation only when the trimmed text differs from
            // the loaded example; unchanged text finishes directly.
            if (!TextUtils.equals(contentEditText.getText().toString().trim(), originalContent)) {
                showExitDialog();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {   //音频
            // In voice mode the check is hasRecording, which is set when a clip of 2 seconds or
            // more is kept and is never cleared here.
            if (hasRecording) {
                showExitDialog();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    private void showExitDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageRes(R.string.greet_voice_exit_warning);
        // The right button finishes the host activity. The left button has no listener, so it only
        // closes the dialog.
        dialog.setRightButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    private void sendGreetStatistic(String type) {
        if (getContext() == null) {
            return;
        }
        GreetElkBean obj = new GreetElkBean();
        obj.greet_type = type;
        // Gender 1 is reported as male; every other value is reported as female.
        obj.sex = (GenderUtils.getGender() == 1 ? "male" : "female");
        // greetType 1 reports under the fresh module and every other value under the daily module.
        SendStatistic.recordStatistic((greetType == 1 ? MODULE_GREET_FRESH : MODULE_GREET_DAILY), "greet", obj);
    }
}
