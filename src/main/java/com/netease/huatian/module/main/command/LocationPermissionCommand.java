package com.netease.huatian.module.main.command;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the location permission when the app does not hold it yet.
 */
public class LocationPermissionCommand implements IMainActivityCommand {

    private static final int REQUEST_LOCATION = 0x10;

    @Override
    public void execute(@NonNull Activity activity, @NonNull Callback callback) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        callback.onFinished(activity, !granted);
    }
}
