package com.netease.huatian.module.main;

/**
 * The main screen's tab that was switched to, as sent to the tab fragments.
 */
public class TabChangeInfo {

    private final String tabId;

    public TabChangeInfo(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }
}
