// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.basesdk): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.basesdk;

import java.util.Map;

/** The SDK's HTTP helper; its services are outside this machine, so requests answer an error. */
public final class HttpUtil {
    public static final int ERROR_UNREACHABLE = -1;

    public interface ResponseCallBack {
        void onSuccess(String response);

        void onError(int code, String message);
    }

    private HttpUtil() {
    }

    public static void doPostRequestByForm(String url, Map<String, String> params, Map<String, String> headers, ResponseCallBack callback) {
        if (callback != null) callback.onError(ERROR_UNREACHABLE, "not reachable: " + url);
    }
}
