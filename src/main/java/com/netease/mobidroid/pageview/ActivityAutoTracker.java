package com.netease.mobidroid.pageview;

/**
 * An optional interface for making particular activity auto-trackable
 */
public interface ActivityAutoTracker extends FragmentAutoTracker {
    /**
     * Checks whether the Fragments underneath are trackable.
     */
    boolean isFragmentTrackingEnabled();
}
