/*
 * Callback with one argument-free method for a resumed event.
 */
package com.netease.mobidroid.floatwindow;

interface ResumedListener {
  void onResumed();
}
