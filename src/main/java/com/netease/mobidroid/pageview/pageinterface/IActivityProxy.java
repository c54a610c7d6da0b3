/*
 * Declares two no-argument callbacks, onPageResume and onPagePause, returning nothing.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface IActivityProxy {
    void onPageResume();

    void onPagePause();
}
