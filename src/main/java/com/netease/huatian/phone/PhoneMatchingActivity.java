/*
 * Runs the voice-partner matching screen: after the record-audio permission and an authority
 * check, it sends a match request over the socket and waits in the queue while rank pushes decide
 * whether the speed-up offer is shown. On the special line it first fetches a match token over
 * HTTP, runs a mm:ss timer, and can offer a paid site-wide call with its own animation. A match
 * push starts a chain: config init (4098/4), then SDK login through PhoneCallModule, then a 15 s
 * wait for the login-ready push (4098/3). Success and every failure in that chain end in
 * matched(), which runs a 3-2-1 countdown and opens PhoneActivity. mNowHandlingUuid ties the chain
 * together: matched() acts only on the uuid currently held and then clears it, so a result is used
 * once. The dialog flags and mIsResuming feed notifyServerMatchingState, which reports a
 * recharging flag to the server whenever any of them change.
 */
package com.netease.huatian.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.PhoneBaseActivity;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONPhoneAuthority;
import com.netease.huatian.jsonbean.JSONSelectConditionResult;
import com.netease.huatian.jsonbean.JSONSpeedUpResult;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.phone.bean.ChargeStaticBean;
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
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.interceptor.BezierInterpolator;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 语伴匹配页面
 */
@RouteNode
public class PhoneMatchingActivity extends PhoneBaseActivity {
    private static final String TAG = "PhoneMatchingActivity";
    /**
     * Payment source tag passed by toCharge; onPaySuccess compares the returned source with it to
     * rerun speedup() once a speed-up purchase succeeds.
     */
    public static final String CHARGE_COIN_VOICECHAT_MATCH_SPEEDUP = 
            "charge_coin_voicechat_match_speedup";
    /**
     * Payment source tag passed by toGlobalMatchCharge; onPaySuccess compares the returned source
     * with it to resend the site-wide call request after payment.
     */
    public static final String CHARGE_COIN_VOICECHAT_MATCH_FULLSITECALL = 
            "charge_coin_voicechat_match_fullsitecall";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;
    private static final int REQUEST_PAY = 20;
    private static final int REQUEST_MATCHED = 21;
    /**
     * Time allowed for the SDK login-ready push (4098/3) after a successful SDK login; when it
     * runs out, doWaitSDKReadyPush's runnable treats the match as an init failure.
     */
    private static final int WAIT_SDK_PUSH_TIME_OUT = 15 * 1000;

    /**
     * 重新匹配
     */
    public static final int RESULT_REMATCH = 1;
    /**
     * 不再匹配，结束页面
     */
    public static final int RESULT_NOT_REMATCH = 2;
    /**
     * 结束匹配并打开超级搭讪页面
     */
    public static final int RESULT_CLOSE_AND_OPEN_SPECIAL_LINE = 3;
    /**
     * 重新匹配超级搭讪
     */
    public static final int RESULT_SPECIAL_LINE_REMATCH = 11;

    /**
     * 通道为点击push通知栏进来的
     */
    public static final String CHANNEL_PUSH = "channel_push";
    /**
     * 通道为点击“超级搭讪”进来的
     */
    public static final String CHANNEL_SPECIAL_LINE = "special_line";
    /**
     * 语伴页面匹配通道
     */
    public static final String PHONE_CHANNEL = "phone_channel";
    /**
     * 通道为网页进来的
     */
    public static final String CHANNEL_WEB = "channel_web";
    /**
     * 通道为主入口进来的
     */
    public static final String CHANNEL_MAIN_ENTRANCE = "channel_main_entrance";
    /**
     * Intent extra key for the serializable PushMatchParam; onCreate reads it into
     * mPushMatchParam, and firstMatch takes the token and the specified id from it.
     */
    public static final String GLOBAL_MATCH_PARAM = "global_match_param";
    /**
     * firstMatch switches mType to this value when the push parameter has a non-empty specified
     * id, before startMatch copies mType into the request.
     */
    public static final int TYPE_SPECIFIED_MATCH = 2;
    /**
     * 随机匹配
     */
    public static final int TYPE_RANDOM = 0;
    /**
     * 超级搭讪
     */
    public static final int TYPE_SPECIAL_LINE = 1;

    /**
     * Loader id for the special-line condition request that firstMatch runs through
     * Net.loadForActivity.
     */
    private static final int LOADER_ID_SPECIAL_LINE = 1000;
    /**
     * Stays -1 until the getChargeCoin reply arrives; shouldShowNotifyDialog waits for both this
     * and mShouldShowRemind, because the two socket replies can arrive in either order.
     */
    int mSpeedUpCoin = -1;
    /**
     * Set from the needNotifyCharge reply and cleared once the charge dialog is shown, so each
     * true reply shows the dialog at most once.
     */
    boolean mShouldShowRemind = false;
    /**
     * This flag and the three after it are each true while their dialog is on screen; if any is
     * true, notifyServerMatchingState reports the recharging state as true.
     */
    boolean mIsNotifyChargeDialogShowing = false;
    boolean mIsForeverDialogShowing = false;
    boolean mIsCoinNotEnoughDialogShowing = false;
    boolean mIsGlobalMatchCoinNotEnoughDialogShowing = false;
    /**
     * True from onResume to onPause; onPaySuccess uses it to decide whether to run the paid action
     * now or leave it for the next onResume.
     */
    boolean mIsResuming = false;

    /**
     * Deferred actions: set by onPaySuccess when payment completes while the page is not resumed,
     * then consumed and cleared by onResume.
     */
    boolean mSpeedupOnResuming = false;
    boolean mGlobalMatchOnResuming = false;

    /**
     * Deal ids kept only so that the payment statistics can report which deal was paid.
     */
    String mPayingDealId;
    String mGlobalMatchDealId;
    /**
     * Latest match push, written before the init chain starts; the login-ready callback in
     * onCreate acts only when this is non-null.
     */
    PhoneMatchedResult mPhoneMatchedResult;
    private GlobalCallBasicInfo mBasicInfo;
    /**
     * 匹配结果
     */
    SocketManager.SocketReceiveCallback<PhoneMatchedResult> mMatchResultSocketCallback;
    /**
     * Rank push callback (4097/10); merges the server rank into mCurRank and mPreRank and
     * refreshes the speed-up area for non-special-line matches.
     */
    SocketManager.SocketReceiveCallback<PhoneMatchRank> mRankSocketCallback;
    /**
     * Stays null unless initSpecialLine registered the site-wide call push, which is why
     * unregisterSocketEvent checks it before unregistering.
     */
    SocketManager.SocketReceiveCallback<SystemRecommendPushResult> mGlobalCallSocketCallback;
    SocketManager.SocketConnectCallback mSocketConnectCallback;
    /**
     * Cleared while the post-match countdown runs, so back presses do nothing until PhoneActivity
     * is about to open.
     */
    boolean mCanBack = true;

    /**
     * Both are set by startMatch; mIsInQueue is cleared when a match push arrives and decides
     * whether a reconnect is reported, whether a disconnect or onStop schedules a delayed finish,
     * and whether the call-all button returns after a site-wide call.
     */
    boolean mIsMatching = false;
    boolean mIsInQueue = false;
    /**
     * Match token from the special-line request or the push parameter; rematch sends it again, and
     * the special-line change callbacks replace it.
     */
    private String mToken;
    /**
     * Tips shown in rotation by MatchingHander; replaced by each successful getMatchTips reply.
     */
    ArrayList<String> mMatchTips;
    ObjectAnimator mRotationAnimator;
    AnimatorSet mScaleAnimatorSet1;
    AnimatorSet mScaleAnimatorSet2;
    /**
     * 0 hides the speed-up offer and 1 shows it; updateRankText moves between them, and
     * mRankState0StartTime records when state 0 began (0 means not yet started).
     */
    int mRankState = 0;
    long mRankState0StartTime = 0;
    /**
     * 当前排名
     */
    private int mCurRank = -1;
    /**
     * 上一步排名
     */
    private int mPreRank = -1;
    /**
     * 语伴页面初始化数据
     */
    private PhoneInitBean mVoiceInitBean;

    /**
     * 语伴页面准备结果，默认false
     */
    private boolean mVoiceInitResult = false;
    /**
     * 推送匹配参数
     */
    private PushMatchParam mPushMatchParam;
    /**
     * 声音池
     */
    private SoundPool mSoundPool;
    /**
     * 接通语伴的声音ID
     */
    private int mSoundId;
    /**
     * Listener handed to PhoneCallModule for one SDK login; both of its callbacks clear the
     * module's listener again.
     */
    PhoneCallModule.VoiceHandlerListener mVoiceHandlerListener = null;
    /**
     * Pending login-ready timeout posted on mHandler; it is removed when the 4098/3 push arrives,
     * and a new arm replaces the old one.
     */
    Runnable mLoginStateTimeOutRunnable = null;
    /**
     * Login-ready push callback registered in onCreate; unregistered by unregisterSocketEvent and
     * again in finish().
     */
    SocketManager.SocketReceiveCallback<PhoneLoginStateBroadcastBean> mLoginStateChangeCallBack = null;
    /**
     * 正在处理的 uuid
     */
    String mNowHandlingUuid = "";
    /**
     * 入口来源
     */
    private String mChannelFrom = "";
    /**
     * The incTime loop reschedules itself only while this is true; stopTime clears it so the next
     * tick ends the loop.
     */
    private boolean mTimerStarted = false;
    /**
     * Number of finished site-wide calls, shown on the call-all sub-tip; reset to 0 when the
     * special-line token changes.
     */
    private int mGlobalMatchTimeS = 0;
    private int mType = TYPE_RANDOM;
    /**
     * Set by stopMatch during finish(); after that, onPause no longer reports the recharging
     * state.
     */
    private boolean mIsStopMatch = false;

    /**
     * Main-thread handler for the tip rotation and the two delayed finishes; it holds the activity
     * only weakly, so queued messages do not keep a destroyed page in memory.
     */
    private static class MatchingHander extends Handler {
        /**
         * Grows without limit; the modulo in handleMessage keeps the index in range. Example: with
         * 3 tips and tipIndex 4, tip 1 is shown.
         */
        int tipIndex = 0;
        WeakReference<PhoneMatchingActivity> activityRef;
        public static final int SHOW_TIP_MSG_ID = 100;
        public static final int SHOW_CONFIRM_DIALOG = 101;
        public static final int DISCONNECT_FOR_LONG = 102;
        private static final int DISCONNECT_WHEN_STOP = 103;

        public MatchingHander(PhoneMatchingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be collected while messages are still queued; in that case
            // the message is ignored.
            if (activityRef.get() == null) {
                return;
            }

            PhoneMatchingActivity activity = activityRef.get();
            switch (msg.what) {
                // Each tip message schedules the next one 3 s later, so the rotation continues
                // until the messages are removed (rematch, destroyHander) or the tip list is
                // empty.
                case SHOW_TIP_MSG_ID:
                    if (activity.mMatchTips != null && activity.mMatchTips.size() > 0) {
                        activity.mTextSwitch.setText(activity.mMatchTips.get(tipIndex%activity.mMatchTips.size()));
                        tipIndex++;
                        sendEmptyMessageDelayed(SHOW_TIP_MSG_ID, 3000);
                    }
                    break;

                // Posted 30 s after a socket disconnect while in the queue; a successful reconnect
                // report removes it before it fires.
                case DISCONNECT_FOR_LONG:
                    CustomToast.showShortText(activity.getString(R.string.txt_matched_fail));
                    activity.finish();
                    L.info(TAG, "finish on 102");
                    PhoneCallStatics.sendBasicStatisticWithExtra(activity, "finish_on_102", null, null, null);
                    break;

                // Posted 3 s after onStop while in the queue and not going to an inner page;
                // onStart removes it if the user comes back in time.
                case DISCONNECT_WHEN_STOP:
                    activity.finish();
                    L.info(TAG, "finish on 103");
                    PhoneCallStatics.sendBasicStatisticWithExtra(activity, "finish_on_103", null, null, null);
                    break;

            }
        }
    }

    MatchingHander mHandler;
    TextSwitcher mTextSwitch;
    LinearLayout mMatchLayout;
    TextView mMatchingTimerText;
    View mDoughuntView;
    View mScaleView1;
    View mScaleView2;
    private HTCustomDialog mExitConfirmDialog;
    Button mBackButton;
    Button mSpeedUpButton;
    Button mAllNetCallBtn;
    ImageView mRocketAnimView;
    LinearLayout mAllNetLayout;
    TextView mAllNetTips;
    LinearLayout mSpeedUpLayout;
    TextView mWaitingTextView;
    TextView mSpeedUpMoneyTextView;
    TextView mSpeedUpPeopleTextView;
    RelativeLayout mSendLetterLayout;
    CircleImageView mAvatarImage;
    TextView mCounttingTextView;
    TextView mSendLetterCountText;
    View mLetterIcon;
    TextView mMatchingText;
    TextView mCallAllTips;
    TextView mCallAllSubTips;
    TextView mSendCallSuccessTips;
    View mSendLetterSuccessView;
    boolean mIsSpeedUpClicked;
    View mRoot;

    private boolean mShowFreeSpecialLineFreeToastOnResume;
    boolean mIsGoToInnerPage;
    private AnimatorSet mGlobalMatchAnimatorSet;
    private ViewGroup mExtraContainer;
    private PhoneMatchHelper phoneMatchHelper;

    /**
     * Removes every queued handler message, so no delayed finish or tip update runs after destroy,
     * and then drops the handler; later code checks mHandler for null. Also cancels the helper's
     * timers.
     */
    private void destroyHander() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "destroy_handler", null, null, null);
        if (mHandler != null) {
            mHandler.removeMessages(MatchingHander.SHOW_TIP_MSG_ID);
            mHandler.removeMessages(MatchingHander.SHOW_CONFIRM_DIALOG);
            mHandler.removeMessages(MatchingHander.DISCONNECT_FOR_LONG);
            mHandler.removeMessages(MatchingHander.DISCONNECT_WHEN_STOP);
            mHandler = null;
        }
        if (phoneMatchHelper != null) {
            phoneMatchHelper.cancelTimers();
        }
    }

    /**
     * The special line goes straight to firstMatch. Otherwise the socket request 4101/1 decides:
     * audio 0 matches at once, audio 2 with an empty msg matches at once, and anything else shows
     * showPhoneErrorDialog, which continues matching for audio 2 and finishes the page for other
     * values.
     */
    private void doCheckPhoneAuthority() {
        if (mType == TYPE_SPECIAL_LINE) {
            firstMatch();
        } else {
            L.info(TAG, "start send check phone authority");
            UnityEntrancePhoneStaticBean bean = new UnityEntrancePhoneStaticBean();
            bean.from = "match";
            PhoneCallStatics.sendUnityStatistic("get_voice_chat_right", bean);
            SocketManager.getInstance().sendRequest((short) 4101, (short) 1, new SocketBase(), new SocketMessageCallback<JSONPhoneAuthority>(this) {
                @Override
                public void onFailure(int sid, int code, String reason) {
                    UnitySocketPhoneStaticBean socketBean = new UnitySocketPhoneStaticBean();
                    socketBean.code = String.valueOf(code);
                    socketBean.reason = reason;
                    socketBean.from = "match";
                    PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_err", socketBean);
                    L.info(TAG, "check phone authority fail, code = " + code);
                    // Code -1 or an empty reason falls back to the generic network-error text;
                    // otherwise the server reason is shown. Either way the page finishes.
                    if (code != -1 && !TextUtils.isEmpty(reason)) {
                        CustomToast.showShortText(reason);
                    } else {
                        CustomToast.showShortText(AppUtil.getApplication().getResources().getString(R.string.net_err_tips));
                    }
                    finish();
                    L.info(TAG, "finish on authority fail");
                }

                @Override
                public void onSuccess(JSONPhoneAuthority authority, int code, String reason) {
                    L.info(TAG, "check phone authority success, authority.audio = " + authority.audio);
                    UnitySocketPhoneStaticBean socketBean = new UnitySocketPhoneStaticBean();
                    socketBean.code = String.valueOf(code);
                    socketBean.reason = reason;
                    socketBean.from = "match";
                    socketBean.extra = "audio = " + authority.audio;
                    PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_succ", socketBean);
                    if (authority.audio == 0) {
                        firstMatch();
                    } else if (authority.audio == 2 && TextUtils.isEmpty(authority.msg)) {
                        firstMatch();
                    } else {
                        showPhoneErrorDialog(authority);
                    }
                }
            });
        }
    }

    /**
     * Sends the site-wide call over HTTP. Success starts the send-letter animation. A response
     * code of "588" instead opens the coin-not-enough dialog, whose charge path ends in
     * onPaySuccess calling this method again.
     */
    private void doGlobalPhoneCallRequest() {
        L.debug(TAG, "method->doG");
        SendStatistic.recordStatistic("vc_global_call_req", "global_push", new BaseElkStaticBean());
        NetApi<GlobalPhoneCallResult> getGlobalPhoneCall = new NetApi<GlobalPhoneCallResult>() {
            @Override
            protected boolean onError(NetException exception) {
                L.debug(TAG, "method->doGlobalPhoneCallRequest onError: " + exception);
                SendStatistic.recordStatistic("vc_global_call_err", "global_push", new BaseElkStaticBean());
                return super.onError(exception);
            }

            @Override
            protected boolean shouldRetry(GlobalPhoneCallResult response) {
                if (response != null &&
                        "588".equals(response.code)) {
                    SendStatistic.recordStatistic("alert_low_balance", "global_push", new BaseElkStaticBean());
                    showGlobalMatchCoinNotEnoughDialog(response);
                    return true;
                } else {
                    return super.shouldRetry(response);
                }
            }

            @Override
            protected void onSuccess(GlobalPhoneCallResult response) {
                SendStatistic.recordStatistic("vc_global_call_suc", "global_push", new BaseElkStaticBean());
                startSendLetterAnim();
            }
        };
        getGlobalPhoneCall.get();
        getGlobalPhoneCall.setUrl(ApiUrls.PHONE_GLOBAL_CALL);
        Net.executeAsync(getGlobalPhoneCall);
    }

    /**
     * 获取匹配成功后页面所需信息
     */
    private void doPhoneFragmentInit(final PhoneMatchedResult matchedResult) {
        //清空数据
        mVoiceInitResult = false;
        mVoiceInitBean = null;
        // First step after a match: request 4098/4 with the match uid and uuid. A non-null bean is
        // kept and passed on to doSDKLoginAndReport; a failure or a null bean goes to
        // doPhoneInitFail, so the countdown still runs, only without voice.
        if (matchedResult != null) {
            UnityBasePhoneStaticBean bean =
                    new UnitySocketPhoneStaticBean();
            bean.uuid = matchedResult.uuid;
            bean.audio_uid = matchedResult.matchUid;
            PhoneCallStatics.sendUnityStatistic("get_config_data", bean);
            PhoneCallModule.getInstance().setLastEvent("get_config_data");
            SocketManager.getInstance().sendRequest//匹配成功后初始化请求
                    ((short) 4098, (short) 4,
                            new PhoneInitParam(matchedResult.matchUid, matchedResult.uuid),
                            new SocketMessageCallback<PhoneInitBean>(null) {
                                @Override
                                public void onFailure(int sid, int code, String reason) {
                                    L.info(TAG, "PhoneInit fail ! code : " + code
                                            + " reason : " + reason);
                                    UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                                    bean.uuid = matchedResult.uuid;
                                    bean.audio_uid = matchedResult.matchUid;
                                    bean.code = String.valueOf(code);
                                    bean.reason = reason;
                                    PhoneCallStatics.sendUnityStatistic("get_config_data_err", bean);
                                    PhoneCallModule.getInstance().setLastEvent("get_config_data_err");
                                    doPhoneInitFail(matchedResult, new PhoneErrorMsg(4098, 4, code, reason));
                                }

                                @Override
                                public void onSuccess(PhoneInitBean phoneInitBean, int code,
                                                      @Nullable String reason) {
                                    L.info(TAG, "PhoneInit success code : " + code
                                            + " reason : " + reason);
                                    if (phoneInitBean != null) {
                                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                                        bean.uuid = matchedResult.uuid;
                                        bean.audio_uid = matchedResult.matchUid;
                                        bean.code = String.valueOf(code);
                                        bean.reason = reason;
                                        PhoneCallStatics.sendUnityStatistic("get_config_data_succ", bean);
                                        PhoneCallModule.getInstance().setLastEvent("get_config_data_succ");
                                        mVoiceInitBean = phoneInitBean;
                                        doSDKLoginAndReport(matchedResult);
                                    } else {
                                        doPhoneInitFail(matchedResult, new PhoneErrorMsg(4098, 4, code, reason));
                                    }
                                }
                            });
        } else {
            doPhoneInitFail(matchedResult, new PhoneErrorMsg(4097, 9, -1, "match info error"));
        }
    }

    /**
     * Marks voice as not ready and still runs matched() with isInitFailed true. matched() reports
     * connect_failure with the last recorded event, and PhoneActivity gets a false ready flag.
     */
    private void doPhoneInitFail(final PhoneMatchedResult matchedResult, PhoneErrorMsg phoneErrorMsg) {
        L.info(TAG, "method->doPhoneInitFail phoneErrorMsg: " + phoneErrorMsg);
        mVoiceInitResult = false;
        // 语伴初始化失败也走匹配成功流程
        matched(matchedResult, true);
    }

    /**
     * Second step: puts a listener on PhoneCallModule and then logs in with the uuid and match
     * uid, so a reply that comes back during login still finds the listener. Code 0 mutes playback
     * and moves on to doWaitSDKReadyPush; any other code, or onFailure, goes to doPhoneInitFail.
     * Both callbacks clear the module listener, so a later login cannot call back into this match.
     */
    private void doSDKLoginAndReport(final PhoneMatchedResult matchedResult) {
        L.debug(TAG, "method->doVoiceFragmentInit get voice sdk login info");
        PhoneCallModule.getInstance().setContext(this);
        mVoiceHandlerListener = new PhoneCallModule.VoiceHandlerListener() {
            @Override
            public void onFailure(int code, String reason) {
                L.info(TAG, "sdk login and report time out ! code : " + code + " reason : " + reason);
                doPhoneInitFail(matchedResult, new PhoneErrorMsg(code, reason));
                PhoneCallModule.getInstance().setHandlerListener(null);
            }

            @Override
            public void onSuccess(int code, String reason) {
                L.info(TAG, "sdk login and report code : " + code + " reason : " + reason);
                if (code == 0) {
                    PhoneCallModule.getInstance().setPlaybackVolume(0);
                    doWaitSDKReadyPush(matchedResult);
                } else {
                    doPhoneInitFail(matchedResult, new PhoneErrorMsg(code, reason));
                }
                PhoneCallModule.getInstance().setHandlerListener(null);
            }
        };
        PhoneCallModule.getInstance().setHandlerListener(mVoiceHandlerListener);
        PhoneCallModule.getInstance().login(matchedResult.uuid, matchedResult.matchUid);
    }

    /**
     * Flies the rocket image upward from its own spot to past the top of the window: translationY
     * ends at -(speed-up button's window y) - half the rocket's width. Example: button at y=1500
     * and rocket width 100 give an end value of -1550. The image switches to the second frame
     * after 100 ms.
     */
    private void doSpeepupAnimation() {
        int[] location = new int[2];
        mSpeedUpButton.getLocationInWindow(location);
        mRocketAnimView.setVisibility(View.VISIBLE);
        mRocketAnimView.setBackgroundResource(R.drawable.rocket_anim1);
        mRocketAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRocketAnimView.setBackgroundResource(R.drawable.rocket_anim2);
            }
        }, 100);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRocketAnimView, "translationY", 0, -location[1] - mRocketAnimView.getMeasuredWidth() / 2);
        animator.setInterpolator(new BezierInterpolator(0.6f, 0, 1f, 1f));
        animator.setDuration(1100);
        animator.start();
    }

    /**
     * Third step: arms a 15 s timeout for the 4098/3 push handled in onCreate and replaces any
     * earlier timeout, so only one is pending. With mHandler already null after destroy, no
     * timeout is armed.
     */
    private void doWaitSDKReadyPush(final PhoneMatchedResult phoneMatchedResult) {
        if (mHandler != null) {
            if (mLoginStateTimeOutRunnable != null) {
                mHandler.removeCallbacks(mLoginStateTimeOutRunnable);
                mLoginStateTimeOutRunnable = null;
            }
            mLoginStateTimeOutRunnable = new Runnable() {

                @Override
                public void run() {
                    //超时仍未收到登录就绪推送，按初始化失败处理
                    UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                    bean.uuid = mNowHandlingUuid;
                    bean.extra = "time : " + WAIT_SDK_PUSH_TIME_OUT;
                    PhoneCallStatics.sendUnityStatistic("both_connect_audio_timeout", bean);
                    PhoneCallModule.getInstance().setLastEvent("both_connect_audio_timeout");
                    doPhoneInitFail(phoneMatchedResult, new PhoneErrorMsg(-1, "sdk login push timeOut"));
                    L.info(TAG, "login state push time out duration: "
                            + WAIT_SDK_PUSH_TIME_OUT);
                }
            };
            mHandler.postDelayed(mLoginStateTimeOutRunnable, WAIT_SDK_PUSH_TIME_OUT);
        }
    }

    /**
     * Starts the first match once authority has passed. The special line starts its timer and
     * fetches a token over HTTP using the VIP flag and the age/region filters from the intent (-1
     * when missing); errors and the "588" code show a toast and finish. Both branches then run the
     * same setup: send the match request, register the connect and push listeners, and fetch the
     * coin price, the charge reminder and the tips.
     */
    private void firstMatch() {
        if (mType == TYPE_SPECIAL_LINE) {
            startTimer();
            boolean isVip = VipUtils.isVipType8(UserInfoManager.getManager().getUserPageInfo());
            PhoneCallStatics.sendUnityStatistic("specline_call_req", null);
            NetApi<JSONSelectConditionResult> selectCondition = new NetApi<JSONSelectConditionResult>() {
                @Override
                protected boolean onError(NetException exception) {
                    L.info(TAG, "finish on special line error");
                    PhoneCallStatics.sendUnityStatistic("specline_call_err", null);
                    if (TextUtils.isEmpty(exception.getApiErrorMessage())) {
                        CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_special_line_fail));
                    } else {
                        CustomToast.showShortText(exception.getApiErrorMessage());
                    }
                    finish();
                    return super.onError(exception);
                }

                @Override
                protected boolean shouldRetry(JSONSelectConditionResult response) {
                    if (response != null &&
                            "588".equals(response.code)) {
                        L.info(TAG, "finish on special line coin not enough");
                        PhoneCallStatics.sendUnityStatistic("specline_call_no_enough_coin", null);
                        CustomToast.showShortText(getString(R.string.txt_coin_enough));
                        finish();
                        return true;
                    } else {
                        return super.shouldRetry(response);
                    }
                }

                @Override
                protected void onSuccess(JSONSelectConditionResult result) {
                    PhoneCallStatics.sendUnityStatistic("specline_call_succ", null);
                    // The token from the special-line response is sent with the match request and
                    // kept in mToken for rematches.
                    startMatch(false, result.token);
                    registerSocketConnectCallback();
                    registSocketEventListener();
                    getChargeCoin();
                    needNotifyCharge();
                    getMatchTips();
                }
            };
            selectCondition.setUrl(ApiUrls.SPECIAL_LINE_SELECT_CONDITION);
            selectCondition.get();
            selectCondition.addParam("svip", isVip);
            selectCondition.addParam("ageMin", getIntent().getIntExtra("ageMin", -1));
            selectCondition.addParam("ageMax", getIntent().getIntExtra("ageMax", -1));
            selectCondition.addParam("province", getIntent().getIntExtra("province", -1));
            selectCondition.addParam("city", getIntent().getIntExtra("city", -1));
            Net.loadForActivity(this, LOADER_ID_SPECIAL_LINE, selectCondition);
        } else {
            // Without a push parameter the request goes out with an empty token and no specified
            // id.
            String token = "";
            String specified = "";
            if (mPushMatchParam != null) {
                token = mPushMatchParam.token;
                // mType must change before startMatch runs, because startMatch copies mType into
                // the request.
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
     * Builds a 300 ms pop-out: scale 1 to 1.2 in 100 ms, then 1.2 to 0.6 in 200 ms, while alpha
     * fades from 1 to 0 between 100 and 300 ms. The given listener is attached only to the first
     * 100 ms step, so it fires at the peak, before the fade. The view is left shrunk and
     * transparent, so callers reset alpha and scale themselves.
     */
    @NonNull
    private AnimatorSet getButtonDisappearAnimatorSet(View sendLetterLayout, AnimatorListenerAdapter listenerAdapter) {
        AnimatorSet disappearAnimatorSet = new AnimatorSet();

        AnimatorSet scaleSequenceSet = new AnimatorSet();
        AnimatorSet scaleAnimatorSet1 = new AnimatorSet();
        AnimatorSet scaleAnimatorSet2 = new AnimatorSet();
        scaleAnimatorSet1.playTogether(ObjectAnimator.ofFloat(sendLetterLayout, "scaleX", 1f, 1.2f),
                ObjectAnimator.ofFloat(sendLetterLayout, "scaleY",  1f, 1.2f));
        scaleAnimatorSet1.setDuration(100);
        scaleAnimatorSet1.addListener(listenerAdapter);

        scaleAnimatorSet2.playTogether(ObjectAnimator.ofFloat(sendLetterLayout, "scaleX", 1.2f, 0.6f),
                ObjectAnimator.ofFloat(sendLetterLayout, "scaleY", 1.2f, 0.6f));
        scaleAnimatorSet2.setDuration(200);
        scaleSequenceSet.playSequentially(scaleAnimatorSet1, scaleAnimatorSet2);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(sendLetterLayout, "alpha", 1f, 0f);
        alphaAnimator.setStartDelay(100);
        alphaAnimator.setDuration(200);

        disappearAnimatorSet.playTogether(scaleSequenceSet, alphaAnimator);
        return disappearAnimatorSet;
    }

    /**
     * Request 4097/4; a non-null reply stores the per-use speed-up price, updates the price label
     * and may show the charge dialog. A null reply only shows the reason as a toast.
     */
    private void getChargeCoin() {
        PhoneCallStatics.sendUnityStatistic("get_speed_up_coins", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 4, new SocketBase(), new SocketMessageCallback<PhoneChargeCoin>(this) {
            @Override
            public void onFailure(int sid, int code, String reason) {
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                PhoneCallStatics.sendUnityStatistic("get_speed_up_coins_err", bean);
            }

            @Override
            public void onSuccess(PhoneChargeCoin chargeCoin, int code, String reason) {
                if (chargeCoin != null) {
                    UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                    bean.code = String.valueOf(code);
                    bean.reason = reason;
                    bean.extra = "expend = " + chargeCoin.expend;
                    PhoneCallStatics.sendUnityStatistic("get_speed_up_coins_succ", bean);
                    mSpeedUpCoin = chargeCoin.expend;
                    shouldShowNotifyDialog();
                    mSpeedUpMoneyTextView.setText(Html.fromHtml(getResources().getString(R.string.txt_speed_up_coin, String.valueOf(mSpeedUpCoin))));
                } else {
                    CustomToast.showShortText(reason);
                }
            }
        });
    }

    /**
     * Request 4097/3, used after a reconnect while still queued; it merges the rank the same way
     * the rank push does. Unlike the rank push, it refreshes the rank text for every match type.
     */
    private void getCurrentRanking() {
        SocketManager.getInstance().sendRequest((short) 4097, (short) 3, new SocketBase(), new SocketMessageCallback<PhoneMatchRank>(this) {
            @Override
            public void onSuccess(PhoneMatchRank phoneMatchRank, int code, String reason) {
                if (code == 0) {
                    if (phoneMatchRank.curRank < mCurRank || mCurRank == -1) {
                        mCurRank = phoneMatchRank.curRank;
                    }
                    mPreRank = phoneMatchRank.preRank;
                    updateRankText();
                }
            }

            @Override
            public void onFailure(int sid, int code, String reason) {
            }
        });
    }

    /**
     * Request 4097/5; a code-0 reply with a non-null list replaces mMatchTips and starts the
     * rotation. Other replies only record statistics.
     */
    private void getMatchTips() {
        PhoneCallStatics.sendUnityStatistic("get_match_tip_info", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 5, new SocketBase(), new SocketMessageCallback<PhoneMatchTips>(this) {
            @Override
            public void onFailure(int sid, int code, String reason) {
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                PhoneCallStatics.sendUnityStatistic("get_match_tip_info_err", bean);
            }

            @Override
            public void onSuccess(PhoneMatchTips phoneMatchTips, int code, String reason) {
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                if (phoneMatchTips != null && phoneMatchTips.tips != null) {
                    bean.extra = "tips = " + phoneMatchTips.tips;
                }
                PhoneCallStatics.sendUnityStatistic("get_match_tip_info_succ", bean);
                if (code == 0 && phoneMatchTips != null && phoneMatchTips.tips != null) {
                    mMatchTips = phoneMatchTips.tips;
                    startTipsAnimation();
                }
            }
        });
    }

    /**
     * Pop-out for the send-letter area; when it ends the area is hidden and its alpha and scale
     * are reset to 1, so it looks normal the next time it is shown.
     */
    private AnimatorSet getSendLetterLayoutDisapearAnimator() {
        AnimatorSet disappearAnimatorSet = getButtonDisappearAnimatorSet(mSendLetterLayout, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        disappearAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSendLetterLayout.setVisibility(View.GONE);
                mSendLetterLayout.setAlpha(1);
                mSendLetterLayout.setScaleX(1);
                mSendLetterLayout.setScaleY(1);
                super.onAnimationEnd(animation);
            }
        });
        return disappearAnimatorSet;
    }

    /**
     * Builds the start intent without launching it, so callers can add flags or start it
     * themselves.
     */
    public static Intent getStartActivity(Context context, String from, PushMatchParam pushMatchParam) {
        Intent intent = new Intent(context, PhoneMatchingActivity.class);
        intent.putExtra(PHONE_CHANNEL, from);
        intent.putExtra(GLOBAL_MATCH_PARAM, pushMatchParam);
        return intent;
    }

    /**
     * Formats seconds as mm:ss with a zero pad below 10 and no cap on minutes. Examples: 125 gives
     * "02:05", 754 gives "12:34", 6000 gives "100:00".
     */
    private String getTimerText(int tag) {
        int minute = tag/60;
        String minuteText;
        if (minute >= 10) {
            minuteText = String.valueOf(minute);
        } else {
            minuteText = "0" + String.valueOf(minute);
        }
        int second = tag%60;
        String secondText;
        if (second >= 10) {
            secondText = String.valueOf(second);
        } else {
            secondText = "0" + String.valueOf(second);
        }
        return minuteText + ":" + secondText;
    }

    /**
     * Request 4097/20; stores the site-wide call price and count. Until it arrives, the call text
     * keeps its template numbers and the send animation counts to 20.
     */
    private void getTips() {
        SocketManager.getInstance().sendRequest((short) 4097, (short) 20, new SocketBase(),
                new SocketMessageCallback<GlobalCallBasicInfo>(this) {
                    @Override
                    public void onFailure(int sid, int code, String reason) {
                        L.info(TAG, "method->getTips fail code: " + code + " reason: " + reason);
                    }

                    @Override
                    public void onSuccess(GlobalCallBasicInfo globalCallBasicInfo, int code, String reason) {
                        L.debug(TAG, "method->getTips suc result: " + globalCallBasicInfo + " code: " + code +
                                " reason: " + reason);
                        mBasicInfo = globalCallBasicInfo;
                    }
                });
    }

    private void hideCallAllLayout() {
        mAllNetLayout.setVisibility(View.GONE);
    }

    /**
     * One-second loop: each tick reads the seconds from the view's tag, adds one, shows it and
     * schedules the next tick, as long as mTimerStarted is still true. At exactly 40 s the
     * call-all button is shown if global calls are enabled; because the special-line callbacks
     * reset the tag to 0, the button can appear again later.
     */
    private void incTime() {
        mMatchingTimerText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimerStarted) {
                    // The tag must already hold an Integer, which startTimer sets before the first
                    // tick.
                    Integer tag = (Integer) mMatchingTimerText.getTag() + 1;
                    if (tag == 40 && PhoneDataModule.isGlobalCallEnabled()) {
                        showCallAllBtn();
                    }
                    mMatchingTimerText.setText(getTimerText(tag));
                    mMatchingTimerText.setTag(tag);
                    incTime();
                }
            }
        }, 1000);
    }

    private void initHandler() {
        mHandler = new MatchingHander(this);
    }

    /**
     * @param mPhoneMatchedResult
     * @param isInitFailed 语伴初始化或登录是否失败
     */
    private void matched(PhoneMatchedResult mPhoneMatchedResult, boolean isInitFailed) {
        // Final step for every match result, success or failure. The call-all area and the timer
        // stop even when the result is then dropped.
        mAllNetLayout.setVisibility(View.GONE);
        stopTime();
        L.info("dbg", "result uuid : " + mPhoneMatchedResult.uuid + " mNowHandlingUuid : " + mNowHandlingUuid);
        // Drops any result whose uuid is not the one being handled. Because the uuid is cleared
        // right after this check, a second result for the same match, such as the timeout firing
        // after the ready push, also does nothing.
        if (TextUtils.isEmpty(mNowHandlingUuid) ||
                !TextUtils.equals(mNowHandlingUuid, mPhoneMatchedResult.uuid)) {
            //收到了之前的消息，或者已经在handling uuid 就不处理了
            return;
        }
        mNowHandlingUuid = "";
        //report result
        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.uuid = mPhoneMatchedResult.uuid;
        bean.audio_uid = mPhoneMatchedResult.matchUid;
        if (!isInitFailed) {
            PhoneCallStatics.sendUnityStatistic("connect_success", bean);
        } else {
            bean.status = PhoneCallModule.getInstance().getLastEvent();
            PhoneCallStatics.sendUnityStatistic("connect_failure", bean);
        }
        // The last event has been reported with this result, so it is cleared for the next match.
        PhoneCallModule.getInstance().setLastEvent("");
        mIsMatching = false;
        // Back is blocked during the countdown; the countdown's end listener allows it again.
        mCanBack = false;
        mBackButton.setVisibility(View.GONE);
        this.mPhoneMatchedResult = mPhoneMatchedResult;
        mSpeedUpButton.setVisibility(View.INVISIBLE);
        mSpeedUpLayout.setVisibility(View.INVISIBLE);
        mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        mCounttingTextView.setVisibility(View.VISIBLE);
        mWaitingTextView.setVisibility(View.VISIBLE);
        mWaitingTextView.setText(R.string.txt_phone_will_connected);
        mAvatarImage.setVisibility(View.VISIBLE);
        mMatchingText.setVisibility(View.GONE);

        // "3" is shown at once, because the animator only changes the text once its value changes.
        mCounttingTextView.setText(String.valueOf("3"));
        mSoundPool.play(mSoundId, 1, 1, 1, 0, 1f);
        // Runs the values 3, 2, 1, 0 through setCountDownText over 4 s; setCountDownText ignores
        // 0, so the last digit stays on screen until the end, when PhoneActivity opens.
        ObjectAnimator countTextAnimator = ObjectAnimator.ofInt(this, "countDownText", 3, 2, 1, 0);
        countTextAnimator.setDuration(3000 + 1000);
        countTextAnimator.setInterpolator(new LinearInterpolator());
        countTextAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Anonymous mode comes from a preference keyed by the session token, and is always
                // off for special-line matches.
                boolean isOpen = false;
                if (!CHANNEL_SPECIAL_LINE.equals(mChannelFrom)) {
                    isOpen = PrefHelper.getBoolean2("pref_key_phone_anonymous"
                            + Utils.getSessionToken(AppUtil
                            .getApplication()), false);
                }
                PhoneMatchedResult matchedResult = PhoneMatchingActivity.this.mPhoneMatchedResult;
                PhoneParam param;
                // Without a stored match result, PhoneActivity gets empty uid and uuid strings but
                // the same init bean and ready flag.
                if (matchedResult != null) {
                    param = new PhoneParam(isOpen, String.valueOf(matchedResult.matchUid), matchedResult.uuid
                            , mVoiceInitBean, mVoiceInitBean != null && mVoiceInitResult);
                } else {
                    param = new PhoneParam(isOpen, "", "", mVoiceInitBean
                            , mVoiceInitBean != null && mVoiceInitResult);
                }
                param.setType(mType);
                param.setChannelFrom(mChannelFrom);
                L.debug(TAG, "method->matched to phone activity param: " + param);
                Intent intent = PhoneActivity.getStartIntent(PhoneMatchingActivity.this, param);
                SFBridgeManager.send(1065);
                mCanBack = true;
                mBackButton.setVisibility(View.VISIBLE);
                mIsGoToInnerPage = true;
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "go_to_phone", null, null, null);
                // The next page is not opened if the page is already finishing, but the timer text
                // and the exit dialog are still reset.
                if (!isFinishing()) {
                    startActivity(intent);
                }
                //进入页面则清除增加的标签数字
                mMatchingTimerText.setText(getTimerText(0));
                // With the match handled, an open exit dialog is no longer relevant.
                if (mExitConfirmDialog != null) {
                    mExitConfirmDialog.dismiss();
                }

            }
        });
        countTextAnimator.start();

        // The avatar loads only while the page is alive; the fallback image follows the user's own
        // gender value (1 selects the female image).
        if (!isFinishing()) {
            boolean isFemal = GenderUtils.getGender() == 1;
            Builder builder = ImageLoaderApi.Default.fromContext(this);
            builder.setUrl(mPhoneMatchedResult.avatar);
            builder.setFallbackResId(isFemal ? R.drawable.default_female_profile_avatar : R.drawable.default_male_profile_avatar);
            builder.enableThumbnail();
            builder.into(mAvatarImage);
        }
    }

    /**
     * Request 4097/1; stores whether to remind the user to charge. The special line does not
     * trigger the dialog from here, but a later getChargeCoin reply can still show it, because
     * that path does not check the type.
     */
    private void needNotifyCharge() {
        PhoneCallStatics.sendUnityStatistic("get_recharge_tip", new UnitySocketPhoneStaticBean());
        SocketManager.getInstance().sendRequest((short) 4097, (short) 1, new SocketBase(),
                new SocketMessageCallback<PhoneRemind>(this) {
                    @Override
                    public void onFailure(int sid, int code, String reason) {
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("get_recharge_tip_err", bean);
                    }

                    @Override
                    public void onSuccess(PhoneRemind phoneRemind, int code, String reason) {
                        if (phoneRemind != null) {
                            UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                            bean.code = String.valueOf(code);
                            bean.reason = reason;
                            bean.extra = "remind = " + phoneRemind.remind;
                            PhoneCallStatics.sendUnityStatistic("get_recharge_tip_succ", bean);
                            mShouldShowRemind = phoneRemind.remind;
                            if (mType != TYPE_SPECIAL_LINE) {
                                shouldShowNotifyDialog();
                            }
                        } else {
                            CustomToast.showShortText(reason);
                        }
                    }
                });
    }

    /**
     * Request 4097/8 with param.recharging set to the given state; the result is only recorded in
     * statistics.
     */
    private void notifyServerCanMatchState(final boolean state) {
        UnityBasePhoneStaticBean noticeByKickedBean = new UnitySocketPhoneStaticBean();
        noticeByKickedBean.extra = "canMatch : " + state;
        PhoneCallStatics.sendUnityStatistic("report_recharge_status", noticeByKickedBean);
        PhoneChargeStateParam param = new PhoneChargeStateParam();
        param.recharging = state;
        SocketManager.getInstance().sendRequest((short) 4097, (short) 8, param, new SocketMessageCallback<Object>(this) {
            @Override
            public void onFailure(int sid, int code, String reason) {
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                PhoneCallStatics.sendUnityStatistic("report_recharge_status_err", bean);
            }

            @Override
            public void onSuccess(Object o, int code, @Nullable String reason) {
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                PhoneCallStatics.sendUnityStatistic("report_recharge_status_succ", bean);
            }
        });
    }

    /**
     * Reports true while the page is not resumed or any of the four charge or speed-up dialogs is
     * open, and false otherwise. It runs on every resume, on pause (unless matching has stopped)
     * and whenever one of those dialogs opens or closes.
     */
    private void notifyServerMatchingState() {
        if (!mIsResuming || mIsForeverDialogShowing || mIsNotifyChargeDialogShowing
                || mIsCoinNotEnoughDialogShowing || mIsGlobalMatchCoinNotEnoughDialogShowing) {
            //正在充值
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "notify_matching_state", null, null, "state = true");
            notifyServerCanMatchState(true);
        } else {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "notify_matching_state", null, null, "state = false");
            notifyServerCanMatchState(false);
        }

    }

    /**
     * Registers the match push (4097/9) and the rank push (4097/10). Both stay registered through
     * rematches and are removed only by unregisterSocketEvent.
     */
    private void registSocketEventListener() {
        //开始匹配之后 匹配回调
        mMatchResultSocketCallback = new SocketManager.SocketReceiveCallback<PhoneMatchedResult>() {

            @Override
            public void onSocketEvent(short sid, short cid, final PhoneMatchedResult phoneMatchedResult, int code, String reason) {
                L.debug(TAG, "method->onSocketEvent match_push result: " + phoneMatchedResult +
                        "type: " + mType);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "match_success", null, null,
                        "data.uuid = " + phoneMatchedResult.uuid + " , data.matchUid = " + phoneMatchedResult.matchUid);
                // Leaving the queue; the uuid is stored before the init chain starts, so matched()
                // can compare against it.
                mIsInQueue = false;
                mNowHandlingUuid = phoneMatchedResult.uuid;
                mPhoneMatchedResult = phoneMatchedResult;
                UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                bean.code = String.valueOf(code);
                bean.reason = reason;
                bean.uuid = phoneMatchedResult.uuid;
                bean.audio_uid = phoneMatchedResult.matchUid;
                PhoneCallStatics.sendUnityStatistic("received_match_succ_info", bean);
                if (mMatchingText != null) {
                    mMatchingText.setText(R.string.matched_connecting);
                }
                // Ending the site-wide call animation runs its end listener, which shows the
                // success text and, now that mIsInQueue is false, hides the call area after the 2
                // s delay.
                if (mGlobalMatchAnimatorSet != null) {
                    mGlobalMatchAnimatorSet.end();
                }

                doPhoneFragmentInit(phoneMatchedResult);
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097,
                (short) 9, PhoneMatchedResult.class,
                mMatchResultSocketCallback);

        mRankSocketCallback = new SocketManager
                .SocketReceiveCallback<PhoneMatchRank>() {

            @Override
            public void onSocketEvent(short sid, short cid, PhoneMatchRank data, int code,
                                      @Nullable String reason) {
                // A null push skips the merge but still refreshes the text with the stored ranks.
                if (data != null) {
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
                // Special-line matches do not show the rank and speed-up area from this push.
                if (mType != TYPE_SPECIAL_LINE) {
                    updateRankText();
                }
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097,
                (short) 10, PhoneMatchRank.class, mRankSocketCallback);
    }

    /**
     * Registers the 4097/15 push, which shows a recommended person in the helper view; tapping it
     * sends matchSpecificPerson for that uid.
     */
    private void registerGlobalCallListener() {
        mGlobalCallSocketCallback = new SocketManager.SocketReceiveCallback<SystemRecommendPushResult>() {

            @Override
            public void onSocketEvent(short sid, short cid, final SystemRecommendPushResult data, int code, String reason) {
                L.debug(TAG, "method->onSocketEvent global_call_push result:  " + data + " mtype: " + mType);
                phoneMatchHelper.showPushView(data, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        matchSpecificPerson(data.getRecommendUid());
                    }
                });
            }
        };
        SocketManager.getInstance().registerReceiveCallback((short) 4097,
                (short) 15, SystemRecommendPushResult.class,
                mGlobalCallSocketCallback);
    }

    /**
     * Kicked out: finish. Reconnected while queued: report it with sendReconnectMatch.
     * Disconnected while queued: finish after 30 s unless a successful reconnect report removes
     * that message first.
     */
    private void registerSocketConnectCallback() {
        mSocketConnectCallback = new SocketManager.SocketConnectCallback() {

            @Override
            public void onKickedOut(int code, String reason) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_kicked_out", bean);
                finish();
                L.info(TAG, "finish on kick out");
            }

            @Override
            public void onConnected(int code, String reason) {
                L.info(TAG, "onConnectSuccess mIsMatching = " + mIsMatching +
                        " , mIsInQueue = " + mIsInQueue);
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_reconnect_succ", bean);
                if (mIsInQueue) {
                    sendReconnectMatch();
                }
            }

            @Override
            public void onDisconnected(int code, String reason) {
                L.info(TAG, "onConnectFail mIsMatching = " + mIsMatching);
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = mNowHandlingUuid;
                bean.extra = "ismatch = " + mIsMatching;
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("match_socket_disconnect", bean);
                if (mHandler != null && mIsInQueue) {
                    mHandler.sendEmptyMessageDelayed(MatchingHander.DISCONNECT_FOR_LONG, 30000);
                }
            }
        };
        SocketManager.getInstance().addConnectCallback(mSocketConnectCallback);
    }

    /**
     * Runs only when both the reminder flag and the price are known. The flag is set and the state
     * reported before the dialog shows, and dismissing resets the flag and reports again. The
     * charge button opens the coin list with a source tag that onPaySuccess does not look for, so
     * no paid action follows it.
     */
    private void shouldShowNotifyDialog() {
        if (!mShouldShowRemind || mSpeedUpCoin == -1) {
            return;
        }
        mIsNotifyChargeDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(PhoneMatchingActivity.this);
        View dialogView = LayoutInflater.from(PhoneMatchingActivity.this)
                .inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(getResources().getString(R.string.tips_phone_charge_coin, String.valueOf(mSpeedUpCoin)));
        ((TextView) dialogView.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
        ((TextView) dialogView.findViewById(R.id.negative_button)).setText(R.string.cancel);
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "showHTCoin", null, null, null);
                dialog.dismiss();
                PayOrderHelper.openCoinList(
                        PhoneMatchingActivity.this, "", "", "", "", "", "charge_coin_voicechat_nolimit", false);
                mIsGoToInnerPage = true;
            }
        });
        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener
                () {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsNotifyChargeDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        notifyServerMatchingState();
        // Cleared after showing, so a later price reply cannot show the dialog again.
        mShouldShowRemind = false;
    }

    /**
     * Resets the call-all area to its button state: the send-letter and success views are hidden,
     * and the sub-tip shows the call count only after at least one call. The explanation tip hides
     * itself after 5 s.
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
        mAllNetTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllNetTips.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }

    /**
     * Speed-up variant of the coin dialog. The charge button stores the deal id and opens payment
     * with the speed-up source, and onPaySuccess reruns speedup() when that payment succeeds.
     * Cancel only records statistics.
     */
    private void showCoinNotEnoughDialog(final JSONSpeedUpResult speedUpResult) {
        ChargeStaticBean bean = new ChargeStaticBean();
        bean.productName = speedUpResult.productName;
        bean.dealId = speedUpResult.dealId;
        PhoneCallStatics.sendUnityStatistic("vc_recharge_alert", bean);
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "coin_not_enough_dialog", null, null, null);
        mIsCoinNotEnoughDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.txt_coin_not_enghou);
        ((TextView) dialogView.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
        ((TextView) dialogView.findViewById(R.id.negative_button)).setText(R.string.cancel);
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPayingDealId = speedUpResult.dealId;
                mIsGoToInnerPage = true;
                toCharge(speedUpResult);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "go_to_charge", null, null, null);
            }
        });
        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChargeStaticBean bean = new ChargeStaticBean();
                bean.productName = speedUpResult.productName;
                bean.dealId = speedUpResult.dealId;
                PhoneCallStatics.sendUnityStatistic("vc_recharge_cancel", bean);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsCoinNotEnoughDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown when back is pressed while a uuid is being handled, and replaces any earlier copy. The
     * positive button keeps waiting; the negative one records the exit with the last event and
     * finishes the page.
     */
    private void showExitConfirmDialog() {
        if (mExitConfirmDialog != null) {
            mExitConfirmDialog.dismiss();
        }
        mExitConfirmDialog = new HTCustomDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.confirm_exit_matching);
        ((TextView) dialogView.findViewById(R.id.positive_button)).setText(R.string.continue_to_chat);
        ((TextView) dialogView.findViewById(R.id.negative_button)).setText(R.string.sure_to_shut_down);
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                mExitConfirmDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.uuid = !TextUtils.isEmpty(mNowHandlingUuid) ? mNowHandlingUuid : "";
                bean.status = PhoneCallModule.getInstance().getLastEvent();
                PhoneCallStatics.sendUnityStatistic("click_to_exit_after_matched", bean);
                finish();
                mExitConfirmDialog.dismiss();
            }
        });
        mExitConfirmDialog.setContentView(dialogView);
        mExitConfirmDialog.setCancelable(false);
        mExitConfirmDialog.setCanceledOnTouchOutside(false);
        mExitConfirmDialog.show();
    }

    /**
     * Site-wide call variant of the coin dialog: the charge button stores the deal id as a string
     * and opens payment with the full-site-call source, which onPaySuccess turns into another
     * doGlobalPhoneCallRequest.
     */
    private void showGlobalMatchCoinNotEnoughDialog(final GlobalPhoneCallResult result) {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "global_match_coin_not_enough_dialog", null, null, null);
        mIsGlobalMatchCoinNotEnoughDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.phone_two_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.txt_coin_not_enghou);
        ((TextView) dialogView.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_charge);
        ((TextView) dialogView.findViewById(R.id.negative_button)).setText(R.string.cancel);
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mGlobalMatchDealId = String.valueOf(result.dealId);
                mIsGoToInnerPage = true;
                toGlobalMatchCharge(result);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "global_match_go_to_charge", null, null, null);
            }
        });
        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsGlobalMatchCoinNotEnoughDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Ten-second sending phase: the counter runs from 0 to the call count (20 until getTips
     * returns), and the icon value runs from 0 to 170 through setLetterIcon. With 17 frames that
     * is 10 passes, one per second. The send layout becomes visible when the counter starts.
     */
    private AnimatorSet showLetterSendingAnimation() {
        int TOTAL_NUMBER = mBasicInfo != null ? mBasicInfo.getFullSiteCallNumber() : 20;
        AnimatorSet letterSendingSet = new AnimatorSet();
        ObjectAnimator countdownAnimation = ObjectAnimator.ofInt(this, "sendLetterCountText", 0, TOTAL_NUMBER);
        countdownAnimation.setDuration(10 * 1000);
        countdownAnimation.setInterpolator(new LinearInterpolator());
        countdownAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSendLetterLayout.setVisibility(View.VISIBLE);
                mCallAllTips.setText(R.string.global_match_sending);
            }
        });
        ObjectAnimator iconAnimation = ObjectAnimator.ofInt(this, "letterIcon", 0, 170);
        iconAnimation.setDuration(10 * 1000);
        letterSendingSet.playTogether(countdownAnimation, iconAnimation);
        letterSendingSet.setInterpolator(new LinearInterpolator());
        return letterSendingSet;
    }

    /**
     * Shows the server message. For audio 2 the button continues with firstMatch, and for any
     * other value any dismissal finishes the page.
     */
    private void showPhoneErrorDialog(final JSONPhoneAuthority authority) {
        final HTCustomDialog dialog = new HTCustomDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.phone_one_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(authority.msg);
        ((TextView) dialogView.findViewById(R.id.neutral_button)).setText(R.string.i_know);
        dialogView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener
                () {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (authority.audio == 2) {
                    firstMatch();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (authority.audio != 2) {
                    finish();
                    L.info(TAG, "finish on authority fail");
                    PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "finish_on_authority_fail", null, null, null);
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * "Once" and "forever" both buy. Closing without buying resets the click guard. Dismissing
     * sends the matching state again.
     */
    private void showSpeedUpForeverDialog(
            final MessageFragment.IBuyPeronalChatConfirmListener listener) {
        // The title shows the per-use price from mSpeedUpCoin. Either buy button passes the choice
        // to the listener, which saves whether to ask again and calls speedup(); mIsSpeedUpClicked
        // then stays true until that request completes.
        mIsForeverDialogShowing = true;
        notifyServerMatchingState();
        final HTCustomDialog dialog = new HTCustomDialog(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.buy_personal_chat, null);
        ((TextView) rootView.findViewById(R.id.buy_chat_title)).setText(AppUtil.getApplication().getString(R.string.txt_first_speed_up_title, String.valueOf(mSpeedUpCoin)));
        ((TextView) rootView.findViewById(R.id.buy_chat_confirm_once)).setText(R.string.ok);
        // Tapping anywhere on the dialog's root view closes it without buying.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mIsSpeedUpClicked = false;
            }
        });
        rootView.findViewById(R.id.buy_chat_cancel).setOnClickListener(new View.OnClickListener
                () {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mIsSpeedUpClicked = false;
            }
        });
        rootView.findViewById(R.id.buy_chat_confirm_once).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onForeverChoice(false);
                dialog.dismiss();
            }
        });
        rootView.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onForeverChoice(true);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsForeverDialogShowing = false;
                notifyServerMatchingState();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIsSpeedUpClicked = false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * HTTP speed-up request with serviceType 15. Every outcome releases the double-tap guard
     * mIsSpeedUpClicked. Code "1" shows the success toast and the rocket; code "588" opens the
     * coin dialog, whose payment path calls this method again.
     */
    private void speedup() {
        PhoneCallStatics.sendUnityStatistic("match_speed_up", new UnityHttpPhoneStaticBean());
        NetApi<JSONSpeedUpResult> net = new NetApi<JSONSpeedUpResult>() {

            @Override
            protected boolean onError(NetException exception) {
                if (TextUtils.isEmpty(exception.getApiErrorMessage())) {
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_buy_speed_up_fail));
                } else {
                    CustomToast.showShortText(exception.getApiErrorMessage());
                }
                UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                bean.code = String.valueOf(exception.getCode());
                bean.apiErrorMessage = exception.getApiErrorMessage();
                PhoneCallStatics.sendUnityStatistic("match_speed_up_err", bean);
                mIsSpeedUpClicked = false;
                return super.onError(exception);
            }

            @Override
            protected boolean shouldRetry(JSONSpeedUpResult response) {
                mIsSpeedUpClicked = false;
                if (response != null &&
                        "588".equals(response.code)) {
                    UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                    bean.code = response.code;
                    bean.apiErrorMessage = response.apiErrorMessage;
                    bean.extra = "speed_not_enough";
                    PhoneCallStatics.sendUnityStatistic("match_speed_up_insufficient", bean);
                    showCoinNotEnoughDialog(response);
                    return true;
                } else {
                    return super.shouldRetry(response);
                }
            }

            @Override
            protected void onSuccess(JSONSpeedUpResult response) {
                if ("1".equals(response.code)) {
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_buy_speed_up_success));
                    doSpeepupAnimation();
                }
                UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                bean.code = response.code;
                bean.apiErrorMessage = response.apiErrorMessage;
                PhoneCallStatics.sendUnityStatistic("match_speed_up_succ", bean);
                mIsSpeedUpClicked = false;
            }
        };
        net.setUrl(ApiUrls.PHONE_SPEED_UP);
        net.get();
        net.addParam("serviceType", 15);
        Net.executeAsync(net);
    }

    /**
     * Start point for the special line: the age and region extras are read by firstMatch's
     * condition request, with -1 used when an extra is missing.
     */
    public static void startActivity(Activity activity, String channel, int ageMin, int ageMax, int province, int city) {
        Intent intent = new Intent(activity, PhoneMatchingActivity.class);
        intent.putExtra(PHONE_CHANNEL, channel);
        intent.putExtra("ageMin", ageMin);
        intent.putExtra("ageMax", ageMax);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        activity.startActivity(intent);
    }

    /**
     * Three stages in a row: the call-all button pops out (the send layout appears at its peak),
     * the 10 s sending count runs, and the send layout pops out. At the end the success text is
     * shown; 2 s later it pops out, the call count goes up, and the button returns if the user is
     * still queued, otherwise the area hides.
     */
    private void startSendLetterAnim() {
        mSendLetterLayout.setVisibility(View.GONE);
        mSendLetterSuccessView.setVisibility(View.GONE);
        mGlobalMatchAnimatorSet = new AnimatorSet();
        AnimatorSet scaleAnimatorSet1 = getButtonDisappearAnimatorSet(mAllNetCallBtn,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Fires after the 100 ms growth step of the button pop-out, so the send
                        // layout appears while the button fades.
                        mSendLetterLayout.setVisibility(View.VISIBLE);
                        mSendLetterSuccessView.setVisibility(View.GONE);
                    }
                });
        scaleAnimatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAllNetTips.setVisibility(View.INVISIBLE);
                mAllNetCallBtn.setAlpha(1);
                mAllNetCallBtn.setScaleX(1);
                mAllNetCallBtn.setScaleY(1);
                mAllNetCallBtn.setVisibility(View.GONE);
                mCallAllSubTips.setVisibility(View.INVISIBLE);
                mCallAllTips.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet letterSendingSet = showLetterSendingAnimation();

        AnimatorSet disapearAnimatorSet = getSendLetterLayoutDisapearAnimator();

        mGlobalMatchAnimatorSet.playSequentially(scaleAnimatorSet1,
                letterSendingSet,
                disapearAnimatorSet);
        mGlobalMatchAnimatorSet.start();

        // The same count rule as the sending animation, taken here so the success text matches the
        // number that was counted.
        final int TOTAL_NUMBER = mBasicInfo != null ? mBasicInfo.getFullSiteCallNumber() : 20;
        mGlobalMatchAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cleared so that onStop and the match push do not end an animation that has
                // already finished.
                mGlobalMatchAnimatorSet = null;
                mSendLetterSuccessView.setVisibility(View.VISIBLE);
                mCallAllTips.setVisibility(View.GONE);
                mCallAllSubTips.setVisibility(View.INVISIBLE);
                mSendCallSuccessTips.setVisibility(View.VISIBLE);
                boolean isFemale = GenderUtils.getGender() == 1;
                mSendCallSuccessTips.setText(getString(R.string.txt_receive_invited, String.valueOf(TOTAL_NUMBER), isFemale ?
                        getString(R.string.txt_women) : getString(R.string.txt_man)));
                mSendLetterSuccessView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGlobalMatchTimeS++;
                        AnimatorSet successDisappearAnimatorSet = getButtonDisappearAnimatorSet(mSendLetterSuccessView,
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (mIsInQueue) {
                                            showCallAllBtn();
                                        } else {
                                            hideCallAllLayout();
                                        }
                                    }
                                });
                        successDisappearAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mSendLetterSuccessView.setVisibility(View.GONE);
                                mSendLetterSuccessView.setAlpha(1);
                                mSendLetterSuccessView.setScaleX(1);
                                mSendLetterSuccessView.setScaleY(1);
                                super.onAnimationEnd(animation);
                            }
                        });
                        successDisappearAnimatorSet.start();
                    }
                }, 2000);

            }
        });
    }

    /**
     * 超级搭讪时开始计时
     */
    private void startTimer() {
        // Only the special line shows a timer; for other types this does nothing, including when
        // rematch calls it.
        if (mType == TYPE_SPECIAL_LINE) {
            mTimerStarted = true;
            mMatchingTimerText.setTag(0);
            mMatchingTimerText.setText(getTimerText(0));
            incTime();
        }
    }

    /**
     * Needs the handler, so nothing happens after destroyHander; the first tip is shown at once
     * and the rest follow every 3 s.
     */
    private void startTipsAnimation() {
        if (mMatchTips != null && mMatchTips.size() > 0 && mHandler != null) {
            mTextSwitch.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MatchingHander.SHOW_TIP_MSG_ID);
        }
    }

    private void stopMatch() {
        // Set first, so the onPause that follows finish() does not report the recharging state
        // again.
        mIsStopMatch = true;
        SocketRequestHelper.stopMatch();
    }

    private void stopTime() {
        // Running ticks notice the change and stop rescheduling; the shown time is kept.
        mTimerStarted = false;
    }

    private void stopTipsAnimation() {
        mHandler.sendEmptyMessage(MatchingHander.SHOW_TIP_MSG_ID);
    }

    private void unregisterGlobalCallListener() {
        SocketManager.getInstance().unregisterReceiveCallback(mGlobalCallSocketCallback);
    }

    private void unregisterSocketConnectCallback() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "unregister_socket_call_back", null, null, null);
        SocketManager.getInstance().removeConnectCallback(mSocketConnectCallback);
    }

    /**
     * The global-call listener is only registered when the page was opened from the special line,
     * so it is unregistered whenever it was registered.
     */
    private void unregisterSocketEvent() {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "unregister_socket_event", null, null, null);
        // Removes both match-phase pushes and the login-ready push, so no result reaches the page
        // after finish().
        SocketManager.getInstance().unregisterReceiveCallback(mMatchResultSocketCallback);
        SocketManager.getInstance().unregisterReceiveCallback(mRankSocketCallback);
        SocketManager.getInstance().unregisterReceiveCallback(mLoginStateChangeCallBack);
        if (mGlobalCallSocketCallback != null) {
            unregisterGlobalCallListener();
        }
    }

    /**
     * Rank 6 and above always shows the speed-up offer. At 5 or below, state 0 starts a timer on
     * the first reply and switches to shown only after more than 30 s with a valid rank above 0;
     * once shown, only rank 0 returns it to hidden with a new start time. Example: rank 4 at 0 s
     * (hidden), 3 at 20 s (hidden), 2 at 35 s (shown).
     */
    private void updateRankText() {
        if (mCurRank <= 5) {
            L.info(TAG, "System.currentTimeMillis() - mRankState0StartTime = " + (System.currentTimeMillis() - mRankState0StartTime));
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "receive_rank", null, null, "time = " + (System.currentTimeMillis() - mRankState0StartTime));
            if (mRankState == 0) {
                if (mRankState0StartTime == 0) {
                    mRankState0StartTime = System.currentTimeMillis();
                    mRankState = 0;
                } else if (mRankState == 0
                        //已经接受超过30秒
                        && System.currentTimeMillis() - mRankState0StartTime > 30 * 1000
                        //排名有效
                        && mCurRank > 0) {
                    mRankState = 1;
                }
            } else if (mCurRank == 0) {
                mRankState0StartTime = System.currentTimeMillis();
                mRankState = 0;
            }
        } else {
            mRankState = 1;
        }

        if (mRankState == 0) {
            // The waiting text is hidden only while matching, so the countdown text set by
            // matched() is not hidden.
            if (mIsMatching) {
                mWaitingTextView.setVisibility(View.INVISIBLE);
            }
            mSpeedUpButton.setVisibility(View.INVISIBLE);
            mSpeedUpButton.setVisibility(View.INVISIBLE);
            mSpeedUpLayout.setVisibility(View.INVISIBLE);
            mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
            mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        } else {
            mWaitingTextView.setVisibility(View.VISIBLE);
            mSpeedUpPeopleTextView.setVisibility(View.VISIBLE);
            mSpeedUpButton.setVisibility(View.VISIBLE);
            mSpeedUpButton.setVisibility(View.VISIBLE);
            mSpeedUpLayout.setVisibility(View.VISIBLE);
            mSpeedUpMoneyTextView.setVisibility(View.VISIBLE);
        }

        mWaitingTextView.setText(getResources().getString(R.string.txt_waiting_people, mCurRank));
        // People skipped by a speed-up. Example: current 8 and previous 3 give 5; current 3 and
        // previous 8 give 0.
        int hint = mCurRank - mPreRank;
        if (hint < 0) {
            hint = 0;
        }
        mSpeedUpPeopleTextView.setText(getResources().getString(R.string.txt_speed_up_people, String.valueOf(hint)));
    }

    /**
     * Any call to finish() on this page runs this teardown: stop the match, remove all socket
     * callbacks, stop and destroy the voice module, and clear the uuid so that late results are
     * dropped by matched().
     */
    @Override
    public void finish() {
        stopMatch();
        unregisterSocketEvent();
        unregisterSocketConnectCallback();
        PhoneCallModule.getInstance().stop();
        PhoneCallModule.getInstance().destroyModule();
        mNowHandlingUuid = "";
        SocketManager.getInstance().unregisterReceiveCallback(mLoginStateChangeCallBack);
        super.finish();
    }

    /**
     * Shows the server reason if there is one, else the generic loading-failed text; both are
     * shown at once rather than queued.
     */
    public void handleMatchFailed(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            CustomToast.showTextImmediately(this, reason);
        } else {
            CustomToast.showToastImmediately(this, R.string.base_loading_failed);
        }
    }

    /**
     * Only the special line fetches the site-wide call info and listens for recommendation pushes;
     * the other channels leave mGlobalCallSocketCallback null.
     */
    public void initSpecialLine() {
        if (CHANNEL_SPECIAL_LINE.equals(mChannelFrom)) {
            getTips();
            registerGlobalCallListener();
        }
    }

    /**
     * Finds and wires the views, builds the looping animations and sets mType from the channel. It
     * then creates the handler, prepares the special line and asks for the record-audio
     * permission: granted leads to the authority check and the first match, and refused finishes
     * the page. The helper must be created here because onCreate calls phoneMatchHelper.onResume
     * right after.
     */
    public void initViews() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed, except that the helper views are not checked first.
                if (mCanBack) {
                    if (!TextUtils.isEmpty(mNowHandlingUuid)) {
                        showExitConfirmDialog();
                    } else {
                        finish();
                        L.info(TAG, "finish on back click");
                        PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity .this, "back_click", null, null, null);
                    }
                }
            }
        });

        mExtraContainer = (ViewGroup) findViewById(R.id.extra_container);
        phoneMatchHelper = new PhoneMatchHelper(this, mExtraContainer);

        mDoughuntView = findViewById(R.id.doughunt);
        // The ring turns once every 4 s without end. The two pulse views each grow from 1x to 4x
        // while fading from 0.2 to 0 over 4 s. They are started in onStart and ended in onStop.
        mRotationAnimator = ObjectAnimator.ofFloat(mDoughuntView, "rotation", 0.0f, 360f).setDuration(4000);
        mRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mScaleView1 = findViewById(R.id.scale_view1);
        mScaleView2 = findViewById(R.id.scale_view2);
        mScaleAnimatorSet1 = new AnimatorSet();
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(mScaleView1, "scaleX", 1, 4).setDuration(4000);
        scaleAnimator1.setInterpolator(new AccelerateInterpolator());
        scaleAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(mScaleView1, "scaleY", 1, 4).setDuration(4000);
        scaleAnimator2.setInterpolator(new AccelerateInterpolator());
        scaleAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleAnimator3 = ObjectAnimator.ofFloat(mScaleView1, "alpha", 0.2f, 0).setDuration(4000);
        scaleAnimator3.setInterpolator(new AccelerateInterpolator());
        scaleAnimator3.setRepeatCount(ObjectAnimator.INFINITE);
        mScaleAnimatorSet1.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3);

        mScaleAnimatorSet2 = new AnimatorSet();
        ObjectAnimator scaleAnimator4 = ObjectAnimator.ofFloat(mScaleView2, "scaleX", 1, 4).setDuration(4000);
        scaleAnimator4.setInterpolator(new AccelerateInterpolator());
        scaleAnimator4.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleAnimator5 = ObjectAnimator.ofFloat(mScaleView2, "scaleY", 1, 4).setDuration(4000);
        scaleAnimator5.setInterpolator(new AccelerateInterpolator());
        scaleAnimator5.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleAnimator6 = ObjectAnimator.ofFloat(mScaleView2, "alpha", 0.2f, 0).setDuration(4000);
        scaleAnimator6.setInterpolator(new AccelerateInterpolator());
        scaleAnimator6.setRepeatCount(ObjectAnimator.INFINITE);
        mScaleAnimatorSet2.playTogether(scaleAnimator4, scaleAnimator5, scaleAnimator6);
        // The second pulse starts 2 s after the first, and because each animator repeats itself
        // the offset stays, so a pulse starts every 2 s.
        mScaleAnimatorSet2.setStartDelay(2000);

        mTextSwitch = (TextSwitcher) findViewById(R.id.hint_txt);
        mTextSwitch.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(PhoneMatchingActivity.this);
                textView.setSingleLine();
                textView.setTextSize(13);
                textView.setTextColor(Color.parseColor("#66ffffff"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams layoutParams = new FrameLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });
        mTextSwitch.setVisibility(View.INVISIBLE);

        mMatchingText = (TextView) findViewById(R.id.matching_icon);
        mMatchLayout = (LinearLayout) findViewById(R.id.matching_layout);
        mMatchingTimerText = (TextView) findViewById(R.id.matching_timer_text);
        mMatchingTimerText.setText("");
        String channalFrom = getIntent().getStringExtra(PHONE_CHANNEL);
        // Only the special-line channel shows the timer row; every other channel starts as a
        // random match.
        mType = CHANNEL_SPECIAL_LINE.equals(channalFrom) ? TYPE_SPECIAL_LINE : TYPE_RANDOM;
        if (mType == TYPE_SPECIAL_LINE) {
            mMatchLayout.setVisibility(View.VISIBLE);
        } else {
            mMatchLayout.setVisibility(View.GONE);
        }

        mAllNetLayout = (LinearLayout) findViewById(R.id.all_net_call_layout);
        mAllNetTips = (TextView) findViewById(R.id.all_net_call_tips);

        boolean isFemale = GenderUtils.getGender() == 1;
        String currentGenderName = isFemale ? "女生" : "男生";
        mAllNetTips.setText("当前符合条件的" + currentGenderName + "较少，使用全站寻呼，更快找到意中人!");
        mAllNetTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllNetTips.setVisibility(View.INVISIBLE);
            }
        });

        mAllNetCallBtn = (Button) findViewById(R.id.all_net_call_btn);
        mAllNetCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllNetTips.setVisibility(View.INVISIBLE);
                String content = getString(R.string.phone_global_call_content);
                int gender = GenderUtils.getGender();
                boolean bFemale = (gender == 1);
                // The template is written for female users, so other genders get the gender word
                // replaced; once mBasicInfo has arrived, the template's fixed price and count
                // phrases are replaced with the server values.
                if (!bFemale) {
                    content = content.replace("女生", "男生");
                }
                if (mBasicInfo != null) {
                    content = content.replace("200花田币",
                            String.valueOf(mBasicInfo.getFullSiteCallPrice()) + "花田币");
                    content = content.replace("20位",
                            String.valueOf(mBasicInfo.getFullSiteCallNumber()) + "位");
                }
                // Confirming in the helper's call view sends the site-wide call request.
                phoneMatchHelper.showCallView(content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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


        mCounttingTextView = (TextView) findViewById(R.id.counting_text);
        mAvatarImage = (CircleImageView) findViewById(R.id.avatar_view);

        mSpeedUpButton = (Button) findViewById(R.id.speed_up_btn);
        mSpeedUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops repeated speed-up requests; the guard is released when the request ends or
                // when the dialog is closed without buying.
                if (mIsSpeedUpClicked) {
                    CustomToast.showThrottledShortToast(PhoneMatchingActivity.this, R.string.txt_speeding_up);
                    return;
                }
                mIsSpeedUpClicked = true;

                // The preference is keyed by session token and defaults to true (ask). Choosing
                // "forever" stores false, so later taps go straight to speedup(); choosing "once"
                // keeps asking.
                if (PrefHelper.getBoolean2("pref_key_notify_speed_up" + Utils.getSessionToken(PhoneMatchingActivity.this), true)) {
                    showSpeedUpForeverDialog(new MessageFragment.IBuyPeronalChatConfirmListener() {
                        @Override
                        public void onForeverChoice(boolean isForever) {
                            PrefHelper.putBoolean3("pref_key_notify_speed_up" + Utils.getSessionToken(PhoneMatchingActivity.this), !isForever);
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

        initHandler();
        initSpecialLine();
        updateMatchText();
        AudioPermissionUtils.requestRecordPermission(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(final Boolean aBoolean) {
                if (aBoolean) {
                    doCheckPhoneAuthority();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * The page counts as finished when it is finishing or, on API 17 and above where isDestroyed
     * exists, already destroyed.
     */
    public boolean isActivityFinished() {
        if (isFinishing()) {
            L.debug(TAG, "isActivityFinished true");
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            L.debug(TAG, "isActivityFinished true");
            return true;
        }
        L.debug(TAG, "isActivityFinished false");
        return false;
    }

    /**
     * Request 4097/19 for a recommended uid. Replies that arrive after the page has finished are
     * ignored. A failure, or a reply marked not matched, shows a toast; a matched reply shows
     * nothing here.
     */
    public void matchSpecificPerson(long uid) {
        L.debug(TAG, "method->matchSpecificPerson uid: " + uid);
        SendStatistic.reportExtra("vc_recommend_req", "");
        SocketManager.getInstance().sendRequest((short) 4097,
                (short) 19, new SystemRecommendParam(uid),
                new SocketMessageCallback<SystemRecommendResult>(this) {

                    @Override
                    public void onFailure(int sid, int code, String reason) {
                        L.info(TAG, "method->matchSpecificPerson failed code: " + code +
                                " reason: " + reason);
                        if (isActivityFinished()) {
                            // 页面已结束
                            return;
                        }
                        handleMatchFailed(reason);
                        SendStatistic.reportExtra("vc_recommend_err", new PhoneErrorMsg(code, reason).toString());
                    }

                    @Override
                    public void onSuccess(SystemRecommendResult msgFragment, int code, @Nullable
                                          String reason) {
                        L.debug(TAG, "method->matchSpecificPerson suc code: " + code +
                                " reason: " + reason + " msgFragme: " + msgFragment);
                        if (isActivityFinished()) {
                            // 页面已结束
                            return;
                        }
                        if (!msgFragment.isMatched()) {
                            // 匹配失败
                            handleMatchFailed(msgFragment.getMsg());
                        }
                        SendStatistic.reportExtra("vc_recommend_suc", new PhoneErrorMsg(code, reason).toString());
                    }
                });
    }

    /**
     * Back first closes the helper's push view, then its call view; only when both are closed does
     * it act on the page: nothing during the countdown, the exit dialog while a uuid is handled,
     * otherwise normal back.
     */
    @Override
    public void onBackPressed() {
        if (phoneMatchHelper != null) {
            if (phoneMatchHelper.hidePushView()) {
                // 优先隐藏push
                return;
            }
            if (phoneMatchHelper.hideCallView()) {
                return;
            }
        }
        if (mCanBack) {
            if (!TextUtils.isEmpty(mNowHandlingUuid)) {
                showExitConfirmDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Puts the page back into its matching look: label shown, countdown, avatar and waiting text
     * hidden.
     */
    public void onCoverMatchingIcon() {
        if (mMatchingText != null) {
            mMatchingText.setVisibility(View.VISIBLE);
            updateMatchText();
            mCounttingTextView.setVisibility(View.GONE);
            mAvatarImage.setVisibility(View.GONE);
            mWaitingTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_matching_fragment);
        // The extras are read before initViews, because the matching label and the helper setup
        // depend on the channel.
        Intent intent = getIntent();
        if (intent != null) {
            mChannelFrom = intent.getStringExtra(PHONE_CHANNEL);
            mPushMatchParam = (PushMatchParam) intent.getSerializableExtra(GLOBAL_MATCH_PARAM);
        }
        initViews();//初始化视图

        phoneMatchHelper.onResume();
        PhoneCallModule.getInstance().init();
        PhoneCallModule.getInstance().start();
        PhoneCallModule.getInstance().setLastEvent("");
        //注册
        mLoginStateChangeCallBack = new SocketManager.SocketReceiveCallback<PhoneLoginStateBroadcastBean>() {

            @Override
            public void onSocketEvent(short sid, short cid, final PhoneLoginStateBroadcastBean phoneLoginStateBroadcastBean, int code, String reason) {
                L.debug(TAG, "onSocketEvent voice sdk login push sid: " + sid + " cid: " + cid +
                        " code: " + code + " reason: " + reason);
                // Acts only when a match result is stored and the push's uuid is the one being
                // handled, so pushes for old matches do nothing.
                if (mPhoneMatchedResult != null && TextUtils.equals(mNowHandlingUuid,
                        phoneLoginStateBroadcastBean.uuid)) {
                    UnitySocketPhoneStaticBean loginBean = new UnitySocketPhoneStaticBean();
                    loginBean.uuid = mPhoneMatchedResult.uuid;
                    loginBean.audio_uid = mPhoneMatchedResult.matchUid;
                    loginBean.code = String.valueOf(code);
                    loginBean.reason = reason;
                    PhoneCallStatics.sendUnityStatistic("both_connect_audio_suc", loginBean);
                    PhoneCallModule.getInstance().setLastEvent("both_connect_audio_suc");
                    // Code 0 marks voice as ready and finishes the match; any other code goes to
                    // the init-failure path. Both cases then cancel the pending timeout.
                    if (sid == 4098 && cid == 3) {
                        if (code == 0) {
                            mVoiceInitResult = true;
                            matched(mPhoneMatchedResult, false);
                        } else {
                            L.info(TAG, "sdk ready push wrong code : " + code);
                            doPhoneInitFail(mPhoneMatchedResult, new PhoneErrorMsg(sid, cid, code, reason));
                        }
                        if (mLoginStateTimeOutRunnable != null && mHandler != null) {
                            //移除超时
                            mHandler.removeCallbacks(mLoginStateTimeOutRunnable);
                            mLoginStateTimeOutRunnable = null;
                        }
                    }
                }
            }
        };

        SocketManager.getInstance().registerReceiveCallback((short) 4098,
                (short) 3, PhoneLoginStateBroadcastBean.class,
                mLoginStateChangeCallBack);

        //把声音文件加载到声音池中
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundId = mSoundPool.load(PhoneMatchingActivity.this, R.raw.phone_voice_fragment_sound, 1);
    }

    /**
     * Releases the helper, stops the timer loop and clears the handler, records the exit with the
     * last event, releases the sound pool, and turns global match messages back on after onResume
     * turned them off.
     */
    @Override
    public void onDestroy() {
        phoneMatchHelper.release();
        this.stopTime();
        destroyHander();
        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.uuid = !TextUtils.isEmpty(mNowHandlingUuid) ? mNowHandlingUuid : "";
        bean.status = PhoneCallModule.getInstance().getLastEvent();
        PhoneCallStatics.sendUnityStatistic("exit_match", bean);
        PhoneCallModule.getInstance().setLastEvent("");
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        super.onDestroy();
        GlobalMatchMessageManager.getInstance().setEnabled(true);
    }

    /**
     * mIsResuming must be false before the report, so notifyServerMatchingState sends true while
     * the page is in the background.
     */
    @Override
    public void onPause() {
        phoneMatchHelper.onPause();
        mIsResuming = false;
        if (!mIsStopMatch) {
            notifyServerMatchingState();
        }
        super.onPause();
    }

    /**
     * Called when a payment returns. A successful speed-up payment reruns speedup(), and a
     * successful full-site-call payment resends the call. Each runs now if the page is resumed;
     * otherwise a flag is set and onResume runs it.
     */
    public void onPaySuccess(boolean success, String from) {
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success", null, null,
                "vip_from = " + from + " , mPayingDealId = " + mPayingDealId + " , mGlobalMatchDealId = " + mGlobalMatchDealId);
        if (success && TextUtils.equals(from, CHARGE_COIN_VOICECHAT_MATCH_SPEEDUP)) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success_resume", null, null,
                    "vip_from = " + from + " , mIsResuming = " + mIsResuming + " , speed_up");
            ChargeStaticBean bean = new ChargeStaticBean();
            bean.productName = getString(R.string.txt_speedup_service);
            bean.dealId = mPayingDealId;
            PhoneCallStatics.sendUnityStatistic("vc_recharge_succ", bean);
            if (mIsResuming) {
                speedup();
            } else {
                mSpeedupOnResuming = true;
            }
        }
        if (success && TextUtils.equals(from, CHARGE_COIN_VOICECHAT_MATCH_FULLSITECALL)) {
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "pay_success_resume", null, null,
                    "vip_from = " + from + " , mIsResuming = " + mIsResuming + " , global_match");
            ChargeStaticBean bean = new ChargeStaticBean();
            bean.productName = getString(R.string.txt_global_call);
            bean.dealId = mGlobalMatchDealId;
            PhoneCallStatics.sendUnityStatistic("vc_recharge_succ", bean);
            if (mIsResuming) {
                doGlobalPhoneCallRequest();
            } else {
                mGlobalMatchOnResuming = true;
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarCompat.setStatusBarPadding(this, findViewById(R.id.title_bar));
    }

    /**
     * RESULT_REMATCH rematches as a main-entrance match (the special line keeps its type),
     * RESULT_SPECIAL_LINE_REMATCH rematches on the special line,
     * RESULT_CLOSE_AND_OPEN_SPECIAL_LINE finishes and opens the special-line page, and any other
     * value finishes the page.
     */
    public void onRematchState(Integer rematch) {
        L.debug(TAG, "method->onRematchState rematch: " + rematch);
        if (rematch == RESULT_REMATCH) {
            L.info(TAG, "rematch");
            mChannelFrom = CHANNEL_MAIN_ENTRANCE;
            if (mType != TYPE_SPECIAL_LINE) {//线型不变
                // 0 is TYPE_RANDOM, so a previous specified match becomes a random one.
                mType = 0;
            }
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "try_rematch", null, null, null);
            rematch(false);
            updateMatchText();
        } else if (rematch == RESULT_SPECIAL_LINE_REMATCH) {
            mChannelFrom = CHANNEL_SPECIAL_LINE;
            mType = TYPE_SPECIAL_LINE;
            PhoneTokenStaticBean bean = new PhoneTokenStaticBean();
            bean.token = mToken;
            PhoneCallStatics.sendUnityStatistic("specline_rematch", bean);
            rematch(false);
            updateMatchText();
        } else if (rematch == RESULT_CLOSE_AND_OPEN_SPECIAL_LINE) {
            UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
            bean.extra = "open";
            PhoneCallStatics.sendUnityStatistic("back_to_specline", bean);
            finish();
            Bundle bundle = new Bundle();
            startActivity(SingleFragmentHelper.createIntentByName(PhoneMatchingActivity.this,
                    PhoneSpecialLineFragment.class.getName(), "PhoneSpecialLineFragment", bundle, null, BaseFragmentActivity.class));
        } else {
            if (mType == TYPE_SPECIAL_LINE) {
                UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
                bean.extra = "return";
                PhoneCallStatics.sendUnityStatistic("back_to_specline", bean);
            }
            PhoneCallStatics.sendBasicStatisticWithExtra(this, "not_rematch_finish", null, null, null);
            L.info(TAG, "not rematch, finish");
            finish();
            L.info(TAG, "finish on not rematch");
        }
    }

    @Override
    protected void onRestart() {
        hideKeyBoard();
        super.onRestart();
    }

    /**
     * Global match messages are turned off while this page is visible. mIsGoToInnerPage is cleared
     * because the user is back on this page. The state is reported as false unless a dialog is
     * open, then payments completed in the background are acted on, and a queued special-line hint
     * toast is shown after 3 s.
     */
    @Override
    public void onResume() {
        GlobalMatchMessageManager.getInstance().setEnabled(false);
        phoneMatchHelper.onDestroy();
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
        if (mShowFreeSpecialLineFreeToastOnResume) {
            mShowFreeSpecialLineFreeToastOnResume = false;
            ThreadHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showTextImmediately(AppUtil.getApplication(), getString(R.string.special_line_reconnect_hint));
                }
            }, 3000);
        }
        super.onResume();
    }

    /**
     * A new token, or a free reconnect, resets the call count and the timer and replaces the
     * token. When time is 10 or less a hint toast is shown, at once if resumed, otherwise on the
     * next onResume.
     */
    public void onSpecialLineReconnectInfoChange(boolean bIsFree, String token, int time) {
        if (!TextUtils.isEmpty(token) || bIsFree) {
            mGlobalMatchTimeS = 0;
            mMatchingTimerText.setTag(0);
            mToken = token;
            if (time <= 10) {
                if (mIsResuming) {
                    CustomToast.showShortText(getString(R.string.special_line_reconnect_hint));
                } else {
                    mShowFreeSpecialLineFreeToastOnResume = true;
                }
            }
        }
    }

    /**
     * A non-empty token resets the call count and the timer and replaces the token; an empty one
     * changes nothing.
     */
    public void onSpecialLineWhenChange(String token) {
        L.debug(TAG, "method->onSpecialLineWhenChange token: " + token);
        if (!TextUtils.isEmpty(token)) {
            mGlobalMatchTimeS = 0;
            mMatchingTimerText.setTag(0);
            mToken = token;
        }
    }

    /**
     * Cancels the delayed finish posted by onStop if the user returns within 3 s, and restarts the
     * looping animations.
     */
    @Override
    public void onStart() {
        super.onStart();
        mHandler.removeMessages(MatchingHander.DISCONNECT_WHEN_STOP);
        mRotationAnimator.start();
        mScaleAnimatorSet1.start();
        mScaleAnimatorSet2.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving for something other than an inner page (payment or PhoneActivity) while queued
        // finishes the page after 3 s unless onStart comes first.
        if (!mIsGoToInnerPage && !isFinishing() & mIsInQueue) {
            mHandler.sendEmptyMessageDelayed(MatchingHander.DISCONNECT_WHEN_STOP, 3000);
        }
        mRotationAnimator.end();
        mScaleAnimatorSet1.end();
        mScaleAnimatorSet2.end();
        // Ending the site-wide call animation runs its end listeners, which jump straight to the
        // success text.
        if (mGlobalMatchAnimatorSet != null) {
            mGlobalMatchAnimatorSet.end();
        }
    }

    /**
     * Restarts matching on the same page. A rematch after a disconnect keeps the known ranks;
     * other rematches reset them to -1. It hides the speed-up area, drops every queued handler
     * message and repeats the authority check. The socket listeners from firstMatch are still
     * registered, so only the match request is sent again.
     */
    public void rematch(boolean isFromDisconnect) {
        L.info(TAG, "start rematch");
        UnityBasePhoneStaticBean bean = new UnityBasePhoneStaticBean();
        bean.extra = "isDisconnect = " + isFromDisconnect;
        PhoneCallStatics.sendUnityStatistic("restart_match", bean);
        if (!isFromDisconnect) {//断线重连进来的不清除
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
            mHandler.removeMessages(MatchingHander.SHOW_TIP_MSG_ID);
            mHandler.removeMessages(MatchingHander.SHOW_CONFIRM_DIALOG);
            mHandler.removeMessages(MatchingHander.DISCONNECT_FOR_LONG);
            mHandler.removeMessages(MatchingHander.DISCONNECT_WHEN_STOP);
            // Also drops the pending SDK-login timeout and the tip rotation; startMatch restarts
            // the tips through getMatchTips.
            mHandler.removeCallbacksAndMessages(null);
        }
        UnityEntrancePhoneStaticBean entranceBean = new UnityEntrancePhoneStaticBean();
        entranceBean.from = "match";
        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right", entranceBean);
        startTimer();
        SocketManager.getInstance().sendRequest((short) 4101,
                (short) 1, new SocketBase(),
                new SocketMessageCallback<JSONPhoneAuthority>(this) {
                    @Override
                    public void onFailure(int sid, int code, @Nullable String reason) {
                        UnitySocketPhoneStaticBean socketBean = new UnitySocketPhoneStaticBean();
                        socketBean.code = String.valueOf(code);
                        socketBean.reason = reason;
                        socketBean.from = "match";
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_err", socketBean);
                        if (code != -1 && !TextUtils.isEmpty(reason)) {
                            CustomToast.showShortText(reason);
                        } else {
                            CustomToast.showShortText(getString(R.string.net_err_tips));
                        }
                        finish();
                        L.info(TAG, "finish on authority fail");
                    }

                    @Override
                    public void onSuccess(JSONPhoneAuthority authority, int code, String reason) {
                        UnitySocketPhoneStaticBean socketBean = new UnitySocketPhoneStaticBean();
                        socketBean.code = String.valueOf(code);
                        socketBean.reason = reason;
                        socketBean.from = "match";
                        socketBean.extra = "audio = " + authority.audio;
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_succ", socketBean);
                        // Unlike the first match, audio 2 only shows its message as a toast and
                        // continues; any value other than 0 or 2 finishes the page.
                        if (authority.audio != 0 && authority.audio != 2) {
                            CustomToast.showShortText(authority.msg);
                            finish();
                            PhoneCallStatics.sendBasicStatisticWithExtra(PhoneMatchingActivity.this, "finish_on_authority_not_enough", null, null, null);
                            L.info(TAG, "finish on authority not enough");
                        } else {
                            if (authority.audio == 2) {
                                CustomToast.showShortText(authority.msg);
                            }
                            startMatch(true, mToken);
                        }
                    }
                });
    }

    /**
     * Request 4097/12 after the socket reconnects while queued. Success cancels the 30 s
     * disconnect finish; if still matching it refreshes the rank, otherwise it rematches
     * (non-special-line) or finishes (special line). Failure finishes the page.
     */
    public void sendReconnectMatch() {
        L.info(TAG, "start send reconnect");
        UnityBasePhoneStaticBean bean = new UnitySocketPhoneStaticBean();
        bean.uuid = mNowHandlingUuid;
        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect", bean);
        SocketManager.getInstance().sendRequest((short) 4097,
                (short) 12, new SocketBase(),
                new SocketMessageCallback<PhoneReconnectResult>(this) {

                    @Override
                    public void onFailure(int sid, int code, String reason) {
                        L.info(TAG, "sendReconnectMatch->onSendMessageFailed sid: 4097 cid: 2 reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.uuid = mNowHandlingUuid;
                        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect_err", bean);
                        L.info(TAG, "finish on reconnect fail");
                        finish();
                    }

                    @Override
                    public void onSuccess(PhoneReconnectResult msgFrame, int code, String reason) {
                        L.info(TAG, "reconnect success msgFrame.isMatching");
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.uuid = mNowHandlingUuid;
                        bean.extra = "isMatching = " + msgFrame.isMatching;
                        PhoneCallStatics.sendUnityStatistic("match_report_socket_reconnect_succ", bean);
                        if (mHandler != null) {
                            mHandler.removeMessages(MatchingHander.DISCONNECT_FOR_LONG);
                        }
                        if (msgFrame.isMatching) {
                            getCurrentRanking();
                        } else {
                            if (mType != TYPE_SPECIAL_LINE) {
                                rematch(true);
                            } else {//超级搭讪重连后已不在匹配中，直接退出
                                PhoneTokenStaticBean bean1 = new PhoneTokenStaticBean();
                                bean1.token = mToken;
                                PhoneCallStatics.sendUnityStatistic("reconnect_specline_fail", bean1);
                                CustomToast.showShortToast(R.string.net_err_tips);
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Setter used by the countdown animator through the "countDownText" property name; 0 is
     * ignored, so the countdown never shows it.
     */
    public void setCountDownText(int countDown) {
        if (mCounttingTextView != null && countDown != 0) {
            mCounttingTextView.setText(String.valueOf(countDown));
        }
    }

    /**
     * Setter used by the "letterIcon" property. The drawable is looked up by name on every frame,
     * e.g. value 40 gives letter6.
     */
    public void setLetterIcon(int currentNum) {
        // 图标一共17张，所以取模循环显示
        mLetterIcon.setBackgroundResource(
                getResources().getIdentifier("letter" +
                        currentNum % 17, "drawable", getPackageName()));
    }

    /**
     * Setter used by the "sendLetterCountText" property during the 10 s sending count.
     */
    public void setSendLetterCountText(int number) {
        mSendLetterCountText.setText(String.valueOf(number));
    }

    /**
     * Sends no specified id, so push-channel rematches go out with an empty specified field.
     */
    public void startMatch(boolean isRematch, String token) {
        startMatch(isRematch, token, "");
    }

    /**
     * Opens the coin list with the speed-up deal data and the speed-up source, so onPaySuccess can
     * tell this payment apart.
     */
    public void toCharge(JSONSpeedUpResult speedUpResult) {
        PayOrderHelper.openCoinListFromActivity(PhoneMatchingActivity.this, speedUpResult.debt,
                speedUpResult.productName, speedUpResult.productPrice,
                String.valueOf(speedUpResult.balance), speedUpResult.dealId, CHARGE_COIN_VOICECHAT_MATCH_SPEEDUP);
    }

    /**
     * Opens the coin list with the site-wide call deal data; the deal id and balance are turned
     * into strings for the call.
     */
    public void toGlobalMatchCharge(GlobalPhoneCallResult result) {
        PayOrderHelper.openCoinListFromActivity(PhoneMatchingActivity.this, result.debt,
                getString(R.string.txt_global_call), result.productPrice,
                String.valueOf(result.balance), String.valueOf(result.dealId), CHARGE_COIN_VOICECHAT_MATCH_FULLSITECALL);
    }

    /**
     * The push channel shows its own label; every other channel uses the normal matching text.
     */
    public void updateMatchText() {
        if (CHANNEL_PUSH.equals(mChannelFrom)) {
            mMatchingText.setText("接听中");
        } else {
            mMatchingText.setText(R.string.matching);
        }
    }

    /**
     * Hides the speed-up area, builds the request and sets both queue flags before sending, so a
     * disconnect right away is already treated as queued. The push channel sends the token as
     * specifiedToken together with the specified id; other channels send it as token. Failure
     * finishes the page; a reply with bcode 1 and a message shows it and finishes. Otherwise the
     * user stays queued, and a rematch fetches the price, reminder and tips again, which
     * firstMatch does for the first match.
     */
    public void startMatch(boolean isRematch, String token, String specified) {
        L.info(TAG, "start match, isRematch = " + isRematch + " , token = " + token + " , type = " + mType +
                " specified: " + specified);
        mToken = token;
        PhoneCallStatics.sendBasicStatisticWithExtra(this, "start_match_method", null, null, "is_rematch = " + isRematch);
        mWaitingTextView.setVisibility(View.INVISIBLE);
        mSpeedUpButton.setVisibility(View.INVISIBLE);
        mSpeedUpLayout.setVisibility(View.INVISIBLE);
        mSpeedUpMoneyTextView.setVisibility(View.INVISIBLE);
        mSpeedUpPeopleTextView.setVisibility(View.INVISIBLE);
        mCounttingTextView.setVisibility(View.GONE);
        mAvatarImage.setVisibility(View.GONE);
        mMatchingText.setVisibility(View.VISIBLE);
        updateMatchText();
        PhoneMatchParam matchParam = new PhoneMatchParam();
        matchParam.anonymity = PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(PhoneMatchingActivity.this), false);
        matchParam.type = mType;
        // add specified;
        if (CHANNEL_PUSH.equals(mChannelFrom)) {
            matchParam.specified = specified;
            matchParam.specifiedToken = token;
        } else {
            matchParam.token = token;
        }
        mIsMatching = true;
        mIsInQueue = true;
        PhoneCallStatics.sendUnityStatistic("start_match", new PhoneMatchStaticBean(matchParam));
        SocketManager.getInstance().sendRequest((short) 4097,
                (short) 2, matchParam,
                new SocketMessageCallback<SpecificMatchResultBean>(this) {

                    @Override
                    public void onFailure(int sid, int code, String reason) {
                        L.info(TAG, "method->start_match failed code: " + code +
                                " reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.extra = "is_rematch = " + isRematch;
                        PhoneCallStatics.sendUnityStatistic("start_match_err", bean);
                        if (code != -1 && !TextUtils.isEmpty(reason)) {
                            CustomToast.showShortText(reason);
                        } else {
                            CustomToast.showShortText(AppUtil.getApplication().getResources().getString(R.string.net_err_tips));
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess(SpecificMatchResultBean matchFragment, int code, @Nullable String reason) {
                        L.debug(TAG, "method->start_match suc msgFrame: " + matchFragment +
                                "code: " + code + " reason: " + reason);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(code);
                        bean.reason = reason;
                        bean.extra = "is_rematch = " + isRematch;
                        PhoneCallStatics.sendUnityStatistic("start_match_succ", bean);
                        if (matchFragment != null &&
                                matchFragment.getBcode() == 1 &&
                                !TextUtils.isEmpty(matchFragment.getMsg())) {
                            CustomToast.showTextImmediately(PhoneMatchingActivity.this, matchFragment.getMsg());
                            finish();
                        } else {
                            mIsInQueue = true;
                            if (isRematch) {
                                getChargeCoin();
                                needNotifyCharge();
                                getMatchTips();
                            }
                        }
                    }
                });

    }

    /**
     * Plain start with a channel only; the match token and the special-line filters stay empty or
     * -1.
     */
    public static void startActivity(Context context, String channel) {
        Intent intent = new Intent(context, PhoneMatchingActivity.class);
        intent.putExtra(PHONE_CHANNEL, channel);
        context.startActivity(intent);
    }

    /**
     * Start from a push: the PushMatchParam supplies the token and an optional specified id for
     * firstMatch.
     */
    public static void startActivity(Activity activity, String channel, PushMatchParam pushMatchParam) {
        Intent intent = new Intent(activity, PhoneMatchingActivity.class);
        intent.putExtra(PHONE_CHANNEL, channel);
        intent.putExtra(GLOBAL_MATCH_PARAM, pushMatchParam);
        activity.startActivity(intent);
    }
}
