/*
 * Keeps a list of lifecycle listeners and forwards each fragment lifecycle event to every
 * registered listener, in the order they were added. addListener and the snapshot both lock the
 * list. Each dispatch copies the list under that lock and then calls the listeners outside it, so
 * a listener added during a dispatch only sees later events. When no listeners are registered the
 * snapshot is null and dispatch does nothing. DefaultFragmentLifecycleListener leaves every
 * callback empty, so subclasses override only the events they need.
 */
package com.netease.huatian.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentHelper {

	/**
	 * Every callback is empty, so a subclass overrides only the events it cares about and ignores
	 * the rest.
	 */
	public static class DefaultFragmentLifecycleListener implements FragmentLifecycleListener {

		@Override
		public void onAttached(Fragment fragment) {
			// No op
		}

		@Override
		public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
			// No op
		}

		@Override
		public void onStopped(Fragment fragment) {
			// No op
		}

		@Override
		public void onResumed(Fragment fragment) {
			// No op
		}

		@Override
		public void onCreated(Fragment fragment, Bundle savedInstanceState) {
			// No op
		}

		@Override
		public void onStarted(Fragment fragment) {
			// No op
		}

		@Override
		public void onViewCreated(Fragment fragment, Bundle savedInstanceState) {
			// No op
		}

		@Override
		public void onDetached(Fragment fragment) {
			// No op
		}

		@Override
		public void onHiddenChanged(Fragment fragment, boolean hidden) {
			
		}
	}

	/**
	 * Fragment lifecycle listener
	 */
	public static interface FragmentLifecycleListener {

		/**
		 * Each callback receives, as its first argument, the fragment the event came from.
		 */
		public void onCreated(Fragment fragment, Bundle savedInstanceState);

		public void onStarted(Fragment fragment);
		
		public void onViewCreated(Fragment fragment, Bundle savedInstanceState);

		public void onStopped(Fragment fragment);

		public void onAttached(Fragment fragment);

		public void onDetached(Fragment fragment);
		
		public void onResumed(Fragment fragment);
		
		public void onHiddenChanged(Fragment fragment, boolean hidden);


		public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);
	}

	/**
	 * Listeners in registration order, which is also the call order. Both addListener and
	 * snapshotListeners lock on this list.
	 */
	private final ArrayList<FragmentLifecycleListener> listeners = new ArrayList<FragmentLifecycleListener>();

	/**
	 * Copies the list under the lock, so a dispatch walks a fixed array even if a listener
	 * registers another listener mid-loop. It returns null instead of an empty array when nothing
	 * is registered, and every dispatch method checks for that null.
	 */
	private Object[] snapshotListeners() {
		synchronized (listeners) {
			return listeners.size() > 0 ? listeners.toArray() : null;
		}
	}

	public void clearListeners() {
		listeners.clear();
	}
	
	/**
	 * Every dispatch method follows this pattern: take a snapshot, skip on null, then cast and
	 * call each listener in order. An exception thrown by one listener propagates out and skips
	 * the listeners after it.
	 */
	public void dispatchCreated(Fragment fragment, Bundle savedInstanceState) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onCreated(fragment, savedInstanceState);
			}
		}
	}

	public void dispatchStopped(Fragment fragment) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onStopped(fragment);
			}
		}
	}
	
	public void dispatchAttached(Fragment fragment) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onAttached(fragment);
			}
		}
	}

	public void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onActivityResult(fragment, requestCode, resultCode, data);
			}
		}
	}

	public void dispatchStarted(Fragment fragment) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onStarted(fragment);
			}
		}
	}
	
	public void dispatchViewCreated(Fragment fragment, Bundle savedInstanceState) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onViewCreated(fragment, savedInstanceState);
			}
		}
	}

	public void dispatchDetached(Fragment fragment) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onDetached(fragment);
			}
		}
	}
	
	public void dispatchResumed(Fragment fragment) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onResumed(fragment);
			}
		}
	}
	
	public void dispatchHiddenChanged(Fragment fragment, boolean hidden) {
		Object[] list = snapshotListeners();
		if (list != null) {
			for (Object listener : list) {
				((FragmentLifecycleListener) listener).onHiddenChanged(fragment, hidden);
			}
		}
	}

	/**
	 * Duplicates are not filtered, so adding the same listener twice makes it receive every event
	 * twice.
	 */
	public void addListener(FragmentLifecycleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
}
