/*
 * Five callbacks: start and end receive the view, a size change gets width and height, and idle
 * and reset take no arguments.
 */
package com.netease.vshow.android.sdk.f;

import android.view.View;

/**
 * 礼物动画视图的播放回调
 */
public interface AnimationListener {

	void onAnimationStart(View v);

	void onAnimationEnd(View v);

	void onSurfaceSizeChanged(int width, int height);

	void onIdle();

	void onReset();
}
