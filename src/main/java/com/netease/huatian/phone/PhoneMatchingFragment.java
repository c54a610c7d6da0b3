/*
 * Runs the voice-call matching screen as an Activity: it checks microphone permission and, outside
 * the special line, voice-chat authority over the socket, then queues the user for a match and
 * shows waiting rank, a paid speed-up, rotating tips and, on the special line, a timer with a paid
 * site-wide call. A match push (4097/9) starts the chain doPhoneFragmentInit, doSDKLoginAndReport,
 * doWaitSDKReadyPush, which ends in matched() through the login-state push registered in onCreate,
 * a 15-second timeout or an error; matched() then counts down and opens PhoneActivity.
 * mNowHandlingUuid ties these steps to one match, mIsInQueue drives reconnect, disconnect and
 * leave-screen handling, and the dialog flags with mIsResuming decide the recharging state
 * reported to the server. finish() is overridden so exits through handler messages, kick-out or
 * dialogs share one teardown of queue, socket callbacks and PhoneCallModule.
 */
package com.netease.huatian.phone;

import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.NetException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.common.socketcore.socket.SocketResponseCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.APP;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.PhoneBaseActivity;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONPhoneAuthority;
import com.netease.huatian.jsonbean.JSONSelectConditionResult;
import com.netease.huatian.jsonbean.JSONSpeedUpResult;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.module.trade.GetCoinFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.phone.bean.ChargeStaticBean;
import com.netease.huatian.phone.bean.ElkStaticWithExtraBean;
import com.netease.huatian.phone.bean.GlobalCallBasicInfo;
import com.netease.huatian.phone.bean.GlobalPhoneCallResult;
import com.netease.huatian.phone.bean.PhoneChargeCoin;
import com.netease.huatian.phone.bean.PhoneChargeStateParam;
import com.netease.huatian.phone.bean.PhoneErrorMsg;
import com.netease.huatian.phone.bean.PhoneInitBean;
import com.netease.huatian.phone.bean.PhoneInitParam;
import com.netease.huatian.phone.bean.PhoneLoginStateBroadcastBean;
import com.netease.huatian.phone.bean.PhoneMatchParam;
import com.netease.huatian.phone.bean.PhoneMatchRank;
import com.netease.huatian.phone.bean.PhoneMatchStaticBean;
import com.netease.huatian.phone.bean.PhoneMatchTips;
import com.netease.huatian.phone.bean.PhoneMatchedResult;
import com.netease.huatian.phone.bean.PhoneReconnectResult;
import com.netease.huatian.phone.bean.PhoneRemind;
import com.netease.huatian.phone.bean.PhoneTokenStaticBean;
import com.netease.huatian.phone.bean.PushMatchParam;
import com.netease.huatian.phone.bean.SpecificMatchResultBean;
import com.netease.huatian.phone.bean.SystemRecommendParam;
import com.netease.huatian.phone.bean.SystemRecommendPushResult;
import com.netease.huatian.phone.bean.SystemRecommendResult;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.bean.UnityEntrancePhoneStaticBean;
import com.netease.huatian.phone.bean.UnityHttpPhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;
import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.sfmsg.DelayedTaskRunner;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.interceptor.BezierInterpolator;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.vshow.android.sdk.view.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Although it extends PhoneBaseActivity and is started with an Intent naming this class, it is an
 * Activity, so lifecycle callbacks such as onStop and onRestart below belong to the activity
 * itself.
 */
public class PhoneMatchingFragment extends PhoneBaseActivity {
    private final static String TAG = "PhoneMatchingFragment";
    /**
     * Intent extra key for the channel string; onCreate copies it into mChannelFrom, while
     * initViews reads the extra again directly to pick mType.
     */
    public final static String PHONE_CHANNEL = "phone_channel";
    public final static String GLOBAL_MATCH_PARAM = "global_match_param";
    public final static String CHANNEL_WEB = "channel_web";
    public final static String CHANNEL_MAIN_ENTRANCE = "channel_main_entrance";
    public final static String CHANNEL_PUSH = "channel_push";
    /**
     * The one channel value that switches the screen to TYPE_SPECIAL_LINE: it shows the timer
     * layout, loads site-wide call info, listens for recommend pushes and routes firstMatch
     * through the HTTP special-line request.
     */
    public final static String CHANNEL_SPECIAL_LINE = "special_line";

    /**
     * Loader id handed to Net.loadForActivity in firstMatch for the special-line request.
     */
    private static final int LOADER_ID_SPECIAL_LINE = 1000;

    /**
     * Values of mType, sent to the server as PhoneMatchParam.type and to PhoneActivity through
     * PhoneParam.setType; TYPE_SPECIFIED_MATCH is set only in firstMatch when the push parameter
     * carries a non-empty specified value.
     */
    public final static int TYPE_RANDOM = 0;
    public final static int TYPE_SPECIAL_LINE = 1;
    public final static int TYPE_SPECIFIED_MATCH = 2;
    /**
     * Milliseconds doWaitSDKReadyPush waits for the voice login-state push before treating the
     * connection as failed (15 * 1000 = 15000 ms).
     */
    private static final int WAIT_SDK_PUSH_TIME_OUT = 15 * 1000;

    /**
     * Result codes for a rematch decision; onRematchState compares its Integer against the same
     * numbers (1, 11, 3) as literals, and any other value finishes the screen.
     */
    public final static int RESULT_REMATCH = 1;
    public final static int RESULT_NOT_REMATCH = 2;
    public final static int RESULT_CLOSE_AND_OPEN_SPECIAL_LINE = 3;
    public final static int RESULT_SPECIAL_LINE_REMATCH = 11;

    /**
     * Request code used by toCharge and toGlobalMatchCharge; onActivityResult reacts only to this
     * code.
     */
    private static final int REQUEST_PAY = 20;
    private static final int REQUEST_MATCHED = 21;

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;

    private ViewGroup mExtraContainer;

    /* default match sound*/
    private SoundPool mSoundPool;
    /**
     * Id returned by SoundPool.load in onCreate and played once when matched() starts the
     * countdown.
     */
    private int mSoundId;

    /* match tips */
    ArrayList<String> mMatchTips;

    Button mSpeedUpButton;
    TextView mSpeedUpPeopleTextView;
    TextView mSpeedUpMoneyTextView;
    LinearLayout mSpeedUpLayout;
    TextView mWaitingTextView;
    ImageView mRocketAnimView;
    /**
     * Created in initHandler and set to null in destroyHander, so most callers check it for null
     * before posting; it carries messages 100 (tip rotation), 102 (disconnect failure), 103 (left
     * the screen) and the login timeout runnable.
     */
    MatchHandler mHandler;
    LinearLayout mMatchLayout;
    private HTCustomDialog mExitConfirmDialog;

    //加速需要花费的金币（如果服务器没返回，则为-1）
    int mSpeedUpCoin = -1;

    //服务器是否提示开启充值状态
    boolean mShouldShowRemind = false;

    ///加速支付中id
    String mPayingDealId;
    //全站寻呼支付中id
    String mGlobalMatchDealId;
    //加速按钮是否已经点击
    boolean mIsSpeedUpClicked;
    //是否已经弹出付费确认对话框
    boolean mIsNotifyChargeDialogShowing = false;
    //是否已经弹出永久不再提示对话框
    boolean mIsForeverDialogShowing = false;
    //是否已经弹出余额不足对话框
    boolean mIsCoinNotEnoughDialogShowing = false;

    /**
     * One of four dialog flags; while any of them is true, notifyServerMatchingState reports the
     * recharging state as true even when the screen is in the foreground.
     */
    boolean mIsGlobalMatchCoinNotEnoughDialogShowing = false;

    /**
     * Set just before this screen opens its own pages (charge page, PhoneActivity) so onStop does
     * not schedule the automatic leave; onResume clears it again.
     */
    boolean mIsGoToInnerPage;

    /**
     * True between onResume and onPause; onPaySuccess uses it to decide whether a paid action runs
     * now or is deferred to the next onResume.
     */
    boolean mIsResuming = false;
    /**
     * Deferred flags set by onPaySuccess while paused; onResume clears each and then runs
     * speedup() or doGlobalPhoneCallRequest() once.
     */
    boolean mSpeedupOnResuming = false;
    boolean mGlobalMatchOnResuming = false;
    /**
     * False only during the matched() countdown; both the back button and onBackPressed ignore
     * input while it is false.
     */
    boolean mCanBack = true;


    TextSwitcher mTextSwitch;
    View mDoughuntView;
    Button mBackButton;

    /**
     * Set true by startMatch and false by matched(); besides logging it is read only by
     * updateRankText to decide whether to hide the waiting text.
     */
    boolean mIsMatching = false;
    /**
     * True from startMatch until a match push arrives; it decides whether a socket reconnect
     * resends the queue state, whether a disconnect arms the 30 s failure message, whether onStop
     * arms the 3 s leave and whether the call-all button returns after a site-wide call.
     */
    boolean mIsInQueue = false;

    TextView mMatchingText;//动画之前的正在匹配的提示
    TextView mMatchingTimerText;//专线匹配计时

    ObjectAnimator mRotationAnimator;

    View mScaleView1;
    View mScaleView2;
    AnimatorSet mScaleAnimatorSet1;
    AnimatorSet mScaleAnimatorSet2;

    View mLetterIcon;
    TextView mSendLetterCountText;
    RelativeLayout mSendLetterLayout;

    CircleImageView mAvatarImage;

    TextView mCounttingTextView;

    private String mToken;

    /**
     * Rank state for the speed-up entry: 0 hides the waiting and speed-up views, 1 shows them;
     * updateRankText moves between the two.
     */
    int mRankState = 0;

    /**
     * Time in milliseconds when the current state-0 period began; 0 means no period has started
     * yet, so the next small rank only records the start time.
     */
    long mRankState0StartTime = 0;

    PhoneCallModule.VoiceHandlerListener mVoiceHandlerListener = null;

    /**
     * Pending timeout from doWaitSDKReadyPush; it is replaced on each arm and removed when the
     * login-state push for the current match arrives.
     */
    Runnable mLoginStateTimeOutRunnable = null;

    SocketManager.SocketReceiveCallback<PhoneLoginStateBroadcastBean> mLoginStateChangeCallBack = null;

    /**
     * Uuid of the match being connected, empty when none; it is set by the match push, checked by
     * the login-state callback and back handling, and cleared by matched() and finish(), so late
     * results for an older match are ignored.
     */
    String mNowHandlingUuid = "";

    /**
     * Channel the screen was opened from; onRematchState can rewrite it, which changes the
     * matching label, the anonymity choice in matched() and which listeners unregisterSocketEvent
     * removes.
     */
    private String mChannelFrom = "";
    private PushMatchParam mPushMatchParam;

    private GlobalCallBasicInfo mBasicInfo;
    LinearLayout mAllNetLayout;
    Button mAllNetCallBtn;
    TextView mAllNetTips;

    /* 送出去的信的layout */
    View mSendLetterSuccessView;
    private AnimatorSet mGlobalMatchAnimatorSet;
    TextView mCallAllTips;
    TextView mCallAllSubTips;
    TextView mSendCallSuccessTips;

    /**
     * Last match push payload; the login-state callback needs it to be non-null and matched()
     * builds PhoneParam from it.
     */
    PhoneMatchedResult mPhoneMatchedResult;

    /**
     * Current and previous queue rank from the server, -1 while unknown; mCurRank only moves down
     * unless it is still -1, and rematch(false) resets both.
     */
    private int mCurRank = -1;
    private int mPreRank = -1;
    /**
     * Whether the voice SDK reported ready for the current match; PhoneParam receives it only when
     * mVoiceInitBean is non-null, otherwise false.
     */
    private boolean mVoiceInitResult = false;
    /**
     * Controls the one-second timer chain in incTime: clearing it stops the chain at its next tick
     * instead of removing the posted runnable.
     */
    private boolean mTimerStarted = false;
    /**
     * Number of completed site-wide calls, shown in the call-all sub tip when above 0 and reset
     * when special-line reconnect info or a new token arrives.
     */
    private int mGlobalMatchTimeS = 0;
    /**
     * Starts as TYPE_RANDOM and is set from the intent in initViews before any request, because
     * doCheckPhoneAuthority and firstMatch branch on it.
     */
    private int mType = TYPE_RANDOM;
    private PhoneMatchHelper phoneMatchHelper;
    SocketManager.SocketReceiveCallback<SystemRecommendPushResult> mGlobalCallSocketCallback;
    /**
     * Config reply from the 4098/4 request; null until that request succeeds, and matched() passes
     * it to PhoneParam even when initialization later failed.
     */
    private PhoneInitBean mVoiceInitBean;
    View mRoot;
    /**
     * Set when special-line reconnect info arrives while paused, so the reconnect hint toast is
     * shown three seconds after the next onResume instead.
     */
    private boolean mShowFreeSpecialLineFreeToastOnResume;
    private HTCustomDialog mMicPermissionDialog;

    SocketManager.SocketReceiveCallback<PhoneMatchedResult> mMatchResultSocketCallback;
    SocketManager.SocketReceiveCallback<PhoneMatchRank> mRankSocketCallback;
    SocketManager.SocketConnectCallback mSocketConnectCallback;

    /**
     * The age and region extras written here are read back in firstMatch with -1 as the default
     * when a different overload started the screen.
     */
    public static void startActivity(Activity context, String phone_channel,
                                     int ageMin, int ageMax, int province, int city) {
        Intent intent = new Intent(context, PhoneMatchingFragment.class);
        intent.putExtra(PHONE_CHANNEL, phone_channel);
        intent.putExtra("ageMin", ageMin);
        intent.putExtra("ageMax", ageMax);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, String channel) {
        Intent intent = new Intent(context, PhoneMatchingFragment.class);
        intent.putExtra(PHONE_CHANNEL, channel);
        context.startActivity(intent);
    }

    /**
     * The push parameter is read in onCreate; its token and specified fields feed the first
     * startMatch call.
     */
    public static void startActivity(Activity context, String channel, PushMatchParam pushMatchParam) {
        Intent intent = new Intent(context, PhoneMatchingFragment.class);
        intent.putExtra(PHONE_CHANNEL, channel);
        intent.putExtra(GLOBAL_MATCH_PARAM, pushMatchParam);
        context.startActivity(intent);
    }

    /**
     * First step after a match push: resets the voice state, then asks the socket for voice config
     * with the matched uid and uuid; a non-null reply moves on to the SDK login, and a null reply
     * or a failed send goes to doPhoneInitFail, which still lets the countdown run.
     */
    private void doPhoneFragmentInit(final PhoneMatchedResult result) {
        mVoiceInitResult = false;
        mVoiceInitBean = null;
        if (result == null) {
            doPhoneInitFail(result, new PhoneErrorMsg(4097, 9, -1, "match info error"));
            return;
        }
        UnitySocketPhoneStaticBean socketBean = new UnitySocketPhoneStaticBean();
        socketBean.uuid = result.uuid;
        socketBean.audio_uid = result.matchUid;
        PhoneCallStatics.sendUnityStatistic("get_config_data", socketBean);
        PhoneCallModule.getInstance().setLastEvent("get_config_data");
        // Config request on socket sid 4098, cid 4; the callback is built with a null owner
        // argument unlike the other requests here, which pass this activity.
        SocketManager.getInstance().sendRequest((short) 4098, (short) 4,
                new PhoneInitParam(result.matchUid, result.uuid),
                new SocketResponseCallback<PhoneInitBean>(null) {
                    @Override
                    public void onSendMessageSuccess(final PhoneInitBean reply, final int code, final String reason) {
                        L.debug(TAG, "PhoneInit success code : " + code + " reason : " + reason);
                        if (reply == null) {
                            doPhoneInitFail(result, new PhoneErrorMsg(4098, 4, code, reason));
                        } else {
                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.uuid = result.uuid;
                            bean.audio_uid = result.matchUid;
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            PhoneCallStatics.sendUnityStatistic("get_config_data_succ", bean);
                            PhoneCallModule.getInstance().setLastEvent("get_config_data_succ");
                            // Stored before the SDK login starts so matched() can hand the config
                            // to PhoneActivity whichever way the connection ends.
                            mVoiceInitBean = reply;
                            doSDKLoginAndReport(result);
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        L.debug(TAG, "PhoneInit fail !" + " code : " + code + " reason : " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.uuid = result.uuid;
                        bean.audio_uid = result.matchUid;
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("get_config_data_err", bean);
                        PhoneCallModule.getInstance().setLastEvent("get_config_data_err");
                        doPhoneInitFail(result, new PhoneErrorMsg(4098, 4, code, reason));
                    }
                });

    }

    /**
     * Registers a one-shot listener on the PhoneCallModule singleton and then starts the SDK login
     * with the match uuid and uid; the listener clears itself after its first success or failure,
     * so later SDK events do not reach this screen.
     */
    private void doSDKLoginAndReport(final PhoneMatchedResult result) {
        L.info(TAG, "method->doVoiceFragmentInit get voice sdk login info");
        // The module is given this activity as its context before login, since the login and its
        // listener run through that shared instance.
        PhoneCallModule.getInstance().setContext(PhoneMatchingFragment.this);
        mVoiceHandlerListener = new PhoneCallModule.VoiceHandlerListener() {
            @Override
            public void onSuccess(final int code, final String reason) {
                L.debug(TAG, "sdk login and report code : " + code + " reason : " + reason);
                // A success callback with a non-zero code is treated as failure; only code 0 mutes
                // playback and moves on to waiting for the ready push.
                if (code == 0) {
                    PhoneCallModule.getInstance().setPlaybackVolume(0);
                    doWaitSDKReadyPush(result);
                } else {
                    doPhoneInitFail(result, new PhoneErrorMsg(code, reason));
                }
                PhoneCallModule.getInstance().setHandlerListener(null);
            }

            @Override
            public void onFailure(final int code, final String reason) {
                L.debug(TAG, "sdk login and report time out ! code : " + code + " reason : " + reason);
                doPhoneInitFail(result, new PhoneErrorMsg(code, reason));
                PhoneCallModule.getInstance().setHandlerListener(null);
            }
        };
        PhoneCallModule.getInstance().setHandlerListener(mVoiceHandlerListener);
        PhoneCallModule.getInstance().login(result.uuid, result.matchUid);
    }

    /**
     * Arms the 15-second timeout after a successful SDK login; the login-state callback from
     * onCreate removes it once the ready push for the current uuid arrives, and nothing is armed
     * when the handler has already been destroyed.
     */
    private void doWaitSDKReadyPush(final PhoneMatchedResult result) {
        if (mHandler != null) {
            // Any older pending timeout is removed first so only one timeout can fire for the
            // match being connected.
            if (mLoginStateTimeOutRunnable != null) {
                mHandler.removeCallbacks(mLoginStateTimeOutRunnable);
                mLoginStateTimeOutRunnable = null;
            }
            mLoginStateTimeOutRunnable = new Runnable() {
                @Override
                public void run() {

                    UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                    bean.uuid = mNowHandlingUuid;
                    bean.extra = "time : " + WAIT_SDK_PUSH_TIME_OUT;
                    PhoneCallStatics.sendUnityStatistic("both_connect_audio_timeout", bean);
                    PhoneCallModule.getInstance().setLastEvent("both_connect_audio_timeout");

                    doPhoneInitFail(result, new PhoneErrorMsg(-1, "sdk login push timeOut"));
                    L.debug(TAG, "login state push time out duration: " + WAIT_SDK_PUSH_TIME_OUT);
                }
            };
            // When this fires, doPhoneInitFail calls matched() with failed set, which clears
            // mNowHandlingUuid so a push arriving after the 15000 ms no longer matches.
            mHandler.postDelayed(mLoginStateTimeOutRunnable, WAIT_SDK_PUSH_TIME_OUT);
        }
    }

    /**
     * A failed voice setup does not abort the match: it marks the SDK as not ready and continues
     * through matched() with failed set, so the user still gets the countdown and PhoneActivity
     * receives voiceInitResult false.
     */
    private void doPhoneInitFail(final PhoneMatchedResult result, final PhoneErrorMsg phoneErrorMsg) {
        L.debug(TAG, "method->doPhoneInitFail phoneErrorMsg: " + phoneErrorMsg);
        mVoiceInitResult = false;
        matched(result, true);
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, initViews may already
     * start the permission and authority flow, and the voice module is started before the
     * login-state callback is registered so the chain started by a match push can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_matching_fragment);

        Intent i = getIntent();
        if (i != null) {
            mChannelFrom = i.getStringExtra(PhoneMatchingFragment.PHONE_CHANNEL);
            mPushMatchParam = (PushMatchParam) i.getSerializableExtra(GLOBAL_MATCH_PARAM);
        }

        // initViews creates phoneMatchHelper, which the next line calls, so these two calls cannot
        // swap.
        initViews();
        phoneMatchHelper.onResume();
        PhoneCallModule.getInstance().init();
        PhoneCallModule.getInstance().start();
        PhoneCallModule.getInstance().setLastEvent("");

        // Handles the voice login-state push; it acts only when a match result is held and the
        // push uuid equals mNowHandlingUuid, records the statistic for any such push and treats
        // only sid 4098, cid 3 as the ready signal.
        mLoginStateChangeCallBack = new SocketManager.SocketReceiveCallback<PhoneLoginStateBroadcastBean>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final PhoneLoginStateBroadcastBean broadcastBean,
                                      final int code, final String reason) {
                L.info(TAG, "onSocketEvent voice sdk login push sid: " + sid + " cid: " + cid + " code: " + code + " reason: " + reason);
                if (mPhoneMatchedResult != null && TextUtils.equals(mNowHandlingUuid, broadcastBean.uuid)) {
                    UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                    bean.uuid = mPhoneMatchedResult.uuid;
                    bean.audio_uid = mPhoneMatchedResult.matchUid;
                    bean.code = String.valueOf(code);
                    bean.reason = reason;
                    PhoneCallStatics.sendUnityStatistic("both_connect_audio_suc", bean);
                    PhoneCallModule.getInstance().setLastEvent("both_connect_audio_suc");

                    // Code 0 on the ready push finishes the connection as success; any other code
                    // goes to doPhoneInitFail, and in both cases the pending timeout is removed.
                    if (sid == 4098 && cid == 3) {
                        if (code == 0) {
                            mVoiceInitResult = true;
                            matched(mPhoneMatchedResult, false);
                        } else {
                            L.debug(TAG, "sdk ready push wrong code : " + code);
                            doPhoneInitFail(mPhoneMatchedResult, new PhoneErrorMsg(sid, cid, code, reason));
                        }
                        if (mLoginStateTimeOutRunnable != null && mHandler != null) {
                            mHandler.removeCallbacks(mLoginStateTimeOutRunnable);
                            mLoginStateTimeOutRunnable = null;
                        }
                    }
                }
            }
        };
        // Unregistered in finish() and also in unregisterSocketEvent, so it stays active for the
        // whole life of the screen until it finishes.
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 3, PhoneLoginStateBroadcastBean.class, mLoginStateChangeCallBack);

        // One stream on the alarm channel; the sound loads asynchronously here and is played by
        // matched().
        mSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        mSoundId = mSoundPool.load(this, R.raw.phone_voice_fragment_sound, 1);
    }

    public void initViews() {
        // Keeps the screen on while this activity is shown, since waiting in the queue produces no
        // user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs nothing happens; with a match being connected the user
                // must confirm leaving, otherwise the screen finishes at once.
                if (mCanBack) {
                    if (!TextUtils.isEmpty(mNowHandlingUuid)) {
                        showExitConfirmDialog();
                    } else {
                        finish();
                        L.debug(TAG, "finish on back click");
                        PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "back_click", null, null, null);
                    }
                }
            }
        });
        //custom app 扩展容器
        mExtraContainer = (ViewGroup) findViewById(R.id.extra_container);
        // The helper owns the extra container and the push and call overlays; onBackPressed asks
        // it to close those overlays before anything else.
        phoneMatchHelper = new PhoneMatchHelper(this, mExtraContainer);

        mDoughuntView = findViewById(R.id.doughunt);//大转盘背景图
        mRotationAnimator = ObjectAnimator.ofFloat(mDoughuntView, "rotation", 0f, 360f).setDuration(4000L);
        // A repeat count of -1 makes the 4 s rotation loop without end; onStart starts it and
        // onStop cancels it.
        mRotationAnimator.setRepeatCount(-1);
        mRotationAnimator.setInterpolator(new LinearInterpolator());

        mScaleView1 = findViewById(R.id.scale_view1);
        mScaleView2 = findViewById(R.id.scale_view2);

        //单个缩放动画设置
        mScaleAnimatorSet1 = new AnimatorSet();
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(mScaleView1, "scaleX", 1f, 4f).setDuration(4000L);
        scaleX1.setInterpolator(new AccelerateInterpolator());
        scaleX1.setRepeatCount(-1);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(mScaleView1, "scaleY", 1f, 4f).setDuration(4000L);
        scaleY1.setInterpolator(new AccelerateInterpolator());
        scaleY1.setRepeatCount(-1);
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(mScaleView1, "alpha", 0.2f, 0f).setDuration(4000L);
        alpha1.setInterpolator(new AccelerateInterpolator());
        alpha1.setRepeatCount(-1);
        mScaleAnimatorSet1.playTogether(scaleX1, scaleY1, alpha1);

        mScaleAnimatorSet2 = new AnimatorSet();
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(mScaleView2, "scaleX", 1f, 4f).setDuration(4000L);
        scaleX2.setInterpolator(new AccelerateInterpolator());
        scaleX2.setRepeatCount(-1);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(mScaleView2, "scaleY", 1f, 4f).setDuration(4000L);
        scaleY2.setInterpolator(new AccelerateInterpolator());
        scaleY2.setRepeatCount(-1);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mScaleView2, "alpha", 0.2f, 0f).setDuration(4000L);
        alpha2.setInterpolator(new AccelerateInterpolator());
        alpha2.setRepeatCount(-1);
        mScaleAnimatorSet2.playTogether(scaleX2, scaleY2, alpha2);
        // The second pulse is identical to the first but starts 2000 ms later, half of its 4000 ms
        // period, so the two rings alternate; both grow from 1x to 4x while fading from 0.2 to 0
        // alpha.
        mScaleAnimatorSet2.setStartDelay(2000L);


        mTextSwitch = (TextSwitcher) findViewById(R.id.hint_txt);//匹配过程中变换匹配词条
        // The factory builds the two TextViews the switcher alternates between when MatchHandler
        // sets each tip.
        mTextSwitch.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(PhoneMatchingFragment.this);
                textView.setSingleLine();
                textView.setTextSize(13);
                textView.setTextColor(Color.parseColor("#66ffffff"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });
        mTextSwitch.setVisibility(View.INVISIBLE);//动画播放前不可见

        mMatchingText = (TextView) findViewById(R.id.matching_icon);//大转盘旁正在匹配

        mMatchLayout = (LinearLayout) findViewById(R.id.matching_layout);

        mMatchingTimerText = (TextView) findViewById(R.id.matching_timer_text);
        mMatchingTimerText.setText("");
        // The type comes from the intent extra here rather than from mChannelFrom; both hold the
        // same channel string at this point.
        mType = CHANNEL_SPECIAL_LINE.equals(getIntent().getStringExtra(PHONE_CHANNEL)) ?
                TYPE_SPECIAL_LINE : TYPE_RANDOM;
        // The timer row is shown only for the special line, matching startTimer, which runs only
        // for that type.
        if (mType == TYPE_SPECIAL_LINE) {
            mMatchLayout.setVisibility(View.VISIBLE);
        } else {
            mMatchLayout.setVisibility(View.GONE);
        }
        mAllNetLayout = (LinearLayout) findViewById(R.id.all_net_call_layout);
        mAllNetTips = (TextView) findViewById(R.id.all_net_call_tips);
        String tips;
        // Gender value 1 is treated as female here and in the other places below, and chooses
        // which of the two gender words appears in the tip.
        boolean myselfFemale = GenderUtils.getGender() == 1;
        tips = "当前符合条件的" + (myselfFemale ? "女生" : "男生") + "较少，使用全站寻呼，更快找到意中人!";
        mAllNetTips.setText(tips);
        mAllNetTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllNetTips.setVisibility(View.INVISIBLE);
            }
        });
        mAllNetCallBtn = (Button) findViewById(R.id.all_net_call_btn);
        // Builds the confirmation text from a string resource: the gender word is swapped for male
        // users, and when getTips has loaded mBasicInfo the default price literal "200..." and
        // count literal "20..." are replaced with the server values; confirming sends the
        // site-wide call request.
        mAllNetCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllNetTips.setVisibility(View.INVISIBLE);
                String text = getString(R.string.phone_global_call_content);
                boolean myselfFemale = GenderUtils.getGender() == 1;
                if (!myselfFemale) {
                    text = text.replace("女生", "男生");
                }
                if (mBasicInfo != null) {
                    text = text.replace("200花田币", mBasicInfo.getFullSiteCallPrice() + "花田币");
                    text = text.replace("20位", mBasicInfo.getFullSiteCallNumber() + "位");
                }
                phoneMatchHelper.showCallView(text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //请求对应全站寻呼逻辑
                        doGlobalPhoneCallRequest();
                    }
                });
            }
        });
        mSendLetterLayout = (RelativeLayout) findViewById(R.id.all_net_call_anim_layout);
        mSendLetterCountText = (TextView) findViewById(R.id.letter_count_down_text);
        mSendLetterSuccessView = findViewById(R.id.send_letter_success_view);
        mCallAllTips = (TextView) findViewById(R.id.call_all_tips);
        mCallAllSubTips = (TextView) findViewById(R.id.call_all_sub_tips);
        mSendCallSuccessTips = (TextView) findViewById(R.id.send_all_call_success_tips);

        mLetterIcon = findViewById(R.id.lettor_icon);
        //倒计时
        mCounttingTextView = (TextView) findViewById(R.id.counting_text);
        mAvatarImage = (CircleImageView) findViewById(R.id.avatar_view);

        mSpeedUpButton = (Button) findViewById(R.id.speed_up_btn);
        mSpeedUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks repeated taps until the current attempt ends. Closing the dialog without
                // buying and every speedup() callback clear the flag.
                if (mIsSpeedUpClicked) {
                    ToastUtils.showToast(PhoneMatchingFragment.this, R.string.txt_speeding_up);
                    return;
                }
                mIsSpeedUpClicked = true;
                // The preference key is scoped by session token and defaults to true, so the first
                // tap for a session shows the confirmation dialog.
                final boolean isFirst = PrefHelper.getBoolean2("pref_key_notify_speed_up" + Utils.getSessionToken(PhoneMatchingFragment.this), true);
                if (isFirst) {
                    showSpeedUpForeverDialog(new MessageFragment.IBuyPeronalChatConfirmListener() {

                        @Override
                        public void onForeverChoice(boolean forever) {
                            // Stores the inverse of the choice: choosing forever writes false, and
                            // the next tap skips the dialog and calls speedup() directly.
                            PrefHelper.putBoolean3("pref_key_notify_speed_up" + Utils.getSessionToken(PhoneMatchingFragment.this), !forever);
                            speedup();
                        }
                    });
                } else {
                    speedup();
                }
            }
        });
        mRocketAnimView = (ImageView) findViewById(R.id.rocket_anim);
        mWaitingTextView = (TextView) findViewById(R.id.waiting_text);
        mSpeedUpLayout = (LinearLayout) findViewById(R.id.speed_up_layout);
        mSpeedUpMoneyTextView = (TextView) findViewById(R.id.speed_up_money_txt);
        mSpeedUpPeopleTextView = (TextView) findViewById(R.id.speed_up_people_txt);

        // The handler is created before initSpecialLine and the permission flow, because requests
        // started from there can post tip and timeout messages.
        initHandler();
        initSpecialLine();
        updateMatchText();
        // Without RECORD_AUDIO the screen waits in the permission dialog, whose dismiss listener
        // rechecks the permission and either continues to the authority check or finishes.
        if (PermissionUtil.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            doCheckPhoneAuthority();
        } else {
            showMicrophonePermissionDialog();
        }
    }

    /**
     * Push-channel screens show a different fixed label than R.string.matching; rematch and
     * onRematchState call this again after the channel may have changed.
     */
    public void updateMatchText() {
        if (CHANNEL_PUSH.equals(mChannelFrom)) {
            mMatchingText.setText("接听中");
        } else {
            mMatchingText.setText(R.string.matching);
        }
    }

    /**
     * Only the special-line channel loads the site-wide call price and count and listens for
     * recommend pushes; other channels leave mBasicInfo null.
     */
    public void initSpecialLine() {
        if (CHANNEL_SPECIAL_LINE.equals(mChannelFrom)) {
            getTips();
            registerGlobalCallListener();
        }
    }

    /**
     * Socket request 4097/20 for site-wide call info; on failure mBasicInfo stays null, so the
     * call text keeps its default literals and the animations use 20 as the count.
     */
    private void getTips() {
        SocketManager.getInstance().sendRequest((short) 4097, (short) 20, new SocketBase(), new SocketResponseCallback<GlobalCallBasicInfo>(this) {
            @Override
            public void onSendMessageSuccess(GlobalCallBasicInfo msgFrame, int code, String reason) {
                L.info(TAG, "method->getTips suc result: " + msgFrame + " code: " + code + " reason: " + reason);
                mBasicInfo = msgFrame;
            }

            @Override
            public void onSendMessageFailed(int sid, int code, String reason) {
                L.debug(TAG, "method->getTips fail code: " + code + " reason: " + reason);
            }
        });
    }

    /**
     * Plays the site-wide call feedback in three sequential phases: the call button pops away, the
     * letter counter runs for 10 s, then the sending layout pops away; afterwards a success line
     * stays 2 s, the count of calls goes up by one and the call button comes back if still queued.
     */
    private void startSendLetterAnim() {
        mSendLetterLayout.setVisibility(View.GONE);
        mSendLetterSuccessView.setVisibility(View.GONE);
        mGlobalMatchAnimatorSet = new AnimatorSet();
        // The listener passed in fires after the 100 ms grow phase, so the sending layout appears
        // while the button is still shrinking; the listener added next runs after the whole pop
        // and restores the button's alpha and scale for reuse.
        AnimatorSet anim1 = getButtonDisappearAnimatorSet(mAllNetCallBtn, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mSendLetterLayout.setVisibility(View.VISIBLE);
                mSendLetterSuccessView.setVisibility(View.GONE);
            }
        });
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mAllNetTips.setVisibility(View.INVISIBLE);
                mAllNetCallBtn.setAlpha(1f);
                mAllNetCallBtn.setScaleX(1f);
                mAllNetCallBtn.setScaleY(1f);
                mAllNetCallBtn.setVisibility(View.GONE);
                mCallAllSubTips.setVisibility(View.INVISIBLE);
                mCallAllTips.setVisibility(View.VISIBLE);

            }
        });
        AnimatorSet anim2 = showLetterSendingAnimation();
        AnimatorSet anim3 = getSendLetterLayoutDisapearAnimator();
        // The set is kept in mGlobalMatchAnimatorSet so the match push and onStop can cancel it;
        // its end listener sets the field back to null.
        mGlobalMatchAnimatorSet.playSequentially(anim1, anim2, anim3);
        mGlobalMatchAnimatorSet.start();

        // Falls back to 20 when getTips has not loaded the info, the same count the sending
        // animation uses.
        final int number = mBasicInfo == null ? 20 : mBasicInfo.getFullSiteCallNumber();
        mGlobalMatchAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mGlobalMatchAnimatorSet = null;
                mSendLetterSuccessView.setVisibility(View.VISIBLE);

                mCallAllTips.setVisibility(View.GONE);
                mCallAllSubTips.setVisibility(View.INVISIBLE);
                mSendCallSuccessTips.setVisibility(View.VISIBLE);

                boolean myselfFemale = GenderUtils.getGender() == 1;
                mSendCallSuccessTips.setText(getString(R.string.txt_receive_invited, String.valueOf(number),
                        myselfFemale ? getString(R.string.txt_women) : getString(R.string.txt_man)));
                // Posted on the success view, the runnable waits 2000 ms before popping that view
                // away.
                mSendLetterSuccessView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGlobalMatchTimeS++;
                        AnimatorSet anim = getButtonDisappearAnimatorSet(mSendLetterSuccessView, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                // Still queued means no match push arrived, so the call button is
                                // offered again; otherwise the whole call-all layout is hidden.
                                if (mIsInQueue) {
                                    showCallAllBtn();
                                } else {
                                    hideCallAllLayout();
                                }
                            }
                        });
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mSendLetterSuccessView.setVisibility(View.GONE);
                                mSendLetterSuccessView.setAlpha(1f);
                                mSendLetterSuccessView.setScaleX(1f);
                                mSendLetterSuccessView.setScaleY(1f);
                                super.onAnimationEnd(animator);
                            }
                        });
                        anim.start();

                    }
                }, 2000L);
            }
        });
    }

    /**
     * Both animators drive public setters on this activity by property name: "sendLetterCountText"
     * calls setSendLetterCountText and "letterIcon" calls setLetterIcon, so renaming those setters
     * breaks the animation without a compile error.
     */
    private AnimatorSet showLetterSendingAnimation() {
        final int number = mBasicInfo == null ? 20 : mBasicInfo.getFullSiteCallNumber();
        AnimatorSet set = new AnimatorSet();
        // Counts from 0 to the call number over 10 s in a straight line; for 20 the shown value
        // goes up by about 2 each second.
        Animator numberAnimator = ObjectAnimator.ofInt(this, "sendLetterCountText", 0, number);
        numberAnimator.setDuration(10000L);
        numberAnimator.setInterpolator(new LinearInterpolator());
        numberAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                mSendLetterLayout.setVisibility(View.VISIBLE);
                mCallAllTips.setText(R.string.global_match_sending);
            }
        });
        // Runs 0 to 170 over 10 s; setLetterIcon takes the value modulo 17, so the 17 letter
        // frames cycle ten times.
        Animator letterAnimator = ObjectAnimator.ofInt(this, "letterIcon", 0, 170);
        letterAnimator.setDuration(10000L);
        set.playTogether(numberAnimator, letterAnimator);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

    /**
     * Pops the sending layout away and, when done, hides it and restores alpha and scale so
     * showLetterSendingAnimation can show it again on the next call.
     */
    private AnimatorSet getSendLetterLayoutDisapearAnimator() {
        AnimatorSet set = getButtonDisappearAnimatorSet(mSendLetterLayout, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        // The reset must run after the pop, because getButtonDisappearAnimatorSet leaves the view
        // at scale 0.6 and alpha 0.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mSendLetterLayout.setVisibility(View.GONE);
                mSendLetterLayout.setAlpha(1f);
                mSendLetterLayout.setScaleX(1f);
                mSendLetterLayout.setScaleY(1f);
                super.onAnimationEnd(animator);
            }
        });
        return set;
    }

    /**
     * Builds a 300 ms pop: scale 1 to 1.2 over 0 to 100 ms, then 1.2 to 0.6 over 100 to 300 ms,
     * while alpha fades 1 to 0 over 100 to 300 ms; the given listener is attached to the first 100
     * ms part only, and callers must restore the view afterwards.
     */
    @NonNull
    private AnimatorSet getButtonDisappearAnimatorSet(View v, AnimatorListenerAdapter listener) {
        AnimatorSet mainSet = new AnimatorSet();
        AnimatorSet set = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f);

        set1.playTogether(scaleX, scaleY);
        set1.setDuration(100L);
        set1.addListener(listener);

        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 0.6f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 0.6f);
        set2.playTogether(scaleX2, scaleY2);
        set2.setDuration(200L);
        set.playSequentially(set1, set2);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        alpha.setStartDelay(100L);
        alpha.setDuration(200L);

        mainSet.playTogether(set, alpha);
        return mainSet;
    }

    /**
     * Chooses a drawable named "letter" plus the value modulo 17, for example 35 gives "letter1";
     * getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0) then
     * clears the background.
     */
    public void setLetterIcon(int number) {
        String idString = "letter" + number % 17;
        int id = getResources().getIdentifier(idString, "drawable", getPackageName());
        mLetterIcon.setBackgroundResource(id);
    }

    /**
     * Called through the "sendLetterCountText" property animator with each counter value.
     */
    public void setSendLetterCountText(int count) {
        mSendLetterCountText.setText(String.valueOf(count));
    }

    /**
     * The special line skips the authority request and matches at once; other types ask socket
     * 4101/1 first and only match when the reply allows it.
     */
    private void doCheckPhoneAuthority() {
        if (mType == TYPE_SPECIAL_LINE) {
            firstMatch();
        } else {
            L.debug(TAG, "start send check phone authority");
            UnityEntrancePhoneStaticBean staticBean = new UnityEntrancePhoneStaticBean();
            staticBean.from = "match";
            PhoneCallStatics.sendUnityStatistic("get_voice_chat_right", staticBean);
            SocketManager.getInstance().sendRequest((short) 4101, (short) 1, new SocketBase(),
                    new SocketResponseCallback<JSONPhoneAuthority>(this) {
                        @Override
                        public void onSendMessageSuccess(final JSONPhoneAuthority result, final int code, final String reason) {
                            L.debug(TAG, "check phone authority success, authority.audio = " + result.audio);

                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            bean.from = "match";
                            bean.extra = "audio = " + result.audio;
                            PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_succ", bean);

                            // Audio 0 matches, audio 2 with no message also matches, and any other
                            // combination shows the message dialog, where audio 2 continues after
                            // confirmation and other values finish on dismiss.
                            if (result.audio == 0) {
                                firstMatch();
                            } else if (result.audio == 2 && TextUtils.isEmpty(result.msg)) {
                                firstMatch();
                            } else {
                                showPhoneErrorDialog(result);
                            }
                        }

                        @Override
                        public void onSendMessageFailed(final int sid, final int code, final String reason) {
                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            bean.from = "match";
                            PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_err", bean);

                            L.debug(TAG, "check phone authority fail, code = " + code);
                            // A code of -1 or an empty reason shows the generic network error
                            // text; either way the screen finishes because matching cannot start.
                            if (code == -1 || TextUtils.isEmpty(reason)) {
                                ToastUtils.showToast(APP.getContext(), APP.getContext().getResources().getString(R.string.net_err_tips));
                            } else {
                                ToastUtils.showToast(APP.getContext(), reason);
                            }
                            finish();
                            L.debug(TAG, "finish on authority fail");
                        }
                    });
        }
    }

    /**
     * Non-cancelable dialog; it closes through the cancel button or through onResume once the
     * permission has been granted, and the dismiss listener then decides between the authority
     * check and finish().
     */
    private void showMicrophonePermissionDialog() {
        mMicPermissionDialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.get_permission_hint);
        ((TextView) view.findViewById(R.id.positive_button)).setText(R.string.go_setting);
        ((TextView) view.findViewById(R.id.negative_button)).setText(R.string.cancel);

        // Opening settings does not dismiss the dialog; when the user returns, onResume dismisses
        // it if the permission is now granted.
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rom.getInstance().openPermissionSettings(PhoneMatchingFragment.this);
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMicPermissionDialog.dismiss();
            }
        });
        mMicPermissionDialog.setContentView(view);
        mMicPermissionDialog.setCancelable(false);
        mMicPermissionDialog.setCanceledOnTouchOutside(false);
        // Runs for every way the dialog closes, so both buttons and the onResume path end in the
        // same permission recheck.
        mMicPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (PermissionUtil.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
                    doCheckPhoneAuthority();
                } else {
                    finish();
                }
                mMicPermissionDialog = null;
            }
        });
        mMicPermissionDialog.show();
    }

    /**
     * Starts the first queue entry. The special line first posts an HTTP request with the SVIP
     * flag and the filter extras and uses the returned token; other types take token and specified
     * from the push parameter. Both then register the match, rank and connect callbacks and load
     * coin, remind and tips.
     */
    private void firstMatch() {
        if (mType == TYPE_SPECIAL_LINE) {
            startTimer();
            // The timer starts before the HTTP request, so its seconds include the wait for the
            // special-line reply.
            boolean isSvip = VipUtils.isVipType8(UserInfoManager.getManager().getUserPageInfo());
            PhoneCallStatics.sendUnityStatistic("specline_call_req", null);
            Net.loadForActivity(PhoneMatchingFragment.this, LOADER_ID_SPECIAL_LINE, new NetApi<JSONSelectConditionResult>() {

                @Override
                protected void onSuccess(final JSONSelectConditionResult result) {
                    PhoneCallStatics.sendUnityStatistic("specline_call_succ", null);
                    // startMatch sends the queue request before the callbacks are registered; the
                    // later requests for coin, remind and tips run only on this first path, while
                    // rematch reloads them from startMatch's success.
                    startMatch(false, result.token);
                    registerSocketConnectCallback();
                    registSocketEventListener();
                    getChargeCoin();
                    needNotifyCharge();
                    getMatchTips();
                }

                @Override
                protected boolean onError(NetException error) {
                    L.debug(TAG, "finish on special line error");
                    PhoneCallStatics.sendUnityStatistic("specline_call_err", null);
                    if (TextUtils.isEmpty(error.getMessage())) {
                        ToastUtils.showToast(APP.getContext(), APP.getContext().getString(R.string.txt_special_line_fail));
                    } else {
                        ToastUtils.showToast(APP.getContext(), error.getMessage());
                    }
                    finish();
                    return super.onError(error);
                }

                @Override
                protected boolean shouldRetry(final JSONSelectConditionResult result) {
                    boolean handled;
                    // Result code "588" is handled as not enough coin: a toast and finish()
                    // instead of the default retry handling.
                    if (result != null && "588".equals(result.code)) {
                        L.debug(TAG, "finish on special line coin not enough");
                        PhoneCallStatics.sendUnityStatistic("specline_call_no_enough_coin", null);
                        ToastUtils.showToast(APP.getContext(), getString(R.string.txt_coin_enough));
                        finish();
                        handled = true;
                    } else {
                        handled = super.shouldRetry(result);
                    }
                    return handled;
                }
            }.setUrl(ApiUrls.SPECIAL_LINE_MATCH)
                            .post()
                            .addParam("svip", isSvip)
                            .addParam("ageMin", getIntent().getIntExtra("ageMin", -1))
                            .addParam("ageMax", getIntent().getIntExtra("ageMax", -1))
                            .addParam("province", getIntent().getIntExtra("province", -1))
                            .addParam("city", getIntent().getIntExtra("city", -1))
            );
        } else {
            // Empty token and specified are sent when the screen was not opened with a push
            // parameter.
            String token = "";
            String specified = "";
            if (mPushMatchParam != null) {
                token = mPushMatchParam.token;
                // A non-empty specified value switches the type before startMatch so
                // PhoneMatchParam.type carries TYPE_SPECIFIED_MATCH.
                if (!TextUtils.isEmpty(mPushMatchParam.specified)) {
                    mType = TYPE_SPECIFIED_MATCH;
                    specified = mPushMatchParam.specified;
                }
            }
            startMatch(false, token, specified);
            registerSocketConnectCallback();
            registSocketEventListener();
            getChargeCoin();
            needNotifyCharge();
            getMatchTips();
        }
    }

    /**
     * Only the special line has a timer; the seconds live as an Integer in the timer view's tag,
     * and incTime reads and updates that tag.
     */
    private void startTimer() {
        if (mType == TYPE_SPECIAL_LINE) {
            mTimerStarted = true;
            // The tag must hold an Integer before incTime runs, since each tick casts it and adds
            // one.
            mMatchingTimerText.setTag(0);
            mMatchingTimerText.setText(getTimerText(0));
            incTime();
        }
    }

    /**
     * Listens for recommend pushes on 4097/15; each push is recorded, shown by the helper, and
     * tapping it asks the server to match with the recommended uid.
     */
    private void registerGlobalCallListener() {
        mGlobalCallSocketCallback = new SocketManager.SocketReceiveCallback<SystemRecommendPushResult>() {
            @Override
            public void onSocketEvent(final short sid, final short cid, final SystemRecommendPushResult result, final int code, final String reason) {
                L.info(TAG, "method->onSocketEvent global_call_push result:  " + result + " mtype: " + mType);

                ElkStaticWithExtraBean bean = new ElkStaticWithExtraBean();
                if (result != null) {
                    bean.setExtraInfo(result.toString());
                }
                SendStatistic.recordStatistic("vc_recv_recommend", "phoneCall", bean);

                // The same result instance is captured for the click, so a later push replaces the
                // shown view but a tap uses the uid of the push it belongs to.
                phoneMatchHelper.showPushView(result, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        matchSpecificPerson(result.getRecommendUid());
                    }
                });
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097, (short) 15, SystemRecommendPushResult.class, mGlobalCallSocketCallback);
    }

    /**
     * Socket request 4097/19 for one recommended user; a reply with isMatched true does nothing
     * further here, while an unmatched reply or a failed send shows its message via
     * handleMatchFailed.
     */
    public void matchSpecificPerson(long uid) {
        L.info(TAG, "method->matchSpecificPerson uid: " + uid);
        SendStatistic.reportExtra("vc_recommend_req", "");
        SystemRecommendParam param = new SystemRecommendParam(uid);
        SocketManager.getInstance().sendRequest((short) 4097, (short) 19, param, new SocketResponseCallback<SystemRecommendResult>(PhoneMatchingFragment.this) {
            @Override
            public void onSendMessageSuccess(final SystemRecommendResult msgFragme, final int code, final String s) {
                L.info(TAG, "method->matchSpecificPerson suc code: " + code + " reason: " + s + " msgFragme: " + msgFragme);
                if (isActivityFinished()) return;
                // Replies arriving after the screen is finishing are dropped before any toast.
                if (!msgFragme.isMatched()) {
                    handleMatchFailed(msgFragme.getMsg());
                }
                SendStatistic.reportExtra("vc_recommend_suc", new PhoneErrorMsg(code, s).toString());
            }

            @Override
            public void onSendMessageFailed(final int sid, final int code, final String s) {
                L.debug(TAG, "method->matchSpecificPerson failed code: " + code + " reason: " + s);
                if (isActivityFinished()) return;
                handleMatchFailed(s);
                SendStatistic.reportExtra("vc_recommend_err", new PhoneErrorMsg(code, s).toString());
            }
        });
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
     */
    public boolean isActivityFinished() {
        boolean finished = false;
        if (isFinishing()) {
            L.info(TAG, "isActivityFinished true");
            finished = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            L.info(TAG, "isActivityFinished true");
            finished = true;
        } else {
            L.info(TAG, "isActivityFinished false");
        }
        return finished;
    }

    /**
     * Shows the server message when present, otherwise the generic loading-failed text.
     */
    public void handleMatchFailed(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLongToast(this, msg);
        } else {
            ToastUtils.showLongToast(this, R.string.base_loading_failed);
        }
    }

    private void unregisterGlobalCallListener() {
        SocketManager.getInstance().unregisterReceiveCallback(mGlobalCallSocketCallback);
    }

    /**
     * Exits such as handler messages 102 and 103, kick-out, failed requests and dialogs all come
     * through here, so leaving the server queue, dropping socket callbacks and stopping the voice
     * module happen on each of them.
     */
    @Override
    public void finish() {
        stopMatch();
        unregisterSocketEvent();
        unregisterSocketConnectCallback();
        PhoneCallModule.getInstance().destroyModule();
        PhoneCallModule.getInstance().stop();
        // Clearing the uuid makes matched() and the login-state callback ignore any result for the
        // match that was being connected.
        mNowHandlingUuid = "";
        SocketManager.getInstance().unregisterReceiveCallback(mLoginStateChangeCallBack);
        super.finish();
    }

    /**
     * Shows the server message with one button; audio 2 lets the button continue to firstMatch,
     * any other audio value finishes on dismiss.
     */
    private void showPhoneErrorDialog(final JSONPhoneAuthority result) {
        final HTCustomDialog dialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.phone_one_button_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(result.msg);
        ((TextView) view.findViewById(R.id.neutral_button)).setText(R.string.i_know);

        view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // dismiss() runs before firstMatch, and the dismiss listener skips finish() for
                // audio 2, so the screen keeps running into the match.
                if (result.audio == 2) {
                    firstMatch();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result.audio != 2) {
                    finish();
                    L.debug(TAG, "finish on authority fail");
                    PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "finish_on_authority_fail", null, null, null);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Open helper overlays consume the press first; when either hide call returns true, or the
        // countdown is running, nothing else happens.
        if ((phoneMatchHelper != null && (phoneMatchHelper.hidePushView() || phoneMatchHelper.hideCallView()))
                || !mCanBack) {
            return;
        }
        // With a match being connected the press asks for confirmation; otherwise the default back
        // handling leaves the screen.
        if (!TextUtils.isEmpty(mNowHandlingUuid)) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Convenience overload for callers without a specified user; it passes an empty specified
     * value.
     */
    public void startMatch(final boolean rematch, final String token) {
        startMatch(rematch, token, "");
    }

    /**
     * Resets the view to the matching state and enters the queue through socket 4097/2; a success
     * with bcode 1 and a message finishes the screen, other successes keep the queue state, and a
     * failed send finishes with a toast.
     */
    public void startMatch(final boolean rematch, String token, String specified) {
        L.debug(TAG, "start match, isRematch = " + rematch + " , token = " + token + " , type = " + mType + " specified: " + specified);
        mToken = token;
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "start_match_method", null, null, "is_rematch = " + rematch);
        mWaitingTextView.setVisibility(View.INVISIBLE);
        mSpeedUpButton.setVisibility(View.INVISIBLE);
        mSpeedUpLayout.setVisibility(View.INVISIBLE);
        mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        mCounttingTextView.setVisibility(View.GONE);
        mAvatarImage.setVisibility(View.GONE);
        mMatchingText.setVisibility(View.VISIBLE);
        updateMatchText();
        PhoneMatchParam param = new PhoneMatchParam();
        // Anonymity is a per-session preference, read on each queue entry so a change made
        // elsewhere applies to the next match.
        param.anonymity = PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(this), false);
        param.type = mType;
        // Push-channel entries send the token as specifiedToken together with the specified user;
        // other channels send it as the plain token.
        if (CHANNEL_PUSH.equals(mChannelFrom)) {
            param.specified = specified;
            param.specifiedToken = token;
        } else {
            param.token = token;
        }
        // Both flags are set before the request goes out, so a disconnect during the request
        // already arms the 30 s failure message and a reconnect resends the queue state.
        mIsMatching = true;
        mIsInQueue = true;
        PhoneCallStatics.sendUnityStatistic("start_match", new PhoneMatchStaticBean(param));
        SocketManager.getInstance().sendRequest((short) 4097, (short) 2, param,
                new SocketResponseCallback<SpecificMatchResultBean>(this) {
                    @Override
                    public void onSendMessageSuccess(final SpecificMatchResultBean result, final int code, final String reason) {
                        L.info(TAG, "method->start_match suc msgFrame: " + result + "code: " + code + " reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.extra = "is_rematch = " + rematch;
                        PhoneCallStatics.sendUnityStatistic("start_match_succ", bean);

                        // A bcode of 1 ends the session only when a message is present to show; a
                        // bcode of 1 without a message is treated as a normal success.
                        if (result != null && result.getBcode() == 1 && !TextUtils.isEmpty(result.getMsg())) {
                            ToastUtils.showLongToast(PhoneMatchingFragment.this, result.getMsg());
                            finish();
                        } else {
                            mIsInQueue = true;
                            // Coin, remind and tips are reloaded only for rematches, because
                            // firstMatch already requests them after the first entry.
                            if (rematch) {
                                getChargeCoin();
                                needNotifyCharge();
                                getMatchTips();
                            }
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        L.debug(TAG, "method->start_match failed code: " + code + " reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.extra = "is_rematch = " + rematch;
                        PhoneCallStatics.sendUnityStatistic("start_match_err", bean);
                        // Same error text rule as the authority check: code -1 or empty reason
                        // gives the generic network error.
                        if (code == -1 || TextUtils.isEmpty(reason)) {
                            ToastUtils.showToast(APP.getContext(), APP.getContext().getResources().getString(R.string.net_err_tips));
                        } else {
                            ToastUtils.showToast(APP.getContext(), reason);
                        }
                        finish();
                    }
                });
    }

    /**
     * Self-rescheduling one-second tick; each run reposts itself only while mTimerStarted is true,
     * so stopTime ends the chain at the next tick.
     */
    private void incTime() {
        mMatchingTimerText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example a tag of 39 becomes 40, shows the call-all button when
                // PhoneDataModule allows site-wide calls, and displays "00:40".
                if (mTimerStarted) {
                    Integer seconds = (Integer) mMatchingTimerText.getTag();
                    seconds = seconds + 1;
                    if (seconds == 40) {//匹配40s的特殊逻辑
                        if (PhoneDataModule.isGlobalCallEnabled()) {
                            showCallAllBtn();
                        }
                    }
                    mMatchingTimerText.setText(getTimerText(seconds));
                    mMatchingTimerText.setTag(seconds);
                    incTime();
                }
            }
        }, 1000L);
    }

    private void hideCallAllLayout() {
        mAllNetLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the call-all layout to its idle state: the button and title show, the sending and
     * success views hide, and the sub tip appears only after at least one completed call, e.g. 2
     * calls gives the text with 2.
     */
    private void showCallAllBtn() {
        mAllNetLayout.setVisibility(View.VISIBLE);
        mAllNetCallBtn.setVisibility(View.VISIBLE);
        mSendLetterLayout.setVisibility(View.GONE);
        mSendLetterSuccessView.setVisibility(View.GONE);
        mAllNetCallBtn.setAlpha(1);

        mCallAllTips.setVisibility(View.VISIBLE);
        mCallAllTips.setText("全站寻呼");
        if (mGlobalMatchTimeS > 0) {
            mCallAllSubTips.setVisibility(View.VISIBLE);
            mCallAllSubTips.setText("(已寻呼" + mGlobalMatchTimeS + "次)");
        } else {
            mCallAllSubTips.setVisibility(View.INVISIBLE);
        }
        mSendCallSuccessTips.setVisibility(View.GONE);

        // The tip bubble is hidden 5 s after each showing, even if the user never taps it.
        mAllNetTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllNetTips.setVisibility(View.INVISIBLE);
            }
        }, 5000L);
    }

    /**
     * Only clears the flag; any tick already posted still runs once and then stops.
     */
    private void stopTime() {
        mTimerStarted = false;
    }

    /**
     * Formats seconds as zero-padded minutes and seconds: 125 gives "02:05" and 40 gives "00:40";
     * minutes above 99 are printed in full, so 6000 gives "100:00".
     */
    private String getTimerText(int time) {
        String timeText = "";
        timeText = timeText + ((time / 60) >= 10 ? String.valueOf(time / 60) : ("0" + String.valueOf(time / 60)));
        timeText = timeText + ":";
        timeText = timeText + ((time % 60) >= 10 ? String.valueOf(time % 60) : ("0" + String.valueOf(time % 60)));
        return timeText;
    }

    /**
     * Sent after a socket reconnect while queued, on socket 4097/12; success removes the pending
     * 30 s failure message, then either refreshes the rank or re-enters the queue, and a failed
     * send finishes the screen.
     */
    public void sendReconnectMatch() {
        L.debug(TAG, "start send reconnect");
        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
        bean.uuid = mNowHandlingUuid;
        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect", bean);
        SocketManager.getInstance().sendRequest((short) 4097, (short) 12, new SocketBase(),
                new SocketResponseCallback<PhoneReconnectResult>(this) {
                    @Override
                    public void onSendMessageSuccess(final PhoneReconnectResult msgFrame, final int code, final String reason) {
                        L.debug(TAG, "reconnect success msgFrame.isMatching");
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.uuid = mNowHandlingUuid;
                        bean.extra = "isMatching = " + msgFrame.isMatching;

                        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect_succ", bean);
                        // Removing message 102 cancels the failure that onDisconnected scheduled,
                        // since the connection has come back in time.
                        if (mHandler != null) {
                            mHandler.removeMessages(102);
                        }
                        // isMatching true means the queue entry survived, so only the rank is
                        // refreshed; false needs a new entry.
                        if (msgFrame.isMatching) {//重连场景的处理
                            getCurrentRanking();
                        } else {
                            // Other types re-enter through rematch(true), which keeps the known
                            // ranks; the special line cannot re-enter with its token, so it
                            // finishes with a network error.
                            if (mType != TYPE_SPECIAL_LINE) {
                                rematch(true);
                            } else {
                                //special line特殊处理
                                PhoneTokenStaticBean phoneTokenStaticBean = new PhoneTokenStaticBean();
                                phoneTokenStaticBean.token = mToken;
                                PhoneCallStatics.sendUnityStatistic("reconnect_specline_fail", phoneTokenStaticBean);
                                ToastUtils.showToast(APP.getContext(), R.string.net_err_tips);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        L.debug(TAG, "sendReconnectMatch->onSendMessageFailed sid: " + 4097 + " cid: " + 2 + " reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.uuid = mNowHandlingUuid;

                        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect_err", bean);
                        L.debug(TAG, "finish on reconnect fail");
                        finish();
                    }
                });
    }

    private void stopMatch() {
        SocketRequestHelper.stopMatch();
    }

    /**
     * Queries the current rank on 4097/3; only code 0 replies are used, and a failed send is
     * ignored because rank pushes on 4097/10 update the same fields.
     */
    private void getCurrentRanking() {
        SocketManager.getInstance().sendRequest((short) 4097,
                (short) 3, new SocketBase(), new SocketResponseCallback<PhoneMatchRank>(this) {
                    @Override
                    public void onSendMessageSuccess(final PhoneMatchRank msgFrame, final int code, final String reason) {
                        // The rank only moves down: with mCurRank 8 a server value of 10 keeps 8,
                        // while 6 replaces it; -1 accepts any value.
                        if (code == 0) {
                            //update current rank
                            if (msgFrame.curRank < mCurRank || mCurRank == -1) {
                                mCurRank = msgFrame.curRank;
                            }
                            mPreRank = msgFrame.preRank;
                            updateRankText();
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        //利用推送获取排名即可，不做处理
                    }
                });
    }

    /**
     * 排名不超过5时，持续等待超过30s且排名大于0才显示加速入口。
     */
    private void updateRankText() {
        // Ranks of 5 or less go through the timed state machine; ranks above 5 jump straight to
        // state 1 and show the speed-up entry.
        if (mCurRank <= 5) { //排名状态机
            L.debug(TAG, "System.currentTimeMillis() - mRankState0StartTime = " + (System.currentTimeMillis() - mRankState0StartTime));
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "receive_rank", null, null, "time = " + (System.currentTimeMillis() - mRankState0StartTime));
            if (mRankState == 0) {
                // The first small rank only starts the 30 s clock; for example rank 3 at t=0 keeps
                // the entry hidden, and rank 2 arriving at t=31 s switches to state 1.
                if (mRankState0StartTime == 0) {
                    mRankState0StartTime = System.currentTimeMillis();
                    mRankState = 0;
                } else {
                    // Rank 0 never leaves state 0 here, so a user at the head of the queue is not
                    // offered a speed-up.
                    if (mRankState == 0 && System.currentTimeMillis() - mRankState0StartTime > 30 * 1000 && mCurRank > 0) {
                        mRankState = 1;
                    }
                }
            } else {
                // Once shown, the entry hides again only when the rank reaches 0, and that
                // restarts the 30 s clock.
                if (mCurRank == 0) {
                    mRankState0StartTime = System.currentTimeMillis();
                    mRankState = 0;
                }
            }
        } else {
            mRankState = 1;
        }
        // While matching, state 0 hides the waiting text; after matched() has set mIsMatching
        // false the waiting text stays visible because it then shows the connecting message.
        if (mRankState == 0) {
            if (mIsMatching) {
                mWaitingTextView.setVisibility(View.INVISIBLE);
            }
            mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
            mSpeedUpButton.setVisibility(View.INVISIBLE);
            mSpeedUpButton.setVisibility(View.INVISIBLE);
            mSpeedUpLayout.setVisibility(View.INVISIBLE);
            mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        } else {
            mWaitingTextView.setVisibility(View.VISIBLE);
            mSpeedUpPeopleTextView.setVisibility(View.VISIBLE);
            mSpeedUpButton.setVisibility(View.VISIBLE);
            mSpeedUpButton.setVisibility(View.VISIBLE);
            mSpeedUpLayout.setVisibility(View.VISIBLE);
            mSpeedUpMoneyTextView.setVisibility(View.VISIBLE);
        }
        mWaitingTextView.setText(getResources().getString(R.string.txt_waiting_people, mCurRank));
        // People skipped by a speed-up is current minus previous rank, clamped at 0: current 10
        // and previous 4 gives 6, current 3 and previous 5 gives 0.
        int speedUpRank = mCurRank - mPreRank;
        if (speedUpRank < 0) {
            speedUpRank = 0;
        }
        mSpeedUpPeopleTextView.setText(getResources().getString(R.string.txt_speed_up_people, String.valueOf(speedUpRank)));
    }

    /**
     * Loads the speed-up price on 4097/4 into mSpeedUpCoin; a failed send leaves it at -1, which
     * keeps the charge reminder from showing.
     */
    private void getChargeCoin() {
        PhoneCallStatics.sendUnityStatistic("get_speed_up_coins", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 4, new SocketBase(),
                new SocketResponseCallback<PhoneChargeCoin>(this) {
                    @Override
                    public void onSendMessageSuccess(final PhoneChargeCoin msgFrame, final int code, final String reason) {
                        if (msgFrame != null) {
                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            bean.extra = "expend = " + msgFrame.expend;
                            PhoneCallStatics.sendUnityStatistic("get_speed_up_coins_succ", bean);
                            mSpeedUpCoin = msgFrame.expend;
                            // The reminder needs both the price and the remind flag, and the two
                            // replies can arrive in either order, so both reply handlers try to
                            // show it.
                            shouldShowNotifyDialog();
                            // The price string is formatted as HTML, so it may carry markup for
                            // the coin amount.
                            mSpeedUpMoneyTextView.setText(Html.fromHtml(getResources().getString(R.string.txt_speed_up_coin, String.valueOf(mSpeedUpCoin))));
                        } else {
                            ToastUtils.showToast(APP.getContext(), reason);
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("get_speed_up_coins_err", bean);
                        //不做任何处理
                    }
                });
    }

    /**
     * Loads the remind flag on 4097/1; a null reply shows the reason as a toast.
     */
    private void needNotifyCharge() {
        PhoneCallStatics.sendUnityStatistic("get_recharge_tip", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 1, new SocketBase(),
                new SocketResponseCallback<PhoneRemind>(this) {
                    @Override
                    public void onSendMessageSuccess(final PhoneRemind msgFrame, final int code, final String reason) {
                        if (msgFrame != null) {
                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            bean.extra = "remind = " + msgFrame.remind;
                            PhoneCallStatics.sendUnityStatistic("get_recharge_tip_succ", bean);
                            mShouldShowRemind = msgFrame.remind;
                            // On the special line this handler does not try to show the reminder,
                            // so there it appears only when the remind reply arrives before the
                            // price reply.
                            if (mType != TYPE_SPECIAL_LINE) {
                                shouldShowNotifyDialog();
                            }
                        } else {
                            ToastUtils.showToast(APP.getContext(), reason);
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("get_recharge_tip_err", bean);
                        //不做任何处理
                    }
                });
    }

    /**
     * Shows the charge reminder once per remind reply: it needs mShouldShowRemind and a known
     * price, and clearing mShouldShowRemind at the end stops the other reply handler from showing
     * it a second time.
     */
    private void shouldShowNotifyDialog() {
        if (mShouldShowRemind && mSpeedUpCoin != -1) {
            // The flag is set before reporting, so the server is told the client is recharging
            // while the dialog is up.
            mIsNotifyChargeDialogShowing = true;
            notifyServerMatchingState();
            final HTCustomDialog dialog = new HTCustomDialog(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.phone_two_button_dialog, null);
            ((TextView) view.findViewById(R.id.message)).setText(
                    getResources().getString(R.string.tips_phone_charge_coin, String.valueOf(mSpeedUpCoin)));
            ((TextView) view.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
            ((TextView) view.findViewById(R.id.negative_button)).setText(R.string.cancel);

            // Opens the coin page with startActivity rather than for a result, so returning from
            // it does not trigger speedup() through onActivityResult.
            view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "buy_service", null, null, null);
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("buy_service", false);
                    Intent intent = SingleFragmentHelper.createIntentByName(PhoneMatchingFragment.this,
                            GetCoinFragment.class.getName(), "GetCoinFragment", bundle, null, BaseFragmentActivity.class);
                    // Marks the charge page as this screen's own, so onStop does not schedule the
                    // automatic leave while the user is there.
                    mIsGoToInnerPage = true;
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Runs for both buttons, clearing the flag and reporting the state again so matching
            // can resume.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    mIsNotifyChargeDialogShowing = false;
                    notifyServerMatchingState();
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            notifyServerMatchingState();
            mShouldShowRemind = false;
        }
    }

    /**
     * Confirms the first speed-up of a session; the once and forever buttons call the listener
     * before dismissing, so speedup() is already running when the dismiss listener reports the
     * state.
     */
    private void showSpeedUpForeverDialog(final MessageFragment.IBuyPeronalChatConfirmListener confirmListener) {
        mIsForeverDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.buy_personal_chat, null);
        ((TextView) view.findViewById(R.id.buy_chat_title)).setText(APP.getContext().getString(R.string.txt_first_speed_up_title, String.valueOf(mSpeedUpCoin)));
        ((TextView) view.findViewById(R.id.buy_chat_confirm_once)).setText(R.string.ok);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mIsSpeedUpClicked = false;
            }
        });
        view.findViewById(R.id.buy_chat_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The cancel button, the background and cancelling the dialog clear the tap guard
                // here. The confirm buttons leave it set until speedup() returns.
                mIsSpeedUpClicked = false;
            }
        });
        // Passing false keeps the preference true, so the dialog appears again on the next tap.
        view.findViewById(R.id.buy_chat_confirm_once).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmListener.onForeverChoice(false);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmListener.onForeverChoice(true);
                dialog.dismiss();
            }
        });
        // Dismissal covers every close path here, so the dialog flag is cleared and the server
        // state reported again in each case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mIsForeverDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        // Back or an outside touch cancels the dialog; clearing the tap guard here lets the user
        // tap the speed-up button again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                mIsSpeedUpClicked = false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends socket 4097/8 with the given value as the recharging field; the reply is only recorded
     * in statistics.
     */
    private void notifyServerCanMatchState(boolean canMatch) {
        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
        bean.extra = "canMatch : " + canMatch;
        PhoneCallStatics.sendUnityStatistic("report_recharge_status", bean);
        PhoneChargeStateParam param = new PhoneChargeStateParam();
        // The parameter named canMatch is sent as recharging, so true means the client asks not to
        // be matched right now.
        param.recharging = canMatch;
        SocketManager.getInstance().sendRequest((short) 4097, (short) 8, param,
                new SocketResponseCallback<Object>(this) {
                    @Override
                    public void onSendMessageSuccess(final Object msgFragme, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;

                        PhoneCallStatics.sendUnityStatistic("report_recharge_status_succ", bean);
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;

                        PhoneCallStatics.sendUnityStatistic("report_recharge_status_err", bean);
                    }
                });
    }

    /**
     * Loads the rotating tips on 4097/5; only a code 0 reply with a tip list starts the rotation,
     * and a failed send leaves the switcher hidden.
     */
    private void getMatchTips() {
        PhoneCallStatics.sendUnityStatistic("get_match_tip_info", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 5, new SocketBase(),
                new SocketResponseCallback<PhoneMatchTips>(this) {
                    @Override
                    public void onSendMessageSuccess(PhoneMatchTips msgFrame, int code, String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        if (msgFrame != null && msgFrame.tips != null) {
                            bean.extra = "tips = " + msgFrame.tips;
                        }
                        PhoneCallStatics.sendUnityStatistic("get_match_tip_info_succ", bean);
                        // A non-null but empty list is stored and then ignored by
                        // startTipsAnimation, which requires at least one tip.
                        if (code == 0 && msgFrame != null && msgFrame.tips != null) {
                            mMatchTips = msgFrame.tips;
                            startTipsAnimation();
                        }
                    }

                    @Override
                    public void onSendMessageFailed(int sid, int code, String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("get_match_tip_info_err", bean);
                        //不做任何处理
                    }
                });
    }

    /**
     * Makes the switcher visible and sends the first message 100; MatchHandler then shows a tip
     * and reposts itself every 3 s.
     */
    private void startTipsAnimation() {
        if (mMatchTips != null && mMatchTips.size() > 0 && mHandler != null) {
            mTextSwitch.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(100);
        }
    }

    private void stopTipsAnimation() {
        mHandler.sendEmptyMessage(100);
    }

    /**
     * Registers the match push (4097/9) and the rank push (4097/10); finish() removes both through
     * unregisterSocketEvent.
     */
    private void registSocketEventListener() {
        mMatchResultSocketCallback = new SocketManager.SocketReceiveCallback<PhoneMatchedResult>() {
            @Override
            public void onSocketEvent(short sid, short cid, final PhoneMatchedResult data, final int code, final String reason) {
                L.info(TAG, "method->onSocketEvent match_push result: " + data + "type: " + mType);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "match_success", null, null, "data.uuid = " + data.uuid + " , data.matchUid = " + data.matchUid);
                // Leaving the queue state first stops reconnects and the leave timer from acting
                // on a user who already has a match.
                mIsInQueue = false;
                mNowHandlingUuid = data.uuid;
                mPhoneMatchedResult = data;
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                bean.uuid = data.uuid;
                bean.audio_uid = data.matchUid;
                PhoneCallStatics.sendUnityStatistic("received_match_succ_info", bean);

                if (mMatchingText != null) {
                    mMatchingText.setText(R.string.matched_connecting);
                }
                // A running site-wide call animation is cancelled because its end handling would
                // rebuild the call-all views while matched() hides that layout.
                if (mGlobalMatchAnimatorSet != null) {
                    mGlobalMatchAnimatorSet.cancel();
                }
                // Starts the connection chain; its outcome reaches matched() by success, error or
                // the 15 s timeout.
                doPhoneFragmentInit(data);
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097,
                (short) 9, PhoneMatchedResult.class, mMatchResultSocketCallback);

        // Rank pushes use the same down-only rule as getCurrentRanking; the special line records
        // ranks but does not show the speed-up entry.
        mRankSocketCallback = new SocketManager.SocketReceiveCallback<PhoneMatchRank>() {
            @Override
            public void onSocketEvent(short sid, short cid, final PhoneMatchRank data, final int code, final String reason) {
                if (data != null) {
                    // A null payload skips the update, but updateRankText still runs for
                    // non-special types with the previous ranks.
                    if (data.curRank < mCurRank || mCurRank == -1) {
                        mCurRank = data.curRank;
                    }
                    mPreRank = data.preRank;
                    UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                    bean.code = String.valueOf(code);
                    bean.reason = reason;
                    bean.extra = "serverRank = " + data.curRank + " , serverPreRank = " + data.preRank;
                    PhoneCallStatics.sendUnityStatistic("received_match_rank_info", bean);
                }
                if (mType != TYPE_SPECIAL_LINE) {
                    updateRankText();
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097, (short) 10, PhoneMatchRank.class, mRankSocketCallback);
    }

    /**
     * Removes the match, rank and login-state callbacks; the recommend listener is removed only
     * when the current channel is the special line.
     */
    private void unregisterSocketEvent() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "unregister_socket_event", null, null, null);
        SocketManager.getInstance().unregisterReceiveCallback(mMatchResultSocketCallback);
        SocketManager.getInstance().unregisterReceiveCallback(mRankSocketCallback);
        SocketManager.getInstance().unregisterReceiveCallback(mLoginStateChangeCallBack);
        if (CHANNEL_SPECIAL_LINE.equals(mChannelFrom)) {
            unregisterGlobalCallListener();
        }
    }

    /**
     * Reacts to socket state while this screen is open: reconnecting while queued resends the
     * queue state, disconnecting while queued arms message 102 after 30 s, and a kick-out finishes
     * the screen.
     */
    private void registerSocketConnectCallback() {
        mSocketConnectCallback = new SocketManager.SocketConnectCallback() {
            @Override
            public void onConnected(int code, String info) {
                L.debug(TAG, "onConnectSuccess mIsMatching = " + mIsMatching + " , mIsInQueue = " + mIsInQueue);
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_reconnect_succ", bean);
                // A reconnect after the match push does nothing here, since the voice connection
                // no longer needs the queue.
                if (mIsInQueue) {
                    sendReconnectMatch();
                }
            }

            @Override
            public void onDisconnected(int code, String info) {
                L.debug(TAG, "onConnectFail mIsMatching = " + mIsMatching);
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.extra = "ismatch = " + mIsMatching;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_disconnect", bean);

                // Message 102 finishes the screen with a failure toast unless sendReconnectMatch
                // succeeds and removes it within the 30 s.
                if (mHandler != null && mIsInQueue) {
                    mHandler.sendEmptyMessageDelayed(102, 30 * 1000);
                }
            }

            @Override
            public void onKickedOut(int code, String info) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_kicked_out", bean);

                // A kicked-out session cannot stay in the queue, so the screen goes through the
                // full finish() teardown.
                finish();
                L.debug(TAG, "finish on kick out");
            }
        };
        SocketManager.getInstance().addConnectCallback(mSocketConnectCallback);
    }

    private void unregisterSocketConnectCallback() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "unregister_socket_call_back", null, null, null);
        SocketManager.getInstance().removeConnectCallback(mSocketConnectCallback);
    }

    /**
     * Buys a speed-up by HTTP post with service type 15; result code "1" shows success and the
     * rocket, "588" opens the coin dialog, and each of the three callbacks clears the tap guard.
     */
    private void speedup() {
        PhoneCallStatics.sendUnityStatistic("match_speed_up", new UnityHttpPhoneStaticBean());
        Net.executeAsync(new NetApi<JSONSpeedUpResult>() {
            @Override
            protected void onSuccess(final JSONSpeedUpResult result) {
                // A reply with any other code is only recorded; no message is shown for it.
                if ("1".equals(result.code)) {
                    ToastUtils.showToast(APP.getContext(), APP.getContext().getString(R.string.txt_buy_speed_up_success));
                    doSpeepupAnimation();
                }
                UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                bean.code = result.code;
                bean.apiErrorMessage = result.apiErrorMessage;

                PhoneCallStatics.sendUnityStatistic("match_speed_up_succ", bean);
                // The guard is cleared after the reply is handled so the button accepts a new tap.
                mIsSpeedUpClicked = false;
            }

            @Override
            protected boolean onError(NetException error) {
                if (TextUtils.isEmpty(error.getMessage())) {
                    ToastUtils.showToast(APP.getContext(), APP.getContext().getString(R.string.txt_buy_speed_up_fail));
                } else {
                    ToastUtils.showToast(APP.getContext(), error.getMessage());
                }
                UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                bean.code = String.valueOf(error.getCode());
                bean.apiErrorMessage = error.getMessage();

                PhoneCallStatics.sendUnityStatistic("match_speed_up_err", bean);
                mIsSpeedUpClicked = false;
                return super.onError(error);
            }

            @Override
            protected boolean shouldRetry(final JSONSpeedUpResult result) {
                mIsSpeedUpClicked = false;
                boolean handled;
                // Code "588" is handled as not enough coin instead of going through the default
                // retry handling.
                if (result != null && "588".equals(result.code)) {
                    UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                    bean.code = result.code;
                    bean.apiErrorMessage = result.apiErrorMessage;
                    bean.extra = "speed_not_enough";
                    PhoneCallStatics.sendUnityStatistic("match_speed_up_insufficient", bean);
                    showCoinNotEnoughDialog(result);
                    handled = true;
                } else {
                    handled = super.shouldRetry(result);
                }
                return handled;
            }
        }.setUrl(ApiUrls.SPEED_UP).post().addParam("serviceType", 15));
    }

    /**
     * Flies the rocket from its place to above the top of the window; the second frame replaces
     * the first after 100 ms.
     */
    private void doSpeepupAnimation() {
        int[] loc = new int[2];
        mSpeedUpButton.getLocationInWindow(loc);
        mRocketAnimView.setVisibility(View.VISIBLE);
        mRocketAnimView.setBackgroundResource(R.drawable.rocket_anim1);
        // Posted on the rocket view, so the frame change runs on the UI thread once 100 ms have
        // passed.
        mRocketAnimView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRocketAnimView.setBackgroundResource(R.drawable.rocket_anim2);
            }
        }, 100L);
        // The distance is the button's y position in the window plus half the rocket's measured
        // width; for a y of 1500 px and a width of 100 px it moves up 1550 px in 1.1 s.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(mRocketAnimView, "translationY", 0f, -loc[1] - mRocketAnimView.getMeasuredWidth() / 2);
        animator.setInterpolator(new BezierInterpolator(0.6f, 0, 1, 1));
        animator.setDuration(1100L);
        animator.start();
    }

    /**
     * Offers recharging after a "588" speed-up reply; while it is shown the server is told the
     * client is recharging, and the dismiss listener reverses that.
     */
    private void showCoinNotEnoughDialog(final JSONSpeedUpResult result) {
        ChargeStaticBean b = new ChargeStaticBean();
        b.productName = result.productName;
        b.dealId = result.dealId;
        PhoneCallStatics.sendUnityStatistic("vc_recharge_alert", b);
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "coin_not_enough_dialog", null, null, null);
        mIsCoinNotEnoughDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.txt_coin_not_enghou);
        ((TextView) view.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
        ((TextView) view.findViewById(R.id.negative_button)).setText(R.string.cancel);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The deal id is stored before leaving so onPaySuccess can recognise this purchase
                // and rerun speedup().
                mPayingDealId = result.dealId;
                mIsGoToInnerPage = true;
                toCharge(result);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "go_to_charge", null, null, null);
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChargeStaticBean b = new ChargeStaticBean();
                b.productName = result.productName;
                b.dealId = result.dealId;
                PhoneCallStatics.sendUnityStatistic("vc_recharge_cancel", b);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mIsCoinNotEnoughDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers recharging after a "588" site-wide call reply, with the same flag and server
     * reporting as the speed-up coin dialog.
     */
    private void showGlobalMatchCoinNotEnoughDialog(final GlobalPhoneCallResult callResult) {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "global_match_coin_not_enough_dialog", null, null, null);
        mIsGlobalMatchCoinNotEnoughDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.txt_coin_not_enghou);
        ((TextView) view.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
        ((TextView) view.findViewById(R.id.negative_button)).setText(R.string.cancel);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The numeric deal id is stored as a string because onPaySuccess compares it with
                // a string.
                mGlobalMatchDealId = String.valueOf(callResult.dealId);
                mIsGoToInnerPage = true;
                toGlobalMatchCharge(callResult);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "global_match_go_to_charge", null, null, null);
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mIsGlobalMatchCoinNotEnoughDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Opens the coin page with the bill details of the failed speed-up; the balance is converted
     * to a string because the bundle holds only strings here.
     */
    public void toCharge(JSONSpeedUpResult result) {
        Bundle bundle = new Bundle();
        bundle.putString("debt", result.debt);
        bundle.putString("productName", result.productName);
        bundle.putString("productPrice", result.productPrice);
        bundle.putString("balance", String.valueOf(result.balance));
        bundle.putString("dealId", result.dealId);
        Intent intent = SingleFragmentHelper.createIntentByName(PhoneMatchingFragment.this,
                GetCoinFragment.class.getName(), "GetCoinFragment", bundle, null, BaseFragmentActivity.class);
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Same as toCharge for the site-wide call, with the product name taken from a string resource.
     */
    public void toGlobalMatchCharge(GlobalPhoneCallResult result) {
        Bundle bundle = new Bundle();
        bundle.putString("debt", result.debt);
        bundle.putString("productName", getString(R.string.txt_global_call));
        bundle.putString("productPrice", result.productPrice);
        bundle.putString("balance", String.valueOf(result.balance));
        bundle.putString("dealId", String.valueOf(result.dealId));
        Intent intent = SingleFragmentHelper.createIntentByName(PhoneMatchingFragment.this,
                GetCoinFragment.class.getName(), "GetCoinFragment", bundle, null, BaseFragmentActivity.class);
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * After the charge page returns result code 3 without a deal id extra, the speed-up is
     * retried.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_PAY) {//PAY
            if (resultCode == 3 && TextUtils.isEmpty(data.getStringExtra("dealId"))) {
                speedup();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 匹配完成后倒计时并进入通话页面
     */
    private void matched(PhoneMatchedResult result, boolean failed) {
        // The call-all layout and the timer stop before the uuid check, so even an outcome that is
        // ignored below ends the special-line timer.
        mAllNetLayout.setVisibility(View.GONE);
        stopTime();
        L.debug("dev", "result uuid : " + result.uuid + " mNowHandlingUuid : " + mNowHandlingUuid);
        // Only the first outcome for the current match is handled: for example, once a timeout has
        // handled uuid "a" and cleared the field, a late ready push for "a" returns here without a
        // second countdown.
        if (TextUtils.isEmpty(mNowHandlingUuid) || !TextUtils.equals(mNowHandlingUuid, result.uuid))
            return;
        mNowHandlingUuid = "";
        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.uuid = result.uuid;
        bean.audio_uid = result.matchUid;
        // Success and failure differ only in the statistic sent; both continue to the countdown
        // and PhoneActivity.
        if (!failed) {
            PhoneCallStatics.sendUnityStatistic("connect_success", bean);
        } else {
            bean.status = PhoneCallModule.getInstance().getLastEvent();

            PhoneCallStatics.sendUnityStatistic("connect_failure", bean);
        }
        PhoneCallModule.getInstance().setLastEvent("");
        mIsMatching = false;
        // Back input is blocked until the countdown ends, when it is enabled again together with
        // the back button.
        mCanBack = false;
        mBackButton.setVisibility(View.GONE);
        mPhoneMatchedResult = result;
        mSpeedUpButton.setVisibility(View.INVISIBLE);
        mSpeedUpLayout.setVisibility(View.INVISIBLE);
        mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        mCounttingTextView.setVisibility(View.VISIBLE);
        mWaitingTextView.setVisibility(View.VISIBLE);
        mWaitingTextView.setText(R.string.txt_phone_will_connected);
        mAvatarImage.setVisibility(View.VISIBLE);
        mMatchingText.setVisibility(View.GONE);
        mCounttingTextView.setText("3");
        // Plays the loaded sound once at full volume on both channels, with no loop and normal
        // rate.
        mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
        // Animates the "countDownText" property through 3, 2, 1, 0 over 4 s, about 1.33 s per
        // step; setCountDownText skips 0, so "1" stays on screen until the end listener opens the
        // call page.
        ObjectAnimator numberAmimator = ObjectAnimator.ofInt(this, "countDownText", 3, 2, 1, 0);
        numberAmimator.setDuration(4000L);
        numberAmimator.setInterpolator(new LinearInterpolator());
        numberAmimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The anonymity preference applies only outside the special line; special-line
                // calls are always started with anonymous false.
                boolean anonymous = false;
                if (!CHANNEL_SPECIAL_LINE.equals(mChannelFrom)) {
                    anonymous = PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(APP.getContext()), false);
                }

                PhoneParam params;
                // The ready flag is forced to false when no config bean exists, so PhoneActivity
                // never gets a ready SDK without its config.
                if (mPhoneMatchedResult != null) {
                    params = new PhoneParam(anonymous, String.valueOf(mPhoneMatchedResult.matchUid),
                            mPhoneMatchedResult.uuid, mVoiceInitBean, mVoiceInitBean == null ? false :
                            mVoiceInitResult);
                } else {
                    params = new PhoneParam(anonymous, "", "", mVoiceInitBean,
                            mVoiceInitBean == null ? false : mVoiceInitResult);
                }
                params.setType(mType);
                params.setChannelFrom(mChannelFrom);
                L.info(TAG, "method->matched to phone activity param: " + params);
                Intent intent = PhoneActivity.getStartIntent(PhoneMatchingFragment.this, params);
                mCanBack = true;
                mBackButton.setVisibility(View.VISIBLE);
                // Marks PhoneActivity as this screen's own page, so onStop does not schedule the
                // automatic leave while the call runs.
                mIsGoToInnerPage = true;
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "go_to_phone", null, null, null);
                // A screen that finished during the countdown does not start PhoneActivity, though
                // the other end steps still run.
                if (!isFinishing()) {
                    startActivity(intent);
                }
                mMatchingTimerText.setText(getTimerText(0));
                // A leave-confirmation dialog opened during the countdown is closed, since its
                // match has now been handed over.
                if (mExitConfirmDialog != null) {
                    mExitConfirmDialog.dismiss();
                }
            }
        });
        numberAmimator.start();
        // The placeholder follows the user's own gender value until the matched user's avatar
        // loads into an 80 dp image.
        boolean isFemale = GenderUtils.getGender() == 1;
        if (isFemale) {
            mAvatarImage.setImageResource(R.drawable.default_female_profile_avatar);
        } else {
            mAvatarImage.setImageResource(R.drawable.default_male_profile_avatar);
        }
        NetworkImageFetcher avatarLoader = new NetworkImageFetcher(APP.getContext(), DpAndPxUtils.dpToPx(80.0F), DpAndPxUtils.dpToPx(80.0F));
        if (isFemale) {
            avatarLoader.setPlaceholderRes(R.drawable.default_female_profile_avatar);
        } else {
            avatarLoader.setPlaceholderRes(R.drawable.default_male_profile_avatar);
        }
        avatarLoader.setCornerRadius(5);
        avatarLoader.displayWithOptions(result.avatar, mAvatarImage, true, true);
    }

    /**
     * Called through the "countDownText" property animator; 0 is skipped so the last visible digit
     * is 1.
     */
    public void setCountDownText(int number) {
        if (mCounttingTextView != null) {
            // The view check guards against calls after the views are gone.
            if (number != 0) {
                mCounttingTextView.setText(String.valueOf(number));
            }
        }
    }

    /**
     * 重新检查通话权限后再次匹配
     */
    public void rematch(boolean disconncet) {
        // Returns to the queue after a call or a reconnect: it resets rank display, clears pending
        // handler work, restarts the timer, checks authority on 4101/1 again and then calls
        // startMatch with the stored token.
        L.debug(TAG, "start rematch");
        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.extra = "isDisconnect = " + disconncet;
        PhoneCallStatics.sendUnityStatistic("restart_match", bean);
        // A reconnect keeps the known ranks, while a rematch after a call starts from unknown
        // ranks.
        if (!disconncet) {
            mCurRank = -1;
            mPreRank = -1;
        }
        mRankState = 0;
        mRankState0StartTime = 0;
        mWaitingTextView.setVisibility(View.INVISIBLE);
        mSpeedUpButton.setVisibility(View.INVISIBLE);
        mSpeedUpLayout.setVisibility(View.INVISIBLE);
        mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        mCounttingTextView.setVisibility(View.GONE);
        mAvatarImage.setVisibility(View.GONE);
        mMatchingText.setVisibility(View.VISIBLE);
        updateMatchText();

        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler.removeMessages(101);
            mHandler.removeMessages(102);
            mHandler.removeMessages(103);
            // removeCallbacksAndMessages(null) clears everything on the handler, including the
            // login timeout runnable and the tip rotation, which starts again when startMatch's
            // success reloads the tips.
            mHandler.removeCallbacksAndMessages(null);
        }
        UnityEntrancePhoneStaticBean bean1 = new UnityEntrancePhoneStaticBean();
        bean1.from = "match";
        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right", bean1);
        // startTimer acts only for the special line, so other types keep the timer stopped.
        startTimer();
        SocketManager.getInstance().sendRequest((short) 4101, (short) 1, new SocketBase(),
                new SocketResponseCallback<JSONPhoneAuthority>(this) {
                    @Override
                    public void onSendMessageSuccess(final JSONPhoneAuthority result, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.from = "match";
                        bean.extra = "audio = " + result.audio;
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_succ", bean);
                        // Audio 0 and 2 both re-enter the queue, with audio 2 also showing its
                        // message; any other value shows the message and finishes.
                        if (result.audio == 0 || result.audio == 2) {
                            if (result.audio == 2) {
                                ToastUtils.showToast(APP.getContext(), result.msg);
                            }
                            startMatch(true, mToken);
                        } else {
                            ToastUtils.showToast(APP.getContext(), result.msg);
                            finish();
                            PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingFragment.this, "finish_on_authority_not_enough", null, null, null);
                            L.debug(TAG, "finish on authority not enough");
                        }
                    }

                    @Override
                    public void onSendMessageFailed(final int sid, final int code, final String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.from = "match";
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_err", bean);
                        if (code == -1 || TextUtils.isEmpty(reason)) {
                            ToastUtils.showToast(APP.getContext(), getString(R.string.net_err_tips));
                        } else {
                            ToastUtils.showToast(APP.getContext(), reason);
                        }
                        finish();
                        L.debug(TAG, "finish on authority fail");
                    }
                });
    }

    /**
     * The handler holds this activity only through a weak reference.
     */
    private void initHandler() {
        mHandler = new MatchHandler(this);
    }

    /**
     * notify server the client state
     */
    private void notifyServerMatchingState() {
        // Reports recharging as true when paused or when any blocking dialog is shown; only a
        // resumed screen with no such dialog reports false. For example, opening the charge page
        // triggers onPause and the server is told true.
        if (!mIsResuming || mIsForeverDialogShowing || mIsNotifyChargeDialogShowing
                || mIsCoinNotEnoughDialogShowing || mIsGlobalMatchCoinNotEnoughDialogShowing) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "notify_matching_state", null, null, "state = " + true);
            notifyServerCanMatchState(true);
        } else {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "notify_matching_state", null, null, "state = " + false);
            notifyServerCanMatchState(false);
        }
    }

    /**
     * Receives rematch decisions on message 1040 on the main thread and dispatches on the Integer
     * value, unboxing it for each comparison.
     */
    @SFIntegerMessage(messageId = 1040, thread = ThreadId.MainThread)
    public void onRematchState(final Integer data) {
        L.info(TAG, "method->onRematchState rematch: " + data);
        // A plain rematch moves the screen to the main-entrance channel and makes non-special
        // types random again, dropping any specified target.
        if (data == 1) {
            L.debug(TAG, "rematch");
            mChannelFrom = CHANNEL_MAIN_ENTRANCE;
            if (mType != TYPE_SPECIAL_LINE) {
                mType = TYPE_RANDOM;
            }
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "try_rematch", null, null, null);
            rematch(false);
            updateMatchText();
        } else if (data == 11) {
            // A special-line rematch forces both channel and type back to the special line before
            // re-entering the queue with mToken.
            mChannelFrom = CHANNEL_SPECIAL_LINE;
            mType = TYPE_SPECIAL_LINE;
            PhoneTokenStaticBean phoneTokenStaticBean = new PhoneTokenStaticBean();
            phoneTokenStaticBean.token = mToken;
            PhoneCallStatics.sendUnityStatistic("specline_rematch", phoneTokenStaticBean);
            rematch(false);
            updateMatchText();
        } else if (data == 3) {
            //return to special line
            //open special line
            UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
            bean.extra = "open";
            PhoneCallStatics.sendUnityStatistic("back_to_specline", bean);

            // Finishes this screen first, then opens the special-line page in its place.
            finish();
            Bundle bundle = new Bundle();
            Intent intent = SingleFragmentHelper.createIntentByName(PhoneMatchingFragment.this,
                    PhoneSpecialLineFragment.class.getName(), "PhoneSpecialLineFragment", bundle, null, BaseFragmentActivity.class);
            startActivity(intent);
        } else {
            // Other values end the session; for the special line the return to the special-line
            // page is recorded first.
            if (mType == TYPE_SPECIAL_LINE) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.extra = "return";
                PhoneCallStatics.sendUnityStatistic("back_to_specline", bean);
            }
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "not_rematch_finish", null, null, null);
            L.debug(TAG, "not rematch, finish");
            finish();
            L.debug(TAG, "finish on not rematch");
        }
    }

    /**
     * GlobalMatchMessageManager is disabled while this screen is in front and enabled again in
     * onDestroy.
     */
    @Override
    public void onResume() {
        // Deferred paid actions and the reconnect toast from the paused period run here, each at
        // most once per flag.
        GlobalMatchMessageManager.getInstance().setEnabled(false);
        phoneMatchHelper.onResume();
        mIsResuming = true;
        mIsGoToInnerPage = false;
        notifyServerMatchingState();
        if (mSpeedupOnResuming) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "resume_paying", null, null, null);
            mSpeedupOnResuming = false;
            speedup();
        }

        if (mGlobalMatchOnResuming) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "resume_paying_global_match", null, null, null);
            mGlobalMatchOnResuming = false;
            doGlobalPhoneCallRequest();
        }

        // The toast is delayed 3 s through DelayedTaskRunner and uses the application context.
        if (mShowFreeSpecialLineFreeToastOnResume) {
            mShowFreeSpecialLineFreeToastOnResume = false;
            DelayedTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLongToast(APP.getContext(), getString(R.string.special_line_reconnect_hint));
                }
            }, 3000);
        }
        // Dismissing the permission dialog here fires its dismiss listener, which rechecks the
        // permission and continues to the authority check.
        if (mMicPermissionDialog != null && mMicPermissionDialog.isShowing()) {
            if (PermissionUtil.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
                mMicPermissionDialog.dismiss();
            }
        }
        super.onResume();
    }

    /**
     * Reporting after mIsResuming becomes false tells the server the client is recharging while
     * the screen is not in front.
     */
    @Override
    public void onPause() {
        phoneMatchHelper.onPause();
        mIsResuming = false;
        notifyServerMatchingState();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving to another app while still queued schedules message 103, which finishes the
        // screen after 3 s; onStart removes it, so returning within 3 s keeps the queue entry.
        if (!mIsGoToInnerPage & !isFinishing()) {
            //离开页面3s后自动取消匹配
            if (mIsInQueue) {
                mHandler.sendEmptyMessageDelayed(103, 3000L);
            }
        }
        // The looping animations are cancelled here and restarted in onStart, so they run only
        // while the screen is visible.
        mRotationAnimator.cancel();
        mScaleAnimatorSet1.cancel();
        mScaleAnimatorSet2.cancel();
        if (mGlobalMatchAnimatorSet != null) {
            mGlobalMatchAnimatorSet.cancel();
        }
    }

    @Override
    protected void onRestart() {
        hideKeyBoard();
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing 103 cancels the pending automatic leave when the user comes back within 3 s.
        mHandler.removeMessages(103);
        mRotationAnimator.start();
        mScaleAnimatorSet1.start();
        mScaleAnimatorSet2.start();
    }

    /**
     * Removes the known message ids and drops the handler; the runnables posted with postDelayed
     * on views and the helper's own resources are handled separately.
     */
    private void destroyHander() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "destroy_handler", null, null, null);
        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler.removeMessages(101);
            mHandler.removeMessages(102);
            mHandler.removeMessages(103);
            // Callers that check mHandler for null skip their posts once this has run.
            mHandler = null;
        }
        if (phoneMatchHelper != null) {
            phoneMatchHelper.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        phoneMatchHelper.release();
        stopTime();
        destroyHander();
        if (mSoundPool != null) {
            mSoundPool.release();
        }

        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.uuid = !TextUtils.isEmpty(mNowHandlingUuid) ? mNowHandlingUuid : "";
        bean.status = PhoneCallModule.getInstance().getLastEvent();
        PhoneCallStatics.sendUnityStatistic("exit_match", bean);

        PhoneCallModule.getInstance().setLastEvent("");
        super.onDestroy();
        // The manager is enabled again only after super.onDestroy, matching the disable in
        // onResume.
        GlobalMatchMessageManager.getInstance().setEnabled(true);
    }

    /**
     * Receives payment results on message 1020; vipFrom is compared with both stored deal ids
     * independently, and each match reruns its action now when resumed or sets its deferred flag
     * for onResume.
     */
    @SFIntegerMessage(messageId = 1020, thread = ThreadId.MainThread)
    public void onPaySuccess(final boolean success, final String vipFrom) {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success", null, null, "vip_from = " + vipFrom
                + " , mPayingDealId = " + mPayingDealId + " , mGlobalMatchDealId = " + mGlobalMatchDealId);
        // An unsuccessful payment or a deal id from another purchase does nothing here.
        if (success && TextUtils.equals(vipFrom, mPayingDealId)) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success_resume", null, null, "vip_from = " + vipFrom
                    + " , mIsResuming = " + mIsResuming + " , speed_up");
            ChargeStaticBean b = new ChargeStaticBean();
            b.productName = getString(R.string.txt_speedup_service);
            b.dealId = mPayingDealId;
            PhoneCallStatics.sendUnityStatistic("vc_recharge_succ", b);
            if (mIsResuming) {
                speedup();
            } else {
                mSpeedupOnResuming = true;
            }
        }

        if (success && TextUtils.equals(vipFrom, mGlobalMatchDealId)) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success_resume", null, null, "vip_from = " + vipFrom
                    + " , mIsResuming = " + mIsResuming + " , global_match");
            ChargeStaticBean b = new ChargeStaticBean();
            b.productName = getString(R.string.txt_global_call);
            b.dealId = mGlobalMatchDealId;
            PhoneCallStatics.sendUnityStatistic("vc_recharge_succ", b);
            if (mIsResuming) {
                doGlobalPhoneCallRequest();
            } else {
                mGlobalMatchOnResuming = true;
            }
        }
    }

    /**
     * Message 1041 restores the matching label and hides the countdown, avatar and waiting text.
     */
    @SFIntegerMessage(messageId = 1041, thread = ThreadId.MainThread)
    public void onCoverMatchingIcon() {
        if (mMatchingText != null) {
            mMatchingText.setVisibility(View.VISIBLE);
            updateMatchText();
            mCounttingTextView.setVisibility(View.GONE);
            mAvatarImage.setVisibility(View.GONE);
            mWaitingTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests a site-wide call by HTTP post; success plays the letter sending animation, result
     * code "588" opens the coin dialog, and errors are only recorded.
     */
    private void doGlobalPhoneCallRequest() {
        L.info(TAG, "method->doG");
        SendStatistic.recordStatistic("vc_global_call_req", "global_push", new BaseElkStaticBean());
        Net.executeAsync(new NetApi<GlobalPhoneCallResult>() {
            @Override
            protected void onSuccess(final GlobalPhoneCallResult result) {
                SendStatistic.recordStatistic("vc_global_call_suc", "global_push", new BaseElkStaticBean());
                startSendLetterAnim();
            }

            @Override
            protected boolean shouldRetry(final GlobalPhoneCallResult result) {
                boolean handled;
                // Code "588" is handled as not enough coin instead of going through the default
                // retry handling.
                if (result != null && "588".equals(result.code)) {
                    SendStatistic.recordStatistic("alert_low_balance", "global_push", new BaseElkStaticBean());
                    showGlobalMatchCoinNotEnoughDialog(result);
                    handled = true;
                } else {
                    handled = super.shouldRetry(result);
                }
                return handled;
            }

            @Override
            protected boolean onError(final NetException error) {
                L.info(TAG, "method->doGlobalPhoneCallRequest onError: " + error);
                SendStatistic.recordStatistic("vc_global_call_err", "global_push", new BaseElkStaticBean());
                return super.onError(error);
            }
        }.post().setUrl(ApiUrls.GLOBAL_CALL));
    }

    /**
     * Message 1044 carries special-line reconnect info; with a token or remaining times the
     * counters restart and mToken is replaced for the next rematch, and a count of 10 or less
     * shows the reconnect hint now or on resume.
     */
    @SFIntegerMessage(messageId = 1044, thread = ThreadId.MainThread)
    public void onSpecialLineReconnectInfoChange(final boolean hasLeftTimes, final String token, final int leftCount) {
        if (!TextUtils.isEmpty(token) || hasLeftTimes) {//可重连
            // Resetting the tag restarts the timer from 0 at its next tick without touching the
            // running chain.
            mGlobalMatchTimeS = 0;
            mMatchingTimerText.setTag(0);
            mToken = token;
            // For example a leftCount of 8 shows the hint, while 12 shows nothing.
            if (leftCount <= 10) {
                if (mIsResuming) {
                    ToastUtils.showToast(APP.getContext(), getString(R.string.special_line_reconnect_hint));
                } else {
                    mShowFreeSpecialLineFreeToastOnResume = true;
                }
            }
        }
    }

    /**
     * Message 1046 replaces the special-line token and restarts the counters; an empty token is
     * ignored.
     */
    @SFIntegerMessage(messageId = 1046, thread = ThreadId.MainThread)
    public void onSpecialLineWhenChange(String specifyToken) {
        L.info(TAG, "method->onSpecialLineWhenChange token: " + specifyToken);
        if (!TextUtils.isEmpty(specifyToken)) {
            mGlobalMatchTimeS = 0;
            mMatchingTimerText.setTag(0);
            mToken = specifyToken;
        }
    }

    /**
     * Only one confirmation dialog exists at a time; an older one is dismissed before the new one
     * replaces the field.
     */
    private void showExitConfirmDialog() {
        if (mExitConfirmDialog != null) {
            mExitConfirmDialog.dismiss();
        }
        mExitConfirmDialog = new HTCustomDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.confirm_exit_matching);
        ((TextView) view.findViewById(R.id.positive_button)).setText(R.string.continue_to_chat);
        ((TextView) view.findViewById(R.id.negative_button)).setText(R.string.sure_to_shut_down);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitConfirmDialog.dismiss();
            }
        });
        // Leaving runs finish() before dismissing, so the teardown happens even though the dialog
        // is still on screen at that moment.
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = (!TextUtils.isEmpty(mNowHandlingUuid)) ? mNowHandlingUuid : "";
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("click_to_exit_after_matched", bean);

                finish();
                mExitConfirmDialog.dismiss();
            }
        });
        mExitConfirmDialog.setContentView(view);
        mExitConfirmDialog.setCancelable(false);
        mExitConfirmDialog.setCanceledOnTouchOutside(false);
        mExitConfirmDialog.show();
    }

    /**
     * Static so it keeps no strong reference to the activity; messages arriving after the activity
     * is collected are dropped.
     */
    private static class MatchHandler extends Handler {
        WeakReference<PhoneMatchingFragment> fragmentRef;
        /**
         * Grows by one per shown tip and never resets, so the modulo below walks through the list
         * in order.
         */
        int tipIndex = 0;

        public MatchHandler(PhoneMatchingFragment fragment) {
            fragmentRef = new WeakReference<PhoneMatchingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (null != fragmentRef.get()) {
                PhoneMatchingFragment fragment = fragmentRef.get();
                // Shows the next tip and reposts every 3 s; for 3 tips an index of 4 shows the tip
                // at position 1, and an empty list stops the rotation.
                if (msg.what == 100) {//TextSwitch动画
                    if (fragment.mMatchTips != null && fragment.mMatchTips.size() > 0) {
                        fragment.mTextSwitch.setText(fragment.mMatchTips.get(tipIndex % fragment.mMatchTips.size()));
                        tipIndex++;
                        this.sendEmptyMessageDelayed(100, 3000L);
                    }
                } else if (msg.what == 102) {
                    ToastUtils.showToast(APP.getContext(), fragment.getString(R.string.txt_matched_fail));
                    fragment.finish();
                    L.debug(TAG, "finish on 102");
                    PhoneCallStatics.sendBasicStatisticWithExtra(fragment, "finish_on_102", null, null, null);
                } else if (msg.what == 103) {
                    fragment.finish();
                    L.debug(TAG, "finish on 103");
                    PhoneCallStatics.sendBasicStatisticWithExtra(fragment, "finish_on_103", null, null, null);
                }
            }
        }
    }
}
