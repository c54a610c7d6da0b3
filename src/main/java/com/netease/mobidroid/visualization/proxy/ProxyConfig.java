/*
 * Activity, message handler and screenshot path shared by all proxies.
 */
package com.netease.mobidroid.visualization.proxy;

import android.app.Activity;
import android.os.Handler;

public class ProxyConfig {

    public Activity activity;
    public Handler handler;
    public String screenshotPath;

}
