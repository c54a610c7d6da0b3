/*
 * Wraps runtime permission requests around RxPermissions, optionally skipping the request when
 * every permission is already held. requestPermissionsViaRx asks for all permissions as one
 * combined result, shows an explanation toast if the system prompt is still pending after 500 ms,
 * and removes it once the result arrives. A denial the system will no longer prompt for falls back
 * to PermissionManager's settings dialog.
 */
package com.netease.huatian.rom;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.utils.app.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PermissionUtil {

  /**
   * From API 23 uses ContextCompat's runtime check; earlier versions go through PermissionChecker,
   * whose result can also reflect app-ops restrictions.
   */
  public static boolean hasPermission(String perm) {
    boolean hasPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      hasPermission = ContextCompat.checkSelfPermission(AppUtil.getApplication(), perm) == PackageManager.PERMISSION_GRANTED;
    } else {
      hasPermission = PermissionChecker.checkSelfPermission(AppUtil.getApplication(), perm) == PackageManager.PERMISSION_GRANTED;
    }

    return hasPermission;
  }

  /**
   * 使用fragment所在的Activity请求权限，请求前先检查是否已有权限
   */
  public static void requestFragmentPermissions(Fragment fragment, @NonNull Action.Action0<Boolean> action, String ...permissions) {
    requestPermissionsChecked(fragment, true, action, permissions);
  }

  /**
   * 请求权限，不使用rom权限框
   * @param checkFirst true:请求权限前先判断一下，如果已经有权限
   *                   可以直接返回有权限结果，否则再申请权限
   *                   false:直接申请权限
   * @param action 结果
   */
  public static void requestPermissionsChecked(Fragment fragment, boolean checkFirst, @NonNull Action.Action0<Boolean> action, String ...permissions) {
    // All permissions must be held to skip the request; with CAMERA held and RECORD_AUDIO missing,
    // the loop sets false and both are requested again.
    if (checkFirst) {
      boolean hasPermission = true;
      if (checkFirst) {
        for (String permission : permissions) {
          if (!hasPermission(permission)) {
            hasPermission = false;
          }
        }
      }
      if (checkFirst && hasPermission) {
        action.invoke(true);
      } else {
        requestPermissionsViaRx(fragment.getActivity(), action, permissions);
      }
    } else {
      requestPermissionsViaRx(fragment.getActivity(), action, permissions);
    }
  }

  public static void requestPermission(FragmentActivity activity, String permission, @NonNull Action.Action0<Boolean> action) {
    requestPermissionIfNeeded(activity, permission, true, action);
  }

  /**
   * When checkFirst is true and the single permission is already held, action gets true
   * synchronously and no prompt appears.
   */
  public static void requestPermissionIfNeeded(FragmentActivity activity, String permission, boolean checkFirst, @NonNull Action.Action0<Boolean> action) {
    if (checkFirst && PermissionUtil.hasPermission(permission)) {
      action.invoke(true);
    } else {
      requestPermissionsViaRx(activity, action, permission);
    }
  }

  /**
   * requestEachCombined emits one Permission summarizing all names: granted only if all were
   * granted, and rationale if any could still be prompted for.
   */
  public static void requestPermissionsViaRx(FragmentActivity activity, @NonNull Action.Action0<Boolean> action, String ...permissions) {
    RxPermissions rxPermissions = new RxPermissions(activity);
    rxPermissions.requestEachCombined(permissions)
        .subscribe(new Observer<Permission>() {
          // Per-subscription state for the delayed explanation toast, created in onSubscribe and
          // cleared in onComplete.
          Handler handler;
          Runnable delayedRunnable;

          // 系统权限框弹出后延迟展示权限说明
          @Override
          public void onSubscribe(Disposable d) {
            handler = new Handler();
            delayedRunnable = new Runnable() {
              @Override
              public void run() {
                PermissionManager.showExplainToast(activity, permissions[0]);
              }
            };
            // The toast appears only if no result has arrived within 500 ms, so an already-decided
            // permission never flashes it.
            handler.postDelayed(delayedRunnable, 500);
          }

          @Override
          public void onNext(Permission p) {
            // Cancelling the pending toast and dismissing any shown one happen before the callback
            // runs, so neither outlives the system prompt.
            handler.removeCallbacks(delayedRunnable);
            PermissionManager.dismissExplainToast();
            boolean grant = p.granted;
            // For audio, the combined grant is replaced by the microphone helper's result, so a
            // granted permission can still be reported as false.
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
              grant = AudioPermissionUtils.checkMicrophoneAvailable();
            }
            // Granted, or denied but still promptable, ends here with the grant value; only a
            // denial with no rationale, such as "don't ask again", reaches the settings dialog.
            if (grant || p.shouldShowRequestPermissionRationale) {
              if (action != null) {
                action.invoke(grant);
              }
            } else {
              // READ_PHONE_STATE gets no settings dialog, so in that case action is never invoked.
              if (!p.name.equals(Manifest.permission.READ_PHONE_STATE)) {
                new PermissionManager().requestPermission(activity, permissions[0], action);
              }
            }
          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onComplete() {
            // Drops the pending toast and the handler references once the stream completes.
            handler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
            handler = null;
          }
        });
  }
}
