/*
 * Support-library list fragment base with no added behavior; LoaderListFragment extends it.
 */
package com.netease.util.fragment;

public class ListFragment extends android.support.v4.app.ListFragment {

}
