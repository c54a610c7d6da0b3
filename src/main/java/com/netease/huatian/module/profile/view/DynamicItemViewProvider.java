/*
 * Lets a list row's tag hand back the DynamicItemView it shows.
 */
package com.netease.huatian.module.profile.view;

public interface DynamicItemViewProvider {
    DynamicItemView getItemView();
}
