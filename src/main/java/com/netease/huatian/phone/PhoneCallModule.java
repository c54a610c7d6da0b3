/*
 * Drives a native voice-call engine through one shared instance. init makes the engine and starts
 * a 200 ms timer that polls it for JSON events, start creates a session and sets state 1, and
 * login fetches login info over socket request 4098/1 that loginSession hands to the engine.
 * Polled result codes trigger re-login retries, an engine reset, failure callbacks or a
 * login-state report over request 4098/2, and each non-empty event also goes to the registered
 * VoiceListeners through ThreadHelp.post. Call commands such as mute, speak and volume run only in
 * state 1, stop logs out and halts the engine, and destroyModule tears everything down.
 */
package com.netease.huatian.phone;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.VoiceResultBean;
import com.netease.huatian.net.socket.SocketIpManager;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.PhoneSocket;
import com.netease.huatian.phone.bean.UnitySdkPhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音通话的功能类。
 */
public class PhoneCallModule {

    /**
     * 语音通话事件回调。
     */
    public interface VoiceHandlerListener {
        /**
         * 失败回调
         */
        void onFailure(int tag, String message);

        /**
         * 成功回调
         */
        void onSuccess(int tag, String message);
    }

    /**
     * 语音sdk事件回调。
     */
    public interface VoiceListener {

        /**
         * 返回执行结果
         */
        void onResult(VoiceResultBean voiceResultBean);
    }

    /**
     * Guards only the creation step inside getInstance.
     */
    private static Object lock = new Object();
    /**
     * Set once by getInstance and never cleared, so destroyModule leaves the same object in place
     * to be set up again with init.
     */
    private static PhoneCallModule instance;

    /**
     * May be null; every use checks for null first, and destroyModule clears it.
     */
    private VoiceHandlerListener handlerListener;
    /**
     * No instance method is ever called on this object: commands and polling go through static
     * CCVoiceEngine methods, so the field serves only as a set/unset marker.
     */
    private CCVoiceEngine voiceEngine;
    /**
     * uuid and audioUid are stored by login, sent with each statistic, and reused by the retry
     * logins in pollJsonData; destroyModule resets uuid but leaves audioUid.
     */
    private String uuid = "";
    private String audioUid = "";

    /**
     * Set only through setContext; neither init nor start assigns it.
     */
    private Context context;

    /**
     * 用于轮询的timer以及task
     */
    private Timer timer = null;
    /**
     * The timer and its task are replaced together by startPolling and cleared together by
     * destroyModule.
     */
    private TimerTask timerTask = null;

    /**
     * 登录尝试次数，如果失败超过一定次数，就直接不再尝试登录，放弃
     */
    private int loginRetryCount = 0;

    /**
     * 观察者
     */
    private List<VoiceListener> listeners = new ArrayList<>();
    /**
     * 当前状态：0 已初始化，1 已启动，2 已停止，3 已销毁
     */
    private int state = 0;

    /**
     * 最后一次用户统计事件
     */
    private String lastEvent = "";

    /**
     * sdk登陆成功回调超时waiting
     */
    private Runnable sdkTimeoutRunnable = null;

    /**
     * Used for statistics, the socket callbacks and the network check in loginSession;
     * destroyModule sets it back to null.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Private so that getInstance is the only way to obtain the module.
     */
    private PhoneCallModule() {

    }

    /**
     * 获取当前模块的单例。
     */
    public static PhoneCallModule getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer check from each creating an object.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PhoneCallModule();
                }
            }
        }
        return instance;
    }

    /**
     * Only state 1 counts, so after stop (2) or destroyModule (3) every guarded command returns
     * false until start runs again.
     */
    private boolean isStarted() {
        return state == 1;
    }

    /**
     * 初始化引擎，必须进行操作，才能执行其余操作。
     */
    public void init() {
        // A new engine object is made on each call; destroyModule only closes the engine when
        // this field is set.
        voiceEngine = new CCVoiceEngine();
        // Uses the application object rather than the context field, so engine start-up does not
        // depend on setContext having been called.
        CCVoiceEngine.StartCCMini(AppUtil.getApplication(), true);
        //轮询
        startPolling();

        L.info("PhoneCallModule", "method->init()");
        // State 0 is not "started", so start must follow before the guarded commands work.
        state = 0;
        PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_init", uuid, audioUid);
    }

    /**
     * 开启语音sdk相关服务，创建会话
     */
    public void start() {
        // A negative create-session result, for example -3, is reported as onFailure(-1, "fail to
        // create session result: ..."), but start still goes on to set state 1.
        VoiceCommandBean command = PhoneCommand.createSession;
        JNIRetObject jniRetObject = controlMini(command.transformToJsonCommand(), command.getContext());
        if (jniRetObject != null && !TextUtils.isEmpty(jniRetObject.result)) {
            VoiceResultBean voiceResultBean = GsonUtil.fromJson(jniRetObject.result, VoiceResultBean.class);
            if (voiceResultBean != null && voiceResultBean.getResult() < 0) {
                if (handlerListener != null) {
                    handlerListener.onFailure(-1, "fail to create session result: " + jniRetObject.result);
                }
            }
        }
        // Each start gives a fresh budget of three SDK login retries in pollJsonData.
        loginRetryCount = 0;
        // From here on logout, mute, speak, volume and the foreground/background notices are
        // accepted.
        state = 1;
        L.info("PhoneCallModule", "method->start()");
        PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_start", uuid, audioUid);
    }

    /**
     * 进行登陆操作，成功后才能接受到对话
     *
     * @param uuid 用户uid
     * @param type 语音用户id
     */
    public void login(String uuid, String type) {
        L.info("PhoneCallModule", "method->toLogin uuid: " +
                uuid + " chatUserId: " + type);
        // Stored before the request so that both callbacks, and any retry started from
        // pollJsonData, see the same ids; note that the type argument becomes audioUid.
        this.uuid = uuid;
        this.audioUid = type;

        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
        socketPhoneStaticBean.uuid = this.uuid;
        socketPhoneStaticBean.audio_uid = this.audioUid;
        PhoneCallStatics.sendUnityStatistic("apply_audio", socketPhoneStaticBean);
        getInstance().setLastEvent("apply_audio");

        // The bean takes (type, uuid) in that order; the callback is built with the context field
        // as it is at call time.
        SocketManager.getInstance().sendRequest((short) 4098, (short) 1, new PhoneSocket.UUIdSocketBean(type, uuid),
                new SocketMessageCallback<String>(context) {
                    @Override
                    public void onSuccess(String msgFrame, int context, String reason) {
                        L.info("PhoneCallModule", "method->toLogin success to get voice sdk loginHelper info");

                        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
                        socketPhoneStaticBean.uuid = PhoneCallModule.this.uuid;
                        socketPhoneStaticBean.audio_uid = audioUid;
                        socketPhoneStaticBean.code = String.valueOf(context);
                        socketPhoneStaticBean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("apply_audio_succ", socketPhoneStaticBean);
                        getInstance().setLastEvent("apply_audio_succ");

                        L.info("PhoneCallModule", "toLogin content: " + msgFrame);
                        boolean success = false;
                        // An empty frame is treated as a failure without reaching the engine;
                        // getInstance() here is this same object.
                        if (!TextUtils.isEmpty(msgFrame)) {
                            success = getInstance().loginSession(PhoneCallModule.this.context, msgFrame);
                        }
                        if (!success) {
                            if (handlerListener != null) {
                                // The failure tag is the socket's own code, not a fixed value.
                                handlerListener.onFailure(context, reason + " si: 4098 cid: 1");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int tag, int context, String reason) {
                        L.info("PhoneCallModule", "method->toLogin fail to get voice sdk loginHelper info reason: " + reason);

                        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
                        socketPhoneStaticBean.uuid = PhoneCallModule.this.uuid;
                        socketPhoneStaticBean.audio_uid = audioUid;
                        socketPhoneStaticBean.code = String.valueOf(context);
                        socketPhoneStaticBean.reason = reason;
                        PhoneCallStatics.sendUnityStatistic("apply_audio_err", socketPhoneStaticBean);
                        getInstance().setLastEvent("apply_audio_err");

                        if (handlerListener != null) {
                            handlerListener.onFailure(context, reason + " si: 4098 cid: 1");
                        }
                    }
                });
    }

    /**
     * SDK 登录流程
     */
    private boolean loginSession(Context context, String info) {
        // A false return leads the socket callback in login to call onFailure with the socket
        // code.
        if (context == null) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Shows a throttled toast and gives up without touching the engine or the timeout.
            CustomToast.showThrottledShortToast(context, R.string.net_err);
            return false;
        }

        L.info("PhoneCallModule", "method->loginHelper mPhoneCallState: " + state);
        // When not started, init and start run again first, which restarts polling and resets
        // loginRetryCount to 0.
        if (state != 1) {
            L.error("PhoneCallModule", "method->loginHelper init exception; do init again");
            init();
            start();
            PhoneCallStatics.sendBasicStatistic(PhoneCallModule.this.context, "PhoneCallModule_init_again", uuid, audioUid);
        }
        PhoneCallStatics.sendBasicStatistic(PhoneCallModule.this.context, "PhoneCallModule_sdk_init", uuid, audioUid);

        // Builds {"type":"login-session","info":<frame>,"session-id":0}; the frame from the socket
        // is passed through as a plain string.
        JSONObject sendBean = new JSONObject();
        try {
            sendBean.put("type", "login-session");
            sendBean.put("info", info);
            sendBean.put("session-id", 0);

            String command = sendBean.toString();
            L.info("PhoneCallModule", "LoginSession Info" + command);
            // Sent with context 0, whereas stopEngine, resetEngine, volume, mute and the home
            // notices pass 1.
            JNIRetObject jniRetObject = controlMini(command, 0);

            // The result is parsed once for the statistic and again for the success check.
            if (jniRetObject != null && !TextUtils.isEmpty(jniRetObject.result)) {
                VoiceResultBean voiceResultBean = GsonUtil.fromJson(jniRetObject.result, VoiceResultBean.class);
                PhoneCallStatics.sendBasicStatisticWithExtra(PhoneCallModule.this.context, "voice_login_result", uuid, audioUid, voiceResultBean.toString());
            }
            if (jniRetObject != null && !TextUtils.isEmpty(jniRetObject.result)) {
                VoiceResultBean voiceResultBean = GsonUtil.fromJson(jniRetObject.result, VoiceResultBean.class);
                // Result 0 means the engine accepted the login. Cancelling first matters because
                // startSdkTimeout posts nothing while an earlier runnable is still held, so this
                // makes every accepted login start a full new 15 second wait.
                if (voiceResultBean != null && voiceResultBean.getResult() == 0) {
                    cancelSdkTimeout();
                    startSdkTimeout();
                    return true;
                }
            }
        } catch (JSONException e) {
            L.logException(e);
            PhoneCallStatics.sendBasicStatisticWithExtra(PhoneCallModule.this.context, "voice_login_exception", uuid, audioUid, "");
            return false;
        }
        // Reached when the engine returns nothing, an empty string or a non-zero result.
        return false;
    }

    /**
     * Posts the watchdog only when none is held. It fires after 15 * 1000 = 15000 ms with tag -2
     * unless pollJsonData, which cancels it on any non-empty event, sees engine output first.
     */
    private void startSdkTimeout() {
        if (sdkTimeoutRunnable == null) {
            sdkTimeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    if (handlerListener != null) {
                        handlerListener.onFailure(-2, "sdk login success but time out");
                    }

                    L.info("PhoneCallModule", "sdk login success but time out");
                    PhoneCallStatics.sendBasicStatisticWithExtra(PhoneCallModule.this.context, "voice_login_suc_sdk_time_out", uuid, audioUid, "");
                }

            };
            // The field stays set after the runnable has run, so no new watchdog is posted until
            // cancelSdkTimeout clears it.
            ThreadHelp.postDelayed(sdkTimeoutRunnable, 15 * 1000);
        }
    }

    /**
     * Does nothing when no watchdog is held; otherwise it removes the pending post and clears the
     * field so the next startSdkTimeout posts again.
     */
    private void cancelSdkTimeout() {
        if (sdkTimeoutRunnable != null) {
            ThreadHelp.removeCallbacks(sdkTimeoutRunnable);
            sdkTimeoutRunnable = null;
            L.info("PhoneCallModule", "method->cancelSdkTimeout");
        }
    }

    /**
     * 注销登录并停止语音引擎。
     */
    public void stop() {
        // Cancelled first so no -2 timeout fires after the call has been stopped. logout must run
        // while state is still 1, since it refuses in any other state.
        cancelSdkTimeout();
        logout();
        // Unlike logout, this runs in any state.
        stopEngine();
        // Polling keeps running after stop; only destroyModule cancels the timer.
        state = 2;
        L.info("PhoneCallModule", "method->stop()");
        PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_stop", uuid, audioUid);
    }

    /**
     * 销毁所有操作，包括和UI关联操作以及数据缓存操作。
     */
    public void destroyModule() {
        // Stops polling before the engine is closed; init must run again before the module is
        // used.
        if (timer != null) {
            // Both timer and task are cancelled and cleared; destroyModule and startPolling are
            // the only places that do this.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (voiceEngine != null) {
            // Skipped when init was never run or destroyModule already ran, since voiceEngine is
            // then null.
            CCVoiceEngine.CloseCCMini();
        }

        // Drops every listener and the handler, so callers must register again after the next
        // init.
        listeners.clear();
        this.handlerListener = null;
        this.uuid = "";
        this.context = null;
        this.voiceEngine = null;
        L.info("PhoneCallModule", "method->destroyModule()");
        state = 3;
        PhoneCallStatics.sendBasicStatistic(PhoneCallModule.this.context, "PhoneCallModule_destroy", uuid, audioUid);
    }

    /**
     * 注销当前的登录信息。
     */
    public boolean logout() {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->logout state illegal curState: " + state);
            return false;
        }
        PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_log_out", uuid, audioUid);
        VoiceCommandBean logoutSessionCommand = PhoneCommand.logoutSession;
        // The engine's reply is not checked; true only means the command was sent.
        controlMini(logoutSessionCommand.transformToJsonCommand(), logoutSessionCommand.getContext());
        return true;
    }

    /**
     * 停止整个sdk的运行
     */
    private void stopEngine() {
        // The return value is ignored; stop is its only caller.
        controlMini(PhoneCommand.stopEngine.transformToJsonCommand(), 1);
    }

    /**
     * 重设整个引擎
     */
    private void resetEngine() {
        // Only pollJsonData calls this, on result -201.
        controlMini(PhoneCommand.resetEngine.transformToJsonCommand(), 1);
    }

    /**
     * 设置播放音量
     */
    public boolean setPlaybackVolume(int percent) {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->setPlaybackVol state illegal curState: " + state);
            return false;
        }
        // percent is not range-checked; 80 becomes "percent" : 80 in the JSON.
        controlMini(PhoneCommand.playbackVolumeJson(percent), 1);
        return true;
    }

    /**
     * 当前所有的语音关联的listener 都被添加进来
     *
     * @param listener 语音  listener
     */
    public void addListener(VoiceListener listener) {
        // Duplicates and null are not rejected; a listener added twice gets each event twice.
        listeners.add(listener);
    }

    /**
     * 当前所有的语音关联的listener 都从列表中删除
     *
     * @param listener 语音  listener
     */
    public void removeListener(VoiceListener listener) {
        // Removes one matching entry; a listener added twice must be removed twice.
        listeners.remove(listener);
    }

    /**
     * 静音当前通话
     *
     * @param mute 默认情况下是false，只有确定静音后调用true。
     */
    public boolean muteCapture(boolean mute) {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->muteCapture state illegal curState: " + state);
            return false;
        }
        if (mute) {
            // The two literals differ only in "mute" : 1 or 0, and both target session 0.
            controlMini("{\"type\": \"mute-capture\", \"mute\" : 1,\"session-id\":0}", 1);
        } else {
            controlMini("{\"type\": \"mute-capture\", \"mute\" : 0,\"session-id\":0}", 1);
        }
        return true;
    }

    /**
     * 回到前台。
     */
    public boolean toForeground() {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->toForeground state illegal curState: " + state);
            return false;
        }
        // Same notify-home command as toBackground, with "is-background" : 0 here and 1 there.
        controlMini("{\"type\": \"notify-home\", \"is-background\" : 0}", 1);
        return true;
    }

    /**
     * 进入后台。
     */
    public boolean toBackground() {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->toBackground state illegal curState: " + state);
            return false;
        }
        controlMini("{\"type\": \"notify-home\", \"is-background\" : 1}", 1);
        return true;
    }

    /**
     * 开启语音对话
     */
    public boolean doSpeak() {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->doSpeak state illegal curState: " + state);
            return false;
        }
        VoiceCommandBean startCapture = PhoneCommand.startCapture;
        // Unlike the mute and home commands, the context value comes from the command bean.
        controlMini(startCapture.transformToJsonCommand(), startCapture.getContext());
        return true;
    }

    /**
     * 停止语音对话
     */
    public boolean stopSpeak() {
        if (!isStarted()) {
            L.error("PhoneCallModule", "method->stopSpeak state illegal curState: " + state);
            return false;
        }
        VoiceCommandBean stopCapture = PhoneCommand.stopCapture;
        controlMini(stopCapture.transformToJsonCommand(), stopCapture.getContext());
        return true;
    }

    /**
     * 与设置事件回调相应。必须设置，才能监听事件。
     *
     * @param listener 回调监听
     */
    public void setHandlerListener(VoiceHandlerListener listener) {
        // Replaces any earlier handler; null is accepted and silences all handler callbacks.
        this.handlerListener = listener;
    }

    /**
     * 向语音sdk发送控制命令
     */
    private JNIRetObject controlMini(String command, int context) {
        // Each engine command in this module goes through here and is logged; the reply is
        // formatted into the log only when debug logging is on.
        L.info("PhoneCallModule", "method->controlMini command: " + command + " context: " + context);
        JNIRetObject jniRetObject = CCVoiceEngine.ControlMini(command, context);
        if (L.isDebug) {
            L.info("PhoneCallModule", formatResult(jniRetObject));
        }
        return jniRetObject;
    }

    /**
     * Called when a polled event has result -100. It sends request 4098/2 with a uuid-only bean,
     * and its success branch is the only place in the module that calls handlerListener.onSuccess.
     */
    private void reportLoginState() {
        L.info("PhoneCallModule", "method->reportLoginState report loginHelper state mcurUUid: " +
                uuid);

        //统计
        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
        socketPhoneStaticBean.uuid = this.uuid;
        socketPhoneStaticBean.audio_uid = this.audioUid;
        socketPhoneStaticBean.extra = "ip : " + SocketIpManager.getInstance().getCurrentIp();
        PhoneCallStatics.sendUnityStatistic("report_audio", socketPhoneStaticBean);
        getInstance().setLastEvent("report_audio");

        SocketManager.getInstance().sendRequest((short) 4098, (short) 2, new PhoneSocket.UUIdSocketBean(this.uuid),
                new SocketMessageCallback<SocketBase>(context) {
                    @Override
                    public void onSuccess(SocketBase msgFrame, int context, String reason) {
                        L.info("PhoneCallModule", "reportLoginState msgFrame: " + msgFrame + " code: " + context + " reason: " + reason);

                        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
                        socketPhoneStaticBean.uuid = uuid;
                        socketPhoneStaticBean.audio_uid = audioUid;
                        socketPhoneStaticBean.code = String.valueOf(context);
                        socketPhoneStaticBean.reason = reason;
                        socketPhoneStaticBean.extra = "ip : " + SocketIpManager.getInstance().getCurrentIp();
                        PhoneCallStatics.sendUnityStatistic("report_audio_succ", socketPhoneStaticBean);
                        getInstance().setLastEvent("report_audio_succ");

                        if (handlerListener != null) {
                            // Passes the socket's code and reason straight to the handler.
                            handlerListener.onSuccess(context, reason);
                        }
                    }

                    @Override
                    public void onFailure(int tag, int context, String reason) {
                        L.info("PhoneCallModule", "reportLoginState failed: ");

                        UnitySocketPhoneStaticBean socketPhoneStaticBean = new UnitySocketPhoneStaticBean();
                        socketPhoneStaticBean.uuid = uuid;
                        socketPhoneStaticBean.audio_uid = audioUid;
                        socketPhoneStaticBean.code = String.valueOf(context);
                        socketPhoneStaticBean.reason = reason;
                        socketPhoneStaticBean.extra = "ip : " + SocketIpManager.getInstance().getCurrentIp();
                        PhoneCallStatics.sendUnityStatistic("report_audio_err", socketPhoneStaticBean);

                        getInstance().setLastEvent("report_audio_err");

                        if (handlerListener != null) {
                            handlerListener.onFailure(context, reason + " si: 4098 cid: 2");
                        }
                    }
                });
    }

    /**
     * Produces a log line from the reply's result, context and retVal.
     */
    private String formatResult(JNIRetObject jniRetObject) {
        return "result: " + jniRetObject.result + " context: " + jniRetObject.context + " retVal: " + jniRetObject.retVal;
    }

    /**
     * 轮询方法,用于获取当前的信息
     */
    private void startPolling() {
        // Cancelling the previous timer and task stops repeated init calls from leaving two
        // pollers running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                pollJsonData();
            }
        };
        // No initial delay and a 200 ms period, so about five polls a second run on the Timer's
        // own background thread, where login retries and engine resets also happen.
        timer.schedule(timerTask, 0, 200L);
    }

    /**
     * 从语音sdk获取事件数据并处理。
     */
    private void pollJsonData() {
        // Each poll reads at most one event, and an empty result means there is nothing to handle.
        JNIRetObject jniRetObject = CCVoiceEngine.GetJsonData();
        if (jniRetObject != null && !TextUtils.isEmpty(jniRetObject.result)) {
            L.info("PhoneCallModule", "method->getJsonData " +
                    formatResult(jniRetObject));

            if (!TextUtils.isEmpty(jniRetObject.result)) {
                // Any event at all, not just a login result, counts as the engine answering after
                // login and stops the 15 second watchdog.
                cancelSdkTimeout();

                final VoiceResultBean voiceResultBean = GsonUtil.fromJson(jniRetObject.result, VoiceResultBean.class);
                PhoneCallStatics.sendBasicStatisticWithExtra(context, "voice_sdk_state", uuid, audioUid, voiceResultBean.toString());

                UnitySdkPhoneStaticBean unitySocketPhoneStaticBean = new UnitySdkPhoneStaticBean();
                unitySocketPhoneStaticBean.uuid = uuid;
                unitySocketPhoneStaticBean.audio_uid = audioUid;
                unitySocketPhoneStaticBean.result = String.valueOf(voiceResultBean.getResult());
                unitySocketPhoneStaticBean.type = voiceResultBean.getType();
                PhoneCallStatics.sendUnityStatistic("audio_sdk_notify", unitySocketPhoneStaticBean);

                // The bean is final so the posted runnable can capture it; listeners are notified
                // off the timer thread, in the order they were added.
                if (listeners.size() > 0) {
                    ThreadHelp.post(new Runnable() {
                        @Override
                        public void run() {
                            for (VoiceListener listener : listeners) {
                                listener.onResult(voiceResultBean);
                            }
                        }
                    });
                }

                // Codes not listed only produce statistics and listener notifications.
                switch (voiceResultBean.getResult()) {
                    // 登录失败，重试登录
                    case -112:
                    case -109:
                    case -106:
                    case -105:
                    case -104:
                        // Retries happen while the count is 0, 1 and 2; the fourth failure reports
                        // tag -1 and stops retrying until start resets the count.
                        if (loginRetryCount < 3) {
                            PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_login_again", uuid, audioUid);
                            L.info("PhoneCallModule", "method->getJsonData loginHelper again");
                            // The retry re-requests login info with the stored ids, and its
                            // success path reaches loginSession again. Because the count grows
                            // only after this call, the cap stays at three retries.
                            login(uuid, audioUid);

                            loginRetryCount++;
                        } else {
                            L.error("PhoneCallModule", "method->getJsonData fail to loginHelper");
                            if (handlerListener != null) {
                                handlerListener.onFailure(-1, "voice sdk fail to login retry count is over");
                            }
                            PhoneCallStatics.sendBasicStatistic(context, "PhoneCallModule_fail_to_login", uuid, audioUid);
                        }
                        break;
                    case -201:
                        // -201 sends reset-engine and nothing else: no callback and no state
                        // change.
                        resetEngine();
                        break;
                    // sdk初始化失败
                    case -210:
                    case -204:
                    case -202:
                        if (handlerListener != null) {
                            // The engine's own code, for example -204, is used as the failure tag.
                            handlerListener.onFailure(voiceResultBean.getResult(), "sdk fail to init");
                        }
                        break;
                    // 登录成功，上报登录状态
                    case -100:
                        // -100 starts the socket report, whose outcome reaches the handler as
                        // onSuccess or onFailure.
                        reportLoginState();
                        break;
                }
            }
        }
    }

    /**
     * Holds the name of the most recent login or report statistic event, for example
     * "apply_audio_succ".
     */
    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }
}
