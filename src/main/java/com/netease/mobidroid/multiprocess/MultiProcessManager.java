/*
 * Process-wide singleton that decides whether a message must be relayed to the main process. If
 * multi-process mode is enabled and the current process name differs from the package name, it
 * lazily creates one MultiProcessClient and hands the message to it. Otherwise it returns false so
 * the caller handles the message in place.
 */
package com.netease.mobidroid.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.mobidroid.DAConfig;

public class MultiProcessManager {
  private MultiProcessClient client;

  public static MultiProcessManager getInstance() {
    return MultiProcessManager.SingletonHolder.instance;
  }

  /**
   * The holder class creates the instance on the first getInstance call, and class initialization
   * makes that thread-safe.
   */
  private static class SingletonHolder {
    private static MultiProcessManager instance = new MultiProcessManager();
  }

  public boolean sendIfSubProcess(@NonNull Context context, @NonNull Message msg) {
    if (DAConfig.getInstance().isMultiProcessEnabled() && !isMainProcess(context)) {
      // The client and its binding are created with the context from the first call and reused
      // after that.
      if (client == null) {
        client = new MultiProcessClient(context);
      }
      client.sendMessage(msg);
      return true;
    }
    return false;
  }

  private String getProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    SensitiveWrapper.reportAccess("C504",
        "com/netease/mobidroid/multiprocess/MultiProcessManager.class:getProcessName:(Landroid/content/Context;)Ljava/lang/String;");
    // The process name is found by matching this process's pid; null is returned if no entry
    // matches.
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
      if (appProcess.pid == pid) {
        return appProcess.processName;
      }
    }
    return null;
  }

  public boolean isMainProcess(Context context) {
    // The main process is named after the package, so a null name counts as not main.
    return context.getPackageName().equals(getProcessName(context));
  }
}
