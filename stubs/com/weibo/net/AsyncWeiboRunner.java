// Stand-in for the old Sina Weibo SDK (com.weibo.net), under the short names the code calls. Weibo's servers are not reachable from here, so every request answers RequestListener.b with an error.
package com.weibo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AsyncWeiboRunner {
    public static final int ERROR_UNREACHABLE = -1;

    public interface RequestListener {
        /** The request completed with this response. */
        void a(String response);

        /** The request failed. */
        void b(WeiboException e);
    }

    private final Weibo weibo;

    public AsyncWeiboRunner(Weibo weibo) {
        this.weibo = weibo;
    }

    /** Sends a request; here it answers on the main thread that Weibo is unreachable. */
    public void b(Context context, final String url, WeiboParameters params, String method, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.b(new WeiboException("Weibo is not reachable: " + url, ERROR_UNREACHABLE));
            }
        });
    }
}
