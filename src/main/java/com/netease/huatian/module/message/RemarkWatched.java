/*
 * Keeps one shared list of observers and hands a user's new remark to each of them. The instance
 * is created lazily by getInstance with no locking.
 */
package com.netease.huatian.module.message;

import java.util.ArrayList;

public class RemarkWatched {
	private ArrayList<RemarkObserver> observers;

	private static RemarkWatched instance = null;

	public static RemarkWatched getInstance() {
		if (null == instance) {
			instance = new RemarkWatched();
		}
		return instance;
	}

	private RemarkWatched() {
		observers = new ArrayList<RemarkObserver>();
	}

	public void addObserver(RemarkObserver observer) {
		observers.add(observer);
	}

	/**
	 * Every observer is called even after one returns true; the result is true if any handled the
	 * update, and false when none is registered.
	 */
	public boolean dispatchRemarkUpdate(String user_id, String remark) {
		boolean bSuccess = false;
		for (RemarkObserver observer : observers) {
			if (observer.notifyRemarkUpdate(user_id, remark)) {
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	public void removeObserver(RemarkObserver observer) {
		observers.remove(observer);
	}

	public interface RemarkObserver {
		boolean notifyRemarkUpdate(String user_id, String remark);
	}
}
