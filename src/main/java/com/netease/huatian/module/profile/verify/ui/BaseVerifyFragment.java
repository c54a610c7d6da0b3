/*
 * Base screen for certification forms. It reads the type argument and sets up a progress dialog
 * the user cannot cancel, the switch view manager, and one or two ID-card upload views. It also
 * sends the permission row to VisitPermissionFragment. Tapping a card view asks for camera
 * permission and takes a photo under that card's request code, and onActivityResult then resolves
 * the photo path. The first card's photo goes through a crop step that returns under code 13
 * before it is shown. The second card's photo is compressed and shown directly. The pending camera
 * Uri is kept in the saved state so that recreation does not lose it.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.profile.verify.ui.subview.SwitchViewManager;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.IdCardUploadView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

public abstract class BaseVerifyFragment extends BaseFragment {
    /**
     * Request code for VisitPermissionFragment, whose result updates mPermissionFlag and the
     * permission summary text.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;


    public static final  String TYPE_KEY = "type";
    public static final  String VERIFY_STATE = "verify_state";
    public static final  String UID_KEY = "uid_key";
    /**
     * Codes 14 and 15 tell which card view a captured photo belongs to. Crop results come back
     * under 13 instead.
     */
    public static final int REQUEST_GET_FIRST_ID_CARD = 14;
    public static final int REQUEST_GET_SECOND_ID_CARD = 15;

    /**
     * Flag returned by VisitPermissionFragment and passed back to it the next time it opens.
     * Starts at 0.
     */
    protected int mPermissionFlag = 0;

    protected SwitchViewManager mViewManager;
    private CustomProgressDialog mProgressDialog;

    private static final String PHOTO_URI_KEY = "photo_uri";
    /**
     * Set when a photo is taken and read back in onActivityResult. It is cleared after use or on
     * cancel.
     */
    private Uri mPhotoUri;
    protected IdCardUploadView mFirstCardView, mSecondCardView;

    /**
     * Stays 0 when no arguments are given. Types 1 and 2 get a second card view.
     */
    protected int mType = 0;

    @Override
    public void initViews(View view) {

        Bundle bundle = getArguments();
        if(bundle != null){
            mType = bundle.getInt(TYPE_KEY);
        }

        mProgressDialog = new CustomProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mViewManager = new SwitchViewManager(view,  mType);
        mFirstCardView = (IdCardUploadView) view.findViewById(R.id.mIdCardView1);

        // For other types, mSecondCardView stays null, so code that touches it needs this same
        // check.
        if (shouldShowSecondCardView()) {
            mSecondCardView = (IdCardUploadView) view.findViewById(R.id.mIdCardView2);
        }

        view.findViewById(R.id.permission_setting_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VisitPermissionFragment.startFragment(BaseVerifyFragment.this,
                        mPermissionFlag, false, PERMISSION_REQUEST_CODE);
            }
        });

        mFirstCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoto(REQUEST_GET_FIRST_ID_CARD);
            }
        });

        if (shouldShowSecondCardView()) {
            mSecondCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPhoto(REQUEST_GET_SECOND_ID_CARD);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel throws away the pending camera Uri, so a later result cannot pick up a stale
        // one.
        if (resultCode == Activity.RESULT_CANCELED) {
            mPhotoUri = null;
            return;
        }

        Uri uri = null;
        // The stored camera Uri is preferred. When none is pending, the intent's data Uri is used.
        if (mPhotoUri != null) {
            uri = mPhotoUri;
            mPhotoUri = null;
        } else if (data != null && data.getData() != null) {
            uri = data.getData();
        }

        // The path is resolved for every request code, including the codes whose branch does not
        // use it.
        String path = PhotoHelper.getPathFromUri(getActivity(), uri);

        switch (requestCode){
            case REQUEST_GET_FIRST_ID_CARD:{
                // The first card's photo goes to cropping, and its result comes back under code
                // 13.
                cropImage(path, REQUEST_GET_FIRST_ID_CARD);
                break;
            }

            case REQUEST_GET_SECOND_ID_CARD:{
                // The second card's photo is compressed at its path and shown without cropping.
                ImgUtils.compressImageFile(path);
                mSecondCardView.setIdCardPath(path);
                break;
            }

            case 13:{

                if (data != null) {
                    // The crop screen can ask for a retake with the "repeat" extra. In that case a
                    // new first-card photo is requested and nothing is shown.
                    boolean repeat = data.getBooleanExtra("repeat", false);
                    if(repeat){
                        getPhoto(REQUEST_GET_FIRST_ID_CARD);
                        return;
                    }
                }

                // This path comes from the crop result, not from the original photo.
                mFirstCardView.setIdCardPath(path);
                break;
            }

            case PERMISSION_REQUEST_CODE:{

                if (data != null) {

                    // The flag falls back to 0 when the extra is missing, and the summary text is
                    // refreshed from it.
                    mPermissionFlag = data.getIntExtra("permission_flag_key", 0);
                    L.log(TAG, "onActivityResult permissionFlag: " + mPermissionFlag);
                    mViewManager.setVisitPermissionText(PermissionHelper.getPermissionSummary(getActivity(), mPermissionFlag));
                }
            }
        }
    }

    private void cropImage(String imagePath, int requestCode) {

        Bundle extras = new Bundle();
        extras.putString("image_path", imagePath);
        extras.putBoolean("image_return_dynamic_path", true);
        if(requestCode == REQUEST_GET_FIRST_ID_CARD){
            // Only the first card gets a fixed crop ratio. The shown code only calls cropImage
            // with that code.
            extras.putFloat("image_crop_wh_ratio", 1.5882f);  //身份证宽高比
        }

        // Crop results use code 13, which is handled by the matching branch in onActivityResult.
        PhotoHelper.startCrop(getActivity(), extras, 13);
    }

    private void getPhoto(final int requestCode) {

        PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {

            @Override
            public void invoke(Boolean result) {
                if (result) {
                    // The Uri is stored only if camera permission was granted. onActivityResult
                    // reads it afterwards.
                    mPhotoUri = PhotoHelper.takePhoto(getActivity(), requestCode);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera Uri after recreation so that the photo result can still
            // be resolved.
            mPhotoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restored fragment starts with no stale Uri.
        outState.putParcelable(PHOTO_URI_KEY, mPhotoUri);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs here so that findViewById works against the already inflated layout.
        initViews(view);
    }

    private boolean shouldShowSecondCardView() {
        // The type set that gets a second card, and the same types for which HouseCarModule
        // requires imagePath2.
        return mType == 2 || mType == 1;
    }

    protected void showProgressDialog() {

        // The isShowing checks make repeated show or dismiss calls do nothing.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
