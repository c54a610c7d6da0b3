package com.netease.huatian;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator (ViewSwitcher, TextSwitcher, ViewFlipper) run its own code in place of Robolectric's
 * ShadowViewAnimator, which keeps the shown child to itself: ViewSwitcher.getNextView reads the real one, so it
 * gave the shown page once the second page was up. Named in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
