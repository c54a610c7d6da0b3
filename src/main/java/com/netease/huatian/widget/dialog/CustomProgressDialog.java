/*
 * Progress dialog with a fixed layout and an optional message that is shown only when non-empty.
 * The one-argument constructor applies the CustomProgressDialog style.
 */
package com.netease.huatian.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.ui.R;

public class CustomProgressDialog extends Dialog{

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.setContentView(R.layout.custom_progress_dialog);
    }

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setContentView(R.layout.custom_progress_dialog);
    }

    public void setMessage(int msgId) {
        setMessageText(getContext().getString(msgId));
    }

    public void setMessageText(String message) {
        // The layout must contain R.id.message, because tv is used unchecked. Null or empty text
        // hides it with GONE, so it takes no space.
        TextView tv = (TextView) findViewById(R.id.message);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }
}
