/*
 * Holds listeners in registration order; only subclasses and the package can dispatch.
 */
package com.netease.vshow.android.sdk.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 把事件发给登记的监听
 */
public class EventDispatcher {

	public interface EventListener {
		void onEvent(Event event);
	}

	private final List<EventListener> listeners = new ArrayList<EventListener>();

	public void addEventListener(EventListener listener) {
		// Duplicates aren't checked: a listener added twice gets each event twice, and one remove
		// drops only one copy.
		listeners.add(listener);
	}

	public void removeEventListener(EventListener listener) {
		listeners.remove(listener);
	}

	protected void dispatchEvent(Event event) {
		for (EventListener listener : new ArrayList<EventListener>(listeners)) {
			listener.onEvent(event);
		}
	}
}
