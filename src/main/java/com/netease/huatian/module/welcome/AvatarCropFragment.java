/*
 * Loads a downsampled bitmap from the path in the fragment's arguments, shows it in a crop view
 * under an overlay frame, and, when the action-bar save button is tapped, cuts out the chosen
 * rectangle and writes it to a temp file on a worker thread. onCreate decodes the bitmap before
 * initViews hands it to the CropImageView, so the view gets either the decoded image or null. The
 * worker thread posts back to the UI thread to dismiss the progress dialog, set the result and
 * finish the activity.
 */
package com.netease.huatian.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.CropImageView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.utils.ImgUtils;

/**
 * Crops the image named by the "image_path" argument and saves the result to
 * Constant.tempPicPath. Its file URI is returned to the host activity as RESULT_OK.
 */
public class AvatarCropFragment extends BaseFragment {

    private CropImageView mImageView;
    /**
     * Holds the decoded source image; once save passes validation it is replaced by the cropped
     * copy, which the worker thread then writes out.
     */
    public Bitmap mBitmap;
    private CustomProgressDialog mProgressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmap = null;
        String path = getArguments().getString("image_path");
        if (path != null) {
            // If the argument is missing, mBitmap stays null, and the save action later rejects it
            // with a toast instead of cropping.
            mBitmap = ImgUtils.decodeSampledFile(path, 512);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.avatar_crop_fragment_layout, container, false);
        initViews(view);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBar();
    }
    
    public void setActionBar() {
        ActionBarHelper actionBar = getActionBarHelper();
        actionBar.setTitle(R.string.avatar_setting_fragment_title);
        actionBar.setBackVisible(false);
        // The button is inflated without a parent and registered under action id 1; taps on it
        // arrive in onActionClick.
        Button saveButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.action_button, null);
        saveButton.setText(R.string.crop_save);
        actionBar.addActionView(1, saveButton);
        actionBar.setVisible(true);
    }

    @Override
    public void onActionClick(int actionId, int action) {
        // The shorter side of the avatar must be at least 175 pixels
        if (mBitmap == null || Math.min(mBitmap.getWidth(), mBitmap.getHeight()) < 175) {
            ToastUtils.showToast(getActivity(), R.string.avatar_image_invalid_msg);
            return;
        }
        // mBitmap is overwritten with the cropped result, so a later tap would crop the
        // already-cropped image rather than the original.
        Rect cropRect = mImageView.getMapCropRect();
        mBitmap = ImgUtils.cropRect(mBitmap, cropRect);
        mProgressDialog.show();
        mProgressDialog.setMessage(R.string.processsing);
        Thread thread = new Thread() {
            @Override
            public void run() {
                final String avatarPath = Constant.tempPicPath;
                L.debug("test", "Avatar saveBitmap:"+mBitmap.getWidth()+"x"+mBitmap.getHeight());
                // The file write runs off the UI thread. Output always goes to the same
                // Constant.tempPicPath, overwriting any earlier file.
                ImgUtils.saveBitmapToFile(mBitmap, avatarPath, 91);
                final Activity activity = getActivity();
                // If the fragment was detached while saving, no result is posted, though the file
                // has already been written.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the fragment can detach between
                        // posting this Runnable and running it.
                        if (getActivity() == null) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        Intent data = new Intent();
                        data.setData(Uri.parse("file://" + avatarPath));
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }});
            }
            
        };
        thread.start();
    }

    @Override
    public void initViews(View view) {
        // The dialog is only created here, so onActionClick relies on initViews having run first.
        mProgressDialog = new CustomProgressDialog(getActivity());
        mImageView = (CropImageView) view.findViewById(R.id.crop_image);
        // This may receive a null bitmap when no image path was given.
        mImageView.setBitmap(mBitmap, true);
        ImageView cropView = (ImageView) view.findViewById(R.id.crop_rect);
        mImageView.setCropView(cropView);
    }

}
