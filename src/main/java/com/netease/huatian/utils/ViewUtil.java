/*
 * Picks which of two media item views counts as more visible, going by each view's locally visible
 * rectangle. A view counts as visible only when that rectangle exists, its bottom and height are
 * at least 200 pixels and its width is positive. The static Rect fields are scratch space that
 * every call overwrites.
 */
package com.netease.huatian.utils;

import android.graphics.Rect;
import android.view.View;

import com.netease.huatian.module.video.view.MediaPlayerItemView;

public class ViewUtil {

    /**
     * Scratch rectangle for isViewVisible; the caller never sees its contents.
     */
    private static final Rect sharedRect = new Rect();
    private static final Rect firstRect = new Rect();
    private static final Rect secondRect = new Rect();

    /**
     * A fully visible view wins, and the first is checked before the second; otherwise the taller
     * visible part wins, and a tie goes to the second. For example, visible heights of 300 and 300
     * with neither view complete return the second.
     */
    public static MediaPlayerItemView pickMoreVisibleView(MediaPlayerItemView firstItemView, MediaPlayerItemView secondItemView) {
        if (firstItemView == null) {
            return null;
        }
        // With no second view, the first is returned only if it passes the visibility threshold.
        if (secondItemView == null) {
            if (isViewVisible(firstItemView)) {
                return firstItemView;
            }
            return null;
        }
        boolean firstVisible = isViewRectVisible(firstItemView, firstRect);
        boolean secondVisible = isViewRectVisible(secondItemView, secondRect);
        if (firstVisible && secondVisible) {
            // The visible height equals the view's own height only when none of the view is
            // clipped.
            if (firstItemView.getHeight() == firstRect.height()) {
                // first item view is completely visible
                return firstItemView;
            }
            if (secondItemView.getHeight() == secondRect.height()) {
                // second item view is completely visible
                return secondItemView;
            }

            if (firstRect.height() > secondRect.height()) {
                // first item view is more visible than second
                return firstItemView;
            } else {
                return secondItemView;
            }
        }

        if (firstVisible) {
            return firstItemView;
        }

        if (secondVisible) {
            return secondItemView;
        }
        return null;
    }


    public static boolean isViewVisible(View view) {
        return isViewRectVisible(view, sharedRect);
    }

    public static boolean isViewRectVisible(View view, Rect rect) {
        // getLocalVisibleRect fills rect in the view's own coordinates, so a 150-pixel-tall view
        // fails the height check even when it is fully on screen.
        return view.getLocalVisibleRect(rect) && rect.bottom >= 200 && rect.height() >= 200 && rect.width() > 0;
    }

}
