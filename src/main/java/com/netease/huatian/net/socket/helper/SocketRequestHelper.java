/*
 * Static entry points into the SocketManager singleton for long-connection traffic. Some methods
 * register receive callbacks keyed by a pair of short ids. The others send one request with an id
 * pair and a SocketBase body, and the reply goes to a SocketMessageCallback. registerHeadCrown
 * merges pushed crown data into the shared HeadDataMonitorHelper cache and then asks it to refresh
 * every group. stopMatch reports the attempt and its outcome through PhoneCallStatics, and a
 * successful reply may also notify the bridge.
 */
package com.netease.huatian.net.socket.helper;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.base.view.headview.bean.HeadCrownBean;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.bean.socket.SocketTimeOut;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.charm.bean.CharmHelpBean;
import com.netease.huatian.charm.bean.CharmRecordList;
import com.netease.huatian.charm.bean.SocketCharmDetail;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONPhoneRecordList;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.huatian.phone.bean.PhoneGiftReceiveBean;
import com.netease.huatian.phone.bean.PhoneStopResult;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;
import com.netease.sfmsg.SFBridgeManager;

public class SocketRequestHelper {
    public static void requestTimeOut(SocketManager.SocketReceiveCallback<SocketTimeOut> callback) {
        // SocketTimeOut.class is passed alongside the callback, and it must agree with the
        // callback's type argument.
        SocketManager.getInstance().registerReceiveCallback((short) 4096, (short) 4099, SocketTimeOut.class, callback);
    }

    /**
     * Keep this callback reference, because removePhoneGiftCallback unregisters by that same
     * instance.
     */
    public static void requestPhoneGiftReceive(SocketManager.SocketReceiveCallback<PhoneGiftReceiveBean> callback) {
        SocketManager.getInstance().registerReceiveCallback((short) 4099, (short) 1, PhoneGiftReceiveBean.class, callback);
    }

    /**
     * 长链监听头像皇冠推送
     */
    public static void registerHeadCrown() {
        SocketManager.getInstance().registerReceiveCallback((short) 4107, (short) 3,
                HeadCrownBean.class, new SocketManager.SocketReceiveCallback<HeadCrownBean>() {
                    @Override
                    public void onSocketEvent(short sid, short cid, HeadCrownBean data, int code, String message) {
                        L.log("SocketRequestHelper", "method->registerHeadCrown socketEvent sid: " + sid + " cid: " + cid + " data: " + data + " code: " + code);
                        // A null payload is logged above but otherwise ignored, so the cache is
                        // left untouched.
                        if (null == data) return;
                        try {
                            // The cache is keyed by the receiver id as a string, so lookup and
                            // insert must both use the String.valueOf form.
                            HeadViewBean headViewBean = HeadDataMonitorHelper.getInstance().getHeadViewBean(String.valueOf(data.receiver));
                            if (null != headViewBean) {
                                //修改
                                headViewBean.setAvatarBox(data.avatarBox);
                            } else {
                                //增加
                                headViewBean = new HeadViewBean(data.avatar, data.avatarBox, 0);
                                HeadDataMonitorHelper.getInstance().putHeadViewBean(String.valueOf(data.receiver), headViewBean);
                            }
                            //回调所有组件的头像显示
                            HeadDataMonitorHelper.getInstance().notifyAllGroups();
                        } catch (Exception e) {
                            // Any exception from the cache update is logged and swallowed so it
                            // stays inside the socket callback; notifyAllGroups is skipped in that
                            // case.
                            L.error(e);
                        }
                    }
                });
    }

    /**
     * 请求魅力详情
     */
    public static void requestCharmDetail(long activityId,
                                          SocketMessageCallback<CharmHeaderBean> callback) {
        SocketCharmDetail request = new SocketCharmDetail(activityId);
        SocketManager.getInstance().sendRequest((short) 4103, (short) 1, request, callback);
    }

    /**
     * 请求魅力记录
     */
    public static void requestCharmRecords(SocketMessageCallback<CharmRecordList> callback) {
        // Requests without parameters send an empty SocketBase body.
        SocketManager.getInstance().sendRequest((short) 4103, (short) 7, new SocketBase(), callback);
    }

    /**
     * 请求魅力帮助信息
     */
    public static void requestCharmHelp(SocketMessageCallback<CharmHelpBean> callback) {
        SocketManager.getInstance().sendRequest((short) 4103, (short) 3, new SocketBase(), callback);
    }

    /**
     * Unlike the charm requests, the caller builds the request body here.
     */
    public static void requestPhoneRecords(SocketBase request, SocketMessageCallback<JSONPhoneRecordList> callback) {
        SocketManager.getInstance().sendRequest((short) 4101, (short) 2, request, callback);
    }

    public static void stopMatch() {
        // The start statistic is sent before the request, so it is recorded even if the request
        // later fails.
        PhoneCallStatics.sendUnityStatistic("stop_match", new UnitySocketPhoneStaticBean());
        SocketBase request = new SocketBase();
        SocketManager.getInstance().sendRequest((short) 4097, (short) 7, request, new SocketMessageCallback<PhoneStopResult>() {
            @Override
            public void onFailure(int sid, int code, String error) {
                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = error;
                // The failure code and error text are reported under stop_match_err.
                PhoneCallStatics.sendUnityStatistic("stop_match_err", staticBean);
            }

            @Override
            public void onSuccess(PhoneStopResult bean, int code, String error) {

                UnitySocketPhoneStaticBean staticBean = new UnitySocketPhoneStaticBean();
                staticBean.code = String.valueOf(code);
                staticBean.reason = error;
                PhoneCallStatics.sendUnityStatistic("stop_match_succ", staticBean);

                // Bridge message 1045 is sent, with an empty Object as payload, only when the
                // reply reports a fee return.
                if (bean.customizationFeeReturn) {
                    SFBridgeManager.send(1045, new Object());
                }
            }
        });
    }

    public static void removePhoneGiftCallback(SocketManager.SocketReceiveCallback<PhoneGiftReceiveBean> callback) {
        SocketManager.getInstance().unregisterReceiveCallback(callback);
    }
}
