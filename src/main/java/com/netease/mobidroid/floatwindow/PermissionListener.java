package com.netease.mobidroid.floatwindow;

/**
 * 权限监听，结果回调.
 * PermissionListener.onSuccess：已有权限或经用户允许授予了权限；PermissionListener.onFailure：用户拒绝授予权限。
 */
public interface PermissionListener {

  /**
   * 已有权限或经用户允许授予了权限.
   */
  void onSuccess();

  /**
   * 用户拒绝授予权限.
   */
  void onFailure();
}
