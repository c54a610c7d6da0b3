// Stand-in for the Yixin open SDK (im.yixin.sdk), under the short names the code calls; it needs the Yixin app, which is not on this machine.
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXMessage {
    public String title;
    public String description;

    public boolean verifyData(ExceptionInfo info) {
        boolean ok = title != null || description != null;
        if (!ok && info != null) info.message = "empty message";
        return ok;
    }

    public static final class Converter {
        private Converter() {
        }

        /** The message as a bundle. */
        public static Bundle a(YXMessage message) {
            Bundle bundle = new Bundle();
            if (message != null) {
                bundle.putString("_yxmessage_title", message.title);
                bundle.putString("_yxmessage_description", message.description);
            }
            return bundle;
        }

        /** The message read from a bundle. */
        public static YXMessage a(Bundle bundle) {
            YXMessage message = new YXMessage();
            message.title = bundle.getString("_yxmessage_title");
            message.description = bundle.getString("_yxmessage_description");
            return message;
        }
    }
}
