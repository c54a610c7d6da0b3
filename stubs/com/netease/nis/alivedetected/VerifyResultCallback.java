// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import com.netease.nis.basesdk.HttpUtil;

import org.json.JSONObject;

/** The verification answer: code 200 with result true passes, anything else fails. */
public class VerifyResultCallback implements HttpUtil.ResponseCallBack {
    private final AliveDetectedHelper helper;
    private final EventCallback detector;

    public VerifyResultCallback(AliveDetectedHelper helper, EventCallback detector) {
        this.helper = helper;
        this.detector = detector;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            detector.onPassed(json.optInt("code") == 200 && json.optJSONObject("data") != null && json.optJSONObject("data").optBoolean("result"));
        } catch (Exception e) {
            detector.onError(AliveDetectedHelper.ERROR_BAD_ANSWER, "bad verify answer: " + e.getMessage());
        }
    }

    @Override
    public void onError(int code, String message) {
        detector.onError(code, message);
    }
}
