/*
 * Lets a user submit identity verification: a front and a back photo of the ID card, a name, an ID
 * number and a credit-info checkbox. Tapping either card view records which one was tapped in
 * mIndexId, asks for camera access and takes a photo. The front photo then goes through a crop
 * step, while the back photo is compressed and set directly. The submit button hands the typed
 * text and both stored paths to IdAuthPresenterImpl, which calls back through the
 * IdAuthContract.View methods. On success a dialog ends the screen with RESULT_OK, either at once
 * or after a further verification step.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.contract.IdAuthContract;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.presenter.IdAuthPresenterImpl;
import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.square.group.PhotoViewFragment;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.IdCardUploadView;
import com.netease.sfmsg.SFBridgeManager;

/**
 * @Description: 认证
 */
public class IdAuthFragment extends BaseFragment implements IdAuthContract.View {
    private IdCardUploadView mIdCardUploadView1;
    private IdCardUploadView mIdCardUploadView2;
    private EditText mIdNum;
    private EditText mName;
    private CheckBox mCreditCheckBox;
    /**
     * Created in initViews and destroyed in onDestroyView.
     */
    private IdAuthContract.Presenter mPresenter;


    private Context mContext;
    /**
     * Uri of the photo being taken. It is saved in onSaveInstanceState so it survives recreation
     * while the camera is open, and cleared once a result consumes it.
     */
    private Uri mPhotoUri;
    /**
     * View id of the card tapped last. onActivityResult compares it with each card's id to decide
     * which side a photo belongs to.
     */
    private int mIndexId = 0;
    /**
     * All three launchers build the same intent, hosting this fragment by class name in
     * BaseFragmentActivity with the string "FragmentVerifyCenter". This one expects a result,
     * which is RESULT_OK after a successful upload.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                IdAuthFragment.class.getName(),
                "FragmentVerifyCenter",
                null, null,
                BaseFragmentActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context) {
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                IdAuthFragment.class.getName(),
                "FragmentVerifyCenter",
                null, null,
                BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns the intent for callers that start it themselves.
     */
    public static Intent getStartIntent(Context context) {
        return SingleFragmentHelper.createIntentByName(context,
                IdAuthFragment.class.getName(),
                "FragmentVerifyCenter",
                null, null,
                BaseFragmentActivity.class);
    }


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_id_auth, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setBackVisible(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.authentication_center));
    }

    @Override
    public void initViews(View view) {
        KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
        mContext = getActivity();
        ImageView ivTitle = (ImageView) view.findViewById(R.id.id_auth_title);
        RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) ivTitle.getLayoutParams();
        // Sets the title image's height to 390/640 of the screen width; for example, 1080 px wide
        // gives (int)(1080 * 390 / 640) = 658 px.
        layout2.height = (int) (1.0 * DpAndPxUtils.getScreenWidth() * 390 / 640);
        ivTitle.setLayoutParams(layout2);
        ivTitle.requestLayout();
        mIdCardUploadView1 = (IdCardUploadView)view.findViewById(R.id.id_card_upload_view1);
        mIdCardUploadView1.setTip(getString(R.string.upload_id_front));
        mIdCardUploadView2 = (IdCardUploadView)view.findViewById(R.id.id_card_upload_view2);
        mIdCardUploadView2.setTip(getString(R.string.upload_id_back));

        mIdNum = (EditText)view.findViewById(R.id.id_num);
        mName = (EditText)view.findViewById(R.id.name);
        TextView submitTextView = (TextView)view.findViewById(R.id.id_auth_button);
        mCreditCheckBox = (CheckBox)view.findViewById(R.id.id_auth_credit_check);
        mIdCardUploadView1.setIdCardUploadClickListener(new IdCardUploadView.IdCardUploadClickListener() {
            @Override
            public void onIdCardClick() {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                // Records which card asked, so the result can be routed back to it.
                mIndexId = mIdCardUploadView1.getId();
                // Request code 14 marks a raw camera photo; the front side passes false for
                // isBackSide.
                getPhoto(14, false);
            }
        });
        mIdCardUploadView2.setIdCardUploadClickListener(new IdCardUploadView.IdCardUploadClickListener() {
            @Override
            public void onIdCardClick() {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                mIndexId = mIdCardUploadView2.getId();
                // The back card passes true for isBackSide to takePhotoFragmentFacing.
                getPhoto(14, true);
            }
        });
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                // The presenter receives the values exactly as entered, including whatever paths
                // the two cards currently hold.
                mPresenter.verifyIdAuth(mName.getText().toString(), mIdNum.getText().toString(),
                        mIdCardUploadView1.getIdCardPath(), mIdCardUploadView2.getIdCardPath());
            }
        });

        mPresenter = new IdAuthPresenterImpl();
        mPresenter.setView(this);
    }

    private void getPhoto(final int requestCode, final boolean isBackSide) {
        PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                // Nothing happens if camera access is refused.
                if(value) {
                    mPhotoUri = PhotoHelper.takePhotoFragmentFacing(IdAuthFragment.this, requestCode, isBackSide);
                    // Also stores the photo's file path in PhotoViewFragment's static mImagePath.
                    PhotoViewFragment.mImagePath = PhotoHelper.getPathFromUri(mContext, mPhotoUri);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera uri after recreation, so the photo result can still be
        // found.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable("photo_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", mPhotoUri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled photo or crop clears the pending uri, so the next result is not mistaken for
        // a camera photo.
        if(resultCode == Activity.RESULT_CANCELED){//取消选择照片
            mPhotoUri = null;
            return;
        }
        Uri uri = null;
        // A pending camera uri takes priority over the intent data and is consumed here. Otherwise
        // the uri comes from the returned data, and may stay null.
        if (mPhotoUri != null) {//拍照
            uri = mPhotoUri;
            mPhotoUri = null;
        } else if (data != null && data.getData() != null) {//选择照片
            uri = data.getData();
        }
        String path= PhotoHelper.getPathFromUri(getActivity(), uri);
        switch (requestCode) {
            // Request 13 is the crop result started by cropImage.
            case 13:
                if(data != null) {
                    boolean isRepeat = data.getBooleanExtra("repeat", false);
                    // The crop screen can ask for a retake; the photo is then taken again for the
                    // same side, as the back when mIndexId is the back card.
                    if(isRepeat) {//重选照片
                        getPhoto(14, mIndexId == mIdCardUploadView2.getId());
                        return;
                    }
                }
                // Only the front card takes a cropped path; the back side never goes through
                // cropping.
                if(mIndexId == mIdCardUploadView1.getId()){//正面照
                    mIdCardUploadView1.setIdCardPath(path);
                }
                break;
            case 14:
                // A fresh front photo goes to cropping, and its final path arrives later under
                // request 13.
                if(mIndexId == mIdCardUploadView1.getId()){//正面照
                    cropImage( path);
                    break;
                } else if(mIndexId == mIdCardUploadView2.getId()) {//反面照
                    // The back photo is compressed and set without cropping.
                    mIdCardUploadView2.setIdCardPath(ImgUtils.compressImageFile(path));
                    break;
                }
        }
    }

    private void cropImage(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("image_path", path);
        bundle.putBoolean("image_return_dynamic_path", true);
        // Passes the fixed ratio 1.5882 under image_crop_wh_ratio, and only for the front card.
        if (mIndexId == mIdCardUploadView1.getId()) {
            bundle.putFloat("image_crop_wh_ratio", 1.5882f);
        }
        // The crop runs from the activity with request code 13, which onActivityResult handles.
        PhotoHelper.startCrop(getActivity(), bundle, 13);
    }

    @Override
    public void showMessage(int id) {
        // Toasts are throttled and use the application context.
        CustomToast.showThrottledShortToast(AppUtil.getApplication(), id);
    }

    @Override
    public void showMessage(String message) {
        CustomToast.showThrottledShortText(AppUtil.getApplication(), message);
    }

    /**
     * This screen never asks for the example, so there is nothing to show.
     */
    @Override
    public void onGetExample(@Nullable IDExampleBean bean) {
    }

    @Override
    public boolean needAuthCreditInfo() {
        // Reports the checkbox state when the presenter asks for it.
        return mCreditCheckBox.isChecked();
    }

    @Override
    public void showLoadingView(boolean isShow) {
        showLoadingDialog(isShow);

    }

    @Override
    public void showUploadSuccess(final boolean fromProfile, IdAuthResult result) {
        // The fragment may be detached when the presenter reports back; in that case nothing is
        // shown or updated.
        if (getActivity() == null) {
            return;
        }
        CustomDialog builder = new CustomDialog(getActivity());
        builder.setMessage(getString(R.string.uploadidcard_success));
        builder.setRightButtonText(getString(R.string.iknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When coming from the profile, the screen routes to ApiUrls.NEXT_AUTH_ROUTE. It
                // finishes with RESULT_OK only when that step returns RESULT_OK, and otherwise
                // stays open.
                if(fromProfile) {
                    Router.build(ApiUrls.NEXT_AUTH_ROUTE)
                            .setFrom("from_profile")
                            .navigateForResult(getActivity(), new ResultAction() {
                                @Override
                                public void onResult(int resultCode, Intent data) {
                                    if(resultCode == Activity.RESULT_OK) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                }
                            });
                } else {
                    // Other callers get RESULT_OK at once.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
        // Cancellation is turned off both in general and for outside touches, leaving the button
        // as the way to continue.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
        // When the cached user page info is loaded, its ID card status is set to 1 in place,
        // without a reload.
        if(UserInfoManager.getManager().getUserPageInfo() != null){
            UserInfoManager.getManager().getUserPageInfo().idCardVerifyStatus = 1;
        }
        // Sends message 1033 through SFBridgeManager once the upload has succeeded.
        SFBridgeManager.send(1033);
    }


}
