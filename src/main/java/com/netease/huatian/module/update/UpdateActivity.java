/*
 * Installs an APK whose file path arrives in the "path" extra. onCreate hands the path to
 * openAPKFile. On Android O and later, if this app may not install packages, the path is kept in
 * mTempPath and the unknown-sources settings screen is opened. onActivityResult then retries the
 * install if the permission is now granted, and finishes either way. In every other case
 * openAPKFile returns false, so onCreate finishes right after launching the installer or failing.
 */
package com.netease.huatian.module.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.custom.CustomToast;

import java.io.File;

public class UpdateActivity extends BaseFragmentActivity {

    /**
     * Matched in onActivityResult to recognise the return from the settings screen.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 1;

    // 安装应用权限Activity无法传递数据，借用其它变量替换
    private String mTempPath;


    public static Intent getStartIntent(Context context, String path){
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("path", path);
        return intent;
    }

    /**
     * 开启安装未知来源权限
     */
    @RequiresApi
    private void startInstallPermissionSettingActivity(Context context) {
        if (null == context) {
            return;
        }
        // The "package:" URI points the settings screen at this app's own entry.
        Uri selfPackageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored; for this one the activity finishes whether or not the
        // permission was granted.
        if (requestCode == REQUEST_CODE_APP_INSTALL) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
                if (mTempPath != null) {
                    // Passing false keeps the retry from reopening the settings screen.
                    openAPKFile(this, mTempPath, false);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent() != null ? getIntent().getStringExtra("path") : null;
        boolean status = openAPKFile(this, path, true);
        if(!status){
            finish();
        }
    }

    /**
     * 打开安装程序
     *
     * @param needRequestPermission 打开安装权限设置页
     */
    public boolean openAPKFile(Context context, String fileName, boolean needRequestPermission) {

        // A null path returns false, so onCreate finishes at once.
        if (fileName == null) {
            return false;
        }

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 8.0以上判断安装应用未知来源权限
                if (!context.getPackageManager().canRequestPackageInstalls()) {

                    // 保存地址，向安装应用权限Activity回传数据
                    mTempPath = fileName;

                    // 开启权限设置页
                    if (needRequestPermission) {
                        startInstallPermissionSettingActivity(this);
                    }

                    CustomToast.showShortText("请开启应用安装未知应用程序的权限");
                    // Returning true keeps the activity alive to wait for the settings result;
                    // with false the caller finishes.
                    return needRequestPermission;
                }
            }
            // 跳转到安装系统界面
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(fileName);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the file is shared through FileProvider, with authority set
                // to the package name plus ".fileProvider", and read access is granted. Earlier
                // versions use a plain file URI and the new-task flag.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The installer is started only if some activity can handle the intent, which avoids
            // ActivityNotFoundException.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CustomToast.showShortText("安装应用失败！");
        }

        return false;
    }

}
