/*
 * Shows the real-photo verification screen. When the view is created, it shows a progress dialog
 * and asks RealPhotoPresenter for example photos, which arrive through onExamplesLoaded and fill
 * four image views. The camera button calls PhotoHelper.requestCamera and, on a true result,
 * starts a capture with request code 1, keeping the target Uri in photoUri. That Uri is saved in
 * the instance-state bundle so it survives recreation. The returned photo path, the big sample URL
 * and the avatar status are routed to the confirm page, and a RESULT_OK from that page finishes
 * the host activity.
 */
package com.netease.huatian.module.profile.realphoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult;
import com.netease.huatian.module.profile.realphoto.contract.RealPhotoContract;
import com.netease.huatian.module.profile.realphoto.presenter.RealPhotoPresenter;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

@RouteNode
public class RealPhotoOldFragment extends BaseWidgetFragment implements RealPhotoContract.View {

    /**
     * The default of 3 is used when the "avatar_status" argument is absent, and the value is
     * forwarded unchanged to the confirm page as "avatarStatus".
     */
    private int avatarStatus = 3;
    /**
     * Set in onCreate, and here it only chooses which analytics event name onExamplesLoaded logs.
     */
    private boolean isRealPhoto = false;

    protected ImageView postureImage;
    private ImageView rightExampleView;
    private ImageView wrongExampleView;
    private ImageView vagueExampleView;

    /**
     * URL of the large correct example, taken from the loaded bean and passed to the confirm page;
     * it stays null if the examples never arrive or the bean is null.
     */
    private String bigSamplePath;
    /**
     * Target file of the pending camera capture; it is kept under "photo_uri" across recreation
     * while the camera app is in front, and cleared when the capture is cancelled.
     */
    private Uri photoUri;

    /**
     * Created and shown in onFragmentViewCreated before loading starts, and dismissed by both
     * presenter callbacks, so those callbacks rely on the view having been created first.
     */
    private CustomProgressDialog progressDialog;
    private TextView cameraButton;

    /**
     * Every way of dismissing the dialog, including its sure button, runs the dismiss listener,
     * which sends bridge message 1092 and closes the host activity.
     */
    private void showSuccessDialog() {
        CustomDialog dialog = new CustomDialog(getContext(), R.layout.real_photo_success_dialog);
        dialog.findViewById(R.id.real_photo_success_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skips both the message and the finish when the activity is no longer usable by
                // the time the dialog goes away.
                if (!Utils.isActivityUnusable(getActivity())) {
                    SFBridgeManager.send(1092);
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    public String getTitle() {
        return getString(R.string.real_photo_verify);
    }

    @Override
    public void onRealPhotoSubmitted(boolean result, RealPhotoResult data) {
        // Dismissed on both outcomes; a failed submission only hides the progress dialog and shows
        // nothing else here.
        progressDialog.dismiss();
        if (result) {
            showSuccessDialog();
        }
    }

    @Override
    public void onExamplesLoaded(@Nullable final RealPhotoExampleBean bean) {
        progressDialog.dismiss();
        // On a null bean the camera button keeps its initial background and bigSamplePath stays
        // null.
        if (getActivity() == null || bean == null) {
            return;
        }

        bigSamplePath = bean.rightExampleBig;
        // Switches the button to the enabled style once examples exist; the click listener itself
        // was attached at view creation.
        cameraButton.setBackgroundResource(R.drawable.red_btn_enable_shape);

        // All four loads share the same fallback drawable and center crop and differ only in URL
        // and target view; they run later on the UI thread through the view's queue.
        postureImage.post(new Runnable() {
            @Override
            public void run() {
                Builder bigSampleBuilder = ImageLoaderApi.Default.fromContext(getActivity());
                bigSampleBuilder.setUrl(bean.rightExampleBig);
                bigSampleBuilder.setFallbackResId(R.drawable.default_rec_img);
                bigSampleBuilder.setCenterCrop(true);
                bigSampleBuilder.into(postureImage);

                Builder rightExampleBuilder = ImageLoaderApi.Default.fromContext(getActivity());
                rightExampleBuilder.setUrl(bean.rightExample);
                rightExampleBuilder.setFallbackResId(R.drawable.default_rec_img);
                rightExampleBuilder.setCenterCrop(true);
                rightExampleBuilder.into(rightExampleView);

                Builder wrongExampleBuilder = ImageLoaderApi.Default.fromContext(getActivity());
                wrongExampleBuilder.setUrl(bean.wrongExample);
                wrongExampleBuilder.setFallbackResId(R.drawable.default_rec_img);
                wrongExampleBuilder.setCenterCrop(true);
                wrongExampleBuilder.into(wrongExampleView);

                Builder vagueExampleBuilder = ImageLoaderApi.Default.fromContext(getActivity());
                vagueExampleBuilder.setUrl(bean.vagueExample);
                vagueExampleBuilder.setFallbackResId(R.drawable.default_rec_img);
                vagueExampleBuilder.setCenterCrop(true);
                vagueExampleBuilder.into(vagueExampleView);
            }
        });
        AnchorUtil.onEvent(isRealPhoto ? "realphoto_examplepage" : "notrealphoto_examplepage");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the camera shot started from the camera button
        if (requestCode == 1) {
            // Any result other than RESULT_CANCELED counts as a taken photo, and the file is read
            // from photoUri rather than from the returned intent.
            if (resultCode != Activity.RESULT_CANCELED) {
                String pathFromUri = PhotoHelper.getPathFromUri(getContext(), photoUri);
                Postcard postcard = Router.build("verify/realphoto/confirm");
                postcard.withString("realPhotoPath", pathFromUri);
                postcard.withString("bigSamplePath", bigSamplePath);
                postcard.withInt("avatarStatus", avatarStatus);
                postcard.navigateForResult(getActivity(), new ResultAction() {
                    @Override
                    public void onResult(int resultCode, @Nullable Intent intent) {
                        L.log("RealPhotoFragment", "RealPhotoFragment->onActivityResult with: i = [" + resultCode + "], intent = [" + intent + "]");
                        // Only a confirmed result closes this screen; any other result leaves the
                        // user on the example page to shoot again.
                        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            } else {
                // Clears the Uri so a cancelled capture is neither saved in the bundle nor handed
                // to the confirm page.
                photoUri = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target when the fragment is recreated while the camera was open.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        // Without arguments the host activity is closed, and avatarStatus and isRealPhoto keep
        // their defaults.
        if (getArguments() == null) {
            finishActivity();
            return;
        }
        // For example, avatar_status 1 gives isRealPhoto true and the event
        // "realphoto_examplepage", while 3 (also the default) gives false and
        // "notrealphoto_examplepage".
        avatarStatus = getArguments().getInt("avatar_status", 3);
        // statuses 0 and 1 count as an existing real photo
        isRealPhoto = avatarStatus == 0 || avatarStatus == 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        postureImage = (ImageView) findView(R.id.real_photo_posture_image);
        rightExampleView = (ImageView) findView(R.id.real_photo_example_right);
        wrongExampleView = (ImageView) findView(R.id.real_photo_example_wrong);
        vagueExampleView = (ImageView) findView(R.id.real_photo_example_blurry);
        cameraButton = (TextView) findView(R.id.real_photo_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
                    @Override
                    public void invoke(Boolean aBoolean) {
                        if (aBoolean) {
                            // Request code 1 ties the capture to the branch in onActivityResult,
                            // and the returned Uri is kept so the photo path can be read from it
                            // later.
                            photoUri = PhotoHelper.takePhotoFragmentFacing(RealPhotoOldFragment.this, 1, true);
                        }
                    }
                });

            }
        });
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.show();
        // The presenter reports back through onExamplesLoaded, which dismisses the progress dialog
        // shown just above.
        new RealPhotoPresenter(this).loadExamples();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.real_photo_fragment;
    }
}
