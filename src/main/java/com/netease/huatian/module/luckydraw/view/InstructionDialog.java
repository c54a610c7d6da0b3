/*
 * Shows the lucky-draw instruction layout in a dialog with a transparent window background. Back
 * presses and outside touches do not close it; clicking the ok view dismisses it.
 */
package com.netease.huatian.module.luckydraw.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;

class InstructionDialog extends Dialog {
    InstructionDialog(@NonNull Context context) {
        // Theme 0 makes Dialog use the default dialog theme.
        this(context, 0);
    }

    InstructionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.lucky_draw_instruction_dialog);
        if (getWindow() != null) {
            // Lets the layout's own background shapes show without the window's default frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
