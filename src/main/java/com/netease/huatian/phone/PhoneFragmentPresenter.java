/*
 * Runs the voice-call screen as a process-wide singleton. init sets up audio, the proximity
 * sensor, a wake lock, a 50 ms tick timer, phone-state and headset listeners and the socket
 * callbacks, and clear tears them down; init must run before attach, which posts to the handler
 * init creates. attach and detach bind the view and context that later callbacks report to, so
 * most replies check mView first. Call state lives in PhoneFragmentModule, which the timer, socket
 * broadcasts, HTTP replies and user actions all read and write. Most ways a call ends pass through
 * doShutDown, which may defer, show a comment dialog, then reach handleShutDown and a delayed
 * view.onShutDown. Received gifts and intimacy level-ups share one queue that plays them one at a
 * time.
 */
package com.netease.huatian.phone;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.intimacy.manager.IntimacyManager;
import com.netease.huatian.intimacy.view.IntimacyLevelUpDialog;
import com.netease.huatian.jsonbean.JSONGiftBean;
import com.netease.huatian.jsonbean.JSONSelectConditionResult;
import com.netease.huatian.jsonbean.VoiceResultBean;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.phone.bean.GiftSendParamBean;
import com.netease.huatian.phone.bean.PhoneBalanceResult;
import com.netease.huatian.phone.bean.PhoneChangePeopleParam;
import com.netease.huatian.phone.bean.PhoneChatUserNetStateBroadcastBean;
import com.netease.huatian.phone.bean.PhoneCheckIsGetCoinParam;
import com.netease.huatian.phone.bean.PhoneCheckIsGetCoinResult;
import com.netease.huatian.phone.bean.PhoneDisableAnonymityBroadcastBean;
import com.netease.huatian.phone.bean.PhoneDisableAnonymityParam;
import com.netease.huatian.phone.bean.PhoneGetCoinBroadcastBean;
import com.netease.huatian.phone.bean.PhoneGetMarqueeTextParam;
import com.netease.huatian.phone.bean.PhoneGetMarqueeTextResult;
import com.netease.huatian.phone.bean.PhoneGiftReceiveBean;
import com.netease.huatian.phone.bean.PhoneHistoryGiftBean;
import com.netease.huatian.phone.bean.PhoneHttpInsertCoinResult;
import com.netease.huatian.phone.bean.PhoneInsertFreeCoinParam;
import com.netease.huatian.phone.bean.PhoneMarqueeTextBroadcastBean;
import com.netease.huatian.phone.bean.PhoneReportEditParam;
import com.netease.huatian.phone.bean.PhoneReportOnCallBroadcastBean;
import com.netease.huatian.phone.bean.PhoneReportOnCallParam;
import com.netease.huatian.phone.bean.PhoneReportReconnectParam;
import com.netease.huatian.phone.bean.PhoneReportSelectParam;
import com.netease.huatian.phone.bean.PhoneReportTopicClickParam;
import com.netease.huatian.phone.bean.PhoneShutDownBroadcastBean;
import com.netease.huatian.phone.bean.PhoneShutDownParam;
import com.netease.huatian.phone.bean.PhoneShutDownStaticBean;
import com.netease.huatian.phone.bean.PhoneTagCommentCheckParam;
import com.netease.huatian.phone.bean.PhoneTagCommentCheckResult;
import com.netease.huatian.phone.bean.PhoneTagCommentGetParam;
import com.netease.huatian.phone.bean.PhoneTagCommentGetResult;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.bean.UnityHttpPhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticMarqueeBean;
import com.netease.huatian.phone.gift.GiftModule;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音电话中间层
 */
public class PhoneFragmentPresenter implements SensorEventListener {
    private static final String TAG = "PhoneFragmentPresenter";
    /**
     * Proximity reading treated as "near" in onSensorChanged. Because it is both the target and
     * the tolerance, only a reading of exactly 0 passes the check.
     */
    private static final float CLOSE = 0.0F;
    /**
     * The one shared presenter, built lazily by getInstance. Its fields outlive any single view,
     * so attach, detach and clear must reset what belongs to a call.
     */
    private static PhoneFragmentPresenter sInstance;
    /**
     * Set by attach and nulled by detach. Socket and network replies can land after detach, so
     * callbacks test mContext and mView before using them.
     */
    private Context mContext;
    private PhoneFragmentContract.View mView;
    /**
     * Created in init on the calling thread. The timer thread posts view updates through it, and
     * delayed shutdowns and the handset reminder also run on it.
     */
    private Handler mHandler;
    private AudioManager mAudioManager;
    /**
     * The tick task and its Timer are built in init and dropped by clearTimer. A cancelled Timer
     * cannot be reused, so a later call needs a fresh init.
     */
    private ChatTimerTask mChatTimerTask;
    private Timer mTimer;
    private PowerManager.WakeLock mWakeLock;
    private Sensor mProximitySensor;
    private PowerManager mPowerManager;
    private SensorManager mSensorManager;
    private EarphoneReceiver mEarphoneReceiver;
    /**
     * Socket callbacks are kept in fields so clear can unregister the same instances it registered
     * and then drop them.
     */
    private SocketManager.SocketReceiveCallback mGiftReceiveListener;
    private SocketManager.SocketReceiveCallback<PhoneShutDownBroadcastBean> mShutDownBroadcastCallBack;
    private SocketManager.SocketReceiveCallback<PhoneDisableAnonymityBroadcastBean> mDisableAnonymityBroadcastCallBack;
    private SocketManager.SocketReceiveCallback<PhoneGetCoinBroadcastBean> mGetCoinBroadcastCallBack;
    private SocketManager.SocketConnectCallback mConnectCallback;
    private SocketManager.SocketReceiveCallback<PhoneChatUserNetStateBroadcastBean> mChatUserNetStateBroadcastCallback;
    private SocketManager.SocketReceiveCallback<PhoneMarqueeTextBroadcastBean> mMarqueeTextBroadcastCallBack;
    private SocketManager.SocketReceiveCallback<PhoneReportOnCallBroadcastBean> mOnCallBroadcastCallback;
    private SdkVoiceListener mSdkVoiceListener;
    private CheckPhoneStateListener mCheckPhoneStateListener;
    /**
     * Single-stream pool used for the reminder sound and the zero-volume beep. mSoundId is the
     * handle that load returns in init.
     */
    private SoundPool mSoundPool;
    private int mSoundId;
    private Vibrator mVibrator;
    private TelephonyManager mTelephonyManager;
    /**
     * Kept so detach can cancel the pending 3-second handset reminder that attach posts.
     */
    private Runnable mCheckShowHandsetToastRunnable;
    /**
     * Result code that shouldRetry in both HTTP requests compares with result.code to open the
     * not-enough-coin dialog.
     */
    private static final String NOT_ENOUGH_BALANCE = "588";
    /**
     * FIFO queue of pending gift shows. showGift appends to it, playNextGift polls it, and detach
     * clears it so gifts meant for an old view are not shown.
     */
    private ArrayDeque<GiftRunnable> mTasks = new ArrayDeque<>();
    /**
     * showGift drops a gift only when more than this many are queued, so the queue can hold 51
     * entries before it starts dropping.
     */
    public static final int MAX_GIFT_CACHE_SIZE = 50;// 最大礼物缓存数

    /**
     * Values of the wired-headset intent's "state" extra. Listen priorities are written as
     * EARPHONE_NOT_CONNECT + 1 (handset, as the log events show) and + 2 (loudspeaker).
     */
    private static final int EARPHONE_NOT_CONNECT = 0;//耳机未连接
    private static final int EARPHONE_CONNECT = 1;//耳机已连接
    /**
     * The task runs every 50 ms, so 20 ticks make one second. The module's status counter and its
     * duration in seconds convert through this factor.
     */
    private static final int TIMER_FACTOR = 20;//计时因子
    private static final int ONE_SECOND = 1000;
    private static final String STATE = "state";// intent中是否连接耳机的标识字段
    public static final String CUSTOM_CALL_VIP_FROM = "custom_call";
    public static final String INSERT_COIN_VIP_FROM = "insertCoin";
    /**
     * Set from lifecycle calls and read in playNextGift. While true, playNextGift returns at once
     * and the queue waits.
     */
    private volatile boolean mIsGiftPaused = false;
    public static final int GIFT_DELAY = 500;// 显示和下一个礼物之间间隔的时间
    private IntimacyManager mIntimacyManager;
    /**
     * Level still waiting for its level-up dialog, or DO_NOT_SHOW_LEVEL when none is pending.
     * mLastShowUpLevel is the previous level shown, which is passed to the dialog.
     */
    private int mShouldShowUpLevel = -1;
    private int mLastShowUpLevel = Integer.MAX_VALUE;
    private static final int DO_NOT_SHOW_LEVEL = -1;
    /**
     * True while a level-up dialog is on screen. It blocks playNextGift so gifts and the dialog
     * never overlap.
     */
    private volatile boolean mIsPlayingLevelUp = false;
    /**
     * Task most recently polled from the queue. startPlayGiftAnimation starts the queue only when
     * this is null, and it becomes null again only when a poll finds the queue empty.
     */
    private GiftRunnable mCurGiftRunnable = null;
    /**
     * Wake-lock level passed to newWakeLock in init. onSensorChanged acquires the lock while the
     * phone is held close in handset mode.
     */
    private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;

    /**
     * 关闭扬声器之后需要播放提示音的机型(Build.ID)
     */
    private static String[] needToBeepAfterCloseSpeaker = {"HONORCAM-AL00"};
    /**
     * Level text stored by the level-up listener and passed to the level-up dialog together with
     * mShouldShowUpLevel.
     */
    private String mLevelUpStr;
    /**
     * Built in attach and handed to each IntimacyManager that onResume creates. detach nulls it,
     * so a manager created after detach gets a null listener.
     */
    private IntimacyManager.LevelUpListener mLevelUpListener;

    /**
     * Private so that getInstance is the only way to obtain the presenter.
     */
    private PhoneFragmentPresenter() {
    }

    /**
     * Double-checked creation: a second null test inside the class lock makes sure that two
     * threads racing the first call still build only one presenter.
     */
    public static PhoneFragmentPresenter getInstance() {
        if (null == sInstance) {
            synchronized (PhoneFragmentPresenter.class) {
                if (null == sInstance) {
                    sInstance = new PhoneFragmentPresenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     */
    public void init(final Context context) {
        mAudioManager = (AudioManager) AppUtil.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) AppUtil.getSystemService(Context.VIBRATOR_SERVICE);
        // One stream on STREAM_MUSIC is enough because only one sound plays at a time.
        // SoundPool.load decodes asynchronously, so the sound may not be ready right away.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundId = mSoundPool.load(context, R.raw.phone_voice_fragment_sound, 1);
        mPowerManager = (PowerManager) AppUtil.getSystemService(Context.POWER_SERVICE);
        mSensorManager = (SensorManager) AppUtil.getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The wake lock is created here but taken only by onSensorChanged. clear releases it if it
        // is held.
        mWakeLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        mHandler = new Handler();
        mTimer = new Timer();
        mChatTimerTask = new ChatTimerTask();
        // First run at once, then every 50 ms, which is TIMER_FACTOR ticks per second.
        // ChatTimerTask advances the module's status counter on each run.
        mTimer.schedule(mChatTimerTask, 0, 50);
        // The receiver is registered once, on the application context. The null check keeps a
        // repeated init from registering a second copy before clear unregisters the first.
        if (null == mEarphoneReceiver) {
            mEarphoneReceiver = new EarphoneReceiver();
            // HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug state
            // at once. onReceive ignores it if no view is attached yet.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            context.getApplicationContext().registerReceiver(mEarphoneReceiver, intentFilter);
        }
        // Registers the socket listeners whose instances clear later removes. The marquee
        // broadcast is registered separately, inside doMarqueeTextInit.
        registerGiftReceiveListener();
        registerShutDownBroadcast();
        registerDisableAnonymityBroadcast();
        registerGetCoinBroadcast();
        registerConnectCallback();
        registerChatUserNetStateBroadcast();
        registerOnCallBroadcastCallback();

        mSdkVoiceListener = new SdkVoiceListener();
        // Voice-engine results reach SdkVoiceListener, which restores the audio route or shows a
        // network hint. doSpeak starts voice playback.
        PhoneCallModule.getInstance().addListener(mSdkVoiceListener);
        PhoneCallModule.getInstance().doSpeak();

        mTelephonyManager = (TelephonyManager) AppUtil.getSystemService(Context.TELEPHONY_SERVICE);
        mCheckPhoneStateListener = new CheckPhoneStateListener();
        // System call state is watched so that a real phone call moves the voice engine to the
        // background and the server is told about it.
        mTelephonyManager.listen(mCheckPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Without an initialized module the tag and marquee requests are skipped; attach will then
        // report the failure and shut the call down.
        if (!PhoneFragmentModule.getInstance().isInitialized()) {
            return;
        }
        doTagInit();
        doMarqueeTextInit();
    }

    /**
     * Binds the screen to this presenter. With an uninitialized module it ends the call at once;
     * otherwise it restores the saved listen mode, shows avatar and coin state, and builds the
     * level-up listener that onResume hands to IntimacyManager.
     */
    public void attach(PhoneFragmentContract.View view, Context context) {
        mView = view;
        mContext = context;
        PhoneParam phoneParam = PhoneFragmentModule.getInstance().getPhoneParam();
        boolean isInit = PhoneFragmentModule.getInstance().isInitialized();
        if (!isInit) {
            doUnityElkLogReport("enter_chat_err", new UnityBasePhoneStaticBean());
            mView.onSetVoiceHint(R.string.bad_voice_network);
            mView.onShowToast(R.string.voice_network_broke);
            // doShutDown returns early while the module is idle. Clearing the flag here lets this
            // failure shutdown actually run.
            PhoneFragmentModule.getInstance().setIdle(false);
            doElkLogReport(TAG, "do shut down with init fail");
            doShutDown(new ShutDownParams(300, 1));
            return;
        } else {
            doUnityElkLogReport("enter_chat_succ", new UnityBasePhoneStaticBean());
        }
        // Saved listen mode, 1 for handset or 2 for loudspeaker; 2 is used when nothing was saved.
        // toggleHearMode writes it.
        int priority = PrefHelper.getInt2("pref_key_default_voice_earphone_state", 2);//获取进行语音通话前的耳机状态，默认为扬声器
        PhoneFragmentModule.getInstance().setPriority(priority);
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Only the module's active flag and the log event change here; the actual audio route is
        // applied later by SdkVoiceListener and EarphoneReceiver.
        if (!audioManager.isWiredHeadsetOn() && !isConnectBluetooth()) {
            PhoneFragmentModule.getInstance().setActive(false);
            if (priority == EARPHONE_NOT_CONNECT + 1) {
                doUnityElkLogReport("switch_listen_mode_to_handset", new UnityBasePhoneStaticBean());
            } else if (priority == EARPHONE_NOT_CONNECT + 2) {
                doUnityElkLogReport("switch_listen_mode_to_loudspeaker", new UnityBasePhoneStaticBean());
            }
        } else {
            PhoneFragmentModule.getInstance().setActive(true);
            doUnityElkLogReport("switch_listen_mode_to_earpiece", new UnityBasePhoneStaticBean());
        }
        mView.onSetEarphoneState(PhoneFragmentModule.getInstance().getPriority(), PhoneFragmentModule.getInstance().isLocked(), true);
        // The avatar is drawn only when the call parameters carry a user bean. sex == 1 is passed
        // as the view's boolean.
        if (null != phoneParam.bean) {
            mView.onSetChatUserAvatar(PhoneFragmentModule.getInstance().isAnonymityAllowed(), phoneParam.bean.avatar, phoneParam.bean.sex == 1);
        }
        mView.onSetCoinText(PhoneFragmentModule.getInstance().isSvip(), PhoneFragmentModule.getInstance().getFreeCoin(), PhoneFragmentModule.getInstance().getCoinPutExpend());
        // The dialing flag is set by the proximity sensor. If the phone has not been held close
        // within 3 seconds while in handset mode, the view shows a hint to use the handset.
        if (!PhoneFragmentModule.getInstance().isDialing()) {
            mHandler.postDelayed(mCheckShowHandsetToastRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!PhoneFragmentModule.getInstance().isDialing() && PhoneFragmentModule.getInstance().getPriority() == EARPHONE_NOT_CONNECT + 1 && null != mView) {
                        mView.onShowToast(R.string.plz_use_handset);
                    }
                }
            }, 3000);
        }
        // The channelFrom value is the session token. registerGiftReceiveListener compares a
        // gift's target uid with it to decide whether the gift is for this user.
        PhoneFragmentModule.getInstance().setChannelFrom(Utils.getSessionToken(mContext));
        // Level-ups only take effect while the context is a PhoneActivity. The level is stored as
        // pending and the gift queue is started, so the dialog waits until queued gifts are done.
        mLevelUpListener = new IntimacyManager.LevelUpListener() {
            @Override
            public void onLevelUp(int level, String levelStr, int lastShowLevel) {
                if (mContext instanceof PhoneActivity) {
                    L.info("intimacy_lmr", "show level up : " + level + " lastShowLevel : " + lastShowLevel + " in phone");
                    mShouldShowUpLevel = level;
                    mLevelUpStr = levelStr;
                    mLastShowUpLevel = lastShowLevel;
                    mIntimacyManager.reportShowAnimator();
                    startPlayGiftAnimation();
                }
            }
        };
    }

    /**
     * Clears state only if the same view and context are being detached, so a late detach from an
     * old screen cannot wipe a newer attach. The level listener is dropped in either case.
     */
    public void detach(PhoneFragmentContract.View view, Context context) {
        if (mView == view && mContext == context) {
            mView = null;
            mContext = null;
            // Cancels the pending handset reminder so it does not fire on a detached view.
            mHandler.removeCallbacks(mCheckShowHandsetToastRunnable);
            mCheckShowHandsetToastRunnable = null;
            mTasks.clear();
        }
        mLevelUpListener = null;
    }

    /**
     * Undoes everything init set up. It dereferences mAudioManager without a null check, so it
     * must follow init.
     */
    public void clear(Context context) {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mPowerManager = null;
        mAudioManager = null;
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
        clearTimer();
        // The pool is released but the field keeps the released instance.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (mEarphoneReceiver != null) {
            // Unregistered from the application context, the same context init registered it on.
            context.getApplicationContext().unregisterReceiver(mEarphoneReceiver);
            mEarphoneReceiver = null;
        }
        SocketManager.getInstance().unregisterReceiveCallback(mShutDownBroadcastCallBack);
        SocketManager.getInstance().unregisterReceiveCallback(mDisableAnonymityBroadcastCallBack);
        SocketManager.getInstance().unregisterReceiveCallback(mGetCoinBroadcastCallBack);
        SocketManager.getInstance().removeConnectCallback(mConnectCallback);
        // The gift listener was registered through SocketRequestHelper, so it is removed the same
        // way rather than through SocketManager.
        SocketRequestHelper.removePhoneGiftCallback(mGiftReceiveListener);
        SocketManager.getInstance().unregisterReceiveCallback(mChatUserNetStateBroadcastCallback);
        SocketManager.getInstance().unregisterReceiveCallback(mMarqueeTextBroadcastCallBack);
        SocketManager.getInstance().unregisterReceiveCallback(mOnCallBroadcastCallback);

        mGiftReceiveListener = null;
        mShutDownBroadcastCallBack = null;
        mDisableAnonymityBroadcastCallBack = null;
        mGetCoinBroadcastCallBack = null;
        mConnectCallback = null;
        mChatUserNetStateBroadcastCallback = null;
        mMarqueeTextBroadcastCallBack = null;
        mOnCallBroadcastCallback = null;

        PhoneCallModule.getInstance().removeListener(mSdkVoiceListener);
        mSdkVoiceListener = null;
        // Mutes playback before stopping speech and logging out of the voice engine, the same
        // steps stopSpeakAndClearTimer takes.
        PhoneCallModule.getInstance().setPlaybackVolume(0);
        PhoneCallModule.getInstance().stopSpeak();
        PhoneCallModule.getInstance().logout();

        // LISTEN_NONE stops call-state callbacks before both references are dropped.
        if (mCheckPhoneStateListener != null && mTelephonyManager != null) {
            mTelephonyManager.listen(mCheckPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mCheckPhoneStateListener = null;
            mTelephonyManager = null;
        }
    }

    /**
     * Stops the task first, so a run that has not yet checked the flag skips its work, then
     * cancels the Timer. Both are nulled, so calling this twice does nothing extra.
     */
    private void clearTimer() {
        if (mChatTimerTask != null) {
            mChatTimerTask.stop();//停止计时任务
            mChatTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Leaving the foreground sets the module's speakerOn flag. doShutDown and insertCoin treat it
     * as a reason to defer until onResume clears it.
     */
    public void onPause() {
        PhoneFragmentModule.getInstance().setSpeakerOn(true);
        // The intimacy manager is released and rebuilt by onResume, so each foreground period gets
        // a fresh one bound to the current view.
        if (mIntimacyManager != null) {
            mIntimacyManager.release();
            mIntimacyManager = null;
        }
        if (null != mSensorManager && null != mProximitySensor) {
            // The sensor listener is removed while in the background so the wake lock is not
            // driven from a hidden screen.
            mSensorManager.unregisterListener(this);
        }
        pauseGiftQueue();
    }

    /**
     * Returns to the foreground. It clears the speakerOn flag, rebuilds the intimacy manager,
     * re-registers the proximity sensor and replays any coin insertion or shutdown that was
     * deferred while away.
     */
    public void onResume() {
        PhoneFragmentModule.getInstance().setSpeakerOn(false);
        if (mView != null) {
            mIntimacyManager = new IntimacyManager(mView.getIntimacyView(), PhoneFragmentModule.getInstance().getChannelFrom(),
                    PhoneFragmentModule.getInstance().getChatUserId(), PhoneFragmentModule.getInstance().getNickName(),
                    mLevelUpListener);
        }
        // insertCoin sets this flag when it is called while paused. The coin is inserted now,
        // once, unless a shutdown is already waiting.
        if (!PhoneFragmentModule.getInstance().isRecording() && PhoneFragmentModule.getInstance().isInsertCoinOnResume() && null != mContext) {
            PhoneFragmentModule.getInstance().setInsertCoinOnResume(false);
            insertCoin(mContext);
        }
        if (null != mSensorManager && null != mProximitySensor) {
            // Sensor access is reported before registering; SENSOR_DELAY_UI limits how often
            // onSensorChanged runs.
            SensitiveWrapper.reportAccess("C513", "com/netease/huatian/phone/PhoneFragmentPresenter.class:onResume:()V");
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
        // The recording flag marks a shutdown that doShutDown deferred. A special-line call posts
        // result 2 straight to the view; any other call retries doShutDown with the result stored
        // in the retry count.
        if (PhoneFragmentModule.getInstance().isRecording()) {
            if (isSpecialLineChannel()) {
                doPostShutDownActivity(2, 300);
            } else {
                doShutDown(new ShutDownParams(300, PhoneFragmentModule.getInstance().getRetryCount()));
            }
        }
        resumeGiftQueue();
    }

    /**
     * Shows the next queued gift, or when the queue is empty a pending level-up dialog. Gifts are
     * posted with their own delay, 500 ms for received ones. Example: level 3 is showing when
     * level 4 arrives; on dismiss the last level becomes 3, level 4 stays pending, and the
     * recursive call shows it.
     */
    public void playNextGift() {
        if (mIsGiftPaused || mIsPlayingLevelUp) {
            return;
        }
        // An empty poll leaves mCurGiftRunnable null, which lets startPlayGiftAnimation restart
        // the queue on the next gift.
        GiftRunnable nextTask = mTasks.poll();
        mCurGiftRunnable = nextTask;
        if (nextTask != null && nextTask.giftBean != null) {
            ThreadHelp.postDelayed(nextTask, nextTask.giftBean.getDelay());
            return;
        }
        if (mShouldShowUpLevel != DO_NOT_SHOW_LEVEL && mContext instanceof PhoneActivity) {
            mIsPlayingLevelUp = true;
            // Captured so the dismiss handler can tell whether a newer level arrived while this
            // dialog was on screen.
            final int levelToShow = mShouldShowUpLevel;
            Dialog levelDialog = new IntimacyLevelUpDialog((PhoneActivity) mContext, mShouldShowUpLevel, mLevelUpStr, mLastShowUpLevel);
            levelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLastShowUpLevel = levelToShow;
                    // Clears the pending level only if it is still the one just shown; a level
                    // that arrived meanwhile stays pending for the next call.
                    if (mShouldShowUpLevel == levelToShow) {
                        mShouldShowUpLevel = DO_NOT_SHOW_LEVEL;
                    }
                    mIsPlayingLevelUp = false;
                    playNextGift();
                }
            });
            levelDialog.show();
        }
    }

    /**
     * 显示Topic
     */
    public void showTopic() {
        SocketManager.getInstance().sendRequest((short) 4098, (short) 22, new PhoneReportTopicClickParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback() {
            @Override
            public void onFailure(int status, int code, String reason) {
            }

            @Override
            public void onSuccess(Object result, int code, String reason) {
            }
        });
        List<String> topics = PhoneFragmentModule.getInstance().getTopics();
        if (topics != null && !topics.isEmpty()) {
            int index = PhoneFragmentModule.getInstance().getTopicIndex();
            // The index keeps growing and is reduced modulo the list size. Example: 3 topics and
            // index 4 show topics[1] and store 5.
            mView.onShowTopicString(topics.get(index % topics.size()));
            PhoneFragmentModule.getInstance().setTopicIndex(index + 1);
        }
    }

    /**
     * Carries the gift bean so playNextGift can read its delay before posting the task.
     */
    private abstract class GiftRunnable implements Runnable {
        public final GiftSendParamBean giftBean;

        public GiftRunnable(GiftSendParamBean bean) {
            giftBean = bean;
        }
    }

    /**
     * 用户主动挂断
     */
    public void shutDown(Context context) {
        doUnityElkLogReport("exit_chat", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4098, (short) 9, new PhoneShutDownParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback(context) {
            @Override
            public void onSuccess(Object result, int code, String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("exit_chat_succ", staticBean);
            }

            @Override
            public void onFailure(int status, int code, String reason) {
                L.info(TAG, "sid : 4098 cid : 9 code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("exit_chat_err", staticBean);
                if (null != mView) {
                    if (!TextUtils.isEmpty(reason)) {
                        mView.onShowToast(reason);
                    } else {
                        mView.onShowToast(R.string.network_time_out);
                    }
                }
            }
        });
        doElkLogReport(TAG, "do shut down with user shut down");
        // Result 2, 300 ms delay, not forced. Because it is not forced, a report dialog or a
        // background pause still defers it.
        ShutDownParams shutDownParams = new ShutDownParams(300, 2);
        shutDownParams.setShutDownFrom(2);
        doShutDown(shutDownParams);
    }

    /**
     * Describes how to end a call: delay is milliseconds before view.onShutDown; result goes to
     * the view and selects handleShutDown's branch; force skips deferral and the comment dialog;
     * shutDownByReport suppresses the comment dialog; shutDownFrom 2 also leaves the special line.
     */
    public static class ShutDownParams {
        private int shutDownFrom = 0;
        private int delay;
        private int result;
        private boolean force;
        private boolean shutDownByReport;

        public int getDelay() {
            return delay;
        }

        public int getResult() {
            return result;
        }

        public int getShutDownFrom() {
            return shutDownFrom;
        }

        public boolean isForce() {
            return force;
        }

        public boolean isShutDownByReport() {
            return shutDownByReport;
        }

        public void setShutDownFrom(int shutDownFrom) {
            this.shutDownFrom = shutDownFrom;
        }

        @Override
        public String toString() {
            return "ShutDownParams{" +
                    "delay=" + delay +
                    ", result=" + result +
                    ", force=" + force +
                    ", shutDownByReport=" + shutDownByReport +
                    ", shutDownFrom=" + shutDownFrom +
                    '}';
        }

        /**
         * Constructors are private, so only this presenter builds shutdown parameters.
         */
        private ShutDownParams(int delay, int result) {
            this.delay = delay;
            this.result = result;
            this.force = false;
            this.shutDownByReport = false;
        }

        private ShutDownParams(int delay, int result, boolean force) {
            this.delay = delay;
            this.result = result;
            this.force = force;
            this.shutDownByReport = false;
        }

        private ShutDownParams(int delay, int result, boolean force, boolean shutDownByReport) {
            this.delay = delay;
            this.result = result;
            this.force = force;
            this.shutDownByReport = shutDownByReport;
        }
    }

    /**
     * 更换聊友
     */
    public void changePeople(Context context) {
        final PhoneParam phoneParam = PhoneFragmentModule.getInstance().getPhoneParam();
        // An ended flag counts as connected, so a coin insert already in progress also skips the
        // counting branch.
        boolean isConnected = PhoneFragmentModule.getInstance().isConnected() || PhoneFragmentModule.getInstance().isEnded();
        // Counts only while the tick counter is below duration × 20, the user is not anonymous and
        // the call type is 0. Example: duration 60 gives 1200 ticks, about 60 seconds.
        if (!isConnected && PhoneFragmentModule.getInstance().getStatus() < PhoneFragmentModule.getInstance().getDuration() * TIMER_FACTOR &&
                !PhoneFragmentModule.getInstance().isAnonymous() && phoneParam.type == 0) {
            // A stored time of 0 means the dialog has not been shown or the record was reset.
            long showTime = PrefHelper.getLong2("pref_key_recommend_special_line_dialog_show_time", 0);
            // A record from an earlier day resets both the counter and the show time, so counting
            // starts again each day.
            if (showTime != 0 && !DateUtils.isSameDay(showTime, System.currentTimeMillis())) {
                PrefHelper.putInt2("pref_key_change_people_less_than_free_times", 0);
                PrefHelper.putLong2("pref_key_recommend_special_line_dialog_show_time", 0);
                showTime = 0;
            }
            int times = PrefHelper.getInt2("pref_key_change_people_less_than_free_times", 0);
            times++;
            PrefHelper.putInt2("pref_key_change_people_less_than_free_times", times);
            // Example: counts 1 and 2 switch normally; count 3 shows the dialog and stores today's
            // time; count 4 the same day finds the dialog already shown and switches normally.
            if (times >= 3 && !DateUtils.isSameDay(showTime, System.currentTimeMillis())) {
                // false means no local shutdown here; the dialog's two buttons perform it instead.
                sendChangePeople(context, false);
                stopSpeakAndClearTimer();
                showSpecialLineDialog(context,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Next time" ends with result 1 after 300 ms; the special-line
                                // button ends at once with result 3. Both mark source 1.
                                ShutDownParams shutDownParams = new ShutDownParams(300, 1);
                                shutDownParams.setShutDownFrom(1);
                                doShutDown(shutDownParams);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShutDownParams shutDownParams = new ShutDownParams(0, 3);
                                shutDownParams.setShutDownFrom(1);
                                doShutDown(shutDownParams);
                            }
                        });
                PrefHelper.putLong2("pref_key_recommend_special_line_dialog_show_time", System.currentTimeMillis());
                return;
            }
            sendChangePeople(context, true);
            return;
        }
        // Any switch outside the counting conditions resets the daily counter before switching.
        PrefHelper.putInt2("pref_key_change_people_less_than_free_times", 0);
        sendChangePeople(context, true);
        return;
    }

    /**
     * 切换听筒模式
     */
    public void toggleHearMode() {
        if (PhoneFragmentModule.getInstance().isLocked()) {
            return;
        }
        // A priority other than 1 or 2 passes through unchanged; only the view is refreshed with
        // it.
        int priority = PhoneFragmentModule.getInstance().getPriority();
        if (priority == EARPHONE_NOT_CONNECT + 1) {
            priority = EARPHONE_NOT_CONNECT + 2;
            PhoneFragmentModule.getInstance().setPriority(priority);
            PrefHelper.putInt2("pref_key_default_voice_earphone_state", priority);
            openLoudspeaker(mAudioManager);
            doUnityElkLogReport("switch_listen_mode_to_loudspeaker", new UnityBasePhoneStaticBean());
            priority = EARPHONE_NOT_CONNECT + 2;
        } else if (priority == EARPHONE_NOT_CONNECT + 2) {
            priority = EARPHONE_NOT_CONNECT + 1;
            PhoneFragmentModule.getInstance().setPriority(priority);
            PrefHelper.putInt2("pref_key_default_voice_earphone_state", priority);
            closeLoudspeaker(mAudioManager);
            doUnityElkLogReport("switch_listen_mode_to_handset", new UnityBasePhoneStaticBean());
            priority = EARPHONE_NOT_CONNECT + 1;
        }
        if (mView != null) {
            mView.onSetEarphoneState(priority, false, false);
        }
    }

    /**
     * 切换静音(麦克风)
     */
    public void toggleSilent() {
        boolean ringing = !PhoneFragmentModule.getInstance().isRinging();
        if (ringing) {
            doUnityElkLogReport("closed_microphone", new UnitySocketPhoneStaticBean());
        } else {
            doUnityElkLogReport("opened_microphone", new UnitySocketPhoneStaticBean());
        }
        PhoneFragmentModule.getInstance().setRinging(ringing);
        PhoneCallModule.getInstance().muteCapture(ringing);
        mView.onSetSilence(ringing);
    }

    /**
     * Fetches marquee texts once by request and then keeps receiving pushed ones. Both paths
     * accept only data whose uuid matches the current call and append it shuffled to the module.
     */
    private void doMarqueeTextInit() {
        PhoneGetMarqueeTextParam marqueeTextParam = new PhoneGetMarqueeTextParam();
        marqueeTextParam.matchUid = PhoneFragmentModule.getInstance().getChatUserId();
        marqueeTextParam.uuid = PhoneFragmentModule.getInstance().getUuid();
        SocketManager.getInstance().sendRequest((short) 4098, (short) 23, marqueeTextParam, new SocketMessageCallback<PhoneGetMarqueeTextResult>() {
            @Override
            public void onSuccess(PhoneGetMarqueeTextResult result, int code, String reason) {
                // A reply for another call's uuid is logged and dropped, so texts from an earlier
                // call never mix in.
                if (TextUtils.equals(result.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    PhoneFragmentModule.getInstance().appendShuffled(result.marquee);
                    UnitySocketPhoneStaticMarqueeBean staticBean = new UnitySocketPhoneStaticMarqueeBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    staticBean.marquee = result.marquee;
                    doUnityElkLogReport("get_marquee_text_success", staticBean);
                } else {
                    UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    doUnityElkLogReport("get_marquee_text_uuid_not_match", staticBean);
                }
            }

            @Override
            public void onFailure(int status, int code, String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("get_marquee_text_fail", staticBean);
            }
        });
        // Registered only here, and init calls this only when the module is initialized, so
        // without that no marquee pushes are received.
        mMarqueeTextBroadcastCallBack = new SocketManager.SocketReceiveCallback<PhoneMarqueeTextBroadcastBean>() {
            @Override
            public void onSocketEvent(short sid, short cid, PhoneMarqueeTextBroadcastBean data, int code, String reason) {
                if (TextUtils.equals(data.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    PhoneFragmentModule.getInstance().appendShuffled(data.marquee);
                    UnitySocketPhoneStaticMarqueeBean staticBean = new UnitySocketPhoneStaticMarqueeBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    staticBean.marquee = data.marquee;
                    doUnityElkLogReport("broadcast_marquee_text_success", staticBean);
                } else {
                    UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    doUnityElkLogReport("broadcast_marquee_text_uuid_not_match", staticBean);
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 24, PhoneMarqueeTextBroadcastBean.class, mMarqueeTextBroadcastCallBack);
    }

    /**
     * Sends two tag requests. The first gets the chat user's tags for display. The second gets the
     * comment candidates and a duration that isNeedToComment uses as the minimum seconds before
     * the comment dialog.
     */
    private void doTagInit() {
        PhoneTagCommentGetParam param = new PhoneTagCommentGetParam();
        param.userId = PhoneFragmentModule.getInstance().getChatUserId();
        doUnityElkLogReport("get_impressed_tag_list", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4105, (short) 3, param, new SocketMessageCallback<PhoneTagCommentGetResult>() {

            @Override
            public void onFailure(int status, int code, String reason) {
                L.debug(TAG, "get chat user tag fail code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("get_impressed_tag_list_err", staticBean);
            }

            @Override
            public void onSuccess(PhoneTagCommentGetResult result, int code, String reason) {
                L.debug(TAG, "get chat user tag success code : " + code + " reason : " + reason + " msgFrame " + result);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("get_impressed_tag_list_succ", staticBean);
                // Tags are stored and announced only when the list is non-empty and a view is
                // attached.
                if (result != null && result.tags != null && !result.tags.isEmpty() && null != mView) {
                    PhoneFragmentModule.getInstance().setTags(result.tags);
                    mView.onReadyShowChatUserTags();
                }
            }
        });
        PhoneTagCommentCheckParam checkParam = new PhoneTagCommentCheckParam();
        checkParam.uuid = PhoneFragmentModule.getInstance().getUuid();
        doUnityElkLogReport("get_all_tag_list", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4105, (short) 1, checkParam, new SocketMessageCallback<PhoneTagCommentCheckResult>() {

            @Override
            public void onFailure(int status, int code, String reason) {
                L.debug(TAG, "get comment tag fail code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("get_all_tag_list_err", staticBean);
            }

            @Override
            public void onSuccess(PhoneTagCommentCheckResult result, int code, String reason) {
                L.debug(TAG, "get comment tag success code : " + code + " reason : " + reason + " msgFrame " + result);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                // An empty candidate list leaves the module's candidates and threshold unchanged
                // and only logs the empty result.
                if (result != null && result.tags != null && !result.tags.isEmpty()) {
                    PhoneFragmentModule.getInstance().setCandidates(result.tags);
                    PhoneFragmentModule.getInstance().setTimestamp(result.duration);
                    doUnityElkLogReport("get_all_tag_list_succ", staticBean);
                } else {
                    doUnityElkLogReport("get_all_tag_list_empty", staticBean);
                }
            }
        });
    }

    /**
     * Queues a gift show unless more than MAX_GIFT_CACHE_SIZE are already waiting. The queued task
     * shows the bean only if a view is still attached when it runs.
     */
    public void showGift(GiftSendParamBean param) {
        if (mTasks.size() > MAX_GIFT_CACHE_SIZE) {
            return;
        }
        mTasks.offer(new GiftRunnable(param) {
            @Override
            public void run() {
                if (null != mView) {
                    mView.onShowGift(giftBean);
                }
            }
        });
        startPlayGiftAnimation();
    }

    /**
     * Starts the queue only when nothing is in flight, so each call adds at most one extra
     * playNextGift chain.
     */
    public void startPlayGiftAnimation() {
        if (mCurGiftRunnable == null) {
            playNextGift();
        }
    }

    /**
     * Reacts to voice-engine result codes. Two codes show the bad-network hint; two others restore
     * the audio route, set playback volume to 150 and clear the hint. Any other code is only
     * logged.
     */
    private class SdkVoiceListener implements PhoneCallModule.VoiceListener {

        @Override
        public void onResult(VoiceResultBean result) {
            if (result != null) {
                L.keyInfo(TAG, "voice result is : " + result.getResult());
                doElkLogReport(TAG, "voice result is : " + result.getResult());
                switch (result.getResult()) {
                    case -108:
                    case -101:
                        if (mView != null) {
                            mView.onSetVoiceHint(R.string.bad_voice_network);
                        }
                        break;
                    case -209:
                    case -100:
                        if (mContext != null) {
                            // A connected Bluetooth headset wins over the saved mode. Otherwise 2
                            // opens the loudspeaker and 1 routes to the handset; any other value
                            // leaves the route as it is.
                            int state = PrefHelper.getInt2("pref_key_default_voice_earphone_state", EARPHONE_NOT_CONNECT + 2);
                            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                            if (isConnectBluetooth()) {
                                openBluetooth(audioManager);
                            } else if (state == EARPHONE_NOT_CONNECT + 2) {
                                openLoudspeaker(audioManager);
                            } else if (state == EARPHONE_NOT_CONNECT + 1) {
                                closeLoudspeaker(audioManager);
                            }
                            PhoneCallModule.getInstance().setPlaybackVolume(150);
                            // On listed Build.IDs the sound plays at zero left and right volume
                            // right after the route is applied.
                            if (needToBeepAfterCloseSpeaker()) {
                                mSoundPool.play(mSoundId, 0, 0, 1, 0, 1);
                            }
                        }
                        if (mView != null) {
                            mView.onSetVoiceHint("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Turns system call-state changes into single transitions. The idle flag makes sure that
     * ringing followed by off-hook reports "on call" only once, and that return to idle reports it
     * once.
     */
    private class CheckPhoneStateListener extends PhoneStateListener {
        private boolean idle = true;//初始化成空闲状态

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    L.debug(TAG, "call_state_idle");
                    if (!idle) {
                        idle = true;
                        PhoneCallModule.getInstance().toForeground();
                        reportServerCallState(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    L.debug(TAG, "call_state_offhook");
                    if (idle) {
                        idle = false;
                        // Ringing and off-hook are handled the same way: the voice engine moves to
                        // the background and the server is told the user is on a system call.
                        PhoneCallModule.getInstance().toBackground();
                        reportServerCallState(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    L.debug(TAG, "call_state_ringing");
                    if (idle) {
                        idle = false;
                        PhoneCallModule.getInstance().toBackground();
                        reportServerCallState(true);
                    }
                    break;
                default:
                    L.debug(TAG, "call_state : " + state);
                    break;
            }
        }
    }

    /**
     * 向服务端上报是否在系统通话中
     */
    private void reportServerCallState(boolean onCall) {
        PhoneReportOnCallParam param = new PhoneReportOnCallParam();
        param.uuid = PhoneFragmentModule.getInstance().getUuid();
        param.onCall = onCall;
        SocketManager.getInstance().sendRequest((short) 4098, (short) 25, param, new SocketMessageCallback() {
            @Override
            public void onFailure(int status, int code, String reason) {
            }

            @Override
            public void onSuccess(Object result, int code, String reason) {
            }
        });
    }

    /**
     * Non-cancelable dialog for a low balance. Charging opens the coin list and, on a special
     * line, marks a shutdown that onResume replays as result 2. Cancelling leaves the special line
     * and ends it at once. Both buttons clear the ended flag that insertCoinByHttp set.
     */
    private void showNotEnoughCoin(String dealId, Bundle extras, Context context) {
        final com.netease.huatian.view.HTCustomDialog creator = new HTCustomDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.phone_two_button_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(R.string.not_enough_coin);
        TextView positiveButton = (TextView) view.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.txt_go_to_charge);
        TextView negativeButton = (TextView) view.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.cancel);
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderHelper.openCoinList(context, "", "", "", "", "", "charge_coin_voicechat_match_privateline", false);
                creator.dismiss();
                PhoneFragmentModule.getInstance().setEnded(false);
                if (isSpecialLineChannel()) {
                    PhoneFragmentModule.getInstance().setRecording(true);
                }
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                PhoneFragmentModule.getInstance().setEnded(false);
                quitSpecialLineIfNeeded();
                if (isSpecialLineChannel()) {
                    doPostShutDownActivity(2, 300);
                }
            }
        });
        creator.setContentView(view);
        creator.setCancelable(false);
        creator.setCanceledOnTouchOutside(false);
        creator.show();
    }

    /**
     * Posts view.onShutDown(result) after the delay. The view is read when the runnable fires, so
     * a detach in between silently drops the call.
     */
    private void doPostShutDownActivity(final int result, final int delay) {
        L.info(TAG, "post onShutDown");
        doElkLogReport(TAG, "post onShutDown");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.info(TAG, "when doShutDown mView != null : " + String.valueOf(mView != null));
                doElkLogReport(TAG, "when doShutDown mView != null : " + String.valueOf(mView != null));
                if (null != mView) {
                    mView.onShutDown(result);
                }
            }
        }, delay);
    }

    @NonNull
    public Bundle getCustomCallBundle(JSONSelectConditionResult data) {
        Bundle extras = new Bundle();
        extras.putString("debt", data.debt);
        extras.putString("productName", data.productName);
        extras.putString("productPrice", data.productPrice);
        extras.putString("balance", data.balance);
        extras.putString("dealId", data.dealId);
        extras.putString("vipfrom", CUSTOM_CALL_VIP_FROM);
        return extras;
    }

    @NonNull
    public Bundle getInsertCoinBundle(PhoneHttpInsertCoinResult data) {
        Bundle extras = new Bundle();
        extras.putString("debt", data.debt);
        extras.putString("productName", data.productName);
        extras.putString("productPrice", data.productPrice);
        extras.putString("balance", data.balance);
        extras.putString("dealId", data.dealId);
        extras.putString("vipfrom", INSERT_COIN_VIP_FROM);
        return extras;
    }

    /**
     * Sends a basic statistic tagged with the current call's uuid and chat user id.
     */
    private void doElkLogReport(String linkId, String msg) {
        PhoneCallStatics.sendBasicStatisticWithExtra(AppUtil.getApplication(), linkId,
                PhoneFragmentModule.getInstance().getUuid(),
                PhoneFragmentModule.getInstance().getChatUserId(), msg);
    }

    /**
     * Stamps the bean with the current uuid and chat user id before sending, so every event ties
     * back to its call.
     */
    private void doUnityElkLogReport(String eventId, UnityBasePhoneStaticBean staticBean) {
        staticBean.uuid = PhoneFragmentModule.getInstance().getUuid();
        staticBean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();
        PhoneCallStatics.sendUnityStatistic(eventId, staticBean);
    }

    /**
     * 处理挂断，举报或暂停中时延迟挂断
     */
    private void doShutDown(final ShutDownParams shutDownParams) {
        L.info(TAG, "isBeenShutDown : " + PhoneFragmentModule.getInstance().isIdle());
        doElkLogReport(TAG, "isBeenShutDown : " + PhoneFragmentModule.getInstance().isIdle());
        if (PhoneFragmentModule.getInstance().isIdle()) {
            return;
        }
        // Voice and the timer stop even when the shutdown is about to be deferred, so audio ends
        // at once either way.
        stopSpeakAndClearTimer();
        final boolean canShutDown = shutDownParams.isForce() || (!PhoneFragmentModule.getInstance().isVideoEnabled() &&
                !PhoneFragmentModule.getInstance().isSpeakerOn());
        L.info(TAG, "doShutDown force : " + shutDownParams.isForce() + " isReporting : " + PhoneFragmentModule.getInstance().isVideoEnabled() + " isPausing : " +
                PhoneFragmentModule.getInstance().isSpeakerOn() + " canShutDown : " + canShutDown);
        doElkLogReport(TAG, "doShutDown force : " + shutDownParams.isForce() + " isReporting : " + PhoneFragmentModule.getInstance().isVideoEnabled() + " isPausing : " +
                PhoneFragmentModule.getInstance().isSpeakerOn() + " canShutDown : " + canShutDown);
        if (!canShutDown) {
            doUnityElkLogReport("exit_chat_delay", new UnityBasePhoneStaticBean());
            // Deferral stores the result in the retry count and sets the recording flag. onResume
            // and the report dialog's close handlers read both to run the shutdown again.
            PhoneFragmentModule.getInstance().setRecording(true);
            PhoneFragmentModule.getInstance().setRetryCount(shutDownParams.getResult());
            return;
        } else {
            doUnityElkLogReport("exit_chat_allow", new UnityBasePhoneStaticBean());
        }
        // Marked idle before any dialog appears, so broadcasts that arrive meanwhile do not start
        // a second shutdown.
        PhoneFragmentModule.getInstance().setIdle(true);
        boolean isCommentable = PhoneFragmentModule.getInstance().isInitialized() && !shutDownParams.isForce() && isNeedToComment(shutDownParams.isShutDownByReport());
        if (isCommentable && null != mContext) {
            String from = PhoneFragmentModule.getInstance().getChannelFrom();
            String chatUserId = PhoneFragmentModule.getInstance().getChatUserId();
            String headUrl = PhoneFragmentModule.getInstance().getAvatar();
            boolean anonymityAllowed = PhoneFragmentModule.getInstance().isAnonymityAllowed();
            // The candidates are copied into a new list before they reach the dialog.
            List<String> candidates = new ArrayList<>(PhoneFragmentModule.getInstance().getCandidates());
            boolean isSvip = PhoneFragmentModule.getInstance().isSvip();
            final boolean isSender = GenderUtils.getGender() == 1;
            String uuid = PhoneFragmentModule.getInstance().getUuid();
            PhoneCommentDialog phoneCommentDialog = new PhoneCommentDialog(mContext, headUrl, anonymityAllowed, candidates, isSvip, isSender, from, chatUserId, uuid);
            // The shutdown continues only after the comment dialog closes, however it is closed.
            phoneCommentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handleShutDown(shutDownParams);
                }
            });
            phoneCommentDialog.show();
        } else {
            handleShutDown(shutDownParams);
        }
    }

    /**
     * 是否需要弹出评价
     */
    private boolean isNeedToComment(boolean shutDownByReport) {
        boolean isConnected = PhoneFragmentModule.getInstance().isConnected();
        int seconds = (int) Math.floor(PhoneFragmentModule.getInstance().getStatus() * 1.0 / 20.0);
        int limit = (int) PhoneFragmentModule.getInstance().getTimestamp();
        // Uses non-short-circuit &, so every operand is evaluated, including both getCandidates
        // calls.
        return !shutDownByReport & (isConnected & (seconds >= limit && limit >= 0))
                & (PhoneFragmentModule.getInstance().getCandidates() != null && !PhoneFragmentModule.getInstance().getCandidates().isEmpty());
    }

    /**
     * Sends the partner-switch request. When the flag is true it also starts a local shutdown with
     * result 1; when false, the caller's dialog ends the call.
     */
    private void sendChangePeople(Context context, boolean isCommentable) {
        doUnityElkLogReport("change_person", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4098, (short) 8, new PhoneChangePeopleParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback(context) {
            @Override
            public void onSuccess(Object result, int code, String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("change_person_succ", staticBean);
            }

            @Override
            public void onFailure(int status, int code, String reason) {
                L.info(TAG, "change_people_fail");
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("change_person_err", staticBean);
                if (null != mView) {
                    if (!TextUtils.isEmpty(reason)) {
                        mView.onShowToast(reason);
                    } else {
                        mView.onShowToast(R.string.network_time_out);
                    }
                }
            }
        });
        if (isCommentable) {
            ShutDownParams shutDownParams = new ShutDownParams(300, 1);
            doElkLogReport(TAG, "do shut down with change people");
            doShutDown(shutDownParams);
        }
    }

    /**
     * Result 1 on a special line leads to a pay step instead of ending: non-VIP users see the
     * condition dialog and VIP users continue directly. Every other case posts the result to the
     * view, and a user hang-up (source 2) also leaves the special line.
     */
    private void handleShutDown(ShutDownParams shutDownParams) {
        L.keyInfo(TAG, "method->handleShutDown shutDownParams: " + shutDownParams);
        if (isSpecialLineChannel() && 1 == shutDownParams.getResult()) {
            if (!isVip()) {
                showConditionCallDialogIfNeeded(shutDownParams.getDelay());
            } else {
                continueCustomPhoneCall();
            }
        } else {
            doPostShutDownActivity(shutDownParams.getResult(), shutDownParams.getDelay());

            if (shutDownParams.getShutDownFrom() == 2) {
                quitSpecialLineIfNeeded();
            }
        }
    }

    /**
     * A call counts as special line when its channel is "special_line" or its type is 1; with no
     * parameters it does not.
     */
    private boolean isSpecialLineChannel() {
        PhoneParam phoneParam = PhoneFragmentModule.getInstance().getPhoneParam();
        return phoneParam != null && ("special_line".equals(phoneParam.getChannelFrom()) || phoneParam.type == 1);
    }

    /**
     * 继续定制电话
     */
    public void continueCustomPhoneCall() {

        final boolean isVip = isVip();
        NetApi netApi = new NetApi<JSONSelectConditionResult>() {
            @Override
            protected boolean shouldRetry(JSONSelectConditionResult result) {
                if (result != null && (NOT_ENOUGH_BALANCE.equals(result.code))) {
                    showNotEnoughCoin(result.dealId, getCustomCallBundle(result), mContext);
                    // Returning true overrides the base retry decision for the low-balance code
                    // after the dialog is shown.
                    return true;
                }
                return super.shouldRetry(result);
            }

            @Override
            protected void onSuccess(JSONSelectConditionResult data) {
                L.debug(TAG, "continueCustomPhoneCall success data: " + data);
                if (data != null && !TextUtils.isEmpty(data.token)) {
                    SFBridgeManager.send(1046, data.token);
                    doPostShutDownActivity(11, 300);
                } else {
                    CustomToast.showToastImmediately(mContext, R.string.base_loading_failed);
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if (TextUtils.isEmpty(e.getApiErrorMessage())) {
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_special_line_fail));
                } else {
                    CustomToast.showShortText(e.getApiErrorMessage());
                }
                return super.onError(e);
            }
        };
        netApi.setUrl(ApiUrls.CONTINUE_CUSTOM_CALL);
        netApi.get();
        netApi.addParam("svip", isVip);
        Net.executeAsync(netApi);
    }

    private boolean isVip() {
        return VipUtils.isVipType8(UserInfoManager.getManager().getUserPageInfo());
    }

    /**
     * Compares Build.ID exactly against each listed value; case and whitespace must match.
     */
    private boolean needToBeepAfterCloseSpeaker() {
        String buildId = Build.ID;
        String[] models = PhoneFragmentPresenter.needToBeepAfterCloseSpeaker;
        for (String model : models) {
            if (TextUtils.equals(model, buildId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends bridge message 1047 only on special-line calls, so callers can use it without checking
     * the channel first.
     */
    public void quitSpecialLineIfNeeded() {
        if (isSpecialLineChannel()) {
            SFBridgeManager.send(1047);
        }
    }

    /**
     * Always shows the non-cancelable pay dialog. Tapping the background or the exit button closes
     * the view with result 2 after the delay and leaves the special line. Confirm goes to
     * continueCustomPhoneCall, which may open the low-balance dialog in turn.
     */
    private void showConditionCallDialogIfNeeded(final int delay) {
        final com.netease.huatian.view.HTCustomDialog creator = new HTCustomDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.condition_call_dialog_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                doPostShutDownActivity(2, delay);
                quitSpecialLineIfNeeded();
            }
        });
        view.findViewById(R.id.confirm_pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                continueCustomPhoneCall();
            }
        });
        view.findViewById(R.id.exist_condition_call_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                doPostShutDownActivity(2, delay);
                quitSpecialLineIfNeeded();
            }
        });

        creator.setCancelable(false);
        creator.setCanceledOnTouchOutside(false);
        creator.setContentView(view);
        creator.show();
    }

    /**
     * 充值投币
     */
    public void insertCoin(final Context context) {
        if (PhoneFragmentModule.getInstance().isSpeakerOn()) {
            // 暂停中，回到前台后再投币
            PhoneFragmentModule.getInstance().setInsertCoinOnResume(true);
            return;
        }
        // The ended flag is set while an insert is in flight or done, so repeated taps cannot
        // insert twice.
        if (PhoneFragmentModule.getInstance().isConnected() || PhoneFragmentModule.getInstance().isEnded()) {
            //已连接不进行投币操作
            return;
        }
        if (PhoneFragmentModule.getInstance().isSvip() || PhoneFragmentModule.getInstance().getFreeCoin() > 0) {
            doUnityElkLogReport("pay_free_coins", new UnitySocketPhoneStaticBean());
            SocketManager.getInstance().sendRequest((short) 4098, (short) 10, new PhoneInsertFreeCoinParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback(context) {
                        @Override
                        public void onSuccess(Object result, int code, String reason) {
                            // Only a successful reply sets ended. A failure clears it and shows
                            // the server's reason, so the user can retry.
                            PhoneFragmentModule.getInstance().setEnded(true);
                            UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                            staticBean.code = String.valueOf(code);
                            staticBean.reason = reason;
                            doUnityElkLogReport("pay_free_coins_succ", staticBean);
                        }

                        @Override
                        public void onFailure(int status, int code, String reason) {
                            L.info(TAG, "insert_free_coin_fail");
                            UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                            staticBean.code = String.valueOf(code);
                            staticBean.reason = reason;
                            doUnityElkLogReport("pay_free_coins_err", staticBean);
                            PhoneFragmentModule.getInstance().setEnded(false);
                            if (null != mView) {
                                mView.onShowToast(reason);
                            }
                        }
                    }
            );
        } else {
            // 判断是否需要消费提醒
            boolean isCanPayAlert = PrefHelper.getBoolean2("pref_key_notify_comsume_reminder" + Utils.getSessionToken(AppUtil.getApplication()), true);
            if (isCanPayAlert) {
                final com.netease.huatian.view.HTCustomDialog creator = new com.netease.huatian.view.HTCustomDialog(context);
                View view = LayoutInflater.from(context).inflate(R.layout.buy_personal_chat, null);
                TextView title = ((TextView) view.findViewById(R.id.buy_chat_title));
                title.setText(context.getString(R.string.is_consume_ensure, 10));
                // Tapping the dialog's background only closes it, the same as cancel; no coin is
                // inserted.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        creator.dismiss();
                    }
                });
                view.findViewById(R.id.buy_chat_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        creator.dismiss();
                    }
                });
                ((TextView) view.findViewById(R.id.buy_chat_confirm_once)).setText(R.string.ok);
                view.findViewById(R.id.buy_chat_confirm_once).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        insertCoinByHttp(context);
                        creator.dismiss();
                    }
                });
                ((TextView) view.findViewById(R.id.buy_chat_confirm_forever)).setText(R.string.sure_and_not_reminder);
                // "Confirm and don't remind" turns off the reminder for this session token before
                // buying, so later inserts go straight to HTTP.
                view.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefHelper.putBoolean3("pref_key_notify_comsume_reminder" + Utils.getSessionToken(AppUtil.getApplication()), false);
                        insertCoinByHttp(context);
                        creator.dismiss();
                    }
                });
                creator.setCancelable(true);
                creator.setCanceledOnTouchOutside(true);
                creator.setContentView(view);
                creator.show();
            } else {
                insertCoinByHttp(context);
            }
        }
    }

    /**
     * Buys a coin over HTTP. The ended flag is set before the request so other insert paths are
     * blocked while it runs. Error replies clear the flag and show a reason, and the low-balance
     * code opens the charge dialog.
     */
    private void insertCoinByHttp(Context context) {
        PhoneFragmentModule.getInstance().setEnded(true);
        doUnityElkLogReport("pay_coins", new UnityHttpPhoneStaticBean());
        NetApi netApi = new NetApi<PhoneHttpInsertCoinResult>() {
            @Override
            protected boolean shouldRetry(PhoneHttpInsertCoinResult result) {
                // The shouldRetry override handles error replies: code 588 opens the charge
                // dialog; otherwise the server's reason is shown if present, or a generic failure
                // text. In every case the ended flag is cleared before deferring to the base
                // decision.
                if (result != null && (NOT_ENOUGH_BALANCE.equals(result.code))) {
                    UnityHttpPhoneStaticBean staticBean = new UnityHttpPhoneStaticBean();
                    staticBean.code = result.code;
                    staticBean.apiErrorMessage = result.reason;
                    doUnityElkLogReport("pay_coins_insufficient", staticBean);
                    showNotEnoughCoin(result.dealId, getInsertCoinBundle(result), context);
                } else if (result != null && !TextUtils.isEmpty(result.reason)) {
                    L.info(TAG, result.reason);
                    doElkLogReport(TAG, result.reason);
                    CustomToast.showThrottledShortText(context, result.reason);
                } else {
                    L.info(TAG, "投币失败");
                    doElkLogReport(TAG, "投币失败");
                    CustomToast.showThrottledShortToast(context, R.string.insert_coin_fail);
                }
                PhoneFragmentModule.getInstance().setEnded(false);
                return super.shouldRetry(result);
            }

            @Override
            protected void onSuccess(PhoneHttpInsertCoinResult result) {
                if (result != null) {
                    UnityHttpPhoneStaticBean staticBean = new UnityHttpPhoneStaticBean();
                    staticBean.code = result.code;
                    staticBean.apiErrorMessage = result.reason;
                    doUnityElkLogReport("pay_coins_succ", staticBean);
                }
                // A reply that is not a success clears the flag again and shows the generic
                // failure text.
                if (result != null && result.isSuccess()) {
                    PhoneFragmentModule.getInstance().setEnded(true);
                } else {
                    L.info(TAG, "投币失败");
                    doElkLogReport(TAG, "insert_coin_fail");
                    CustomToast.showThrottledShortToast(context, R.string.insert_coin_fail);
                    PhoneFragmentModule.getInstance().setEnded(false);
                }
            }

            @Override
            protected boolean onError(NetException e) {
                UnityHttpPhoneStaticBean staticBean = new UnityHttpPhoneStaticBean();
                staticBean.code = String.valueOf(e.getCode());
                staticBean.apiErrorMessage = e.getApiErrorMessage();
                doUnityElkLogReport("pay_coins_err", staticBean);
                return super.onError(e);
            }
        };
        netApi.setUrl(ApiUrls.PHONE_INSERT_COIN);
        netApi.get();
        // serviceType 16, the call uuid and the matched user's uid go out as query parameters of
        // the GET request.
        netApi.addParam("serviceType", 16);
        netApi.addParam("uuid", PhoneFragmentModule.getInstance().getUuid());
        netApi.addParam("matchUid", PhoneFragmentModule.getInstance().getChatUserId());
        Net.executeAsync(netApi);
    }

    /**
     * 查看对方资料
     */
    public void seeChatUserProfile(Context context) {
        if (!PhoneFragmentModule.getInstance().isConnected()) {
            final com.netease.huatian.view.HTCustomDialog creator = new com.netease.huatian.view.HTCustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.phone_one_button_dialog, null);
            ((TextView) view.findViewById(R.id.message)).setText(R.string.see_profile_after_coin_hint);
            TextView negativeButton = (TextView) view.findViewById(R.id.neutral_button);
            negativeButton.setText(R.string.i_know);
            view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creator.dismiss();
                }
            });
            creator.setContentView(view);
            creator.show();
        } else {
            // Fast repeat taps are ignored, so the profile page does not open twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            doUnityElkLogReport("clicked_portrait_to_view_other_info", new UnityBasePhoneStaticBean());
            PhoneFragmentModule.getInstance().setSpeakerOn(true);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", PhoneFragmentModule.getInstance().getChatUserId());
            bundle.putString("user_name", PhoneFragmentModule.getInstance().getNickName());
            // addVisit is 1 only when the user is not anonymous.
            bundle.putInt("addVisit", !PhoneFragmentModule.getInstance().isAnonymous() ? 1 : 0);
            context.startActivity(SingleFragmentHelper.createIntentByName(context, NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class));
        }
    }

    /**
     * 禁用匿名
     */
    public void disableAnonymity(Context context) {
        if (!PhoneFragmentModule.getInstance().isAnonymous()) {
            return;
        }
        boolean isCanAlert = PrefHelper.getBoolean2("pref_key_is_hint_disable_anonymity", false);
        if (!isCanAlert) {
            //弹出提示框
            final com.netease.huatian.view.HTCustomDialog creator = new com.netease.huatian.view.HTCustomDialog(context);
            SpannableString content = new SpannableString(context.getString(R.string.disable_anonymity_hint));
            Drawable d = context.getResources().getDrawable(R.drawable.phone_anonymity_dialog);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            int[] mPosition = new int[2];
            mPosition[0] = 2;
            mPosition[1] = 5;

            // Puts the image over characters 2 to 5 of the hint text; the string must be at least
            // 5 characters long or setSpan throws.
            content.setSpan(span, mPosition[0], mPosition[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            View view = LayoutInflater.from(context).inflate(R.layout.phone_one_button_dialog, null);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(content);
            TextView negativeButton = (TextView) view.findViewById(R.id.neutral_button);
            negativeButton.setText(R.string.i_know);
            view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creator.dismiss();
                }
            });
            creator.setContentView(view);
            creator.setCanceledOnTouchOutside(true);
            creator.show();
            PrefHelper.putBoolean3("pref_key_is_hint_disable_anonymity", true);
        } else {
            doUnityElkLogReport("open_my_info", new UnitySocketPhoneStaticBean());
            SocketManager.getInstance().sendRequest((short) 4098, (short) 7, new PhoneDisableAnonymityParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback<SocketBase>(context) {
                @Override
                public void onSuccess(SocketBase result, int code, String reason) {
                    UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    doUnityElkLogReport("open_my_info_succ", staticBean);
                    // The flag is checked again because it may already have changed while the
                    // request was in flight; the view is told only once.
                    if (PhoneFragmentModule.getInstance().isAnonymous()) {
                        PhoneFragmentModule.getInstance().setAnonymous(false);
                        if (null != mView) {
                            mView.onDisableMyAnonymity();
                        }
                    }
                }

                @Override
                public void onFailure(int status, int code, String reason) {
                    L.info(TAG, "sid : 4098 cid : 7 code : " + code + " reason : " + reason);
                    UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                    staticBean.code = String.valueOf(code);
                    staticBean.reason = reason;
                    doUnityElkLogReport("open_my_info_err", staticBean);
                    if (null != mView) {
                        if (!TextUtils.isEmpty(reason)) {
                            mView.onShowToast(reason);
                        } else {
                            mView.onShowToast(R.string.network_time_out);
                        }
                    }
                }
            });

        }
    }

    /**
     * 禁用匿名(接收socket)
     */
    private void registerDisableAnonymityBroadcast() {
        mDisableAnonymityBroadcastCallBack = new SocketManager.SocketReceiveCallback<PhoneDisableAnonymityBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneDisableAnonymityBroadcastBean data, final int code, final String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("received_opposite_opened_info_noti", staticBean);
                if (data == null || !TextUtils.equals(data.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    return;
                }
                L.info(TAG, "sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason);
                if (sid == 4098 && cid == 15 && code == 0 && PhoneFragmentModule.getInstance().isAnonymityAllowed()) {
                    PhoneFragmentModule.getInstance().setAnonymityAllowed(false);
                    String nickName = data.nickName;
                    PhoneFragmentModule.getInstance().setNickName(nickName);
                    SFBridgeManager.send(1039, nickName);
                    if (null != mView) {
                        mView.onDisableChatUserAnonymity(nickName);
                    }
                } else if (!TextUtils.isEmpty(reason)) {
                    L.info(TAG, "sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason);
                    if (null != mView) {
                        mView.onShowToast(reason);
                    }
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 15, PhoneDisableAnonymityBroadcastBean.class, mDisableAnonymityBroadcastCallBack);
    }

    /**
     * 举报
     */
    public void report(final Context context) {
        final com.netease.huatian.view.CustomDialog cd = new CustomDialog(context);
        cd.setItems(context.getResources().getStringArray(R.array.phone_report_array), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        dialog.dismiss();
                        // mView is used unchecked here, so the view must still be attached when a
                        // reason is picked.
                        mView.onSetVoiceHint(context.getString(R.string.voice_end));
                        doUnityElkLogReport("report_summary", new UnitySocketPhoneStaticBean());
                        SocketManager.getInstance().sendRequest((short) 4098, (short) 18, new PhoneReportSelectParam(PhoneFragmentModule.getInstance().getUuid(), which + 1, PhoneFragmentModule.getInstance().getChatUserId()), new SocketMessageCallback(context) {
                            @Override
                            public void onSuccess(Object result, int code, String reason) {
                                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                                staticBean.code = String.valueOf(code);
                                staticBean.reason = reason;
                                doUnityElkLogReport("report_summary_succ", staticBean);
                            }

                            @Override
                            public void onFailure(int status, int code, String reason) {
                                L.info(TAG, "sid : 4098 cid : 18 code : " + code + " reason : " + reason);
                                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                                staticBean.code = String.valueOf(code);
                                staticBean.reason = reason;
                                doUnityElkLogReport("report_summary_err", staticBean);
                                if (null != mView) {
                                    if (!TextUtils.isEmpty(reason)) {
                                        mView.onShowToast(reason);
                                    } else {
                                        mView.onShowToast(R.string.network_time_out);
                                    }
                                }
                            }
                        });
                        // The detail dialog opens right after the request is sent, without waiting
                        // for the reply.
                        showEditReportDialog(context);
                        break;
                    default:
                        dialog.dismiss();
                        PhoneFragmentModule.getInstance().setVideoEnabled(false);
                        if (PhoneFragmentModule.getInstance().isRecording()) {
                            doShutDown(new ShutDownParams(300, PhoneFragmentModule.getInstance().getRetryCount()));
                        }
                        break;
                }
            }
        });
        cd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PhoneFragmentModule.getInstance().setVideoEnabled(false);
                if (PhoneFragmentModule.getInstance().isRecording()) {
                    doShutDown(new ShutDownParams(300, PhoneFragmentModule.getInstance().getRetryCount()));
                }
            }
        });
        cd.setCancelable(true);
        cd.setCanceledOnTouchOutside(true);
        cd.show();
        PhoneFragmentModule.getInstance().setVideoEnabled(true);
    }

    /**
     * 展示填写举报详情的弹窗
     */
    private void showEditReportDialog(final Context context) {
        final com.netease.huatian.view.HTCustomDialog creator = new com.netease.huatian.view.HTCustomDialog(context);
        Window window = creator.getWindow();
        if(null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.phone_edit_report_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.report_edit_text);
        view.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                mView.onHideKeyBoard(true);
                PhoneFragmentModule.getInstance().setVideoEnabled(false);
                doShutDown(new ShutDownParams(300, 1, false, true));
            }
        });
        view.findViewById(R.id.report_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUnityElkLogReport("report_detail", new UnitySocketPhoneStaticBean());
                // The text is read when commit is pressed and sent with the uuid and the chat
                // user's id; an empty text is sent as it is.
                SocketManager.getInstance().sendRequest((short) 4098, (short) 19, new PhoneReportEditParam(PhoneFragmentModule.getInstance().getUuid(), editText.getText().toString(), PhoneFragmentModule.getInstance().getChatUserId()), new SocketMessageCallback(context) {
                    @Override
                    public void onSuccess(Object result, int code, String reason) {
                        UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                        staticBean.code = String.valueOf(code);
                        staticBean.reason = reason;
                        doUnityElkLogReport("report_detail_succ", staticBean);
                    }

                    @Override
                    public void onFailure(int status, int code, String reason) {
                        L.info(TAG, "sid : 4098 cid : 19 code : " + code + " reason : " + reason);
                        UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                        staticBean.code = String.valueOf(code);
                        staticBean.reason = reason;
                        doUnityElkLogReport("report_detail_err", staticBean);
                        if (null != mView) {
                            if (!TextUtils.isEmpty(reason)) {
                                mView.onShowToast(reason);
                            } else {
                                mView.onShowToast(R.string.network_time_out);
                            }
                        }
                    }
                });
                creator.dismiss();
                mView.onHideKeyBoard(true);
                PhoneFragmentModule.getInstance().setVideoEnabled(false);
                doShutDown(new ShutDownParams(300, 1, false, true));
            }
        });
        view.findViewById(R.id.report_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                mView.onHideKeyBoard(true);
                PhoneFragmentModule.getInstance().setVideoEnabled(false);
                doShutDown(new ShutDownParams(300, 1, false, true));
            }
        });
        creator.setContentView(view);
        creator.setCancelable(true);
        creator.setCanceledOnTouchOutside(true);
        creator.show();
        // Set after show so the open dialog holds off shutdowns until one of its handlers clears
        // the flag.
        PhoneFragmentModule.getInstance().setVideoEnabled(true);
    }

    /**
     * Handles the server's end-of-call push. Only a push for this uuid with sid 4098, cid 13, code
     * 0 ends the call; anything else is logged and only shows its reason.
     */
    private void registerShutDownBroadcast() {
        mShutDownBroadcastCallBack = new SocketManager.SocketReceiveCallback<PhoneShutDownBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneShutDownBroadcastBean data, final int code, final String reason) {
                L.info(TAG, "finish chat push sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason + " data: " + data);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                staticBean.extra = "data.uuid : " + (data == null ? null : data.uuid);
                if (data == null || sid != 4098 || cid != 13 || code != 0 || !TextUtils.equals(PhoneFragmentModule.getInstance().getUuid(), data.uuid)) {
                    doUnityElkLogReport("received_exit_noti_err", staticBean);
                    if (!TextUtils.isEmpty(reason)) {
                        L.info(TAG, "sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason);
                        if (null != mView) {
                            mView.onShowToast(reason);
                        }
                    }
                    return;
                } else {
                    doUnityElkLogReport("received_exit_noti", staticBean);
                }
                PhoneShutDownStaticBean shutDownStaticBean = new PhoneShutDownStaticBean(data);
                shutDownStaticBean.extra = "data.uuid : " + data.uuid;
                doUnityElkLogReport("phone_shut_down", shutDownStaticBean);
                // The toast or hint appears only while attached and not already shut down. A peer
                // hang-up (initiative false) shows a toast; otherwise the hint says the voice has
                // ended.
                if (null != mView && !PhoneFragmentModule.getInstance().isIdle()) {
                    if (!data.initiative) {
                        mView.onShowToast(R.string.chat_user_is_shutted_down);
                    } else {
                        mView.onSetVoiceHint(R.string.voice_end);
                    }
                }
                // On a special line, seconds talked (ticks / 20), the reconnect flag and the token
                // go out as bridge message 1044, and the result becomes 11 when reconnecting is
                // allowed. While the paused flag is set by the recommend dialog, nothing ends here
                // and the dialog's buttons do it.
                if (isSpecialLineChannel() && !PhoneFragmentModule.getInstance().isPaused()) {
                    SFBridgeManager.send(1044, data.canReconnect, data.token, PhoneFragmentModule.getInstance().getStatus() / 20);
                    if (data.canReconnect) {
                        doShutDown(new ShutDownParams(300, 11, false, data.isReport));
                    } else {
                        doShutDown(new ShutDownParams(300, 1, false, data.isReport));
                    }
                } else if (!PhoneFragmentModule.getInstance().isPaused()) {
                    doShutDown(new ShutDownParams(300, 1, false, data.isReport));
                } else {
                    L.keyInfo(TAG, "special line dialog is show when do shut down");
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 13, PhoneShutDownBroadcastBean.class, mShutDownBroadcastCallBack);
    }

    /**
     * Handles the coin-inserted push for this uuid. When the other side inserted (coinPut false)
     * the user is told, and both cases go on to doGetCoin.
     */
    private void registerGetCoinBroadcast() {
        mGetCoinBroadcastCallBack = new SocketManager.SocketReceiveCallback<PhoneGetCoinBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneGetCoinBroadcastBean data, final int code, final String reason) {
                L.info(TAG, "sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("received_coins_put_noti", staticBean);
                if (data == null || !TextUtils.equals(data.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    return;
                }
                if (sid != 4098 || cid != 16 || code != 0) {
                    if (!TextUtils.isEmpty(reason)) {
                        L.info(TAG, "sid : " + sid + " cid : " + cid + " code : " + code + " reason : " + reason);
                        if (null != mView) {
                            mView.onShowToast(reason);
                        }
                    }
                    return;
                }
                if (!data.coinPut) {
                    if (null != mView) {
                        mView.onShowToast(R.string.other_insert_coin);
                    }
                }
                doGetCoin();
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 16, PhoneGetCoinBroadcastBean.class, mGetCoinBroadcastCallBack);

    }

    /**
     * Idempotent through the connected flag. The first call marks the call connected, fetches the
     * balance and tells the view once; later calls do nothing.
     */
    private void doGetCoin() {
        if (!PhoneFragmentModule.getInstance().isConnected()) {
            PhoneFragmentModule.getInstance().setConnected(true);
            getBalance();
            if (null != mView) {
                mView.onGetCoin();
            }
        }
    }

    /**
     * Requests the balance with no parameters and stores the total, as a string, through
     * setRoomId. A failure shows the server's reason if a view is attached.
     */
    public void getBalance() {
        SocketManager.getInstance().sendRequest((short) 4097, (short) 11, null, new SocketMessageCallback<PhoneBalanceResult>(AppUtil.getApplication()) {
            @Override
            public void onSuccess(PhoneBalanceResult result, int code, String reason) {
                if (result != null) {
                    PhoneFragmentModule.getInstance().setRoomId(String.valueOf(result.getTotalBalance()));
                }
            }

            @Override
            public void onFailure(int status, int code, String reason) {
                L.info(TAG, "fail to get balance");
                doElkLogReport(TAG, "fail to get balance");
                if (null != mView) {
                    mView.onShowToast(reason);
                }
            }
        });
    }

    /**
     * Shows the peer-network-error toast when a push for this uuid reports status 0. Other
     * statuses are only logged.
     */
    private void registerChatUserNetStateBroadcast() {
        mChatUserNetStateBroadcastCallback = new SocketManager.SocketReceiveCallback<PhoneChatUserNetStateBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneChatUserNetStateBroadcastBean data, final int code, final String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("received_opposite_connet_err_noti", staticBean);
                if (data == null || !TextUtils.equals(data.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    return;
                }
                if (data.status == 0) {
                    if (null != mView) {
                        mView.onShowToast(R.string.chat_user_network_error);
                    }
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 21, PhoneChatUserNetStateBroadcastBean.class, mChatUserNetStateBroadcastCallback);
    }

    /**
     * Reacts to socket connection changes. Reconnecting re-announces this call to the server.
     * Disconnects are only logged. Being kicked out forces an immediate shutdown with result 2
     * that skips deferral and the comment dialog.
     */
    private void registerConnectCallback() {
        mConnectCallback = new SocketManager.SocketConnectCallback() {
            @Override
            public void onConnected(int code, String reason) {
                L.info(TAG, "reconnect");
                doUnityElkLogReport("chat_socket_reconnect_succ", new UnityBasePhoneStaticBean());
                reportReconnectState();
            }

            @Override
            public void onDisconnected(int code, String reason) {
                L.info(TAG, "disconnect");
                doUnityElkLogReport("chat_socket_disconnect", new UnityBasePhoneStaticBean());
            }

            @Override
            public void onKickedOut(int reqCode, String reason) {
                L.info(TAG, "been kick out!!");
                doUnityElkLogReport("chat_socket_kicked_out", new UnityBasePhoneStaticBean());
                doShutDown(new ShutDownParams(0, 2, true));
            }
        };
        SocketManager.getInstance().addConnectCallback(mConnectCallback);
    }

    /**
     * Re-announces the call after a socket reconnect. Code -1 is only logged, labelled "time out"
     * in the event; any other failure shows its reason and ends the call with result 1.
     */
    private void reportReconnectState() {
        doUnityElkLogReport("chat_report_socket_reconnect", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4098, (short) 20, new PhoneReportReconnectParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback<PhoneReportReconnectParam>() {
            @Override
            public void onSuccess(PhoneReportReconnectParam result, int code, String reason) {
                if (result == null || !TextUtils.equals(result.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    return;
                }
                L.info(TAG, "sid : 4098 cid : 20 code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("chat_report_socket_reconnect_succ", staticBean);
            }

            @Override
            public void onFailure(int status, int code, String reason) {
                L.info(TAG, "sid : 4098 cid : 20 code : " + code + " reason : " + reason);
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                staticBean.extra = code == -1 ? "time out" : "";
                doUnityElkLogReport("chat_report_socket_reconnect_err", staticBean);
                if (code == -1) {
                    L.info(TAG, "report reconnect fail ! time out !");
                } else {
                    if (null != mView) {
                        mView.onShowToast(reason);
                    }
                    doShutDown(new ShutDownParams(300, 1));
                }
            }
        });
    }

    /**
     * A push for this uuid sets the voice hint to its tips while the peer is on a system call and
     * clears it afterwards.
     */
    private void registerOnCallBroadcastCallback() {
        mOnCallBroadcastCallback = new SocketManager.SocketReceiveCallback<PhoneReportOnCallBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneReportOnCallBroadcastBean data, final int code, final String reason) {
                if (data == null || !TextUtils.equals(data.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                    return;
                }
                if (null != mView) {
                    mView.onSetVoiceHint(data.onCall ? data.tips : "");
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 26, PhoneReportOnCallBroadcastBean.class, mOnCallBroadcastCallback);
    }

    /**
     * True only when Bluetooth is on and the HEADSET profile reports STATE_CONNECTED. A device
     * without an adapter counts as not connected.
     */
    private boolean isConnectBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);// 可操控蓝牙设备，如带麦克风的耳机
        if (BluetoothProfile.STATE_CONNECTED != a2dp) {
            return false;
        }
        return true;
    }

    /**
     * Loudspeaker uses MODE_NORMAL with the speakerphone on; the handset route below uses
     * MODE_IN_COMMUNICATION with it off. All four helpers ignore a null manager, which is the
     * state after clear.
     */
    private void openLoudspeaker(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    private void closeLoudspeaker(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Bluetooth voice needs communication mode before SCO starts; the receiver then turns the
     * speaker off once SCO reports connected.
     */
    private void openBluetooth(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
    }

    private void closeBluetooth(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        audioManager.stopBluetoothSco();
    }

    private void pauseGiftQueue() {
        mIsGiftPaused = true;
    }

    /**
     * Clears the pause and restarts the queue right away, so gifts that arrived while in the
     * background now play.
     */
    private void resumeGiftQueue() {
        mIsGiftPaused = false;
        playNextGift();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Near (a reading of exactly 0) sets the dialing flag and, in handset mode only, takes
            // the wake lock; far releases the lock. The dialing flag is never cleared here.
            if (Math.abs(sensorEvent.values[0] - CLOSE) <= CLOSE) {
                PhoneFragmentModule.getInstance().setDialing(true);
                if (null != mWakeLock && !mWakeLock.isHeld() && PhoneFragmentModule.getInstance().getPriority() == EARPHONE_NOT_CONNECT + 1) {
                    mWakeLock.acquire();
                }
            } else {
                if (null != mWakeLock && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Special-line recommend dialog. It sets the module's paused flag while shown so pushed
     * shutdowns are ignored, and clears it on dismiss. Each button dismisses the dialog and then
     * runs the caller's listener.
     */
    public void showSpecialLineDialog(Context context,
                                      final View.OnClickListener neutralListener,
                                      final View.OnClickListener positiveListener) {
        PhoneFragmentModule.getInstance().setPaused(true);
        final com.netease.huatian.view.HTCustomDialog creator = new com.netease.huatian.view.HTCustomDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.phone_special_line_recommend_dialog, null);
        TextView neutralButton = (TextView) view.findViewById(R.id.neutral_button);
        neutralButton.setText(R.string.next_time_to_do);
        TextView positiveButton = (TextView) view.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.special_line);
        view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                neutralListener.onClick(v);
            }
        });
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creator.dismiss();
                positiveListener.onClick(v);
            }
        });
        creator.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PhoneFragmentModule.getInstance().setPaused(false);
            }
        });
        creator.setContentView(view);
        creator.show();
    }

    /**
     * Stops capture, mutes playback, logs out of the voice engine and stops the tick timer. Once
     * the timer is cleared it cannot restart without init.
     */
    private void stopSpeakAndClearTimer() {
        PhoneCallModule.getInstance().stopSpeak();
        PhoneCallModule.getInstance().setPlaybackVolume(0);
        PhoneCallModule.getInstance().logout();
        clearTimer();
    }

    /**
     * Turns pushed gifts into queued shows. Only gifts addressed to this user and found in
     * GiftModule are shown. Each one shown is stored in history, so the count for the next
     * identical gift includes it.
     */
    private void registerGiftReceiveListener() {
        mGiftReceiveListener = new SocketManager.SocketReceiveCallback<PhoneGiftReceiveBean>() {
            @Override
            public void onSocketEvent(short sid, short cid, PhoneGiftReceiveBean data, int code, String reason) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = reason;
                doUnityElkLogReport("received_gift_noti", staticBean);
                // Null or unknown gifts are logged and dropped before any history is written.
                if (data == null) {
                    L.info(TAG, "registerGiftReceiveEvent PhoneGiftReceiveBean is null");
                    return;
                }
                PhoneCallStatics.sendGiftStatistic(mContext, "gift_push_receive", data.getGiftId(), data.getToUid());
                L.keyInfo(TAG, "registerGiftReceiveEvent gift: " + data);
                JSONGiftBean.CallGift gift = GiftModule.getInstance().findCallGift(data.getGiftId());
                if (gift == null) {
                    L.info(TAG, "registerGiftReceiveEvent can't find gift with id: " + data.getGiftId());
                    doElkLogReport(TAG, "registerGiftReceiveEvent can't find gift with id: " + data.getGiftId());
                    return;
                }
                String giftFileNameId = GiftModule.getGiftKey(gift);
                String headUrl = "";
                String giftCountStr = "";
                String giftDescription = "";
                // The gift counts only if its target uid equals the channelFrom value stored by
                // attach; otherwise headUrl stays empty and nothing is queued.
                if (data.getToUid().equals(PhoneFragmentModule.getInstance().getChannelFrom())) {
                    int count = GiftModule.getInstance().countHistoryGifts(giftFileNameId, data.getFromUid());
                    // Example: 2 earlier copies of this gift from the same sender give the label
                    // "X3"; a first gift has no label.
                    if (count > 0) {
                        count++;
                        giftCountStr = "X" + String.valueOf(count);
                    }
                    String nickName = PhoneFragmentModule.getInstance().getNickName();
                    data.setFromNick(nickName);
                    // The peer's nickname fills both the sender nick and the head field that the
                    // show check below requires.
                    headUrl = nickName;
                    giftDescription = data.getName();
                }
                if (!TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(giftDescription)) {
                    GiftSendParamBean param = new GiftSendParamBean(giftFileNameId, headUrl, data.getAttachMsg());
                    param.setDelay(GIFT_DELAY);
                    param.setMySelf(false);
                    param.setGiftDescription(giftDescription);
                    param.setGiftCountStr(giftCountStr);
                    param.setGlamourScore(data.getGlamourScore());
                    param.setAffinity(data.getAffinity());
                    showGift(param);
                    PhoneHistoryGiftBean historyBean = new PhoneHistoryGiftBean();
                    historyBean.setBean(data);
                    historyBean.setGiftFileNameId(giftFileNameId);
                    GiftModule.getInstance().addHistoryGift(historyBean);
                    SFBridgeManager.send(1038);
                }
            }
        };
        SocketRequestHelper.requestPhoneGiftReceive(mGiftReceiveListener);
    }

    /**
     * 通话计时，每50ms执行一次，TIMER_FACTOR次为一秒
     */
    private class ChatTimerTask extends TimerTask {
        private int time;
        private int remainTime;
        private volatile boolean running = true;
        private boolean coinChecked = false;
        private int connectedTicks = 0;

        public synchronized void stop() {
            running = false;
        }

        @Override
        public void run() {
            if (!running || PhoneFragmentModule.getInstance().isRecording()) {
                return;
            }
            // The counter is stored back into the module, so it holds the total ticks of the call
            // across runs; status / 20 gives seconds.
            time = PhoneFragmentModule.getInstance().getStatus() + 1;
            PhoneFragmentModule.getInstance().setStatus(time);
            int total = PhoneFragmentModule.getInstance().getDuration() * TIMER_FACTOR;
            remainTime = total - time;
            // Tick 300 is 15 s into the call. The coin guide is marked shown only inside the
            // posted runnable and only if a view is attached, so with no view it can appear on a
            // later call.
            if (time == 300 && !PhoneFragmentModule.getInstance().isConnected()
                    && !PrefHelper.getBoolean2("pref_key_first_showed_phone_coin_guide", false)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            PrefHelper.putBoolean3("pref_key_first_showed_phone_coin_guide", true);
                            mView.onShowCoinGuide();
                        }
                    }
                });
            }
            // ++connectedTicks runs only after the connected test passes, so it counts ticks since
            // connection. Tick 300 is 15 s after connecting and shows the anonymity guide once, if
            // the user is anonymous and the peer is not.
            if (PhoneFragmentModule.getInstance().isConnected() && ++connectedTicks == 300
                    && PhoneFragmentModule.getInstance().isAnonymous()
                    && !PhoneFragmentModule.getInstance().isAnonymityAllowed()
                    && !PrefHelper.getBoolean2("pref_key_first_showed_phone_anonymity_guide", false)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            PrefHelper.putBoolean3("pref_key_first_showed_phone_anonymity_guide", true);
                            mView.onShowAnonymityGuide();
                        }
                    }
                });
            }
            if (remainTime <= 0) {
                remainTime = 0;
            }
            // Posted on every tick, 20 times a second. The runnable reads time and remainTime when
            // it runs, so it may show a later tick's values.
            if (mView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.onUpdateTimer(time, remainTime, TIMER_FACTOR, PhoneFragmentModule.getInstance().isConnected());
                        }
                    }
                });
            }
            // Example: duration 60 gives 1200 ticks, so vibration and sound fire once at tick 900
            // (15 s left) if still unconnected.
            if (300 == remainTime && !PhoneFragmentModule.getInstance().isConnected()) {
                mVibrator.vibrate(ONE_SECOND);
                mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
            }
            // coinChecked limits the server check to one per task. With an uninitialized module
            // the flag is still set and no request is sent.
            if (PhoneFragmentModule.getInstance().getDuration() * TIMER_FACTOR <= time
                    && !PhoneFragmentModule.getInstance().isConnected() && !coinChecked) {
                coinChecked = true;
                L.info(TAG, "do check is get coin");
                doElkLogReport(TAG, "do check is get coin");
                if (PhoneFragmentModule.getInstance().isInitialized()) {
                    doUnityElkLogReport("query_has_pay_coins", new UnitySocketPhoneStaticBean());
                    SocketManager.getInstance().sendRequest((short) 4098, (short) 14, new PhoneCheckIsGetCoinParam(PhoneFragmentModule.getInstance().getUuid()), new SocketMessageCallback<PhoneCheckIsGetCoinResult>(AppUtil.getApplication()) {
                        @Override
                        public void onFailure(int status, int code, String reason) {
                            L.info(TAG, "sid : 4098 cid : 14 code : " + code + " reason : " + reason);
                            UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                            staticBean.code = String.valueOf(code);
                            staticBean.reason = reason;
                            doUnityElkLogReport("query_has_pay_coins_err", staticBean);
                            if (mView != null && !PhoneFragmentModule.getInstance().isIdle()) {
                                mView.onShowToast(R.string.shut_down_without_coin);
                            }
                            // Failure ends the call like a missing coin: result 2 on a special
                            // line, result 1 otherwise. A successful reply for another uuid is
                            // ignored.
                            if (isSpecialLineChannel()) {
                                doShutDown(new ShutDownParams(300, 2));
                            } else {
                                doShutDown(new ShutDownParams(300, 1));
                            }
                        }

                        @Override
                        public void onSuccess(PhoneCheckIsGetCoinResult result, int code, String reason) {
                            L.info(TAG, "sid : 4098 cid : 14 code : " + code + " reason : " + reason);
                            UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                            staticBean.code = String.valueOf(code);
                            staticBean.reason = reason;
                            staticBean.extra = "isCoinPut : " + (result == null ? "" : String.valueOf(result.isCoinPut));
                            doUnityElkLogReport("query_has_pay_coins_succ", staticBean);
                            if (result != null && TextUtils.equals(result.uuid, PhoneFragmentModule.getInstance().getUuid())) {
                                if (result.isCoinPut) {
                                    doGetCoin();
                                } else {
                                    if (mView != null && !PhoneFragmentModule.getInstance().isIdle()) {
                                        mView.onShowToast(R.string.shut_down_without_coin);
                                    }
                                    if (isSpecialLineChannel()) {
                                        doShutDown(new ShutDownParams(300, 2));
                                    } else {
                                        doShutDown(new ShutDownParams(300, 1));
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 监听有线耳机、蓝牙耳机的连接状态
     */
    private class EarphoneReceiver extends BroadcastReceiver {
        private void onBluetoothConnected() {
            PhoneFragmentModule.getInstance().setActive(true);
            doUnityElkLogReport("switch_listen_mode_to_earpiece", new UnityBasePhoneStaticBean());
            if (mView != null) {
                mView.onSetEarphoneState(PhoneFragmentModule.getInstance().getPriority(), true, true);
            }
        }

        /**
         * Only reached after onReceive has checked mView, which is why the view is used without a
         * null test here.
         */
        private void onHeadsetPlugged() {
            PhoneFragmentModule.getInstance().setActive(true);
            doUnityElkLogReport("switch_listen_mode_to_earpiece", new UnityBasePhoneStaticBean());
            mView.onSetEarphoneState(PhoneFragmentModule.getInstance().getPriority(), true, true);
        }

        /**
         * Clears the active flag, unlocks the view and re-applies the saved mode: handset for 1,
         * loudspeaker for 2.
         */
        private void onEarphoneDisconnected() {
            PhoneFragmentModule.getInstance().setActive(false);
            int priority = PhoneFragmentModule.getInstance().getPriority();
            if (mView != null) {
                mView.onSetEarphoneState(priority, false, true);
            }
            if (priority == EARPHONE_NOT_CONNECT + 1) {
                closeLoudspeaker(mAudioManager);
                doUnityElkLogReport("switch_listen_mode_to_handset", new UnityBasePhoneStaticBean());
            } else if (priority == EARPHONE_NOT_CONNECT + 2) {
                openLoudspeaker(mAudioManager);
                doUnityElkLogReport("switch_listen_mode_to_loudspeaker", new UnityBasePhoneStaticBean());
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // The adapter's current HEADSET state is used rather than an intent extra.
                // Intermediate states such as connecting change nothing.
                int connectionState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    closeBluetooth(mAudioManager);
                    onEarphoneDisconnected();
                } else if (BluetoothProfile.STATE_CONNECTED == connectionState) {
                    openBluetooth(mAudioManager);
                    onBluetoothConnected();
                }
            } else if (TextUtils.equals(action, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, 0);
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                L.info(TAG, "bluetooth sco preState : " + preState + " state : " + state);
                if (mAudioManager == null) {
                    return;
                }
                // Only SCO connected routes audio over Bluetooth and turns the speaker off; error
                // or disconnected turns SCO routing off, and other states are ignored.
                if (state != AudioManager.SCO_AUDIO_STATE_ERROR && state != AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                        mAudioManager.setBluetoothScoOn(true);
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                } else {
                    mAudioManager.setBluetoothScoOn(false);
                }
            } else if (intent.hasExtra(STATE) && mView != null) {
                int state = intent.getIntExtra(STATE, 0);
                if (state == EARPHONE_NOT_CONNECT && !isConnectBluetooth()) {
                    onEarphoneDisconnected();
                } else if (state == EARPHONE_CONNECT) {
                    onHeadsetPlugged();
                }
            }
        }
    }

}
