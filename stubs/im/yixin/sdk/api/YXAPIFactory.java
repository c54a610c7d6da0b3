// Stand-in for the Yixin open SDK (im.yixin.sdk), under the short names the code calls; it needs the Yixin app, which is not on this machine.
package im.yixin.sdk.api;

import android.content.Context;

public final class YXAPIFactory {
    private YXAPIFactory() {
    }

    /** The API object for an app id. */
    public static IYXAPI a(Context context, String appId) {
        return new IYXAPI();
    }

    public static class IYXAPI {
        /** Registers the app with Yixin; false, as Yixin is not installed. */
        public boolean b() {
            return false;
        }
    }
}
