package com.netease.huatian.utils;

import android.view.View;

/**
 * Helpers for rows shown in groups, such as setting lists.
 */
public class ViewUtils {

    /**
     * Gives a grouped row the background for its place in the group (head, middle, tail or a
     * one-row group). The row keeps its own padding; 0 leaves the row as it is.
     */
    public static void applyGroupStyle(View view, int style) {
        if (view == null || style == 0) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(style);
        view.setPadding(left, top, right, bottom);
    }
}
