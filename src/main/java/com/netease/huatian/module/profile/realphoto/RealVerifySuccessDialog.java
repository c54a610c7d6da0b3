/*
 * Shows a dialog, which cannot be cancelled, after a verification succeeds. The constructor flags
 * decide which badge rows, which credit drawable, which percentage text and which headline image
 * appear, and the dialog also loads the current user's avatar. The constructor stores every flag
 * before calling initView, because initView reads all of them. The confirm button is the only way
 * out: it dismisses the dialog and also finishes the host screen when the context is an Activity.
 */
package com.netease.huatian.module.profile.realphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.view.CustomDialog;

public class RealVerifySuccessDialog extends CustomDialog {

    /**
     * Kept only so the confirm button can finish the host screen. A context that is not an
     * Activity is left running.
     */
    private Context context;
    private boolean creditUpgrade;
    /**
     * Read only when creditUpgrade is true. A value of 3 picks the high-credit drawable, and any
     * other value picks the middle one.
     */
    private int creditRating;
    private boolean passRealManVerify;
    private boolean isIdCardVerify;

    public RealVerifySuccessDialog(Context context, boolean creditUpgrade, int creditRating,
                                   boolean passRealManVerify, boolean isIdCardVerify) {
        super(context);
        this.context = context;
        this.creditUpgrade = creditUpgrade;
        this.creditRating = creditRating;
        this.passRealManVerify = passRealManVerify;
        this.isIdCardVerify = isIdCardVerify;
        // Must come after all field assignments, since initView reads every flag to build the
        // layout.
        initView();
    }

    private void initView() {

        // Touching outside the dialog and pressing back both do nothing, so the confirm button's
        // dismiss-and-finish is the only exit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.view_dialog_real_verify_success);
        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        View btnConfirm = findViewById(R.id.btn_confirm);
        TextView tvUpgradeCredit = (TextView) findViewById(R.id.tv_upgrade_credit);
        TextView tvMoreEss = (TextView) findViewById(R.id.tv_credit_info);

        // GONE rather than INVISIBLE, so the credit row takes no space when there is no upgrade.
        if (!creditUpgrade) {
            tvUpgradeCredit.setVisibility(View.GONE);
        } else {

            if (creditRating == 3) {
                // Relative API, so the drawable sits at the end edge: right in left-to-right
                // layouts, left in right-to-left ones.
                tvUpgradeCredit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.real_verify_high_credit, 0);
            } else {
                tvUpgradeCredit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.real_verify_middle_credit, 0);
            }
        }
        ImageView ivVerifySuccess = (ImageView) findViewById(R.id.iv_verify_success);
        // On the ID-card path, the ID badge always shows and the real-man badge shows only when
        // passRealManVerify is set. On the other path the real-man badge always shows and
        // passRealManVerify is ignored, so (false, false) still shows it.
        if (isIdCardVerify) {
            tvMoreEss.setText("增加150%");
            ivVerifySuccess.setImageResource(R.drawable.real_verify_id_success_text);
            findViewById(R.id.tv_id_card).setVisibility(View.VISIBLE);
            if (passRealManVerify) {
                findViewById(R.id.tv_real_man).setVisibility(View.VISIBLE);
            }
        } else {
            tvMoreEss.setText("增加35%");
            ivVerifySuccess.setImageResource(R.drawable.real_verify_success_text);
            findViewById(R.id.tv_real_man).setVisibility(View.VISIBLE);
        }

        // 加载头像
        Builder config = ImageLoaderApi.Default.fromContext(getContext());
        // Both sizes are converted from 120dp to pixels, so the image is requested as a square.
        config.setSize(DpAndPxUtils.dpToPx(120.0F), DpAndPxUtils.dpToPx(120.0F));
        config.setUrl(UserPageInfoUtils.getAvatar());
        config.into(ivAvatar);

        // The background is built in code as a rounded shape in that colour with a 40dp corner
        // radius, replacing any background from the layout.
        btnConfirm.setBackground(ShapeUtil.createRounded(Color.parseColor("#ff7c2d"), DpAndPxUtils.dpToPx(40.0F)));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Finishing the host screen after dismissing returns the user past the
                // verification flow in one tap.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

}
