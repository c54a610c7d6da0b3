/*
 * Decides where the music float bar may appear: accept admits an activity only while the app is in
 * the foreground, floating is enabled and the activity is not a PhoneActivity, and isTargetPage
 * marks pages whose found fragment is one of the listed classes.
 */
package com.netease.huatian.module.loveclass.music.filter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.phone.PhoneActivity;
import com.netease.music.ifloat.filter.IFloatFilter;

public class FragmentFilter implements IFloatFilter {
    
    private final Class[] fragmentClasses = new Class[] { CourseSpecialWebFragment.class };
    /**
     * Pages that are not fragment activities get !invertResult, which is false by default.
     */
    boolean invertResult = true;
    /**
     * Starts false, so accept rejects every activity until setFloatEnabled(true).
     */
    boolean floatEnabled = false;

    @Override
    public boolean accept(Activity activity) {
        return AppUtil.isAppForeground() && floatEnabled
                && !PhoneActivity.class.isInstance(activity);
    }

    protected boolean isTargetFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        for (Class clazz : fragmentClasses) {
            if (clazz.isInstance(fragment)) {
                return true;
            }
        }

        return false;
    }

    public boolean isTargetPage(Object page) {
        if (fragmentClasses == null) {
            return !invertResult;
        }
        if (page instanceof FragmentActivity) {
            Fragment fragment = SingleFragmentHelper.findFragment((FragmentActivity)page);
            return isTargetFragment(fragment);
        }
        return !invertResult;
    }

    public void setFloatEnabled(boolean enabled) {
        this.floatEnabled = enabled;
    }
}
