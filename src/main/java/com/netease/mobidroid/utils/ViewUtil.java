package com.netease.mobidroid.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Names of pages and views that stay the same from run to run, for visual tracking and A/B tests:
 * a page is its activity class (plus its visible fragment), a view is its path from the content
 * root.
 */
public class ViewUtil {

    /**
     * The activity's class name, followed by "/" and the class of its visible fragment when it
     * has one.
     */
    public static String getPageUniqueId(Activity activity) {
        if (activity == null) {
            return "";
        }
        String id = activity.getClass().getName();
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()) {
                    return id + "/" + fragment.getClass().getName();
                }
            }
        }
        return id;
    }

    public static boolean isCurrentPage(String pageId, Activity activity) {
        return !TextUtils.isEmpty(pageId) && pageId.equals(getPageUniqueId(activity));
    }

    /**
     * classNames is a comma separated list of page ids or activity class names.
     */
    public static boolean matchesPage(String classNames, Activity activity) {
        if (TextUtils.isEmpty(classNames) || activity == null) {
            return false;
        }
        String pageId = getPageUniqueId(activity);
        for (String name : classNames.split(",")) {
            name = name.trim();
            if (name.equals(pageId) || name.equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page id followed by the view's path: each step is the class name and the index among
     * its siblings, e.g. ".../LinearLayout[0]/TextView[2]", with a view's resource name when it
     * has one.
     */
    public static String getViewId(Activity activity, View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = 0;
            if (parent instanceof ViewGroup) {
                index = ((ViewGroup) parent).indexOfChild(current);
            }
            String step = current.getClass().getSimpleName() + "[" + index + "]";
            if (current.getId() != View.NO_ID && current.getId() > 0) {
                try {
                    step += "#" + current.getResources().getResourceEntryName(current.getId());
                } catch (Exception ignored) {
                }
            }
            path.insert(0, "/" + step);
            if (current.getId() == android.R.id.content || !(parent instanceof View)) {
                break;
            }
            current = (View) parent;
        }
        return getPageUniqueId(activity) + path;
    }
}
