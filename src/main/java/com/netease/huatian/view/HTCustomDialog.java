/*
 * A Dialog that only applies the R.style.CustomKeyDialog theme in its constructor.
 */
package com.netease.huatian.view;

import android.app.Dialog;
import android.content.Context;

import com.netease.huatian.R;

public class HTCustomDialog extends Dialog {

    public HTCustomDialog(Context context) {
        super(context, R.style.CustomKeyDialog);
    }

}
