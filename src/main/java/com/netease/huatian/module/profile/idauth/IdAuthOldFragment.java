/*
 * Collects a user's name, ID-card number and two ID-card photos, then passes them to a
 * confirmation screen reached through the router. initViews connects the two upload views to the
 * camera. A tap stores which view was tapped in mIndexId and starts a capture under request code
 * 14. onActivityResult then uses mIndexId to send the photo path back to that view. A presenter,
 * created at the end of initViews and destroyed in onDestroyView, loads a sample image whose path
 * is forwarded with the rest. When the confirmation screen returns success, the host activity
 * finishes with RESULT_OK.
 */
package com.netease.huatian.module.profile.idauth;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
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
import com.netease.huatian.common.utils.string.IdCardValidator;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.contract.IdAuthContract;
import com.netease.huatian.module.profile.presenter.IdAuthPresenterImpl;
import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.square.group.PhotoViewFragment;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.IdCardUploadView;

public class IdAuthOldFragment extends BaseFragment implements IdAuthContract.View{
    private IdAuthContract.Presenter mPresenter;
    private EditText mName;
    /**
     * View id of the upload view whose photo is being taken. Both views share request code 14, so
     * the request code alone cannot tell which view a result belongs to.
     */
    private int mIndexId = 0;
    private Context mContext;
    private EditText mIdNum;
    /**
     * Sample image path set by onGetExample. It stays null until the presenter delivers a non-null
     * example, and is forwarded unchanged.
     */
    private String mBigSample;
    /**
     * Output URI of the pending camera capture. It is kept from the moment the camera is launched
     * until onActivityResult, which takes it and clears it.
     */
    private Uri mPhotoUri;
    private IdCardUploadView mIdCardUploadView1;
    private IdCardUploadView mIdCardUploadView2;

    /**
     * Asks for camera permission through PhotoHelper and starts a capture only if permission is
     * granted. The capture returns to this fragment's onActivityResult with the given request
     * code, and the output URI and its file path are stored before the result arrives.
     */
    private void getPhoto(final int requstCode, final boolean iSFrontFacing){
        PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean data) {
                if(data){
                    mPhotoUri = PhotoHelper.takePhotoFragmentFacing(IdAuthOldFragment.this, requstCode, iSFrontFacing);
                    PhotoViewFragment.mImagePath = PhotoHelper.getPathFromUri(mContext, mPhotoUri);
                }
            }
        });
    }

    /**
     * Builds an intent that hosts this fragment alone in a BaseFragmentActivity; start and
     * startForResult both go through it.
     */
    public static Intent getStartIntent(Context context){
        return SingleFragmentHelper.createIntentByName(context, IdAuthOldFragment.class.getName(), "FragmentVerifyCenter", null, null, BaseFragmentActivity.class);
    }

    public static void start(Context context){
        Intent intent = getStartIntent(context);
        context.startActivity(intent);
    }

    /**
     * Use this entry when the caller needs the outcome: the confirmation callback sets RESULT_OK
     * on the host activity before finishing it.
     */
    public static void startForResult(Activity activity, int requstCode){
        Intent intent = getStartIntent(activity);
        activity.startActivityForResult(intent, requstCode);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_id_auth, null);
        initViews(root);
        return root;
    }


    @Override
    public void initViews(View root) {
        KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
        mContext = getActivity();

        ImageView bg = (ImageView)root.findViewById(R.id.idAuthBg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bg.getLayoutParams();
        // The 1.0 forces floating-point division, since 390 / 640 in int math is 0. On a screen
        // 1080 px wide the height is 0.609375 * 1080 = 658.125, which the cast truncates to 658.
        layoutParams.height = (int) (1.0 * 390 / 640  * DpAndPxUtils.getScreenWidth());
        bg.setLayoutParams(layoutParams);
        bg.requestLayout();

        mIdCardUploadView1 = (IdCardUploadView) root.findViewById(R.id.mIdCardView1);
        mIdCardUploadView1.setTip(getString(R.string.id_auth_id_card_view));
        mIdCardUploadView2 = (IdCardUploadView) root.findViewById(R.id.mIdCardView2);
        mIdCardUploadView2.setTip(getString(R.string.id_auth_id_card_view_people));
        mIdNum = (EditText) root.findViewById(R.id.mIdNum);
        mName = (EditText)root.findViewById(R.id.mName);
        TextView authOk = (TextView) root.findViewById(R.id.mAuthOk);

        mIdCardUploadView1.setIdCardUploadClickListener(new IdCardUploadView.IdCardUploadClickListener() {
            @Override
            public void onIdCardClick() {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                mIndexId = mIdCardUploadView1.getId();
                getPhoto(14, false);
            }
        });

        mIdCardUploadView2.setIdCardUploadClickListener(new IdCardUploadView.IdCardUploadClickListener() {
            @Override
            public void onIdCardClick() {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                mIndexId = mIdCardUploadView2.getId();
                // The second view captures with the facing flag set to true and the first with
                // false; both reuse request code 14.
                getPhoto(14, true);
            }
        });

        authOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                // Checks run in this order and stop at the first failure: an empty name or number,
                // then a number rejected by IdCardValidator, then a missing photo in either view.
                if(TextUtils.isEmpty(mName.getText()) || TextUtils.isEmpty(mIdNum.getText())){
                    CustomToast.showShortToast(R.string.id_auth_id_card_fill_info);
                }else if(!IdCardValidator.isValid(mIdNum.getText().toString())){
                    CustomToast.showShortToast(R.string.id_auth_id_card_info_error);
                }else if(TextUtils.isEmpty(mIdCardUploadView1.getIdCardPath()) || TextUtils.isEmpty(mIdCardUploadView2.getIdCardPath())){
                    CustomToast.showShortToast(R.string.id_auth_id_card_choose_photo);
                }else{
                    Postcard postcard = Router.build("verify/id/confirm");
                    postcard.withString("name", mName.getText().toString());
                    postcard.withString("num", mIdNum.getText().toString());
                    // May be null if the example has not loaded or came back null.
                    postcard.withString("bigSamplePath", mBigSample);
                    postcard.withString("frontPath", mIdCardUploadView1.getIdCardPath());
                    postcard.withString("realPhotoPath", mIdCardUploadView2.getIdCardPath());
                    postcard.navigateForResult(getActivity(), new ResultAction() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            // getActivity() is checked because the fragment may have been detached
                            // by the time the result arrives.
                            if(resultCode == Activity.RESULT_OK && getActivity() != null){
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        });

        // Set up after the listeners; loadIdExample reports back through onGetExample.
        mPresenter = new IdAuthPresenterImpl();
        mPresenter.setView(this);
        mPresenter.loadIdExample();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setBackVisible(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.id_auth_title));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture drops the pending URI so that a later result cannot pick it up.
        if (resultCode == Activity.RESULT_CANCELED) {
            mPhotoUri = null;
            return;
        }

        String image = null;
        // 照片返回
        Uri uri = null;
        // The stored capture URI takes precedence over data.getData(). It is cleared once taken,
        // so it serves one result only.
        if(mPhotoUri != null){
            uri = mPhotoUri;
            mPhotoUri = null;
        }else if(data != null && data.getData() != null){
            uri = data.getData();
        }
        image = PhotoHelper.getPathFromUri(getActivity(), uri);
        // Only request code 14 updates a view; for any other code the path is resolved and then
        // discarded. When mIndexId matches neither view, nothing is set.
        if(requestCode == 14){
            if(mIndexId == mIdCardUploadView1.getId()){
                ImgUtils.compressImageFile(image);
                mIdCardUploadView1.setIdCardPath(image);
            }else if(mIndexId == mIdCardUploadView2.getId()){
                ImgUtils.compressImageFile(image);
                mIdCardUploadView2.setIdCardPath(image);
            }
        }
    }

    @Override
    public boolean needAuthCreditInfo() {
        return false;
    }

    @Override
    public void onGetExample(@Nullable IDExampleBean result) {
        if (result != null) {
            mBigSample = result.mainExample;
        }
    }

    @Override
    public void showUploadSuccess(boolean needVerify, IdAuthResult status) {
    }

    @Override
    public void showLoadingView(boolean isLoading) {
        showLoadingDialog(isLoading);
    }

    @Override
    public void showMessage(int resId) {
        // Uses the application context, so the toast does not depend on the fragment still being
        // attached.
        CustomToast.showToastImmediately(AppUtil.getApplication(), resId);
    }

    @Override
    public void showMessage(String msg) {
        CustomToast.showTextImmediately(AppUtil.getApplication(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter created in initViews when the view goes away.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }
}
