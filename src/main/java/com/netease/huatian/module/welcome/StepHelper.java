/*
 * Keeps the info step in preferences under "info_step"; -2 means unset, and step 3 means done.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;

import com.netease.huatian.common.utils.sp.PrefHelper;

public class StepHelper {

    public static int getStep() {
        return PrefHelper.getInt2("info_step",-2);
    }

    public static void setStep(Context context, int step) {
        PrefHelper.putInt2("info_step",step);
    }

    public static boolean isInfoStepDone(){
        return getStep() == 3;
    }

}
