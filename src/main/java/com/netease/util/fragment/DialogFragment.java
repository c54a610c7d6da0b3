/*
 * Support-library dialog fragment base that keeps its runtime class name as tag.
 */
package com.netease.util.fragment;

public class DialogFragment extends android.support.v4.app.DialogFragment {
    protected final String tag = getClass().getName();
}
