package com.netease.huatian;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost (and its TabSpec) run its own code (tab indicators in its TabWidget, content switching) in place of
 * Robolectric's ShadowTabHost and ShadowTabSpec, which keeps tabs to itself; the main screen's tab bar reads them
 * from the TabWidget. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its own indicator and content, which TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
