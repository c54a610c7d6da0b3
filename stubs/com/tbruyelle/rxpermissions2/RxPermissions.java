// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): answers each permission with its
// current state (no system dialog is shown).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Permission per name, in order. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> result = new ArrayList<>();
        for (String p : permissions) {
            result.add(new Permission(p, isGranted(p), ActivityCompat.shouldShowRequestPermissionRationale(activity, p)));
        }
        return Observable.fromIterable(result);
    }

    /** One Permission for all names: granted when all are, a rationale when any has one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        StringBuilder names = new StringBuilder();
        boolean granted = true;
        boolean rationale = false;
        for (String p : permissions) {
            names.append(names.length() == 0 ? "" : ", ").append(p);
            granted &= isGranted(p);
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        return Observable.just(new Permission(names.toString(), granted, rationale));
    }
}
