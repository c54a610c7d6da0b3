/*
 * Menu contract that BoomMenuImpl implements; BackgroundView uses it to find its container and to
 * dismiss.
 */
package com.netease.huatian.view.boom;

import android.view.View;
import android.view.ViewGroup;

public interface IMenu {
	public ViewGroup getContainerView();
	public void boom();
	public void setAnchorView(View v);
	public void dismiss();
	public boolean isShowing();
}
