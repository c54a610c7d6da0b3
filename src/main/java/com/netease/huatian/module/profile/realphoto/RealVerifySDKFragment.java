/*
 * Runs a face liveness check with the AliveDetector engine in a full-screen fragment and hands the
 * outcome back to the hosting activity as a RealVerifyClientResult extra named "result". Once the
 * view exists, initViews sizes the camera ring and tip areas from the screen width. initData then
 * sets up the engine and starts detection once camera permission is granted. Engine callbacks move
 * checkStepIndex through the action sequence the engine supplies and update the step badges, the
 * action animation and the optional voice prompt. All of this UI work goes through a lazily
 * created main-looper Handler, which also debounces state tips. On a pass the token goes to one of
 * two server checks, chosen by the fragment arguments; failure, engine error and timeout each take
 * their own path to finishing or retrying.
 */
package com.netease.huatian.module.profile.realphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.model.Pair;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyClientResult;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyResult;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;

import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class RealVerifySDKFragment extends BaseWidgetFragment {
    private TextView tipText;
    private TextView errorTipText;
    /**
     * Badges 2 to 4 stay null until inflateStepViews inflates their ViewStubs; only step1Text is
     * looked up directly in initViews.
     */
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;
    private TextView step4Text;
    /**
     * A stub inflates on its first setVisibility(VISIBLE); later calls on the same stub set the
     * visibility of the view it inflated.
     */
    private ViewStub step2Stub;
    private ViewStub step3Stub;
    private ViewStub step4Stub;
    /**
     * Countdown ring; initViews sets its max value and animation time to 30000, the same as the
     * engine timeout set in initData.
     */
    private DialProgress dialProgress;
    /**
     * Created on the first submission that waits for a server answer, then reused by later ones.
     */
    private Dialog progressDialog;
    private ImageButton backButton;
    private ImageView voiceButton;

    private GifImageView actionGif;
    private NISCameraPreview cameraPreview;
    private View tipBackground;

    private boolean guideEnabled = true;//false->直接显示检测引擎返回的提示
    /**
     * Phrases read by handleStateTip under the keys open_mouth, turn_head_to_left,
     * turn_head_to_right and blink_eyes; filled in initData.
     */
    private Map<String, String> stateTips = new HashMap<String, String>();

    /**
     * Index into actionSequence of the action now expected; 0 at start and after a timeout retry,
     * and raised by one for each pass reported in onStateTipChanged.
     */
    private int checkStepIndex = 0;
    /**
     * onStateTipChanged does not advance when the ID of the passed type equals the ID of this
     * action.
     */
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    /**
     * Supplied by the engine in onActionCommands and null before that; showActionImage and
     * playActionSound index into it.
     */
    private ActionType[] actionSequence;
    private Handler handler;
    private static String appKey;
    /**
     * Engine instance configured in initData; stopped on back press and in onDestroy.
     */
    private AliveDetector detector;
    /**
     * Toggled by the voice button and read before each action prompt.
     */
    private boolean voiceEnabled = true;
    /**
     * One player reused for every voice prompt; released in onDestroy, after which it cannot play.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * The focus background marks badges that are done or current; resetDetectionState puts back
     * the unfocused one.
     */
    private void applyFocusBackground(TextView textView) {
        textView.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.circle_tv_focus));
    }

    private void applyUnfocusBackground(TextView textView) {
        textView.setBackgroundDrawable(ResUtil.getDrawable(R.drawable.circle_tv_un_focus));
    }

    /**
     * 显示操作提示
     *
     * @param isErrorMsg 是否是错误消息
     */
    private void showTip(String message, boolean isErrorMsg) {
        // Error text goes to errorTipText and the tip background is shown; the engine's message
        // asking to move the face to the middle of the camera view is swapped for the same wording
        // kept under straight_ahead.
        if (isErrorMsg) {
            if ("请移动人脸到摄像头视野中间".equals(message)) {
                errorTipText.setText("请正对手机屏幕\n将面部移入框内");
            } else {
                errorTipText.setText(message);
            }
            tipBackground.setVisibility(View.VISIBLE);
        } else {
            // A normal tip hides the error background and clears any earlier error text, so only
            // one kind of message shows at a time.
            tipBackground.setVisibility(View.INVISIBLE);
            tipText.setText(message);
            errorTipText.setText("");
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param value    屏幕亮度值：-1f 为默认屏幕亮度
     */
    public static void setWindowBrightness(Activity activity, float value) {
        // Brightness is set per window: 1 means full brightness during the check, and -1 hands
        // control back to the system setting, as onFragmentViewCreated and onDestroy do.
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = value;
        window.setAttributes(attributes);
    }

    private void finishWithResult(RealVerifyClientResult resultObject) {
        // Engine and network callbacks can arrive after the fragment has left its activity; this
        // guard makes those late results do nothing.
        if (getActivity() == null || isDetached()) {
            return;
        }
        Intent result = new Intent();
        // The code inside the extra tells which path ended the check: 1 the server match
        // succeeded, 2 liveness failed, 4 engine error, 5 the server reply failed or the request
        // errored.
        result.putExtra("result", resultObject);
        setResultWithIntent(Activity.RESULT_OK, result);
        finishActivity();
    }

    /**
     * Makes the badges up to the given step visible; indexes other than 2, 3 and 4 change nothing.
     * The badges must already have been found, which refreshStepViews ensures by running
     * inflateStepViews first.
     */
    private void showStepViews(int checkStepIndex) {
        switch (checkStepIndex) {
            case 2://第二步
                step2Stub.setVisibility(View.VISIBLE);
                step2Text.setVisibility(View.VISIBLE);
                break;
            case 3://第三步
                step2Text.setVisibility(View.VISIBLE);
                step3Text.setVisibility(View.VISIBLE);
                break;
            case 4://第四步
                step2Text.setVisibility(View.VISIBLE);
                step3Text.setVisibility(View.VISIBLE);
                step4Text.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posts to the main handler so stub inflation and view lookups happen on the UI thread;
     * onActionCommands calls it with the highest step index so all badges are built up front.
     */
    private void refreshStepViews(final int CheckStepIndex) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                inflateStepViews(CheckStepIndex);
                showStepViews(CheckStepIndex);
            }
        });
    }

    /**
     * Each case inflates every stub up to the given step and then finds its badge by the badge's
     * own id; the step2Text to step4Text fields are null until this runs.
     */
    private void inflateStepViews(int checkStepIndex) {
        switch (checkStepIndex) {
            case 2://第二步
                step2Stub.setVisibility(View.VISIBLE);
                step2Text = (TextView) findView(R.id.tv_step_2);
                break;
            case 3://第三步
                step2Stub.setVisibility(View.VISIBLE);
                step2Text = (TextView) findView(R.id.tv_step_2);
                step3Stub.setVisibility(View.VISIBLE);
                step3Text = (TextView) findView(R.id.tv_step_3);
                break;
            case 4://第四步
                step2Stub.setVisibility(View.VISIBLE);
                step2Text = (TextView) findView(R.id.tv_step_2);
                step3Stub.setVisibility(View.VISIBLE);
                step3Text = (TextView) findView(R.id.tv_step_3);
                step4Stub.setVisibility(View.VISIBLE);
                step4Text = (TextView) findView(R.id.tv_step_4);
                break;
        }

    }

    /**
     * Stops the running countdown animation and sets the ring to percent 1.0 and value 0.0; used
     * at the first start and on timeout retry.
     */
    private void resetDialProgress() {
        dialProgress.cancelAnimation();
        dialProgress.setPercent(1.0f);
        dialProgress.setValue(0.0f);
    }

    private void showActionImage(int checkStepIndex) {
        // Picks the animation for the action expected at this index; ACTION_STRAIGHT_AHEAD and any
        // type without a case leave the current image as it is.
        switch (actionSequence[checkStepIndex]) {
            case ACTION_OPEN_MOUTH:
                actionGif.setImageResource(R.drawable.open_mouth);
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                actionGif.setImageResource(R.drawable.turn_left);
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                actionGif.setImageResource(R.drawable.turn_right);
                break;
            case ACTION_BLINK_EYES:
                actionGif.setImageResource(R.drawable.open_eyes);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the numbers on earlier badges and focuses them, then shows the current number; for
     * index 3, badges 1 and 2 become empty, badges 2 and 3 are focused and badge 3 reads "3".
     * Badge 1 keeps its background.
     */
    private void updateStepTexts(int checkStepIndex) {
        switch (checkStepIndex) {
            case 2://第二步
                step1Text.setText("");
                step2Text.setText("2");
                applyFocusBackground(step2Text);
                break;
            case 3://第三步
                step1Text.setText("");
                step2Text.setText("");
                applyFocusBackground(step2Text);
                step3Text.setText("3");
                applyFocusBackground(step3Text);
                break;
            case 4://第四步
                step1Text.setText("");
                step2Text.setText("");
                applyFocusBackground(step2Text);
                step3Text.setText("");
                applyFocusBackground(step3Text);
                step4Text.setText("4");
                applyFocusBackground(step4Text);
                break;
        }
    }

    /**
     * Posted so the badge text and the animation change on the main thread, as detector callbacks
     * call this directly.
     */
    private void refreshStepDisplay(final int checkStepIndex) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateStepTexts(checkStepIndex);
                showActionImage(checkStepIndex);
            }
        });
    }

    /**
     * Reached only through the debounced handler message, so at most one tip lands per 200 ms
     * burst of type changes.
     */
    private void handleStateTip(ActionType actionType, String stateTip) {
        if (guideEnabled) {
            // ACTION_STRAIGHT_AHEAD clears the tip, and ACTION_ERROR shows the engine's text as an
            // error; any type without a case, such as ACTION_PASSED, leaves the display unchanged.
            switch (actionType) {
                case ACTION_STRAIGHT_AHEAD:
                    showTip("", false);
                    break;
                case ACTION_OPEN_MOUTH:
                    showTip(stateTips.get("open_mouth"), false);
                    break;
                case ACTION_TURN_HEAD_TO_LEFT:
                    showTip(stateTips.get("turn_head_to_left"), false);
                    break;
                case ACTION_TURN_HEAD_TO_RIGHT:
                    showTip(stateTips.get("turn_head_to_right"), false);
                    break;
                case ACTION_BLINK_EYES:
                    showTip(stateTips.get("blink_eyes"), false);
                    break;
                case ACTION_ERROR:
                    showTip(stateTip, true);
                    break;
            }
        } else {
            // With guidance off, the engine's own text is always shown, marked as an error only
            // for ACTION_ERROR.
            if (actionType == ActionType.ACTION_ERROR) {
                showTip(stateTip, true);
            } else {
                showTip(stateTip, false);
            }
        }
    }

    /**
     * Needs initViews to have found cameraPreview first, because the engine is bound to that
     * preview in init.
     */
    private void initData() {
        stateTips.put("straight_ahead", "请正对手机屏幕\n将面部移入框内");
        stateTips.put("turn_head_to_left", "慢慢左转头");
        stateTips.put("turn_head_to_right", "慢慢右转头");
        stateTips.put("open_mouth", "张张嘴");
        stateTips.put("blink_eyes", "眨眨眼");
        appKey = "YOUR_APP_KEY";
        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);
        detector.init(getContext(), cameraPreview, appKey);
        // The listener is attached before startDetect is called further down, so the first run's
        // callbacks reach it.
        detector.setDetectedListener(
                new DetectedListener() {
                    // Last type sent to the UI, so repeats of the same type are not posted again.
                    private ActionType lastActionType;

                    @Override
                    public void onReady(boolean readyToDetect) {
                        if (readyToDetect) {
                            Log.d("AliveDetector", "活体检测引擎初始化完成");
                        } else {
                            Log.e("AliveDetector", "活体检测引擎初始化失败");
                        }
                    }

                    @Override
                    public void onStateTipChanged(ActionType actionType, String stateTip) {
                        // A pass raises the index. If the index is still inside the sequence, the
                        // new badge, animation and optional sound are shown before currentAction
                        // is updated. Example: with a sequence of length 4, a pass at index 3
                        // makes it 4, which is not below 4, so nothing but the tip changes.
                        if (actionType == ActionType.ACTION_PASSED && !actionType.getActionID().equals(currentAction.getActionID())) {
                            checkStepIndex++;
                            if (checkStepIndex < actionSequence.length) {
                                refreshStepDisplay(checkStepIndex);
                                if (voiceEnabled) {
                                    playActionSound(checkStepIndex);
                                }
                                currentAction = actionSequence[checkStepIndex];
                            }
                        }
                        // Only a change of type posts a tip. Any pending message 1 is removed and
                        // the new one is sent 200 ms later, so when types change quickly only the
                        // last within 200 ms reaches handleStateTip.
                        if (lastActionType != actionType) {
                            Log.d("AliveDetector", "actionType:" + actionType.getActionTip() + " stateTip:" + actionType + " CurrentCheckStepIndex:" + checkStepIndex);
                            lastActionType = actionType;
                            Message message = Message.obtain();
                            message.obj = new Pair<>(actionType, stateTip);
                            message.what = 1;
                            getHandler().removeMessages(1);
                            getHandler().sendMessageDelayed(message, 200);
                        }//end of if
                    }

                    @Override
                    public void onActionCommands(ActionType[] actionSequence) {//需要通过“动作指令”获取实际检测步骤
                        // Stored on the fragment so step display and sound can index it from any
                        // later callback.
                        RealVerifySDKFragment.this.actionSequence = actionSequence;
                        String debugSequence = actionsToString(actionSequence);
                        //更新步骤界面
                        refreshStepViews(debugSequence.length() - 1);
                        Log.e("AliveDetector", "活体检测动作序列为:" + debugSequence);
                    }

                    @Override
                    public void onCheck() {

                    }

                    @Override
                    public void onError(final int code, final String msg, final String token) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AliveDetector", "listener [onError] 活体检测出错,原因:" + msg + " token:" + token);
                                RealVerifyClientResult clientResult = new RealVerifyClientResult();
                                clientResult.setCode(4);
                                clientResult.setErrorSdkCode(code);
                                clientResult.setErrorSdkMsg(msg);
                                clientResult.setToken(token);
                                finishWithResult(clientResult);
                            }
                        });
                    }

                    @Override
                    public void onOverTime() {//30s超时
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CustomDialog dialog = new CustomDialog(getContext());
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                dialog.setDialogTitle("面容识别超时");
                                dialog.setMessage("请在规定时间内完成动作");
                                dialog.setLeftButtonText("退出面容识别", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishActivity();
                                    }
                                });
                                dialog.setRightButtonText("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resetDetectionState();//重置检测步骤
                                        resetActionImage();//重置动作图片
                                        resetDialProgress();//重置进度
                                        detector.startDetect();//开始检测
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onPassed(final boolean isPassed, final String token) {//完成所有步骤后主动调用流程
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isPassed) {//活体检测成功
                                    submitVerify(true, token);
                                    Log.d("AliveDetector", "活体检测通过,token is:" + token);
                                } else {//识别检测失败
                                    if (!TextUtils.isEmpty(token)) {
                                        submitVerify(false, token);
                                    }
                                    RealVerifyClientResult clientResult = new RealVerifyClientResult();
                                    clientResult.setCode(2);
                                    clientResult.setToken(token);
                                    finishWithResult(clientResult);
                                    Log.e("AliveDetector", "活体检测不通过,token is:" + token);
                                }
                            }
                        });
                    }
                });
        detector.setSensitivity(1);//设置“检测灵敏度”
        // Matches the 30000 countdown set on the ring in initViews.
        detector.setTimeOut(30000L);//设置“超时时间”
        // Detection and the countdown start only after camera permission is granted; if it is
        // refused, the activity closes.
        PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean res) {
                if (res) {
                    detector.startDetect();//开始检测
                    resetProgress();
                } else {
                    finishActivity();
                }
            }
        });
    }

    /**
     * Joins the action IDs with no separator; when each ID is one character, the length equals the
     * number of actions.
     */
    public static String actionsToString(ActionType[] actionSequence) {
        StringBuilder sb = new StringBuilder();
        for (ActionType action : actionSequence) {
            sb.append(action.getActionID());
        }
        return sb.toString();
    }

    /**
     * Sizes everything from the screen width. Example: at width 1080 with 3 px per dp, the preview
     * is 1080*500/700 = 771 after truncation, the ring is 771+90 = 861, and the top gap is 205.
     */
    private void adjustCameraLayout() {//调整相机view参数
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int cirlceWidth = DpAndPxUtils.dpToPx(30.0f);
        int cameraPreviewWidth = (int) (screenWidth * 500.0f / 700.0f);
        int progressCircleWidth = cirlceWidth + cameraPreviewWidth;
        ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) dialProgress.getLayoutParams();
        progressParams.width = progressCircleWidth;
        progressParams.height = progressCircleWidth;

        //顶部间隙
        int topMargin = (int) ((int) (screenWidth / (9.0f / 16.0f)) * 60.0f / 560.0f);
        // Raises the ring by half its extra width so it stays centred around the preview; 205-45 =
        // 160 in the example.
        progressParams.topMargin = topMargin - cirlceWidth / 2;
        dialProgress.requestLayout();

        ViewGroup.MarginLayoutParams guideParams = (ViewGroup.MarginLayoutParams) findView(R.id.layout_guide).getLayoutParams();
        // The guide sits 10 dp below the ring; in the example that is 160+861+30 = 1051.
        guideParams.topMargin = progressParams.topMargin + progressParams.height + DpAndPxUtils.dpToPx(10.0f);

        ViewGroup.MarginLayoutParams bgParams = (ViewGroup.MarginLayoutParams) findView(R.id.bg_avatar).getLayoutParams();
        int faceMarginDp = DpAndPxUtils.dpToPx(30.0f);
        // Face background is the preview width less 30 dp and starts 30 dp below the top gap: 681
        // wide at a top margin of 295 in the example.
        bgParams.height = bgParams.width = cameraPreviewWidth - faceMarginDp;
        bgParams.topMargin = topMargin + faceMarginDp;

        ViewGroup.MarginLayoutParams errorCardParams = (ViewGroup.MarginLayoutParams) errorTipText.getLayoutParams();
        // Error card is half the preview width, 385 in the example.
        errorCardParams.width = cameraPreviewWidth / 2;

    }


    /**
     * Returns null after logging if the asset cannot be opened.
     */
    private AssetFileDescriptor openAssetDescriptor(String subAssetPath) {
        try {
            return getContext().getAssets().openFd(subAssetPath);
        } catch (IOException aE) {
            aE.printStackTrace();
            Log.e("AliveDetector", "getAssetFileDescriptor error" + aE.toString());
            return null;
        }
    }

    private void resetProgress() {
        resetDialProgress();
    }

    /**
     * Finds the views and lays them out before initData runs, since initData binds the engine to
     * cameraPreview.
     */
    private void initViews() {
        dialProgress = (DialProgress) findView(R.id.dial_progress_bar);
        dialProgress.setMaxValue(30000.0f);
        dialProgress.setAnimTime(30000L);
        cameraPreview = (NISCameraPreview) findView(R.id.surface_view);
        cameraPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        //底部动作提示区
        tipText = (TextView) findView(R.id.tv_tip);
        errorTipText = (TextView) findView(R.id.tv_error_tip);

        step1Text = (TextView) findView(R.id.tv_step_1);
        step2Stub = (ViewStub) findView(R.id.vs_step_2);
        step3Stub = (ViewStub) findView(R.id.vs_step_3);
        step4Stub = (ViewStub) findView(R.id.vs_step_4);

        actionGif = (GifImageView) findView(R.id.gif_action);
        //给操作按钮
        backButton = (ImageButton) findView(R.id.img_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the engine before closing, so no further callbacks are started by it.
                if (detector != null) detector.stopDetect();
                finishActivity();
            }
        });
        voiceButton = (ImageView) findView(R.id.iv_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Affects only later prompts; a sound already playing keeps playing.
                voiceEnabled=!voiceEnabled;
                if (voiceEnabled){
                    voiceButton.setImageResource(R.drawable.ico_voice_open_2x);
                }else {
                    voiceButton.setImageResource(R.drawable.ico_voice_close_2x);
                }
            }
        });
        tipBackground = findView(R.id.view_tip_background);
        adjustCameraLayout();
        initData();
    }

    /**
     * reset puts the shared player back to idle so a new data source can be set; prepare runs
     * synchronously before start. The descriptor is closed in finally whether or not playback
     * worked.
     */
    private void playAudio(AssetFileDescriptor assetFileDescriptor) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AliveDetector", "playSound error" + e.toString());
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Asset names match the stateTips keys; ACTION_STRAIGHT_AHEAD and any other type without a
     * case play nothing.
     */
    private void playActionSound(int checkStepIndex) {
        switch (actionSequence[checkStepIndex]) {
            case ACTION_OPEN_MOUTH:
                playAudio(openAssetDescriptor("open_mouth.wav"));
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                playAudio(openAssetDescriptor("turn_head_to_left.wav"));
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                playAudio(openAssetDescriptor("turn_head_to_right.wav"));
                break;
            case ACTION_BLINK_EYES:
                playAudio(openAssetDescriptor("blink_eyes.wav"));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token with the "idCard" and "idName" arguments, which are null when the fragment
     * has no arguments. The flag is sent as 1 when the result is awaited and 0 otherwise.
     */
    private void verifyWithIdCard(final boolean shouldNotifyResult, String token) {
        if (shouldNotifyResult) {
            if (progressDialog == null) {
                CustomProgressDialog progress = new CustomProgressDialog(getContext());
                progress.setCanceledOnTouchOutside(false);
                progressDialog = progress;
            }
            progressDialog.show();
        }
        String userIdcard = null;
        String userIdname = null;
        if (getArguments() != null) {
            userIdcard = getArguments().getString("idCard");
            userIdname = getArguments().getString("idName");
        }
        HTRetrofitApi.getService().matchIdentityVerify(userIdcard, userIdname, token, shouldNotifyResult ? 1 : 0, 1)
                .retry(3L, new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        boolean shouldRetry = !TaskState.isNetworkError(throwable);
                        return shouldRetry;
                    }
                })
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBaseData<RealVerifyResult>>(this) {
                    @Override
                    public void onSuccess(JSONBaseData<RealVerifyResult> response) {
                        super.onSuccess(response);
                        if (shouldNotifyResult) {
                            if (response.getData() != null) {
                                // Copies the server's bcode into identityResult so the host can
                                // read it from the verify result.
                                response.getData().identityResult = response.bcode;
                            }
                            RealVerifyClientResult clientResult = new RealVerifyClientResult();
                            // Code 1 when the response reports success, otherwise 5 with the
                            // server's error message.
                            clientResult.setCode(response.isSuccess() ? 1 : 5);
                            clientResult.setErrorSdkMsg(response.getErrorMessage());
                            clientResult.setVerifyResult(response.getData());
                            finishWithResult(clientResult);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The dialog is dismissed here whether or not this call created it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request after retries finishes with code 5 and the exception
                        // message, but only when the result is awaited.
                        if (shouldNotifyResult) {
                            RealVerifyClientResult clientResult = new RealVerifyClientResult();
                            clientResult.setCode(5);
                            clientResult.setErrorSdkMsg(e.getLocalizedMessage());
                            finishWithResult(clientResult);
                        }
                    }
                });
    }

    /**
     * Same flow as verifyWithIdCard but without ID data, and the bcode is not copied into the
     * result.
     */
    private void verifyPhotoOnly(final boolean shouldNotifyResult, String token) {
        if (shouldNotifyResult) {
            if (progressDialog == null) {
                CustomProgressDialog progress = new CustomProgressDialog(getContext());
                progress.setCanceledOnTouchOutside(false);
                progressDialog = progress;
            }
            progressDialog.show();
        }
        HTRetrofitApi.getService().matchRealVerify(token, shouldNotifyResult ? 1 : 0, 1)
                .retry(3L, new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        boolean shouldRetry = !TaskState.isNetworkError(throwable);
                        return shouldRetry;
                    }
                })
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBaseData<RealVerifyResult>>(this) {
                    @Override
                    public void onSuccess(JSONBaseData<RealVerifyResult> response) {
                        super.onSuccess(response);
                        if (shouldNotifyResult) {
                            RealVerifyClientResult clientResult = new RealVerifyClientResult();
                            clientResult.setCode(response.isSuccess() ? 1 : 5);
                            clientResult.setErrorSdkMsg(response.getErrorMessage());
                            clientResult.setVerifyResult(response.getData());
                            finishWithResult(clientResult);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (shouldNotifyResult) {
                            RealVerifyClientResult clientResult = new RealVerifyClientResult();
                            clientResult.setCode(5);
                            clientResult.setErrorSdkMsg(e.getLocalizedMessage());
                            finishWithResult(clientResult);
                        }
                    }
                });
    }

    /**
     * The ID-card match is used only when the arguments exist and "fromIdAuth" is true; otherwise
     * the photo-only match is used.
     */
    private void submitVerify(boolean shouldNotifyResult, String token) {
        if (getArguments() != null && getArguments().getBoolean("fromIdAuth")) {
            verifyWithIdCard(shouldNotifyResult, token);
        } else {
            verifyPhotoOnly(shouldNotifyResult, token);
        }
    }

    /**
     * Posted so the front-facing image is restored on the main thread.
     */
    private void resetActionImage() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                actionGif.setImageResource(R.drawable.pic_front_2x);
            }
        });

    }

    /**
     * Called from the retry button on the main thread; the null checks cover badges whose stubs
     * were never inflated.
     */
    private void resetDetectionState() {
        checkStepIndex = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        if (step1Text != null) {
            step1Text.setText(1 + "");
        }
        if (step2Text != null) {
            step2Text.setText("");
            applyUnfocusBackground(step2Text);
        }
        if (step3Text != null) {
            step3Text.setText("");
            applyUnfocusBackground(step3Text);
        }
        if (step4Text != null) {
            step4Text.setText("");
            applyUnfocusBackground(step4Text);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Brightness goes back to the system setting before the engine is stopped and the player
        // is released.
        setWindowBrightness(getActivity(), -1);
        if (detector != null) {
            detector.stopDetect();
        }
        mediaPlayer.release();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        initViews();
        setWindowBrightness(getActivity(), 1);
    }

    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        Pair data = (Pair) msg.obj;
                        handleStateTip((ActionType) data.first, (String) data.second);
                    }
                }
            };
        }
        return handler;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_real_verify_sdk;
    }
}
