/*
 * Application entry point: it installs multidex, turns on and initializes SensitiveWrapper, starts
 * the registered components through ComponentManager, and logs each reported sensitive-API event
 * under the core_sensitive tag as the API name and stack trace joined by ":::".
 */
package com.netease.huatian.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.netease.cloudmusic.core.sensitive.ISensitiveWithSourceCallback;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

public class BaseApplication extends Application {

    /**
     * 加载Dex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Adds the secondary dex files to the class loader here in attachBaseContext, so their
        // classes can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SensitiveWrapper.fakeValuesEnabled = true;
        SensitiveWrapper.deviceIdBlocked = true;
        SensitiveWrapper.enabled = true;
        SensitiveWrapper.networkCallbackRegistered = true;
        SensitiveWrapper.initialize(this);
        ComponentManager.initComponents(this);

        SensitiveWrapper.setSourceCallback(new ISensitiveWithSourceCallback() {
            @Override
            public void onSensitiveEvent(String api, String stackTrace) {
                Log.i("core_sensitive", api + ":::" + stackTrace);
            }
        });
    }

    @Override
    public void onTerminate() {
        // Components are stopped before the framework teardown runs; Android only calls
        // onTerminate in emulated process environments.
        ComponentManager.stopComponents();
        super.onTerminate();
    }
}
