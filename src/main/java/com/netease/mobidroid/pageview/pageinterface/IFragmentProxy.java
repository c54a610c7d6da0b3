/*
 * Declares four fragment callbacks, each taking booleans for visibility, hidden state or
 * user-visible hint.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface IFragmentProxy {

    void onFragmentVisibilityChanged(boolean visible, boolean reason);

    void onFragmentHiddenChanged(boolean hidden);

    void setUserVisibleHint(boolean isVisibleToUser);

    void setFragmentVisible(boolean visible);

}
