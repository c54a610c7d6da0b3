/*
 * Writes debug and error text to android.util.Log under the tag FloatWindow.
 */
package com.netease.mobidroid.floatwindow;

import android.util.Log;

class LogUtil {

  static void debug(String text) {
    Log.d("FloatWindow", text);
  }

  static void error(String text) {
    Log.e("FloatWindow", text);
  }
}
