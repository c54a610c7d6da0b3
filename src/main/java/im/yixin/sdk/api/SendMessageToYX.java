/*
 * Defines the request and response for sending a YXMessage, each convertible to and from a Bundle.
 * Req writes the base fields, the message's own entries and the scene under a fixed key, and its
 * Bundle constructor reads them back through b; both classes report type 1 from a().
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public final class SendMessageToYX {

    public static class Req extends BaseReq {
        public int scene;
        public YXMessage message;

        public Req() {}

        public Req(Bundle bundle) {
            b(bundle);
        }

        @Override
        public final boolean a(ExceptionInfo exceptionInfo) {
            // Valid only when a message is present and its own verifyData accepts it.
            return message != null && message.verifyData(exceptionInfo);
        }

        @Override
        public int a() {
            return 1;
        }

        @Override
        public void a(Bundle bundle) {
            super.a(bundle);
            // Bundle.putAll replaces existing keys, so message entries override any base field
            // with the same key.
            bundle.putAll(YXMessage.Converter.a(message));
            bundle.putInt("_yxapi_sendmessagetoyx_req_scene", scene);
        }

        @Override
        public void b(Bundle bundle) {
            super.b(bundle);
            message = YXMessage.Converter.a(bundle);
            // getInt gives 0 when the scene key is absent.
            scene = bundle.getInt("_yxapi_sendmessagetoyx_req_scene");
        }
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        public Resp(Bundle bundle) {
            b(bundle);
        }

        @Override
        public int a() {
            return 1;
        }

        @Override
        public void a(Bundle bundle) {
            super.a(bundle);
        }
    }
}
