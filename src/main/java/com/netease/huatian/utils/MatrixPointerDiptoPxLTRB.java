/*
 * Holds four edge offsets given in dip and converted to pixels at construction with Utils.dipToPx
 * for the given context. The public fields hold pixel values from then on.
 */
package com.netease.huatian.utils;

import android.content.Context;

public class MatrixPointerDiptoPxLTRB {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public MatrixPointerDiptoPxLTRB(Context context, int left, int top,
            int right, int bottom) {
        this.left = Utils.dipToPx(context, left);
        this.top = Utils.dipToPx(context, top);
        this.right = Utils.dipToPx(context, right);
        this.bottom = Utils.dipToPx(context, bottom);
    }
}
