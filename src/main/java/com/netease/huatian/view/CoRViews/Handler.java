package com.netease.huatian.view.CoRViews;

/**
 * Not android.os.Handler; classes in this package resolve to this interface.
 */
public interface Handler {

	/**
	 * Receive and propagate an event happened in a child view.
	 *
	 * @param which event type
	 * @param data additional optional data
	 */
	public void dispatchEvent(int which, int data);

}
