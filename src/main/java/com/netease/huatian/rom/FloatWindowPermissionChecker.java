/*
 * Checks for the draw-over-other-apps permission and, when it is missing, offers a dialog that
 * sends the user to the overlay settings screen. checkPermissionWithListener is the entry point:
 * it shows the dialog only with a caller context, only when no dialog is held and not within a
 * second of the last dismissal. The dismiss listener clears the dialog field and stamps
 * lastDismissTime so that a later check can show the dialog again. The never-show flag set by the
 * cancel button suppresses the dialog unless hideCancelOption is on.
 */
package com.netease.huatian.rom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.view.HTCustomDialog;

public class FloatWindowPermissionChecker {
    /**
     * Time of the last dismissal in milliseconds, used to hold off a new dialog for 1000 ms.
     */
    private long lastDismissTime;
    HTCustomDialog dialog;
    /**
     * When true, the never-show button is hidden and its stored flag is ignored.
     */
    private boolean hideCancelOption;

    public FloatWindowPermissionChecker(boolean hideCancelOption) {
        this.hideCancelOption = hideCancelOption;
    }

    public FloatWindowPermissionChecker() {
        this (false);
    }

    private void showPermissionDialog(final Context context, String from, @Nullable final OnClickListener listener) {
        // The dialog needs a live window, so a null context or a finishing activity gets nothing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (isNeverShow()) {
            return;
        }
        if (dialog == null) {
            dialog = new HTCustomDialog(context);
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.buy_personal_chat, null);
        ((TextView) view.findViewById(R.id.buy_chat_title)).setText(TextUtils.isEmpty(from) ? context.getString(R.string.string_387989354) : from);
        ((TextView) view.findViewById(R.id.buy_chat_confirm_forever)).setText(R.string.toopen);
        TextView cancel = (TextView) view.findViewById(R.id.buy_chat_confirm_once);
        cancel.setText(R.string.unopen);
        cancel.setTextColor(context.getResources().getColor(R.color.black));
        ((TextView) view.findViewById(R.id.buy_chat_cancel)).setText(R.string.no_message);

        // Hiding the never-show button also hides the divider line next to it.
        if (hideCancelOption) {
            view.findViewById(R.id.diver_line).setVisibility(View.GONE);
            view.findViewById(R.id.buy_chat_cancel).setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.buy_chat_confirm_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the settings screen was opened and stamps the time before leaving
                // for settings, then notifies the listener.
                ConfigHelper.setOverlaySettingsOpened(true);
                lastDismissTime = System.currentTimeMillis();
                SettingsCompat.openOverlaySettings(context);
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
        view.findViewById(R.id.buy_chat_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDismissTime = System.currentTimeMillis();
                // Stores never_show as true; isNeverShow reads a flag of that name to suppress
                // later dialogs.
                PrefHelper.putBoolean3("never_show", true);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                lastDismissTime = System.currentTimeMillis();
                dialogInterface.dismiss();
                // Clearing the field lets checkPermissionWithListener show a new dialog, since it
                // requires dialog to be null.
                dialog = null;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        dialog.show();
    }

    public boolean checkPermission(Context context, String from) {
        return checkPermissionWithListener(context, from, null);
    }

    public boolean checkPermissionWithListener(Context context, String from, final OnClickListener listener) {
        // A null caller context still allows the permission check through the application context,
        // but the dialog is never shown for it.
        final boolean noCallerContext = context == null;
        if (context ==null) {
            context = AppUtil.getApplication();
        }
        if (SettingsCompat.hasOverlayPermission(context)) {
            return true;
        }
        // Example: after a dismissal at time t, a check at t+500 returns false without a dialog,
        // while one at t+1500 shows it again if none is held.
        if (!noCallerContext && System.currentTimeMillis() - lastDismissTime > 1000 && dialog == null) {
            showPermissionDialog(context,from,listener);
        }
        return false;
    }

    boolean isNeverShow() {
        // The never-show choice only exists when the cancel button is shown, so the flag is
        // ignored otherwise.
        if (hideCancelOption) {
            return false;
        }
        return PrefHelper.getBoolean2("never_show", false);
    }


    public interface OnClickListener {
        void onConfirmed();
    }
}
