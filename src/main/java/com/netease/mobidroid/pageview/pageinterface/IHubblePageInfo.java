/*
 * Lets an implementer hand back its HubblePageInfo through a single getter.
 */
package com.netease.mobidroid.pageview.pageinterface;

import com.netease.mobidroid.pageview.HubblePageInfo;

public interface IHubblePageInfo {
    HubblePageInfo getPageInfo();
}
