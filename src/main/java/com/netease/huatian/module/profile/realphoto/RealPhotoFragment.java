/*
 * Shows the real-photo example screen and lets the user take and upload one photo. The presenter
 * loads the example images behind a progress dialog, and the upload button stays inert until they
 * arrive. A tap asks PhotoHelper for the camera, then starts a capture with request code 1 and
 * keeps its Uri in photoUri, which survives recreation through the saved state. The capture result
 * is uploaded with exampleUrl. A successful submit shows a dialog whose dismissal sends bridge
 * message 1092 and finishes the activity. When avatarStatus is 0 or 1, an explanatory popup with a
 * clickable link also opens on entry.
 */
package com.netease.huatian.module.profile.realphoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult;
import com.netease.huatian.module.profile.realphoto.contract.RealPhotoContract;
import com.netease.huatian.module.profile.realphoto.presenter.RealPhotoPresenter;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.staistic.IStatisticService;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 真实照片说明
 */
@RouteNode
public class RealPhotoFragment extends BaseWidgetFragment implements RealPhotoContract.View{
    /**
     * Filled with the four example URLs in onExamplesLoaded.
     */
    private ImageView rightExampleBigImage;
    private ImageView rightExampleImage;
    private ImageView wrongExampleImage;
    private ImageView vagueExampleImage;

    private RealPhotoPresenter presenter;
    /**
     * Gates the upload button; it becomes true only when a non-null example arrives.
     */
    private boolean examplesLoaded = false;
    private String exampleUrl;
    /**
     * Non-null while a capture is pending, which also blocks a second capture. It is cleared on
     * cancel or just before upload.
     */
    private Uri photoUri;
    private CustomProgressDialog progressDialog;
    /**
     * Defaults to 3 when there are no arguments or no key. Only 0 and 1 set hasRealPhoto, which
     * picks the event names and lets the popup show.
     */
    private int avatarStatus = 3;
    private boolean hasRealPhoto = false;

    @Override
    public String getTitle() {
        return getString(R.string.title_real_photo);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_real_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before any result is delivered, keeps the pending capture's Uri after
        // the activity is recreated.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        if (getArguments() != null){
            avatarStatus = getArguments().getInt("avatar_status",3);
            hasRealPhoto = avatarStatus == 0 || avatarStatus == 1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rightExampleBigImage = findView(R.id.iv_real_photo_big);
        rightExampleImage = findView(R.id.iv_real_photo_right);
        wrongExampleImage = findView(R.id.iv_real_photo_wrong);
        vagueExampleImage = findView(R.id.iv_real_photo_vague);
        findView(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored before the examples load and while a capture is still pending.
                if (!examplesLoaded || photoUri != null) {
                    return;
                }

                PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {
                    @Override
                    public void invoke(Boolean args0) {
                        // The capture starts only when the callback reports true; request code 1
                        // must match the check in onActivityResult.
                        if (args0) {
                            photoUri = PhotoHelper.takePhotoFragmentFacing(RealPhotoFragment.this, 1, true);
                        }
                    }
                });
            }
        });

        // The dialog is shown before loading starts and is dismissed in onExamplesLoaded,
        // including the null case. The popup below opens at once rather than waiting for the load.
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.show();
        presenter = new RealPhotoPresenter(this);
        presenter.loadExamples();
        showRealPhotoPopup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Any result other than RESULT_CANCELED, RESULT_OK
        // included, goes on to upload.
        if (requestCode == 1) {
            // On RESULT_CANCELED, clearing photoUri lets the upload button
            // work again.
            if (resultCode == Activity.RESULT_CANCELED) {
                this.photoUri = null;
                return;
            }

            uploadPickedPhoto();
        }
    }

    @Override
    public void onExamplesLoaded(@Nullable final RealPhotoExampleBean example) {
        // Dismissing before the checks clears the spinner even on a null example or detached
        // activity; in those cases examplesLoaded stays false and the button stays inert.
        progressDialog.dismiss();
        if (getActivity() == null || example == null) {
            return;
        }

        examplesLoaded = true;
        // The submit names the example the photo was taken after.
        exampleUrl = example.rightExample;
        // Posting to the view's queue makes the four image loads run after the current UI pass.
        // Each one shows the circular placeholder until its URL loads.
        rightExampleBigImage.post(new Runnable() {
            @Override
            public void run() {
                ImageLoaderApi.Default.fromUrl(example.rightExampleBig)
                        .setPlaceholderId(R.drawable.default_avatar_circle_bg)
                        .circleCrop(true)
                        .into(rightExampleBigImage);
                ImageLoaderApi.Default.fromUrl(example.rightExample)
                        .setPlaceholderId(R.drawable.default_avatar_circle_bg)
                        .circleCrop(true)
                        .into(rightExampleImage);
                ImageLoaderApi.Default.fromUrl(example.wrongExample)
                        .setPlaceholderId(R.drawable.default_avatar_circle_bg)
                        .circleCrop(true)
                        .into(wrongExampleImage);
                ImageLoaderApi.Default.fromUrl(example.vagueExample)
                        .setPlaceholderId(R.drawable.default_avatar_circle_bg)
                        .circleCrop(true)
                        .into(vagueExampleImage);
            }
        });
        // The event name follows hasRealPhoto, for example "notrealphoto_examplepage" when
        // avatarStatus is 3.
        AnchorUtil.onEvent(hasRealPhoto ? "realphoto_examplepage" : "notrealphoto_examplepage");
    }

    @Override
    public void onRealPhotoSubmitted(boolean success, RealPhotoResult result) {
        // On failure only the spinner closes; photoUri was already cleared, so the user can tap
        // upload again.
        progressDialog.dismiss();
        if (success) {
            showExitDialog();
        }
    }

    private void showExitDialog(){
        final CustomDialog dialog = new CustomDialog(getContext(), R.layout.fragment_real_photo_exit_dialog);
        dialog.findViewById(R.id.btn_know_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The activity finishes on any dismissal of this dialog, not only through the button,
        // unless it is already unusable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                SFBridgeManager.send(Integer.valueOf(1092));
                getActivity().finish();
            }
        });
        dialog.show();
    }

    private void uploadPickedPhoto() {
        // The path must be resolved before photoUri is cleared. Clearing it re-enables the upload
        // button for another try.
        String path = PhotoHelper.getPathFromUri(getContext(), photoUri);
        this.photoUri = null;
        presenter.uploadImage(path, exampleUrl);
        progressDialog.show();
        AnchorUtil.onEvent(hasRealPhoto ? "realphoto_clickuploadphoto" : "notrealphoto_clickuploadphoto");
    }

    private void showRealPhotoPopup(){
        String from = BundleUtils.getStringOrDefault(getArguments(), "entrance_from", "");
        // Returns early when the entrance is "from_avatar_upload" or avatarStatus is anything but
        // 0 or 1. A missing "entrance_from" becomes "" and does not block the popup.
        if ("from_avatar_upload".equals(from) || !(avatarStatus == 1 || avatarStatus == 0)){
            return;
        }
        final CustomDialog dialog = new CustomDialog(getContext(), R.layout.real_photo_popup);
        dialog.findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView textView = (TextView) dialog.findViewById(R.id.warn_desc);
        SpannableString spannableString = new SpannableString(getString(R.string.real_photo_popup_message));
        // Clicking the link closes the popup, routes to BASE_URL + "/settings/face" and logs
        // "realphoto_photopopup". updateDrawState sets the link color without calling super, so
        // ClickableSpan's default underline and link color are not applied.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                Router.build(ApiUrls.BASE_URL+"/settings/face").navigate(getContext());
                IStatisticService.Default.onEvent("realphoto_photopopup");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0093fb"));
            }
        };
        // Characters 43 up to 47 (exclusive) of the message become the link. These indices are
        // tied to that string resource's text, so the text must be at least 47 characters long,
        // and editing it moves the link.
        spannableString.setSpan(clickableSpan,43,47, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the span would draw but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }
}
