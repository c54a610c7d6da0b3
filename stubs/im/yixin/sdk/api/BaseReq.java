// Stand-in for the Yixin open SDK (im.yixin.sdk), under the short names the code calls; it needs the Yixin app, which is not on this machine.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** Checks the request's arguments. */
    public abstract boolean a(ExceptionInfo exceptionInfo);

    /** The request type. */
    public abstract int a();

    /** Writes the request into a bundle. */
    public void a(Bundle bundle) {
        bundle.putInt("_yxapi_command_type", a());
        bundle.putString("_yxapi_basereq_transaction", transaction);
    }

    /** Reads the request from a bundle. */
    public void b(Bundle bundle) {
        transaction = bundle.getString("_yxapi_basereq_transaction");
    }
}
