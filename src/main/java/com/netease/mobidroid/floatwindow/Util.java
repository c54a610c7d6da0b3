/*
 * Static helpers the floating window uses to read the display size, subtract the navigation bar
 * height and inflate layouts. The display size is cached in a shared Point.
 */
package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

class Util {
  /**
   * The display size is read once into this shared Point, and both getters reuse it for any later
   * context.
   */
  private static Point point;

  static int getScreenWidth(Context context) {
    if (point == null) {
      point = new Point();
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getSize(point);
    }
    return point.x;
  }

  static int getScreenHeight(Context context) {
    if (point == null) {
      point = new Point();
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getSize(point);
    }
    return point.y;
  }

  static int getNavigationBarHeight(Context context) {
    int result = 0;
    Resources resources = context.getResources();
    // Looks up the platform dimension by name. If it is absent, the identifier is 0 and the height
    // stays 0.
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = resources.getDimensionPixelSize(resourceId);
    }
    return result;
  }

  static View inflateView(Context context, int resourceId) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null root, the inflated view gets no layout params from a parent.
    return inflater.inflate(resourceId, null);
  }

}
