/*
 * Classifies the device maker from the lowercased Build.MANUFACTURER and Build.BRAND, and builds
 * intents that open this app's pages in the system settings. getRomName is static and recomputed
 * on every call, while the singleton instance serves only the intent methods. The notification
 * intent targets the per-app notification page on API 26 and up and falls back to the app details
 * page below that.
 */
package com.netease.huatian.common.rom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.huatian.common.log.L;

import java.util.Locale;

/**
 * The phone maker's system (from Build.MANUFACTURER / BRAND) and its settings pages.
 */
public final class Rom {

    public static final class RomConst {
        public static final String HUAWEI = "huawei";
        public static final String XIAOMI = "xiaomi";
        public static final String OPPO = "oppo";
        public static final String VIVO = "vivo";
        public static final String MEIZU = "meizu";
        public static final String SAMSUNG = "samsung";
        public static final String OTHER = "other";

        private RomConst() {
        }
    }

    private static final Rom INSTANCE = new Rom();

    private Rom() {
    }

    public static Rom getInstance() {
        return INSTANCE;
    }

    /** The maker as one of the RomConst names. */
    public static String getRomName() {
        // Joining both fields lets a maker name in either one count; manufacturer "HUAWEI" with
        // brand "HONOR" gives "huawei honor".
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
        // The checks run in order and the first hit wins, so a string holding several maker names
        // maps to the earliest group checked.
        if (m.contains("huawei") || m.contains("honor")) {
            return RomConst.HUAWEI;
        }
        if (m.contains("xiaomi") || m.contains("redmi")) {
            return RomConst.XIAOMI;
        }
        if (m.contains("oppo") || m.contains("realme") || m.contains("oneplus")) {
            return RomConst.OPPO;
        }
        if (m.contains("vivo")) {
            return RomConst.VIVO;
        }
        if (m.contains("meizu")) {
            return RomConst.MEIZU;
        }
        if (m.contains("samsung")) {
            return RomConst.SAMSUNG;
        }
        return RomConst.OTHER;
    }

    public static boolean isRom(String romName) {
        // An exact, case-sensitive match against getRomName's lowercase result, so only the
        // lowercase RomConst values can ever match.
        return getRomName().equals(romName);
    }

    /** The system page of this app's notification settings (its details page before API 26). */
    public Intent getNotificationSettingIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = getAppDetailsIntent(context);
        }
        // NEW_TASK lets a non-activity Context start the intent, as NotificationPageHelper does
        // with a plain Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens this app's page in the system settings, where its permissions are granted. */
    public void openPermissionSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // No NEW_TASK flag is added here because an Activity starts the intent.
            activity.startActivity(getAppDetailsIntent(activity));
        } catch (ActivityNotFoundException e) {
            L.warn(e);
        }
    }

    private static Intent getAppDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI names this app, which picks the app whose details page opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
