/*
 * Base activity that adds lifecycle bookkeeping to the support FragmentActivity. onCreate runs
 * SingleFragmentHelper and colors the status bar. Resume and pause flip a resumed flag and notify
 * ForegroundTracker, and destroy fires the registered callbacks. Key events go first to one weakly
 * held KeyInterceptor. Saved state drops fragment state unless a subclass enables it.
 */
package com.netease.util.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.netease.huatian.R;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.ForegroundTracker;
import com.netease.huatian.common.theme.StatusBarCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 整体生命周期。Activity
 *
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {
	/**
	 * Bundle key under which the support FragmentActivity stores its fragments' saved state;
	 * onSaveInstanceState removes it.
	 */
	private static final String FRAGMENTS_TAG = "android:support:fragments";

	/**
	 * True between onResume and onPause; read through resumed().
	 */
	private boolean mResumed;
	/**
	 * Called in registration order after super.onDestroy. Duplicates are kept, so a callback added
	 * twice runs twice, and one unregister removes only one copy.
	 */
	private ArrayList<DestroyCallback> mOnDestroyCallbacks = new ArrayList<DestroyCallback>();
	/**
	 * Held weakly so the activity does not keep the interceptor alive; once it is collected, keys
	 * fall through to default handling.
	 */
	private WeakReference<KeyInterceptor> mKeyIntercepter;

	/**
	 * Off by default, so a recreated activity finds no saved fragments to restore.
	 */
	private boolean mSaveFragmentStateEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores or adds the single fragment the starting intent names, if it names one.
		SingleFragmentHelper.attach(this);
		setStatusBar();
	}

	/**
	 * Subclasses can override this to change or skip the status bar coloring done in onCreate.
	 */
	protected void setStatusBar() {
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.action_bar_color));
	}

	@Override
	protected void onPause() {
		L.debug(this, "onPause");
		super.onPause();
		mResumed = false;
		ForegroundTracker.onActivityPaused();
	}

	@Override
	protected void onResume() {
		L.debug(this, "onResume");
		super.onResume();
		mResumed = true;
		ForegroundTracker.onActivityResumed(this);
	}

	@Override
	protected void onDestroy() {
		L.debug(this, "onDestroy");
		super.onDestroy();

		for (DestroyCallback callback : mOnDestroyCallbacks) {
			callback.onDestroyed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		L.debug(this, "onNewIntent");
		super.onNewIntent(intent);
	}

	public boolean resumed() {
		return mResumed;
	}

	protected void setSaveFragmentStateEnabled(boolean enabled) {
		mSaveFragmentStateEnabled = enabled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!mSaveFragmentStateEnabled) {
			outState.remove(FRAGMENTS_TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true from the interceptor consumes the event; otherwise the default activity handling
		// runs.
		return onInterceptKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onInterceptKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	protected boolean onInterceptKeyDown(int keyCode, KeyEvent event) {
		KeyInterceptor interceptor = null;
		if (mKeyIntercepter != null) {
			interceptor = mKeyIntercepter.get();
		}
		// With no interceptor set, or one already collected, the event is not intercepted.
		return interceptor == null ? false : interceptor.onKeyDown(keyCode, event);
	}

	protected boolean onInterceptKeyUp(int keyCode, KeyEvent event) {
		KeyInterceptor interceptor = null;
		if (mKeyIntercepter != null) {
			interceptor = mKeyIntercepter.get();
		}
		return interceptor == null ? false : interceptor.onKeyUp(keyCode, event);
	}

	/**
	 * 设置按键拦截器
	 */
	public void setKeyIntercepter(KeyInterceptor intercepter) {
		// Null is rejected; clearing goes through clearKeyIntercepter instead.
		if (intercepter == null) {
			throw new IllegalArgumentException("intercepter can not be null, "
					+ "if you want to clear key interpreter please call clearKeyInterpreter");
		}

		KeyInterceptor current = null;
		if (mKeyIntercepter != null) {
			current = mKeyIntercepter.get();
		}

		// Compares by identity, so setting the same interceptor again keeps the existing
		// reference.
		if (current != intercepter) {
			mKeyIntercepter = new WeakReference<FragmentActivity.KeyInterceptor>(intercepter);
		}
	}

	public void clearKeyIntercepter(KeyInterceptor intercepter) {
		if (intercepter != null) {
			KeyInterceptor current = null;
			if (mKeyIntercepter != null) {
				current = mKeyIntercepter.get();
			}

			// Clears when the held interceptor is already gone or equals the given one. A
			// different live interceptor stays in place, and a null argument changes nothing.
			if (current == null || intercepter.equals(current)) {
				mKeyIntercepter = null;
			}
		}
	}

	/**
	 * activity的按键拦截器
	 */
	public interface KeyInterceptor {
		public boolean onKeyDown(int keyCode, KeyEvent event);

		public boolean onKeyUp(int keyCode, KeyEvent event);
	}

	void showDialog(String tag, android.support.v4.app.DialogFragment dialog) {
		android.support.v4.app.Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null && prev instanceof android.support.v4.app.DialogFragment) {
			// TODO: 当前已经有了一个dialog
		}
		dialog.show(getSupportFragmentManager(), tag);
	}

	void dismissDialog(String tag) {
		getSupportFragmentManager().findFragmentByTag(tag);
	}

	void registerOnDestroyCallbacks(DestroyCallback callback) {
		mOnDestroyCallbacks.add(callback);
	}

	void unRegisterOnDestroyCallbacks(DestroyCallback callback) {
		mOnDestroyCallbacks.remove(callback);
	}

	public interface DestroyCallback {
		public void onDestroyed();
	}
}
