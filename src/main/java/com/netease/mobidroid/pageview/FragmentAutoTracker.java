package com.netease.mobidroid.pageview;

import java.util.Map;

/**
 * An optional facade for providing auto-trackable info to a Fragment
 */
public interface FragmentAutoTracker {
    /**
     * Gets the url of this fragment for tracking.
     */
    String getUrl();

    /**
     * Get the title of this fragment for tracking.
     */
    String getTitle();

    /**
     * Gets the extra properties for tracking this fragment.
     */
    Map<String, String> getExtraProperties();
}
