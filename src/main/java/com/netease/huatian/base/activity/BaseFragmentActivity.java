/*
 * Serves as a fragment-hosting activity that paints its window with the main background before
 * creation, forwards activity results to one weakly held content fragment, and lets one weakly
 * held listener consume back presses before the superclass handles them. Both references are weak,
 * so the activity never keeps the fragment or the listener alive, and a collected one is simply
 * skipped. When finishing, it also collapses the WebMusicManager panel if that panel is showing
 * and expanded.
 */
package com.netease.huatian.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.music.play.WebMusicManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Set through setContentFragment, this fragment is the only one that receives onActivityResult
	 * from here.
	 */
	protected WeakReference<Fragment> mFragment;
	private WeakReference<OnBackPressedListener> mBackPressedListener;
	protected static final String TAG = "BaseFragmentActivity";

	@Override
	public void finish() {
		super.finish();
		if (WebMusicManager.isShowing()) {
			WebMusicManager manager = WebMusicManager.getInstance();
			if (manager.isExpanded()) {
				manager.collapse();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFragment != null && mFragment.get() != null) {
			mFragment.get().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the window background is in place before any content is
		// built, and subclasses may override setBackground to change it.
		setBackground();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("fix bug")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is deliberately not saved
	}

	protected void setBackground() {
		getWindow().setBackgroundDrawableResource(R.color.base_main_bg_color);
	}

	public void setContentFragment(Fragment fragment) {
		mFragment = new WeakReference<>(fragment);
	}

	/**
	 * The listener is asked first on a back press and consumes it by returning true. A fragment
	 * of this activity that listens is asked only once, with the other fragments.
	 */
	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mBackPressedListener = listener != null ? new WeakReference<>(listener) : null;
	}

	@Override
	protected boolean isBackPressIntercept() {
		// A collected listener yields null here, and contains compares by equals against the
		// manager's current fragment list.
		OnBackPressedListener listener = mBackPressedListener != null ? mBackPressedListener.get() : null;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		boolean isOwnFragment = fragments != null && fragments.contains(listener);
		if (listener != null && !isOwnFragment && listener.onBackPressed()) {
			return true;
		}
		return super.isBackPressIntercept();
	}
}
