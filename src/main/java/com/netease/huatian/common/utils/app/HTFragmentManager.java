/*
 * Keeps a weak reference to one fragment set from elsewhere. getFragment returns null if none was
 * set or the fragment has been garbage-collected.
 */
package com.netease.huatian.common.utils.app;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class HTFragmentManager {
    private static WeakReference<Fragment> fragmentRef ;

    public static Fragment getFragment(){
        return fragmentRef == null ? null : fragmentRef.get();
    }

    public static void setFragment(Fragment fragment){
        HTFragmentManager.fragmentRef = new WeakReference<>(fragment);
    }
}
