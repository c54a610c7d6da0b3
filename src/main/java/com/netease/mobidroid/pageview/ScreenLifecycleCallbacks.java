/*
 * Sends an automatic page-view event ("pv" / "da_screen") when an activity resumes, and remembers
 * the current activity through a weak reference. install builds the instance kept in the static
 * field, and its constructor registers it for lifecycle callbacks. trackScreen builds the screen
 * name, title, url and referrer. It uses a fragment as the screen only when the fragment's
 * activity opts in through ActivityAutoTracker. lastScreenUrl carries the url of one tracked
 * screen over as the referrer of the next.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.JsonFormatter;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.Pair;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@TargetApi(14)
public class ScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Replaced on each install; earlier instances stay registered for callbacks.
     */
    public static ScreenLifecycleCallbacks instance = null;

    /**
     * The url of the last tracked FragmentAutoTracker screen, sent as "$referrer" on the next
     * screen.
     */
    private String lastScreenUrl;

    private WeakReference activityRef = new WeakReference<>(null);
    private WeakReference fragmentRef = new WeakReference<>(null);

    private ScreenLifecycleCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    private void trackScreen(Activity activity) {
        if (activity == null) {
            return;
        }

        DATracker instance = DATracker.getTrackerIfEnabled();
        if (instance == null) {
            return;
        }

        HashSet<String> tackedIds = instance.getTrackedIds();

        // Screens whose canonical class name is in the tracker's tracked ids are skipped.
        if (tackedIds != null
                && tackedIds.contains(activity.getClass().getCanonicalName())) {
            return;
        }

        if ( !DAConfig.getInstance().isAutoTrackEnabled() ){
            return;
        }

        // by default use activity as the automatic screen
        Object screen = activity;

        Map<String, String> properties = new HashMap<>();
        String screenName = activity.getClass().getSimpleName();
        properties.put("$screenTitle", String.valueOf(activity.getTitle()));

        // The fragment held in fragmentRef, if it is still alive.
        Object fragment = getFragment();
        if (fragment != null) {
            if ( activity instanceof ActivityAutoTracker && ((ActivityAutoTracker) activity).isFragmentTrackingEnabled()) {
                // For example, MainActivity showing HomeFragment gives
                // "MainActivity/HomeFragment", and the fragment then supplies the url, title and
                // extras.
                screenName = screenName + "/" + fragment.getClass().getSimpleName();
                screen = fragment;
            } else {
                LogUtil.debug("DA.ScreenLifecycleCallbacks",
                        String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                // A fragment under an activity that has not opted in suppresses the event
                // entirely, not even the activity itself is tracked.
                return;
            }
        }
        properties.put("$screenName", screenName);
        if (screen instanceof FragmentAutoTracker) {
            FragmentAutoTracker tracker = (FragmentAutoTracker) screen;
            String url = tracker.getUrl();
            String title = tracker.getTitle();
            Map<String, String> extraProperties = tracker.getExtraProperties();
            if (extraProperties != null) {
                // Extras are copied first, so "$referrer", "$url" and "$screenTitle", which are
                // put afterwards, win over extras with the same names.
                JsonFormatter.copyStringMap(extraProperties, properties, true);
            }
            if (!TextUtils.isEmpty(lastScreenUrl)) {
                properties.put("$referrer", lastScreenUrl);
            }
            if (!TextUtils.isEmpty(url)) {
                properties.put("$url", url);
            }
            // Assigned even when the url is empty or null, so a screen without a url clears the
            // referrer for the next screen.
            lastScreenUrl = url;
            if (!TextUtils.isEmpty(title)) {
                properties.put("$screenTitle", title);
            }
        }

        instance.trackEventWithValues("pv", "da_screen", 0, 0.0, 0.0, properties);
    }

    public static void install(Context context) {
        instance = new ScreenLifecycleCallbacks(context);
    }

    public Activity getActivity() {
        // Null before any activity has been set, or once that activity has been collected.
        return (Activity) activityRef.get();
    }

    public Object getFragment() {
        return fragmentRef.get();
    }

    public void setActivity(Activity activity) {
        // A null argument is ignored, which keeps the previous activity.
        if (activity != null) {
            activityRef = new WeakReference(activity);
        }
    }

    @Override
    public void onActivityCreated( Activity activity, Bundle bundle ) {
        LogUtil.debug( "DA.AppState", "onActivityCreated " + activity.toString() );
        setActivity( activity );
    }

    @Override
    public void onActivityStarted( Activity activity ) {
        LogUtil.debug( "DA.AppState", "onActivityStarted " + activity.toString() );
    }

    /**
     * Static map keyed by the activity's hashCode; an entry is removed when its activity is
     * destroyed.
     */
    public static HashMap<Integer, HashMap<Integer, Pair<Integer, String>>> activityInfoMap = new HashMap<>();
    @Override
    public void onActivityResumed( Activity activity ) {
        LogUtil.debug( "DA.AppState", "onActivityResumed " + activity.toString() );
        setActivity(activity);

        // Clearing drops any fragment from a previous screen, so it is not attributed to this
        // activity.
        fragmentRef.clear();

        // Activities that opt into fragment tracking send no event from this callback.
        if ( activity instanceof ActivityAutoTracker && ((ActivityAutoTracker) activity).isFragmentTrackingEnabled()) {
            return;
        }
        trackScreen( activity );
    }

    @Override
    public void onActivityPaused( Activity activity ) {
        LogUtil.debug( "DA.AppState", "onActivityPaused " + activity.toString() );
    }

    @Override
    public void onActivityStopped( Activity activity ) {
        LogUtil.debug( "DA.AppState", "onActivityStopped " + activity.toString() );
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle bundle ) {
        LogUtil.debug( "DA.AppState", "onActivitySaveInstanceState " + activity.toString() );
    }

    @Override
    public void onActivityDestroyed( Activity activity ) {
        LogUtil.debug( "DA.AppState", "onActivityDestroyed " + activity.toString() );
        int key = activity.hashCode();
        // Removes the destroyed activity's entry so the static map does not keep data for it.
        if ( activityInfoMap.containsKey( key ) ) {
            HashMap<Integer, Pair<Integer, String>> fragmentInfo = activityInfoMap.get( key );
            activityInfoMap.remove( key );
        }
    }
}
