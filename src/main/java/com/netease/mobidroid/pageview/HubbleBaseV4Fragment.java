/*
 * Base fragment that passes its visibility changes to a page-duration proxy, so the time spent on
 * the fragment is tracked. It also reports start and stop to ApplicationStateMonitor. The proxy is
 * obtained on attach and set to null on detach. Every forwarding call checks for null, which also
 * covers tracking being off in PageManager.
 */
package com.netease.mobidroid.pageview;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;

@Instrumented
public class HubbleBaseV4Fragment extends Fragment {
    private IFragmentProxy fragmentProxy;
    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        // Null when PageManager is not initialised or auto-tracking is disabled in DAConfig.
        fragmentProxy = PageManager.getInstance().createFragmentProxy( this );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentProxy = null;
    }

    @Override
    public void onHiddenChanged( boolean hidden ) {
        super.onHiddenChanged( hidden );
        if ( fragmentProxy != null ) {
            fragmentProxy.onFragmentHiddenChanged( hidden );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( fragmentProxy != null ) {
            // With PageDurationProxy, this stops the timer only when the fragment is marked
            // visible to the user.
            fragmentProxy.setUserVisibleHint( getUserVisibleHint() );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( fragmentProxy != null ) {
            // With PageDurationProxy, this starts the timer only when the fragment is marked
            // visible to the user.
            fragmentProxy.setFragmentVisible( getUserVisibleHint() );
        }
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {
        super.setUserVisibleHint( isVisibleToUser );
        if ( fragmentProxy != null ) {
            // Passing isResumed() lets the proxy ignore hint changes made while the fragment is
            // not resumed, such as before its first onResume. In that case the onResume and
            // onPause calls start and stop the timer instead.
            fragmentProxy.onFragmentVisibilityChanged( isVisibleToUser, isResumed() );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }

}
