// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {
    int getStatusCode() throws IOException;

    InputStream getContent() throws IOException;
}
