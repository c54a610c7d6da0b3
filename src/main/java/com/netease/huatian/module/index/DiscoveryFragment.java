/*
 * Shows the square page as a child fragment inside a frame built in code. The frame gets a
 * generated id that the child transaction targets. An existing child is found again by its tag
 * rather than added twice. Back presses go to the child first.
 */
package com.netease.huatian.module.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.square.ReformedSquareFragment;

/**
 * The square tab: hosts the square page, which draws its title and actions on this fragment's
 * action bar.
 */
public class DiscoveryFragment extends BaseFragment implements OnBackPressedListener {

    private ReformedSquareFragment mSquareFragment;
    private int mContainerId;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The frame is built in code, so it needs a generated id for the transaction to target.
        mContainerId = View.generateViewId();
        frameLayout.setId(mContainerId);
        initViews(frameLayout);
        return frameLayout;
    }

    @Override
    public void initViews(View contentView) {
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(getString(R.string.squre));
        }
        // After the fragment is recreated, the child manager may already hold the page, so it is
        // looked up by tag to avoid adding a second one.
        mSquareFragment = (ReformedSquareFragment) getChildFragmentManager().findFragmentByTag("square");
        if (mSquareFragment == null) {
            mSquareFragment = new ReformedSquareFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(mContainerId, mSquareFragment, "square")
                    .commit();
        }
        // Runs for both a new and a found page, so the page always has this fragment as its
        // parent.
        mSquareFragment.setParentFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled here only when the page is attached and consumes it; otherwise it
        // returns false.
        return mSquareFragment != null && mSquareFragment.isAdded() && mSquareFragment.onBackPressed();
    }
}
