package com.netease.huatian.view.ViewPageIndicator;

/**
 * A pager adapter that gives each tab an icon beside its title; 0 for none.
 */
public interface IconProvider {

    int getIconRes(int index);
}
