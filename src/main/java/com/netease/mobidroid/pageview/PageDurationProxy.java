/*
 * Measures how long a page, either an activity or a fragment, is shown and reports that time as a
 * "page_duration" event. Lifecycle callbacks from the two proxy interfaces start or stop a single
 * timer, and the running flag turns repeated starts or stops into log-only no-ops. On each stop,
 * page info supplied by a page that implements IHubblePageInfo is merged into the proxy's own
 * info. The elapsed time is then sent to DATracker.
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;
import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;
import com.netease.mobidroid.pageview.pageinterface.IHubblePageInfo;
import com.netease.mobidroid.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PageDurationProxy implements IFragmentProxy, IActivityProxy {

    private HubblePageInfo pageInfo;
    private long startTime;
    private boolean running;
    /**
     * Weak so the proxy does not keep the page alive. It is read again at every stop, so changes
     * the page makes to its info are picked up.
     */
    private WeakReference<IHubblePageInfo> pageRef;

    public PageDurationProxy( Object object ) {
        initPageInfo( object );
    }

    private void reportDuration( HubblePageInfo pageInfo ) {
        if ( pageInfo == null || TextUtils.isEmpty( pageInfo.eventId ) ) {
            return;
        }
        int costTime = -1;
        try {
            // Milliseconds since the last start, cast to int. For example, a start at 1000 and a
            // stop at 4500 give 3500.
            costTime = ( int ) ( System.currentTimeMillis() - startTime  );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        String value = "";
        DATracker tracker = DATracker.getTrackerIfEnabled();
        if ( tracker == null ) {
            // Returns with nothing sent when tracking is disabled; stopTimer still clears running
            // afterwards, so the interval is lost.
            return;
        }
        tracker.trackTypedEvent( pageInfo.eventId, costTime, "page_duration", value, pageInfo.properties );
        LogUtil.error( "Da.PageTracker23", pageInfo.pageName + ": stopTimer ; eventId: " + pageInfo.eventId + "; costTime: " + costTime );
    }

    private void initPageInfo( Object object ) {
        if ( object != null ) {
            if ( object instanceof IHubblePageInfo ) {
                pageRef = new WeakReference<>( ( IHubblePageInfo ) object );
            }
            // The page name is the canonical class name, which also sets the default event id.
            // With a null object, pageInfo stays null.
            pageInfo = new HubblePageInfo( object.getClass().getCanonicalName() );
        }
    }

    private void logMessage( String message ) {
        if ( pageInfo == null ) {
            return;
        }
        LogUtil.error( "Da.PageTracker23", pageInfo.pageName + ": " + message );
    }

    private void startTimer() {
        if ( running ) {
            logMessage( "Already started" );
        } else {
            startTime = System.currentTimeMillis();
            running = true;
            LogUtil.error( "Da.PageTracker23", pageInfo.pageName + ": startTimer" );
        }
    }

    private void stopTimer() {

        // A stop within 50 ms of the last start ends the timer without reporting.
        if( running && (System.currentTimeMillis() - startTime) < 50 ){
            logMessage(  "Too short to stop" );
            // Clearing running means the next start begins a fresh interval. For example, a stop
            // 30 ms after a start sends nothing.
            running = false;
            return;
        }
        if ( !running ) {
            logMessage( "Already stopped" );
        } else {
            HubblePageInfo pageInfo = null;
            if ( pageRef != null && pageRef.get() != null ) {
                if ( pageRef.get().getPageInfo() != null ) {
                    pageInfo = pageRef.get().getPageInfo();
                }
            }

            if ( pageInfo != null ) {
                Map<String, String> properties = pageInfo.properties;
                if ( properties != null && !properties.isEmpty() ) {
                    // putAll overwrites existing keys, including "$id" if the page supplies one.
                    // The merged entries stay in this proxy's info for all later reports.
                    this.pageInfo.properties.putAll( pageInfo.properties );
                }
                if ( !TextUtils.isEmpty( pageInfo.eventId ) ) {
                    // The page's event id replaces the default one and stays in place for later
                    // reports.
                    this.pageInfo.eventId = pageInfo.eventId;
                }
            }

            reportDuration( this.pageInfo );
            running = false;
        }
    }

    @Override
    public void onFragmentVisibilityChanged( boolean isVisibleToUser, boolean isInResumedState ) {
        logMessage( "setUserVisibleHint : isVisibleToUser : " + isVisibleToUser );
        // Hint changes while the fragment is not resumed are ignored; onResume and onPause drive
        // the timer then.
        if ( isInResumedState ) {
            if ( isVisibleToUser ) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    @Override
    public void onFragmentHiddenChanged( boolean hidden ) {
        logMessage( "onHiddenChanged : " + hidden );
        if ( !hidden ) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    public void setUserVisibleHint( boolean visible ) {
        logMessage( "onPause" );
        // The timer was only started for a visible fragment, so only a visible one is stopped
        // here.
        if ( visible ) {
            stopTimer();
        }
    }

    @Override
    public void setFragmentVisible( boolean visible ) {
        logMessage( "onResume" );
        if ( visible ) {
            startTimer();
        }
    }

    @Override
    public void onPageResume() {
        logMessage( "onActivityPause" );
        // ActivityLifecycleObserver calls this on activity pause, so it ends the interval and
        // reports it.
        stopTimer();
    }

    @Override
    public void onPagePause() {
        logMessage( "onActivityResume" );
        // ActivityLifecycleObserver calls this on activity resume, so it begins a new interval.
        startTimer();
    }
}
