/*
 * Checks and requests camera permission, then starts camera capture, gallery picking, crop, filter
 * and publish screens for a calling Activity or Fragment. The capture methods first create an
 * empty image file and return its file Uri, which the caller keeps in order to read the photo in
 * onActivityResult; null means nothing was launched. On API 24 and higher the camera app gets a
 * FileProvider content Uri with write permission instead, while the caller still gets the file
 * Uri.
 */
package com.netease.huatian.module.publish;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.module.filter.PhotoPreViewFragment;
import com.netease.huatian.module.profile.ProfileCropFragment;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.FileProviderUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.PathUtils;

import java.io.File;

public class PhotoHelper {
    private static final String TAG = PhotoHelper.class.getName();

    /**
     * On API 23 and higher this only asks PermissionUtil. On older versions it probes by opening
     * camera 0: any exception counts as denied and records a statistic. A camera that did open is
     * always released, even when setDisplayOrientation threw.
     */
    public static boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionUtil.hasPermission(Manifest.permission.CAMERA);
        }
        boolean result = true;
        Camera camera = null;
        try {
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            result = false;
        }
        if (camera != null) {
            camera.release();
        }
        if (!result) {
            SendStatistic.recordStatistic("deny_camera", "permission", null);
        }
        return result;
    }

    /**
     * Returns null for an empty path. An existing file is reused when storage is mounted or
     * read-only; otherwise the parent folders and an empty file are created, which happens only
     * when storage is mounted. Null comes back when storage is not mounted or creation throws.
     */
    private static File ensureImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (FileUtil.isExternalStorageMounted() || FileUtil.isExternalStorageReadOnly()) {
            if (file.exists()) {
                return file;
            }
        }
        try {
            if (FileUtil.isExternalStorageMounted()) {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                } else {
                    L.debug(TAG, "method->createFile,parent file is null");
                }
                file.createNewFile();
                return file;
            }
        } catch (Exception e) {
            L.error(e);
        }

        return null;
    }

    /**
     * Get file path from uri.
     */
    public static String getPathFromUri(Context context, Uri photo) {
        return PathUtils.getPath(context, photo);
    }

    public static void requestCamera(final FragmentActivity
                                             activity,
                                     @NonNull final Action.Action0<Boolean>
                                             cb) {
        requestCameraPermission(activity, cb, null);
    }

    /**
     * When permission is already granted the callback runs at once with true; otherwise the
     * request goes through PermissionUtil with the same callback.
     */
    public static void requestCameraPermission(final FragmentActivity
                                                       activity,
                                               @NonNull final Action.Action0<Boolean>
                                                       cb, String rationalMsg) {
        if (!checkCameraPermission()) {
            PermissionUtil
                    .requestPermissionsViaRx(activity, cb, Manifest.permission.CAMERA);
        } else {
            cb.invoke(true);
        }
    }

    public static Uri takePhoto(final Activity
                                        activity, int requestCode) {
        return takePhotoFacing(activity, requestCode, false);
    }

    /**
     * On API 24 and higher the intent carries a FileProvider content Uri with a write grant,
     * because file Uris cannot be passed to another app there; older versions use the file Uri
     * directly. If no camera app can start, the method shows a toast and returns null.
     */
    public static Uri takePhotoFacing(Activity activity, int requestCode, boolean front) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (front) {
            setFrontCameraExtras(takePictureIntent);
        }
        Uri fromFile = null;
        File photoFile = ensureImageFile(HTUtils.newImagePath());
        // Continue only if the File was successfully created
        if (photoFile != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                fromFile = Uri.fromFile(photoFile);
                Uri photoURI = FileProvider.getUriForFile(activity, FileProviderUtil.getAuthority(), photoFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                fromFile = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            }
            try {
                activity.startActivityForResult(takePictureIntent, requestCode);
            } catch (Exception e) {
                fromFile = null;
                CustomToast.showToastImmediately(activity, R.string.no_camera_installed);
                L.warn(e);
            }
        }
        return fromFile;
    }

    public static Uri takePhotoFragment(Fragment
                                                fragment, int requestCode) {
        return takePhotoFragmentFacing(fragment, requestCode, false);
    }

    /**
     * Same as takePhotoFacing, but the result goes to the fragment's onActivityResult;
     * fragment.getActivity() must be non-null for the FileProvider call and the toast.
     */
    public static Uri takePhotoFragmentFacing(Fragment
                                                      fragment, int requestCode, boolean front) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (front) {
            setFrontCameraExtras(takePictureIntent);
        }
        Uri fromFile = null;
        File photoFile = ensureImageFile(HTUtils.newImagePath());
        // Continue only if the File was successfully created
        if (photoFile != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                fromFile = Uri.fromFile(photoFile);
                Uri photoURI = FileProvider.getUriForFile(fragment.getActivity(), FileProviderUtil.getAuthority(), photoFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                fromFile = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            }
            try {
                fragment.startActivityForResult(takePictureIntent, requestCode);
            } catch (Exception e) {
                fromFile = null;
                CustomToast.showToastImmediately(fragment.getActivity(), R.string.no_camera_installed);
                L.warn(e);
            }
        }
        return fromFile;
    }

    /**
     * Adds three extras that request the front camera; a null intent is ignored.
     */
    private static void setFrontCameraExtras(Intent takePictureIntent) {
        if (takePictureIntent != null) {
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING_FRONT", 1);
            takePictureIntent.putExtra("camerasensortype", 2);
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
    }

    /**
     * The bundle goes to ProfileCropFragment as is; the result comes back under requestCode.
     */
    public static void startCrop(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = SingleFragmentHelper.createIntent(activity,
                ProfileCropFragment.class,
                bundle, null, BaseFragmentActivity.class);
        L.info(PhotoHelper.class.getSimpleName(), "startCrop " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * PhotoPreViewFragment receives the path under "image_path".
     */
    public static void startFilter(Activity activity, String path, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("image_path", path);
        Intent intent = SingleFragmentHelper.createIntentByName(activity,
                PhotoPreViewFragment.class.getName(),
                "FilterFragment",
                bundle, null, BaseFragmentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            CustomToast.showThrottledShortToast(activity,
                    R.string.no_gallery_installed);
            L.warn(ex);
        }
    }

    /**
     * Starts the publish screen with startActivity, so no result comes back to the fragment.
     */
    public static void startPublish(Fragment fragment, Bundle bundle) {
        Intent intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                PublishContentFragment.class.getName(),
                "PublishContentFragment", bundle,
                null,
                BaseFragmentActivity.class);
        fragment.startActivity(intent);
    }
}
