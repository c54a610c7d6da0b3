// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

import java.io.IOException;

public class HttpException2 extends IOException {
    public HttpException2(String message) {
        super(message);
    }

    public HttpException2(String message, Throwable cause) {
        super(message, cause);
    }
}
