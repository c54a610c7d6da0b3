/*
 * Wraps CustomDialog's title, message and centre-button setters in methods that return the dialog
 * itself, so a caller can chain the title, text, text colour, gravity and button in one
 * expression.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.huatian.R;

/**
 * A rules dialog: a title, the rule text and one button.
 */
public class ActivityRuleDialog extends CustomDialog {

    public ActivityRuleDialog(Context context) {
        super(context);
    }

    public ActivityRuleDialog setDialogTitle(int titleRes) {
        setDialogTitleRes(titleRes);
        return this;
    }

    public ActivityRuleDialog setContent(CharSequence content) {
        setMessage(content);
        return this;
    }

    public ActivityRuleDialog setContentColor(int color) {
        // When no view with this id is found, the colour is skipped and the dialog is still
        // returned for chaining.
        TextView message = (TextView) findViewById(R.id.message);
        if (message != null) {
            message.setTextColor(color);
        }
        return this;
    }

    /**
     * Gravity of the rule text.
     */
    public ActivityRuleDialog setGravity(int gravity) {
        setMessageGravity(gravity);
        return this;
    }

    public ActivityRuleDialog setButton(int titleRes, DialogInterface.OnClickListener listener) {
        setCenterButton(titleRes, listener);
        return this;
    }
}
