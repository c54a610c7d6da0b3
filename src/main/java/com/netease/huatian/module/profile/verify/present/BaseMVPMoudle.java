/*
 * Holds the Context that presenter modules use for network checks.
 */
package com.netease.huatian.module.profile.verify.present;

import android.content.Context;

public  class BaseMVPMoudle {
    public final Context context;

    public BaseMVPMoudle(Context context) {
        this.context = context;
    }
}
