/*
 * Started service that hosts the floating call window: when created it registers itself with
 * PhoneWindowController, which then routes show and hide requests here and on to
 * PhoneWindowManager.
 */
package com.netease.huatian.phone.window;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PhoneFloatService extends Service implements PhoneWindowController.FloatCallBack {

    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
    }

    private PhoneWindowManager windowManager;

    private void initWindow() {
        // Registering here means controller calls do nothing until this service has been created.
        windowManager = PhoneWindowManager.getInstance();
        PhoneWindowController.getInstance().setFloatCallBack(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }


    @Override
    public void hide() {
        windowManager.hideWindow();
    }

    @Override
    public void show() {
        // The service itself is the context used to build the floating button.
        windowManager.showWindow(this);
    }
}
