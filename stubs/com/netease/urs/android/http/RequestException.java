// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

import java.io.IOException;

public class RequestException extends IOException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
