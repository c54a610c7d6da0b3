package com.netease.huatian;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/**
 * Lets noteOp answer the mode set for the op, as a device does for a refused permission (Robolectric's
 * ShadowAppOpsManager always allows it): LocationCheckPermission reads the location ops so. Named in
 * robolectric.properties.
 */
@Implements(AppOpsManager.class)
public class RealAppOps extends ShadowAppOpsManager {

    @Implementation
    protected int noteOp(int op, int uid, String packageName, String attributionTag, String message) {
        return checkOpNoThrow(op, uid, packageName);
    }

    @Implementation
    protected int noteOpNoThrow(int op, int uid, String packageName, String attributionTag, String message) {
        return checkOpNoThrow(op, uid, packageName);
    }
}
