/*
 * Builds and reads launch intents that name a fragment for a generic host activity, and attaches
 * that fragment when the activity is created. putFragmentArgs nests a bundle with the fragment
 * class name, tag, arguments and optional extras under the SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM
 * key. The createIntent variants fill it for a given activity class. When the activity starts,
 * attach checks for this bundle; init and restoreFragment then set an optional layout and find the
 * fragment by tag, or create it in a container. matchesFragment and isStartedWithFragment compare
 * an intent's fragment name with a class, and findFragment looks up an already added fragment by
 * its tag.
 */
package com.netease.huatian.base.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.huatian.common.theme.StatusBarCompat;

public class SingleFragmentHelper {

    android.support.v4.app.FragmentActivity activity;
    Fragment fragment;

    private SingleFragmentHelper(android.support.v4.app.FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Looking the fragment up by tag first means recreation after a configuration change reuses
     * the restored fragment instead of adding a second copy.
     */
    private Fragment addFragment(int container, String fragmentName, String tag, Bundle argu) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            FragmentTransaction tran = fm.beginTransaction();
            fragment = Fragment.instantiate(activity, fragmentName, argu);
            // Container 0 adds the fragment without a view container; any other value places it in
            // that view.
            if (container == 0) {
                tran.add(fragment, tag);
            } else {
                tran.add(container, fragment, tag);
            }
            // commit is asynchronous, so the returned fragment may not yet be added when this
            // method returns.
            tran.commit();
        } else if (fragment.isDetached()) {
            FragmentTransaction tran = fm.beginTransaction();
            tran.attach(fragment);
            tran.commit();
        }

        return fragment;
    }

    public static Fragment attach(android.support.v4.app.FragmentActivity activity) {
        Fragment fragment = null;
        // Without the fragment bundle no helper is made and null is returned, but the default
        // status bar style below is still applied.
        if (hasFragmentParam(activity)) {
            SingleFragmentHelper helper = new SingleFragmentHelper(activity);
            helper.init();
            fragment = helper.fragment;
        }

        StatusBarCompat.applyDefault(activity);
        return fragment;
    }

    private void restoreFragment(Bundle fragmentBundle) {
        int container = 0;
        int layout;

        Bundle extra = fragmentBundle.getBundle("extra");
        // A missing extras bundle or missing layout key gives 0, which leaves the content view
        // untouched.
        layout = extra == null ? 0 : extra.getInt("layout", 0);
        if (layout != 0) {
            activity.setContentView(layout);
        }

        String tag = fragmentBundle.getString("fragment_tag");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        this.fragment = fragmentManager.findFragmentByTag(tag);

        if (this.fragment == null) {
            String fragmentName = fragmentBundle.getString("fragment_name");
            Bundle argu = fragmentBundle.getBundle("fragment_argu");
            // A custom container is read only when a custom layout was set, since that view id
            // must come from the layout; otherwise the fragment goes into android.R.id.content.
            if (layout != 0 && extra != null) {
                container = extra.getInt("container", 0);
            }
            if (container != 0) {
                this.fragment = addFragment(container, fragmentName, tag, argu);
            } else {
                this.fragment = addFragment(android.R.id.content, fragmentName, tag, argu);
            }
        }
    }

    public static Fragment findFragment(android.support.v4.app.FragmentActivity activity) {
        Fragment fragment = null;

        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM")) {
            Bundle fragmentBundle = intent.getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM");
            if (fragmentBundle != null) {
                String tag = fragmentBundle.getString("fragment_tag");
                // An empty or missing tag returns null without querying the fragment manager.
                if (!TextUtils.isEmpty(tag)) {
                    fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                }
            }
        }

        return fragment;
    }

    public static Intent createIntent(@NonNull Context context, Class<? extends Fragment> clazzFragment, Bundle arguments, Bundle extras,Class clazzActivity) {
        Intent intent = new Intent(context, clazzActivity);
        // The simple class name becomes the tag, so two fragment classes with the same simple name
        // in different packages would share a tag.
        putFragmentArgs(intent, clazzFragment.getName(), clazzFragment.getSimpleName(), arguments, extras);
        return intent;
    }

    public static Intent createIntentWithoutExtra(@NonNull Context context, Class<? extends Fragment> clazzFragment, Bundle arguments,Class clazzActivity) {
        return createIntent(context, clazzFragment, arguments, null,clazzActivity);
    }

    /**若一个Activity对应多个Fragment,则使用此方法**/
    @Deprecated
    public static Intent createIntentByName(@NonNull Context context, String clazzFragmentName, String fragmentTag, Bundle arguments, Bundle extras,Class clazzActivity) {
        Intent intent = new Intent(context, clazzActivity);
        putFragmentArgs(intent, clazzFragmentName, fragmentTag, arguments, extras);
        return intent;
    }


    static boolean hasFragmentParam(android.support.v4.app.FragmentActivity activity) {
        Intent intent = activity.getIntent();
        // Checks for the bundle only; it does not check that a fragment name is present inside it.
        return intent.getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM") != null;
    }

    public static boolean isStartedWithFragment(Activity activity, Class<? extends Fragment> clazzFragment) {
        return activity != null && activity.getIntent() != null && matchesFragment(activity.getIntent(), clazzFragment);
    }

    public static boolean matchesFragment(Intent intent, Class<? extends Fragment> clazzFragment) {
        if (intent != null && clazzFragment != null) {
            Bundle bundle = intent.getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM");
            // Compares the fully qualified class name, the same form createIntent stores, so a
            // simple-name match is not enough.
            return bundle != null && bundle.containsKey("fragment_name") && clazzFragment.getName().equals(bundle.getString("fragment_name"));
        } else {
            return false;
        }
    }

    public static void putFragmentArgs(Intent intent, String clazzFragmentName, String fragmentTag, Bundle arguments, Bundle extras) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("fragment_name", clazzFragmentName);
        fragmentBundle.putString("fragment_tag", fragmentTag);
        // Arguments are stored even when null, and Fragment.instantiate later receives that null
        // as the fragment's arguments.
        fragmentBundle.putBundle("fragment_argu", arguments);

        // Extras are left out when null, which restoreFragment reads as no layout and no
        // container.
        if (extras != null) {
            fragmentBundle.putBundle("extra", extras);
        }

        intent.putExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM", fragmentBundle);
    }

    void init() {
        Intent rootIntent = activity.getIntent();
        // A second null check here keeps init usable on its own, even for an intent without the
        // bundle.
        Bundle fragmentBundle = rootIntent.getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM");
        if (fragmentBundle == null) {
            return;
        }
        restoreFragment(fragmentBundle);
    }

}
