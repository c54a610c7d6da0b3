// Stand-in for the NetEase URS login SDK (com.netease.loginapi): entry point. customize() gives a
// builder, attach() the request object directly; requests answer on the main thread (see URSAPIInterface).
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIInterface;

public final class URSdk {
    private URSdk() {
    }

    public static URSAPIBuilder customize(String product, URSAPICallback callback) {
        return new URSAPIBuilder(product, callback);
    }

    public static URSAPIInterface attach(String product, URSAPICallback callback) {
        return new URSAPIBuilder(product, callback).build();
    }
}
