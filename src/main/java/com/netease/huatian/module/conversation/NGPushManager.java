/*
 * Tracks push registration ids for the logged-in user and registers each one with the server. For
 * each id it records a state (0 none, 1 in flight, 2 done, 3 failed), and it keeps one timestamp
 * of the last change. Callers add ids through addRegId and then call subscribe or resubscribeAll.
 * subscribe checks login and network before subscribeToLogicServer sends the request. On success,
 * that request's callbacks adjust the oppo client and call the notify methods, which send add or
 * remove depending on Env.isTermFlag(). Query methods read the id list and the state map, and
 * reset empties both.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.TagNameHelper;
import com.netease.huatian.utils.Utils;
import com.netease.push.utils.DeviceInfo;
import com.vivo.push.PushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NGPushManager {
    private static final String TAG = TagNameHelper.getTagName(NGPushManager.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static NGPushManager instance = new NGPushManager();
    // subscribe states: 0 none, 1 subscribing, 2 subscribed, 3 failed
    private int pushState = 0;

    /**
     * A ConcurrentHashMap, which rejects null keys; that is why subscribe guards against a null
     * regId before putting.
     */
    private Map<String, Integer> subscribeStates = new ConcurrentHashMap<String, Integer>();
    /**
     * One timestamp shared by all ids. It is set on every failure, success and reset, so it shows
     * the latest change for any id, not for a given one.
     */
    private long subscribeTimestamp = 0;

    /**
     * Ordered list without duplicates or empty entries, because addRegId rejects both.
     */
    private List<String> regIds = new CopyOnWriteArrayList<>();
    /**
     * Result of the last notify request: 2 on success, 3 on error. When the network is down no
     * request is made and the value stays as it was.
     */
    private int notifyState;

    /**
     * Null until isPushSupportedDevice first runs; after that it holds that result for the rest of
     * the process.
     */
    private static Boolean pushSupportCache = null;

    private NGPushManager() {
    }

    /**
     * Marks the id as in flight (1) before the request; the callbacks then move it to 3 or 2 and
     * stamp the time. regId must be non-null because regId.contains below would throw, and
     * subscribe ensures this.
     */
    private void subscribeToLogicServer(final String regId) {
        L.info(TAG, "method->subscribeNGPush2LogicServer regId: " + regId);
        pushState = 1;
        subscribeStates.put(regId, 1);
        NetApi<JSONBCode> api = new NetApi<JSONBCode>() {
            @Override
            protected boolean onError(NetException exception) {
                L.warn(TAG, "method->subscribeNGPush2LogicServer:onError data: " + exception);
                pushState = 3;
                subscribeStates.put(regId, pushState);
                subscribeTimestamp = System.currentTimeMillis();
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONBCode form) {
                L.info(TAG, "method->subscribeNGPush2LogicServer:onSuccess data: " + form);
                //subscribe success 
                pushState = 2;
                subscribeStates.put(regId, pushState);
                subscribeTimestamp = System.currentTimeMillis();

                // The id's text picks the vendor. An id containing ",oppo," pauses or resumes the
                // oppo client depending on Env.isTermFlag(); vivo ids need no call here.
                if (!TextUtils.isEmpty(regId) && regId.contains(",oppo,")) {
                    if (Env.isTermFlag()) {
                        HeytapPushManager.pausePush();
                    } else {
                        HeytapPushManager.resumePush();
                    }
                } else if (!TextUtils.isEmpty(regId) && regId.contains(",vivo,")) {
                    // nothing to do for vivo
                }
                // isTagged() returns false, so this block runs after every successful subscribe.
                // Only one of disable or enable gets past its own Env.isTermFlag() check, and the
                // Xiaomi call acts only on MIUI.
                if (!NGPushManager.getInstance().isTagged()) {
                    L.info(TAG, "method->subscribeNGPush2LogicServer.onSuccess setTag");
                    if (Env.isTermFlag()) {
                        NGPushManager.getInstance().disableNotifyIfNeeded();
                    } else {
                        NGPushManager.getInstance().enableNotifyIfNeeded();
                    }
                    NGPushManager.getInstance().enableNotifyInXiaomi();
                }
            }
        };
        api.setUrl(ApiUrls.URL_NGPUSH_SUBSCRIBE);
        api.addParam("regid", regId);
        api.addParam("brand", getBrand());
        // Sent as a boolean. For example, "abc,vivo,123" gives true and an id without either
        // marker gives false.
        api.addParam("secondChannel", regId.contains(",oppo,") || regId.contains(",vivo,"));
        api.get();

        Net.executeInBackground(api);
    }

    /**
     * Turns the vivo client on or off with no callback. Any exception is caught and ignored, so
     * callers get no result either way.
     */
    public static void setVivoPushEnabled(boolean enabled) {
        try {
            if (enabled) {
                PushClient.getInstance(AppUtil.getApplication()).turnOnPush(null);
            } else {
                PushClient.getInstance(AppUtil.getApplication()).turnOffPush(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checked in order, so a device that passes both checks reports "oppo"; any other device
     * reports "others".
     */
    private static String getBrand() {
        if (com.netease.inner.pushclient.oppo.PushClient.checkSupportOPPOPush(AppUtil.getApplication())) {
            return "oppo";
        }
        if (com.netease.inner.pushclient.vivo.PushClient.checkSupportVIVOPush(AppUtil.getApplication())) {
            return "vivo";
        }
        return "others";
    }

    public static NGPushManager getInstance() {
        return instance;
    }

    /**
     * Huawei and MIUI qualify on the device alone. Oppo and vivo also need a matching id already
     * added, so the answer can change after addRegId or reset.
     */
    public boolean supportsNgPush(Context context) {
        return DeviceInfo.isHuawei(context)
                || DeviceInfo.isMIUI(context)
                || (com.netease.inner.pushclient.oppo.PushClient.checkSupportOPPOPush(context) && hasOppoRegId())
                || (com.netease.inner.pushclient.vivo.PushClient.checkSupportVIVOPush(context) && hasVivoRegId());
    }

    /**
     * Unlike supportsNgPush, this leaves out MIUI and needs no registered id. The result is
     * computed once and kept in pushSupportCache.
     */
    private static boolean isPushSupportedDevice() {
        if (pushSupportCache == null) {
            pushSupportCache = DeviceInfo.isHuawei(AppUtil.getApplication())
                    || com.netease.inner.pushclient.oppo.PushClient.checkSupportOPPOPush(AppUtil.getApplication())
                    || com.netease.inner.pushclient.vivo.PushClient.checkSupportVIVOPush(AppUtil.getApplication());
        }
        return pushSupportCache;
    }

    /**
     * Checks only vendor client support, with no caching and without looking at registered ids.
     */
    public static boolean isOppoOrVivoSupported() {
        return com.netease.inner.pushclient.oppo.PushClient.checkSupportOPPOPush
                (AppUtil.getApplication())
                || com.netease.inner.pushclient.vivo.PushClient.checkSupportVIVOPush
                (AppUtil.getApplication());
    }

    /**
     * Returns to the empty state: afterwards getSubscribeState gives 0 for every id, and the
     * timestamp is set to now rather than zero.
     */
    public synchronized void reset() {
        pushState = 0;
        subscribeStates.clear();
        subscribeTimestamp = System.currentTimeMillis();
        regIds.clear();
    }

    /**
     * Records failure (3) without any request when the id is empty, no user id is stored, or the
     * network is down. Only the remaining case reaches subscribeToLogicServer.
     */
    public void subscribe(String regId) {
        if (TextUtils.isEmpty(regId) || !Utils.hasUserId(AppUtil.getApplication())) {
            L.info(TAG, "method->subscribeNGPush regId is empty or is not login");
            pushState = 3;
            // An empty but non-null id is still recorded as failed; a null id is skipped because
            // the map cannot hold null keys.
            if (regId != null) {
                subscribeStates.put(regId, 3);
            }
            subscribeTimestamp = System.currentTimeMillis();
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            subscribeToLogicServer(regId);
        } else {
            L.warn(TAG, "method->subscribeNGPush network is not available");
            pushState = 3;
            subscribeStates.put(regId, 3);
            subscribeTimestamp = System.currentTimeMillis();
            return;
        }
    }

    /**
     * Returns true only when the id was non-empty and new. Adding an id does not subscribe it.
     */
    public boolean addRegId(String regId) {
        if (!TextUtils.isEmpty(regId) && !regIds.contains(regId)) {
            regIds.add(regId);
            return true;
        }
        return false;
    }

    /**
     * Retries only ids in state 3. Ids never tried (0), in flight (1) or done (2) are left alone,
     * so an in-flight id never gets a second request from here.
     */
    public void resubscribeAll() {
        for (int i = 0; i < regIds.size(); i++) {
            String regId = regIds.get(i);
            if (NGPushManager.getInstance().getSubscribeState(regId) == 3) {
                NGPushManager.getInstance().subscribe(regId);
            } else {
                L.debug(TAG, "deviceId-" + i + ":" + regId + " subscribeState: " + NGPushManager.getInstance().getSubscribeState(regId));
            }
        }
    }

    /**
     * Sends "remove" only when all of these hold: a user id is stored, the device passes
     * isPushSupportedDevice, Env.isTermFlag() is true, and the network is up. Otherwise nothing is
     * sent and nothing is kept for later.
     */
    public void disableNotifyIfNeeded() {
        if (!Utils.hasUserId(AppUtil.getApplication())) {
            return;
        }
        if (!isPushSupportedDevice()) {
            return;
        }
        L.debug(TAG, "method->disableNGNotifyInHWOrOppoIfNeeded foreground: " + Env.isTermFlag());
        if (!Env.isTermFlag()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            NetApi<JSONBCode> api = new NetApi<JSONBCode>() {
                @Override
                protected boolean onError(NetException exception) {
                    notifyState = 3;
                    L.debug(TAG, "method->disableNGNotifyInHWOrOppoIfNeeded onError");
                    return super.onError(exception);
                }

                @Override
                protected void onSuccess(JSONBCode form) {
                    notifyState = 2;
                    L.debug(TAG, "method->disableNGNotifyInHWOrOppoIfNeeded success");
                }
            };
            api.setUrl(ApiUrls.URL_NGPUSH_NOTIFY);
            api.addParam("type", "remove");
            Net.executeInBackground(api);
        }
    }

    /**
     * Same gates as disableNotifyIfNeeded, except it needs Env.isTermFlag() to be false, and it
     * sends "add".
     */
    public void enableNotifyIfNeeded() {
        if (!Utils.hasUserId(AppUtil.getApplication())) {
            return;
        }
        if (!isPushSupportedDevice()) {
            return;
        }
        L.debug(TAG, "method->enableNGNotifyInHWOrOppoIfNeeded isForeground: " + Env.isTermFlag());
        if (Env.isTermFlag()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            NetApi<JSONBCode> api = new NetApi<JSONBCode>() {
                @Override
                protected boolean onError(NetException exception) {
                    notifyState = 3;
                    L.debug(TAG, "method->enableNGNotifyInHWOrOppoIfNeeded onError");
                    return super.onError(exception);
                }

                @Override
                protected void onSuccess(JSONBCode form) {
                    notifyState = 2;
                    L.debug(TAG, "method->enableNGNotifyInHWOrOppoIfNeeded success");
                }
            };
            api.setUrl(ApiUrls.URL_NGPUSH_NOTIFY);
            api.addParam("type", "add");
            Net.executeInBackground(api);
        }
    }

    /**
     * Sends "add" for MIUI devices with a stored user id, without the Env.isTermFlag() check the
     * other two notify methods use.
     */
    public void enableNotifyInXiaomi() {
        if (!Utils.hasUserId(AppUtil.getApplication())) {
            L.warn(TAG, "method->enableNGNotifyPushInXM not login");
            return;
        }
        if (!DeviceInfo.isMIUI(AppUtil.getApplication())) {
            return;
        }
        L.debug(TAG, "method->enableNGNotifyPushInXM");
        if (NetworkUtils.isNetworkAvailable()) {
            NetApi<JSONBCode> api = new NetApi<JSONBCode>() {
                @Override
                protected boolean onError(NetException exception) {
                    L.debug(TAG, "method->enableNGNotifyPushInXM onError");
                    notifyState = 3;
                    return super.onError(exception);
                }

                @Override
                protected void onSuccess(JSONBCode form) {
                    notifyState = 2;
                    L.debug(TAG, "method->enableNGNotifyPushInXM success");
                }
            };
            api.setUrl(ApiUrls.URL_NGPUSH_NOTIFY);
            api.addParam("type", "add");
            Net.executeInBackground(api);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the manager's ids.
     */
    public List<String> getRegIds() {
        List<String> list = new ArrayList<>();
        list.addAll(regIds);
        return list;
    }

    /**
     * Builds one line for the given id. The state comes from the map (0 if unknown), the timestamp
     * is the shared one, and userId is filled from Utils.getSessionToken().
     */
    public String describeSubscription(String regId) {
        String uid = Utils.getSessionToken();
        String devId = regId;
        int ps = getSubscribeState(regId);
        long ts = subscribeTimestamp;
        StringBuilder sb = new StringBuilder();
        sb.append("devId: ").append(devId).append(" userId: ").append(uid)
                .append(" subscribeState: ").append(ps).append(" subscribeTimestamp: ").append(ts);
        return sb.toString();
    }

    /**
     * An out-of-range index, including any index on an empty list, gives "" instead of throwing.
     */
    public String getRegId(int index) {
        if (index < 0 || index >= regIds.size()) {
            return "";
        }
        return regIds.get(index);
    }

    public int getRegIdCount() {
        return regIds.size();
    }

    /**
     * Ids never recorded map to 0.
     */
    public int getSubscribeState(String regId) {
        Integer state = subscribeStates.get(regId);
        return state != null ? state : 0;
    }

    /**
     * Matches the substring ",oppo," anywhere in an id; hasVivoRegId does the same with ",vivo,".
     */
    public boolean hasOppoRegId() {
        for (int i = 0; i < regIds.size(); i++) {
            String regId = regIds.get(i);
            if (!TextUtils.isEmpty(regId) && regId.contains(",oppo,")) {
                return true;
            }
        }
        return false;
    }

    public boolean containsRegId(String regId) {
        return regIds.contains(regId);
    }

    public boolean hasVivoRegId() {
        for (int i = 0; i < regIds.size(); i++) {
            String regId = regIds.get(i);
            if (!TextUtils.isEmpty(regId) && regId.contains(",vivo,")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list. Otherwise every non-empty id must be in state 2, so one id
     * at 1 among others at 2 gives false.
     */
    public boolean isAllSubscribed() {
        if (regIds.size() <= 0) {
            return false;
        }
        for (int i = 0; i < regIds.size(); i++) {
            String regId = regIds.get(i);
            if (!TextUtils.isEmpty(regId) && getSubscribeState(regId) != 2) {
                return false;
            }
        }
        return true;
    }

    public boolean isOppoPushActive() {
        return hasOppoRegId() && com.netease.inner.pushclient.oppo.PushClient.checkSupportOPPOPush(AppUtil.getApplication());
    }

    /**
     * Counts an in-flight request (1) as subscribed, so a pending id is treated like a finished
     * one.
     */
    public boolean isSubscribed(String regId) {
        int pushState = getSubscribeState(regId);
        return pushState == 1 || pushState == 2;
    }

    public boolean isTagged() {
        return false;
    }

    public boolean isVivoPushActive() {
        return hasVivoRegId() && com.netease.inner.pushclient.vivo.PushClient.checkSupportVIVOPush(AppUtil.getApplication());
    }

    public void release() {
    }
}
