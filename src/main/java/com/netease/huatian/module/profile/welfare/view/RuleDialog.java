/*
 * A dialog that lists reward rules, one inflated row per rule line, with selected values
 * highlighted in red. It cannot be cancelled by back or an outside touch and closes only through
 * its OK button.
 */
package com.netease.huatian.module.profile.welfare.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则说明弹窗
 */
class RuleDialog extends Dialog {

    private LinearLayout contentLayout;

    RuleDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * For row i, args[i] (when present and non-null) is split on "%$" into values. Each value is
     * wrapped in a red font tag, passed as a format argument to rewards[i], and the result is
     * parsed as HTML. For example, "10%$20" applied to "a %s b %s" shows 10 and 20 in red. An
     * empty args string splits to one empty piece, so that row is shown as plain text.
     */
    void setRules(List<String> rewards, List<String> args) {
        for (int i = 0; i < rewards.size(); i++) {
            View itemView = getLayoutInflater().inflate(R.layout.welfare_rule_item, contentLayout, false);
            TextView tv = itemView.findViewById(R.id.ins);
            String format = null;
            if (args != null && args.size() > i) {
                format = args.get(i);
            }
            if (format == null) {
                tv.setText(rewards.get(i));
            } else {
                String[] argArray = format.split("%\\$");
                if (argArray.length >= 2 || !TextUtils.isEmpty(argArray[0])) {
                    List<String> argValues = new ArrayList<>();
                    for (String s : argArray) {
                        argValues.add("<font color=\"#FF645a\">" + s + "</font>");
                    }
                    Spanned html = Html.fromHtml(String.format(rewards.get(i), argValues.toArray()));
                    tv.setText(html);
                } else {
                    tv.setText(rewards.get(i));
                }
            }
            contentLayout.addView(itemView);
        }
    }

    /**
     * Theme 0 is passed to Dialog. The window background is made transparent so that only the
     * layout's own shape shows.
     */
    private RuleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.welfare_rule_dialog);
        contentLayout = findViewById(R.id.content_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
