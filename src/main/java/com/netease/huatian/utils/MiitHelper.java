/*
 * Obtains an OAID from the MSA identifier SDK and stores it as the device id through
 * Env.setDeviceId. initIdentifier skips all work when the "msa_init" flag is already set or a
 * "device_id" preference exists. Otherwise it starts the library and the SDK with this object as
 * the listener. OnSupport sets the flag for any non-null supplier, so later launches skip the SDK
 * even when no OAID was returned.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;

public class MiitHelper implements IIdentifierListener {

    private int initMdidSdk(Context context) {
        // The SDK result code is only logged by the caller. The OAID itself arrives through
        // OnSupport.
        int result = MdidSdkHelper.InitSdk(context, true, this);
        return result;
    }

    @Override
    public void OnSupport(boolean idSupplierStatus, final IdSupplier idSupplier) {
        if (idSupplier == null) return;
        PrefHelper.putBoolean3("msa_init", true);
        if (idSupplierStatus) {
            String oaid = idSupplier.getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                Env.setDeviceId(oaid);
            }
        }

    }

    public void initIdentifier(Context context) {
        if (PrefHelper.getBoolean2("msa_init", false)) {
            return;
        }
        String oaid = PrefHelper.getString2("device_id", null);
        if (oaid != null) {
            return;
        }
        // JLibrary.InitEntry is called before InitSdk.
        JLibrary.InitEntry(context);
        int code = initMdidSdk(context);
        L.log("MiitHelper", "CallFromReflect: " + code);
    }

}
