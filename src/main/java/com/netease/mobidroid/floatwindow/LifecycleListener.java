/*
 * Callbacks the floating window gets on lifecycle start, stop and destroy.
 */
package com.netease.mobidroid.floatwindow;

interface LifecycleListener {
  void onStart();

  void onStop();

  void onDestroyed();
}
