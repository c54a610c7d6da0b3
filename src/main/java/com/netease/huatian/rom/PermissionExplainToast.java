/*
 * Shows a permission explanation, with a title and text, as a dialog pinned near the top of the
 * screen through one shared instance. show builds a new dialog each time and keeps it in the field
 * that dismiss later closes.
 */
package com.netease.huatian.rom;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;

public class PermissionExplainToast {
    Dialog dialog = null;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PermissionExplainToast instance;

    public static PermissionExplainToast getInstance() {
        if (instance == null) {
            synchronized (PermissionExplainToast.class) {
                if (instance == null) {
                    instance = new PermissionExplainToast();
                }
            }
        }

        return instance;
    }

    public void dismiss() {
        // Closes only a dialog that is showing and whose owner activity is not finishing;
        // otherwise the field keeps its reference.
        if (dialog != null && dialog.isShowing() && !dialog.getOwnerActivity().isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(FragmentActivity activity, String title, String content) {
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_rational_toast, null, false);
        TextView titileV = (TextView) view.findViewById(R.id.title);
        TextView contentV = (TextView) view.findViewById(R.id.content);
        titileV.setText(title);
        contentV.setText(content);
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResUtil.getColor(R.color.shadow_color)));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Places the dialog 20 dp below the top edge while it fills the window's width and height
        // over the shadow background.
        attributes.y = DpAndPxUtils.dpToPx(20.0F);
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attributes);
        // Sets the owner so that dismiss can check getOwnerActivity; without it that call would
        // return null.
        dialog.setOwnerActivity(activity);
        dialog.show();
    }
}
