// Stand-in for the NetEase push service client (com.netease.pushservice.util): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.util;

import android.content.Context;

import com.netease.pushservice.core.PushAction;
import com.netease.pushservice.message.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class PushHelper {
    private PushHelper() {
    }

    /** A message of this action with the JSON content (an empty object when it is not JSON). */
    public static PushMessage createMessage(PushAction action, String content) {
        JSONObject json;
        try {
            json = content == null ? new JSONObject() : new JSONObject(content);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return new PushMessage(action.name(), json);
    }

    /** This device's push client id, made once and kept. */
    public static String getClientId(Context context) {
        android.content.SharedPreferences p = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String id = p.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("client_id", id).apply();
        }
        return id;
    }

    /** The package that hosts the shared push service; none is installed, so null. */
    public static String getServicePackage(Context context) {
        return null;
    }

    public static int getServiceVersion(Context context) {
        return 0;
    }

    /** Sends an action to the push service; it is not running, so it is only logged. */
    public static void sendAction(PushAction action, Object... args) {
        PushLog.debug("PushHelper", "action " + action + " not sent: no push service");
    }
}
