/*
 * Exposes a FragmentHelper so callers can register lifecycle listeners on it.
 */
package com.netease.huatian.base.fragment;

public interface IFragmentHelper {
	public FragmentHelper getFragmentHelper();
}
