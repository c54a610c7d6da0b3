// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.alivedetected.utils.ReportManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AliveDetectedHelper {
    public static final int ERROR_SERVICE_UNREACHABLE = -1001;
    public static final int ERROR_BAD_ANSWER = -1002;

    public final String businessId;
    public final String deviceId;
    public String token;
    public String verifyUrl;
    public String paramsJson;

    public AliveDetectedHelper(String businessId, String deviceId) {
        this.businessId = businessId;
        this.deviceId = deviceId;
    }

    /** Asks the service for the session's configuration; it is not reachable, so the detector hears an error. */
    public void start(final EventCallback detector) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                detector.onError(ERROR_SERVICE_UNREACHABLE, "liveness service is not reachable");
            }
        });
    }

    /** The extra verification parameters given as a JSON object, as a flat map. */
    public Map<String, String> buildParams(String json) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (json == null || json.isEmpty()) return params;
        JSONObject o = new JSONObject(json);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            params.put(k, o.optString(k));
        }
        return params;
    }

    /** Would upload the picture of the failed action; only reported here. */
    public void uploadErrorPic(String path, int passedActionCount, String tip, Context context) {
        ReportManager.getInstance().report("10", token, path, String.valueOf(passedActionCount), tip);
    }
}
