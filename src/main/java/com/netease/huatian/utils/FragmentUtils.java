/*
 * Three helpers share the same guards. Each rejects a null or finishing activity and an empty tag,
 * looks the fragment up by tag in the support fragment manager, and commits one transaction with
 * slide-in and slide-out-bottom animations. removeFragment hides the fragment and hideFragment
 * removes it. addFragment shows an existing fragment under the tag or creates and adds a new one.
 * A fragment hidden by removeFragment is found again and shown by addFragment, while one removed
 * by hideFragment is rebuilt.
 */
package com.netease.huatian.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

/**
 * A Fragment utilities class to simplify Fragment operations.
 */
public class FragmentUtils {

    /**
     * Hides the fragment, so it stays in the manager under its tag.
     */
    public static boolean removeFragment(FragmentActivity activity, String tag) {
        if ((activity == null) || (activity.isFinishing()) || TextUtils.isEmpty(tag)) {
            return false;
        }

        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Only a visible fragment counts. A hidden or unknown one returns false without starting a
        // transaction.
        if ((f == null) || (!f.isVisible())) {
            return false;
        }

        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        trans.hide(f);
        trans.commit();
        return true;
    }

    /**
     * Removes the fragment from the manager, so the next addFragment with this tag creates a new
     * instance.
     */
    public static boolean hideFragment(FragmentActivity activity, String tag) {
        if ((activity == null) || (activity.isFinishing()) || TextUtils.isEmpty(tag)) {
            return false;
        }

        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if ((f == null) || (!f.isVisible())) {
            return false;
        }

        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        trans.remove(f);
        trans.commit();
        return true;
    }

    /**
     * Returns true whenever the guards pass, even when instantiation fails and nothing is
     * committed.
     */
    public static boolean addFragment(FragmentActivity activity, int containerViewId, Class<? extends Fragment> fragmentClass, String tag, Bundle args) {
        if ((activity == null) || (activity.isFinishing())
                || (fragmentClass == null) || (TextUtils.isEmpty(tag))) {
            return false;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            try {
                // newInstance needs an accessible no-argument constructor. args may be null.
                fragment = fragmentClass.newInstance();
                fragment.setArguments(args);
                trans.add(containerViewId, fragment, tag);
                trans.commit();
            } catch (InstantiationException e) {
                L.error(e);
            } catch (IllegalAccessException e) {
                L.error(e);
            }
        } else {
            // An existing fragment is only shown, and the args passed in are ignored.
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            trans.show(fragment);
            trans.commit();
        }
        return true;
    }
}
