// Stand-in for the QQ connect SDK (com.tencent.tauth), which signs in through the QQ app: QQ is not on this machine.
// A login result can only come back from the QQ app's activity, so onActivityResultData tells the
// listener that the login was cancelled when a result for QQ's request code arrives.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }
}
