/*
 * Single shared instance that keeps a list of listeners and forwards destroy and pause events to
 * each one in the order added. A listener added twice is called twice, and only clearListeners
 * removes any; the list is not synchronized.
 */
package com.netease.huatian.module.conversation.core;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleListenerManager {

	public static interface LifeCycleListener {
		public void onDestroy();
		
		public void onPause();
	}

	private static LifeCycleListenerManager instance = new LifeCycleListenerManager();

	private List<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

	private LifeCycleListenerManager() {
	};

	public static LifeCycleListenerManager getInstance() {
		return instance;
	}

	public void addListener(LifeCycleListener l) {
		listeners.add(l);
	}

	public void clearListeners() {
		listeners.clear();
	}

	public void notifyDestroy() {
		for (LifeCycleListener l : listeners) {
			l.onDestroy();
		}
	}
	
	public void notifyPause(){
	    for (LifeCycleListener l : listeners) {
	        l.onPause();
	    }
	}

}
