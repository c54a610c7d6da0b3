/*
 * Maps a gender value to the home-page dynamic icon drawable. Only the value 1 selects the male
 * icon; every other value, including 0 or unknown, gets the female one.
 */
package com.netease.huatian.utils;

import com.netease.huatian.R;

public class StyleHelper {
    public static int getHomeDynamicIconForGender(int gender) {
        boolean isMale = (gender == 1);
        return getHomeDynamicDrawable(isMale);
    }

    public static int getHomeDynamicDrawable(boolean isMale) {
        if (isMale) {
            return R.drawable.home_dynamic_male;
        } else {
            return R.drawable.home_dynamic_female;
        }
    }
}
