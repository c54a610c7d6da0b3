// Stand-in for the Yixin open SDK (im.yixin.sdk), under the short names the code calls; it needs the Yixin app, which is not on this machine.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /** The response type. */
    public abstract int a();

    /** Writes the response into a bundle. */
    public void a(Bundle bundle) {
        bundle.putInt("_yxapi_baseresp_errcode", errCode);
        bundle.putString("_yxapi_baseresp_errstr", errStr);
        bundle.putString("_yxapi_baseresp_transaction", transaction);
    }

    /** Reads the response from a bundle. */
    public void b(Bundle bundle) {
        errCode = bundle.getInt("_yxapi_baseresp_errcode");
        errStr = bundle.getString("_yxapi_baseresp_errstr");
        transaction = bundle.getString("_yxapi_baseresp_transaction");
    }
}
