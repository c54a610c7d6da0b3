/*
 * Acts as a process-wide switch and factory for page-duration proxies. init registers
 * ActivityLifecycleObserver and turns proxy creation on. Before init, and whenever the auto-track
 * flag in DAConfig is off, both factory methods return null and callers skip tracking.
 */
package com.netease.mobidroid.pageview;

import android.app.Application;
import android.content.Context;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;
import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;

public class PageManager {

    private boolean enabled;

    private static class SingletonHolder {
        private static PageManager instance;

        public static PageManager getInstance() {
            // The instance is created lazily on the first call to getInstance.
            if ( instance == null ) {
                instance = new PageManager();
            }
            return instance;
        }
    }

    public static PageManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public IActivityProxy createActivityProxy( Object object ) {
        if ( enabled && DAConfig.getInstance().isAutoTrackEnabled() ) {
            return new PageDurationProxy( object );
        }
        return null;
    }

    public IFragmentProxy createFragmentProxy( Object object ) {
        if ( enabled && DAConfig.getInstance().isAutoTrackEnabled() ) {
            return new PageDurationProxy( object );
        }
        return null;
    }

    public void init( Context context ) {
        // The cast requires the application context to be an Application object.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks( new ActivityLifecycleObserver() );
        // Until this is set, both factory methods return null, including for fragments.
        enabled = true;
    }
}
