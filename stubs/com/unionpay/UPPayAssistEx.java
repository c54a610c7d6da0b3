// Stand-in for the UnionPay SDK (com.unionpay), under the short name the code calls: payment
// needs the UnionPay plug-in, so starting a payment answers "plug-in not installed" and nothing is paid.
package com.unionpay;

import android.content.Context;

public final class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    /** Starts a payment for this transaction number in this mode; returns PLUGIN_NOT_FOUND. */
    public static int c(Context context, String tn, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
