/*
 * Adds no members, so it behaves exactly like BaseWidgetFragment.
 */
package com.netease.huatian.base.fragment;

import com.netease.huatian.widget.fragment.BaseWidgetFragment;

public class TransparentFragment extends BaseWidgetFragment {
}
