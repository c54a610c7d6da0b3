// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which needs the WeChat app: WeChat is not on this machine.
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }
}
