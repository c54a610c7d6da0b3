/*
 * Receives HMS push callbacks and turns them into broadcasts built by PushClientReceiver, all
 * limited to this app's package. A token from onToken is kept in mRegId, saved through PushManager
 * under "hms" and broadcast as "devid". Pass-through payloads from onPushMsg are decoded as UTF-8
 * and parsed by handleMessage into a NotifyMessageImpl, whose JSON goes out in a message intent.
 * Notification clicks in onEvent cancel the notification, merge the "pushMsg" key/value pairs into
 * one object and send a click intent.
 */
package com.netease.inner.pushclient.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.PushManager;
import com.netease.ntunisdk.base.PatchPlaceholder;
import com.netease.push.utils.Crypto;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends PushReceiver {
    private static final String TAG = "NGPush_Huawei_" + MessageReceiver.class.getSimpleName();

    /**
     * Holds the last token received; only onToken writes it.
     */
    private String mRegId;

    private void patchPlaceholder() {
        PushLog.i(TAG, PatchPlaceholder.class.getSimpleName());
    }

    public void onToken(Context context, String token, Bundle extras) {
        PushLog.i(TAG, "onToken");
        String belongId = extras.getString("belongId");
        PushLog.d(TAG, "token:" + token);
        PushLog.d(TAG, "belongId:" + belongId);
        PushLog.d(TAG, "extras:" + extras);
        mRegId = token;
        PushLog.d(TAG, "mRegId=" + mRegId);

        // The token is saved under the "hms" channel name first and then announced to the app's
        // own receivers.
        PushManager.getInstance().setRegistrationID(context, "hms", mRegId);
        broadcastRegid(context, mRegId);
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle){
        PushLog.i(TAG, "onPushMsg");
        // Starts empty so that a failed decode still reaches handleMessage, where an empty string
        // fails JSON parsing and the method returns without broadcasting.
        String content = "";
        try {
            content = new String(msg, "UTF-8");
        } catch (Exception e) {
            PushLog.e(TAG, "onPushMsg exception:" + e.toString());
        }
        PushLog.d(TAG, "content:" + content);
        PushLog.d(TAG, "bundle:" + bundle);

        handleMessage(context, content, bundle);
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras){
        PushLog.i(TAG, "onEvent");
        PushLog.d(TAG, "event:" + event);
        PushLog.d(TAG, "extras:" + extras);

        // Only opened-notification and button-click events are handled here; any other event goes
        // straight to the superclass and the method returns.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            PushLog.d(TAG, "notifyId" + notifyId);
            // A missing id reads as 0, and then nothing is cancelled.
            if(0 != notifyId){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            String customMsg = extras.getString("pushMsg");
            PushLog.d(TAG, "custom msg:" + customMsg);
        } else {
            super.onEvent(context, event, extras);
            return;
        }

        // pushMsg 形如 [{"key_1":"value_1"},{"key_2":"value_2"}]，合并为一个JSON对象
        int notifyId = extras.getInt("pushNotifyId", 0);
        JSONObject pushMsgJson = new JSONObject();
        JSONObject newpushMsgJson = new JSONObject();
        try {
            // A missing "pushMsg" defaults to "[]". Objects are merged in array order, so a later
            // key wins: [{"a":"1"},{"b":"2"},{"a":"3"}] gives {"a":"3","b":"2"}.
            JSONArray jsonArray = new JSONArray(extras.getString("pushMsg", "[]"));
            for(int i = 0;i < jsonArray.length(); i++){
                pushMsgJson = jsonArray.getJSONObject(i);
                Iterator it = pushMsgJson.keys();
                while(it.hasNext()){
                    String key = (String)it.next();
                    String value = pushMsgJson.getString(key);
                    newpushMsgJson.put(key,value);
                }
            }
            JSONObject jsonArr = jsonArray.getJSONObject(0);
            PushLog.d(TAG, "华为pushMsg:" + jsonArr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // For clicks, title, message, ext and reqid are empty; only the notify id and the merged
        // extras are carried, with source "huawei".
        NotifyMessageImpl msgImpl = new NotifyMessageImpl("", "", "", notifyId, "", "", "huawei", newpushMsgJson.toString());
        String msgJson = "";
        try {
            msgJson = msgImpl.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            // If serialization fails, nothing is broadcast and the superclass onEvent is not
            // called either.
            return;
        }

        Intent intent = PushClientReceiver.createChannelNotiClick();
        intent.putExtra("message", msgJson);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        PushLog.d(TAG,"NotificationMessageClicked, sendBroadcast");

        // A handled click still reaches the superclass, but only after the broadcast is sent.
        super.onEvent(context, event, extras);
    }

    public void onPushState(Context context, boolean pushState){
        PushLog.i(TAG, "onPushState");
        PushLog.d(TAG, "pushState:" + pushState);
    }

    /**
     * Expects data to be a JSON object. The reserved keys title, msg, ext, notify_id and reqid
     * become fields, and every other key is copied into real_ext.
     */
    private void handleMessage(final Context context, String data, final Bundle intent){
        PushLog.i(TAG, "handleMessage");
        PushLog.d(TAG, "message=" + data);
        PushLog.d(TAG, "bundle=" + intent);

        String title;
        String msg;
        String ext;
        String reqid;
        int notify_Id;
        JSONObject jo = null;
        JSONObject real_ext = null;

        try {
            jo = new JSONObject(data);
            title = jo.optString("title");
            msg = jo.optString("msg");
            ext = jo.optString("ext");
            String notify_id_from_ext = jo.optString("notify_id");
            reqid = jo.optString("reqid", "");
            // notify_id "42" gives 42. A non-numeric id such as "abc" falls back to
            // Crypto.getUniqueInteger. An absent or empty id gives 0.
            if(!TextUtils.isEmpty(notify_id_from_ext)) {
                try {
                    notify_Id = Integer.parseInt(notify_id_from_ext);
                } catch (Exception e) {
                    PushLog.e(TAG, "parseInt exception:" + e.toString());
                    //非数字的notify_id转为唯一整数
                    notify_Id = Crypto.getUniqueInteger(notify_id_from_ext);
                }
            } else {
                notify_Id = 0;
            }

            real_ext = new JSONObject();
            Iterator<String> keys = jo.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so {"count":5} is stored as
                // "count":"5".
                String v = jo.optString(key);
                if(!"title".equals(key) && !"msg".equals(key) && !"ext".equals(key) && !"notify_id".equals(key) && !"reqid".equals(key)){
                    real_ext.put(key, v);
                    PushLog.d(TAG,"key: "+ key + ",value:" +v);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            PushLog.e(TAG, "parse huawei push message error:" + e.toString());
            // Any parse failure ends the method with no broadcast.
            return;
        }

        PushLog.d(TAG,"title=" + title);
        PushLog.d(TAG,"msg=" + msg);
        PushLog.d(TAG,"ext="+ext);
        PushLog.d(TAG,"notifyid=" + String.valueOf(notify_Id));
        PushLog.d(TAG,"reqid=" + reqid);

        NotifyMessageImpl msgImpl = new NotifyMessageImpl(title, msg, ext, notify_Id, reqid, "", "huawei", real_ext.toString());
        String msgJson = "";
        try {
            msgJson = msgImpl.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            return;
        }

        Intent broadcast = PushClientReceiver.createMessageIntent();
        broadcast.putExtra("message", msgJson);
        // Receive time in whole seconds, truncated: 12345678 ms becomes 12345.
        long recv_time = System.currentTimeMillis()/1000;
        broadcast.putExtra("lasttime", recv_time);

        //限定广播只发给本应用
        broadcast.setPackage(context.getPackageName());

        PushLog.d(TAG,"handleMessage, sendBroadcast");
        context.sendBroadcast(broadcast);
    }

    /**
     * Sends the token to the app's own receivers in the "devid" extra of PushClientReceiver's
     * new-ID intent.
     */
    private void broadcastRegid(final Context context, final String regid){
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", regid);

        //限定广播只发给本应用
        intent.setPackage(context.getPackageName());

        PushLog.d(TAG,"broadcast regid:" + regid);
        context.sendBroadcast(intent);
    }
}
