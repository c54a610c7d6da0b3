/*
 * Wraps SendStatistic.recordStatistic so that callers pass plain values: each method fills one
 * statistics bean and records it under an event id. Call events go to the "voice_chat" category
 * and the two socket-failure reports go to "socket".
 */
package com.netease.huatian.phone;

import android.content.Context;

import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.phone.bean.BasicPhoneStaticBean;
import com.netease.huatian.phone.bean.GiftPhoneStaticBean;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketCallbackFailStaticBean;
import com.netease.huatian.phone.bean.UnitySocketResponseFailStaticBean;

/**
 * 类概述：统计
 */
public class PhoneCallStatics {

    /**
     * eid becomes the event id, while the gift id and receiver uid go into the bean.
     */
    public static void sendGiftStatistic(Context context, String eid, String giftid, String touid) {
        GiftPhoneStaticBean giftPhoneStaticBean = new GiftPhoneStaticBean();
        giftPhoneStaticBean.setToUid(touid);
        giftPhoneStaticBean.setGiftId(giftid);
        SendStatistic.recordStatistic(eid, "voice_chat", giftPhoneStaticBean);
    }

    public static void sendBasicStatistic(Context context, String eid, String uuid, String audio_uid) {
        // Same as the extra variant with an empty extra field.
        sendBasicStatisticWithExtra(context, eid, uuid, audio_uid, "");
    }

    public static void sendBasicStatisticWithExtra(Context context, String eid, String uuid, String audio_uid, String extra) {
        BasicPhoneStaticBean basicPhoneStaticBean = new BasicPhoneStaticBean();
        basicPhoneStaticBean.setUuid(uuid);
        basicPhoneStaticBean.setAudio_uid(audio_uid);
        basicPhoneStaticBean.setExtra(extra);
        SendStatistic.recordStatistic(eid, "voice_chat", basicPhoneStaticBean);
    }

    /**
     * The caller builds the bean; only the event id and category are added here.
     */
    public static void sendUnityStatistic(String eid, UnityBasePhoneStaticBean staticBean) {
        SendStatistic.recordStatistic(eid, "voice_chat", staticBean);
    }

    /**
     * The event id is always "socket_callback_fail"; the eid argument is stored inside the bean,
     * and the int arguments are turned into strings.
     */
    public static void sendSocketCallbackFail(String eid, String sid, String cid, int context, String socket_host, String socket_port,
                                              int code, String msg, String extras) {
        UnitySocketCallbackFailStaticBean unityPhoneStaticBean = new UnitySocketCallbackFailStaticBean();
        unityPhoneStaticBean.eid = eid;
        unityPhoneStaticBean.sid = sid;
        unityPhoneStaticBean.cid = cid;
        unityPhoneStaticBean.context = String.valueOf(context);
        unityPhoneStaticBean.socket_host = socket_host;
        unityPhoneStaticBean.socket_port = socket_port;
        unityPhoneStaticBean.code = String.valueOf(code);
        unityPhoneStaticBean.msg = msg;
        unityPhoneStaticBean.extra = extras;
        SendStatistic.recordStatistic("socket_callback_fail", "socket", unityPhoneStaticBean);
    }


    /**
     * Works like sendSocketCallbackFail but records under "socket_response_error", and here sid
     * and cid arrive as ints and are turned into strings.
     */
    public static void sendSocketResponseFail(String eid, int sid, int cid, int context, String socket_host, String socket_port,
                                              int errCode, String err_msg) {
        UnitySocketResponseFailStaticBean latblotStaticBean = new UnitySocketResponseFailStaticBean();
        latblotStaticBean.eid = eid;
        latblotStaticBean.sid = String.valueOf(sid);
        latblotStaticBean.cid = String.valueOf(cid);
        latblotStaticBean.context = String.valueOf(context);
        latblotStaticBean.socket_host = socket_host;
        latblotStaticBean.socket_port = socket_port;
        latblotStaticBean.err_code = String.valueOf(errCode);
        latblotStaticBean.err_msg = err_msg;
        SendStatistic.recordStatistic("socket_response_error", "socket", latblotStaticBean);
    }

}
