/*
 * Shows a guide dialog for real-person verification. isSubmit picks the title, the confirm text
 * and the button behaviour. When already submitted, the close button is hidden and confirm only
 * dismisses. Otherwise close dismisses, and confirm opens the real-photo verification page and
 * then dismisses.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.view.CustomDialog;

public class RealManVerifyGuideDialog extends CustomDialog {

    public RealManVerifyGuideDialog(Context context, boolean isSubmit) {
        super(context);
        // Touches outside the dialog do not dismiss it, so the user has to act on one of its
        // buttons.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.view_dialog_verify_real_man_guide);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView btnOk = (TextView) findViewById(R.id.btn_confirm);
        View btnClose = findViewById(R.id.btn_close);

        tvTitle.setText(isSubmit ? R.string.tip_real_verify_submit : R.string.tip_real_verify_unsubmit);
        btnOk.setText(isSubmit ? R.string.i_know : R.string.verify_now_2);

        if (isSubmit) {
            // In the submitted state the close button is removed, which leaves the confirm button
            // as the on-screen way to close the dialog.
            btnClose.setVisibility(View.GONE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes to the verify module's real-photo page, tagged with a from value, and
                    // only then dismisses the dialog.
                    Postcard postcard = Router.build("verify", "/realphoto");
                    postcard.setFrom("from_verify_center");
                    postcard.navigate(getContext());
                    dismiss();
                }
            });
        }
    }
}
