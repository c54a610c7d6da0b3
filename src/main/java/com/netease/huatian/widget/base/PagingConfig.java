package com.netease.huatian.widget.base;

/**
 * Whether a list page may be refreshed (pulled down) and may load more (at its end).
 */
public class PagingConfig {

    private boolean refreshEnable = true;
    private boolean loadEnable = true;

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public boolean isLoadEnable() {
        return loadEnable;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }
}
