/*
 * Shows one image full screen on black, zoomable, from a URL or a local file path passed in the
 * arguments under IMAGE_PATH. onCreate builds a NetworkImageFetcher sized to the target
 * resolution. initViews, run from onCreateViewNR, then uses that fetcher for URLs, so onCreate
 * must come first. A single tap finishes the activity, a double tap toggles zoom, and a long press
 * offers to save the shown bitmap to the gallery once storage permission is granted.
 */
package com.netease.huatian.module.square.group;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.CustomDialog;

public class PhotoViewFragment extends BaseFragment {
    public final static String IMAGE_PATH = "imagePath";
    private NetworkImageFetcher mImageFetcher;
    /**
     * Static, so it is shared by all instances and the latest onCreate overwrites it. initViews
     * reads its own arguments instead.
     */
    public static String mImagePath;

    @Override
    public void initViews(final View rootView) {
        rootView.setBackgroundColor(getResources().getColor(R.color.black));
        // The arguments must hold IMAGE_PATH, since startsWith is called on this value below.
        final String imagePath = getArguments().getString(IMAGE_PATH);
        final PhotoView photoView = (PhotoView) rootView.findViewById(R.id.imageview);
        LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        photoView.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x: any scale above 1, such as 1.5 after a pinch, returns
                // to 1, and scale 1 goes to 2. Both changes animate.
                if (photoView.getScale() > 1f) {
                    photoView.setScale(1f, true);
                } else {
                    photoView.setScale(2f, true);
                }
                return true;
            }
        });
        // 长按保存图片
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomDialog customDialog = new CustomDialog(getActivity());
                customDialog.setItems(new String[]{getString(R.string.save_to_gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has a single item, so index 0 is the save choice.
                                if (which == 0) {
                                    downloadImageAfterPermission(photoView);
                                }
                            }
                        });
                customDialog.show();
                return true;
            }
        });
        // 加载网络图片或本地图片
        if (imagePath.startsWith("http")) {
            mImageFetcher.setView(loadingLayout);
            mImageFetcher.display(imagePath, photoView);
        } else {
            photoView.setImageBitmap(ImgUtils.decodeSampledFile(imagePath, 512));
        }
    }

    final void downloadImageAfterPermission(final PhotoView photoView) {
        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean perm) {
                if (perm){
                    // Requires the shown drawable to be a BitmapDrawable; for any other type
                    // nothing is saved. If permission is denied, nothing happens.
                    if (!(photoView.getDrawable() instanceof BitmapDrawable)) {
                        return;
                    }
                    Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    // The file is named by the current time in milliseconds, as <millis>.jpg under
                    // Constant.imageSaveDirPath.
                    String fileName = Constant.imageSaveDirPath + System.currentTimeMillis() + ".jpg";
                    ImgUtils.saveBitmap(bitmap, fileName);
                    // The media scanner broadcast makes the saved file visible to gallery apps.
                    // The broadcast and the toast are skipped when the fragment has no activity,
                    // though the file is already written by then.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + fileName));
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                        CustomToast.showThrottledShortToast(getActivity(),R.string.save_image_suceeded);
                    }
                }
            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] resolutions = ImgUtils.getTargetResolution(getActivity());
        // Created here, before the view exists, because initViews reads it for URL paths.
        mImageFetcher = new NetworkImageFetcher(getActivity(), resolutions[0], resolutions[1]);
        mImageFetcher.setAutoLoad(false);
        mImagePath = getArguments().getString(IMAGE_PATH);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_viewer_layout, parent, false);
        initViews(view);
        return view;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Supplies no action bar view.
        return null;
    }
}
