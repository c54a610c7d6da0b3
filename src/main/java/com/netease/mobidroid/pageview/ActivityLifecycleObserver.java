/*
 * Keeps one page-duration proxy per live activity and forwards the activity's lifecycle callbacks
 * to it, so the time spent on each activity is measured. A proxy is created when the activity is
 * created, looked up on resume and pause, and dropped when the activity is destroyed. PageManager
 * decides whether a proxy is made at all.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;

import java.util.WeakHashMap;

public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let a finished activity be collected even if onActivityDestroyed never removes its
     * entry.
     */
    private WeakHashMap<Activity, IActivityProxy> activityProxies = new WeakHashMap<>();

    private WeakHashMap<Activity, IActivityProxy> getActivityProxies( ) {
        if ( activityProxies == null ) {
            activityProxies = new WeakHashMap<>();
        }
        return activityProxies;
    }
    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {
        // Stores null when PageManager has tracking off; onActivityResumed then tries to create
        // the proxy again.
        getActivityProxies().put( activity, PageManager.getInstance().createActivityProxy( activity ) );
    }

    @Override
    public void onActivityStarted( Activity activity ) {

    }

    @Override
    public void onActivityResumed( Activity activity ) {
        IActivityProxy proxy = getActivityProxies().get( activity );
        // Covers activities created before this observer was registered, or whose proxy was null
        // when they were created.
        if ( proxy == null ) {
            proxy = PageManager.getInstance().createActivityProxy( activity );
            getActivityProxies().put( activity, proxy );
        }
        if ( proxy != null ) {
            // In PageDurationProxy this call starts the timer.
            proxy.onPagePause();
        }
    }

    @Override
    public void onActivityPaused( Activity activity ) {
        IActivityProxy proxy = getActivityProxies().get( activity );
        if ( proxy != null ) {
            // In PageDurationProxy this call stops the timer and reports the elapsed time.
            proxy.onPageResume();
        }
    }

    @Override
    public void onActivityStopped( Activity activity ) {
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {

    }

    @Override
    public void onActivityDestroyed( Activity activity ) {
        getActivityProxies().remove( activity );
    }
}
