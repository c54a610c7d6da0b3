/*
 * Static helpers that turn credit data into display: one sets an icon from a level string, the
 * other buckets an integer score into a CreditType.
 */
package com.netease.huatian.module.profile.credit;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;

import java.util.Locale;

public class CreditUtil {
    public static void applyCreditIcon(String highALevel, ImageView icon) {
        if (!TextUtils.isEmpty(highALevel)) {
            // Matching ignores case using the root locale, so "HIGH" or "High" both show the high
            // icon; any other level, or a null or empty one, hides the icon.
            if (highALevel.toLowerCase(Locale.ROOT).equals("high")) {
                icon.setImageResource(R.drawable.home_highcredit);
                icon.setVisibility(View.VISIBLE);
            } else if (highALevel.toLowerCase(Locale.ROOT).equals("middle")) {
                icon.setImageResource(R.drawable.home_midcredit);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public static CreditType toCreditType(int value) {
        // Bounds are inclusive: 20 and below, negatives included, is LOW, 21 to 60 is MID, and 61
        // and above is HIGH.
        if (value <= 20) {
            return CreditType.LOW;
        } else if (value <= 60) {
            return CreditType.MID;
        }
        return CreditType.HIGH;
    }
}
