package com.netease.huatian.module.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.UpgradeBean;
import com.netease.huatian.module.message.CheckStartUpInfoUtils;
import com.netease.huatian.view.CustomDialog;

/**
 * Holds the newest version that the start-up info announced, and offers it: a general upgrade can
 * be put off, a forced one cannot. Either one downloads the package through UpdateService.
 */
public class CheckUpdateUtils {

    private static UpgradeBean sUpgradeBean;

    public static void setUpgradeBean(UpgradeBean upgradeBean) {
        sUpgradeBean = upgradeBean;
    }

    /**
     * Offers the announced version when it is newer than this one; otherwise, when showToast is
     * set, tells the user the app is up to date.
     */
    public static void checkUpdate(Activity activity, boolean showToast) {
        CheckStartUpInfoUtils.UpgradeType type = CheckStartUpInfoUtils.getForceType(sUpgradeBean);
        if (type == CheckStartUpInfoUtils.UpgradeType.FORCE) {
            showForceUpgradeDialog(activity);
        } else if (type == CheckStartUpInfoUtils.UpgradeType.GENERAL) {
            showUpgradeDialog(activity);
        } else if (showToast) {
            CustomToast.showTextImmediately(activity, "当前已是最新版本");
        }
    }

    /**
     * Returns the dialog shown, or null when no version is known.
     */
    public static Dialog showUpgradeDialog(final Activity activity) {
        final String url = getUrl();
        if (activity == null || url == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle("发现新版本");
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButtonText("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UpdateService(activity, false, false).startDownload(url);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The forced dialog cannot be cancelled; its button starts the download, whose own dialog
     * then shows the progress.
     */
    public static Dialog showForceUpgradeDialog(final Activity activity) {
        final String url = getUrl();
        if (activity == null || url == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle("发现新版本，请更新后使用");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButtonText("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UpdateService(activity, true, false).startDownload(url);
            }
        });
        dialog.show();
        return dialog;
    }

    private static String getUrl() {
        if (sUpgradeBean == null || sUpgradeBean.getData() == null) {
            return null;
        }
        return sUpgradeBean.getData().getUrl();
    }
}
