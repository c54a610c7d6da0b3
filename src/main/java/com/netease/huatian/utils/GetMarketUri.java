package com.netease.huatian.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class GetMarketUri {
    public static  Intent getMarketIntent(Context context){
        // Market details page of this app
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        return intent;
    }

    /**
     * @param context
     * @param intent
     * @return true if no activity can handle the intent
     */
    public static  boolean isMarketMissing(Context context, Intent intent){
        // A null or empty result counts as missing, so callers can fall back before starting the
        // intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 32);
        boolean isMarketMissing = activities == null || activities.size() <= 0;
        return  isMarketMissing;
    }
}
