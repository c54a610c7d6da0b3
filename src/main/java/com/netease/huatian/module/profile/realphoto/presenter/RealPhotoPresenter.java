/*
 * Runs the real-photo flow for a view. loadExamples fetches example images and gives them to the
 * view. uploadImage uploads a local photo and, only on success, chains into submitRealPhoto, which
 * sends the uploaded name and an example file name to the server. Network and upload work run on
 * the IO scheduler and results arrive on the main scheduler. Every failure path shows a toast and
 * then reports false or null to the view, so the view can leave its waiting state.
 */
package com.netease.huatian.module.profile.realphoto.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult;
import com.netease.huatian.module.profile.realphoto.contract.RealPhotoContract;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.HashMap;

public class RealPhotoPresenter extends RxPresenter<RealPhotoContract.View> implements IPresenter<RealPhotoContract.View> {
    public RealPhotoPresenter(RealPhotoContract.View view) {
        super(view);
    }

    /**
     * Parses both strings as longs, with 0 as the fallback. objectName becomes lastUploadStamp and
     * fileName becomes photoId. For example, objectName "1700" with fileName "" gives photoId 0
     * and lastUploadStamp 1700.
     */
    final void submitRealPhoto(String objectName, String fileName){
        long photoId = NumberUtils.parseLong(fileName, 0L);
        long lastUploadStamp = NumberUtils.parseLong(objectName, 0L);
        Single<RealPhotoResult> realPhotoResultSingle = HTRetrofitApi.getService()
                .verifyCert(5, photoId, lastUploadStamp);
        realPhotoResultSingle
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<RealPhotoResult>() {
                    @Override
                    public void handleError(RealPhotoContract.View view, Throwable e) {
                        CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.image_upload_fail);
                        view.onRealPhotoSubmitted(false, null);
                    }

                    @Override
                    public void handleSuccess(RealPhotoContract.View view, RealPhotoResult realPhotoResult) {
                        // A response that parsed correctly can still be a server-side rejection,
                        // and isSuccess tells the two apart.
                        if (realPhotoResult.isSuccess()) {
                            view.onRealPhotoSubmitted(true, realPhotoResult);
                        } else {
                            // When the server gives no message, the generic upload-failure string
                            // is shown instead.
                            if (TextUtils.isEmpty(realPhotoResult.apiErrorMessage)) {
                                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.image_upload_fail);
                            } else {
                                CustomToast.showShortText(realPhotoResult.apiErrorMessage);
                            }
                            // The result goes back to the view even on rejection, so the view can
                            // still read its fields.
                            view.onRealPhotoSubmitted(false, realPhotoResult);
                        }
                    }
                });
    }

    /**
     * Returns the last path segment of the example URL, and "" for a null or empty URL. For
     * example, a URL ending in /a/b/123 yields "123", which submitRealPhoto then parses as photoId
     * 123.
     */
    final String extractFileName(String exampleUrl){
        if (TextUtils.isEmpty(exampleUrl)) {
            return "";
        }
        AssertUtils.checkWithMessage(!TextUtils.isEmpty(exampleUrl), "exampleUrl should not empty");
        Uri uri = Uri.parse(exampleUrl);
        return uri.getLastPathSegment();
    }

    /**
     * On a network error or a server rejection, the view receives null, never a partly valid bean.
     */
    public void loadExamples() {
        HTRetrofitApi.getService()
                .getCertTemplate()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<RealPhotoExampleBean>() {
                    @Override
                    public void handleError(RealPhotoContract.View view, Throwable e) {
                        CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.common_error);
                        view.onExamplesLoaded(null);
                    }

                    @Override
                    public void handleSuccess(RealPhotoContract.View view, RealPhotoExampleBean realPhotoExampleBean) {
                        if (realPhotoExampleBean.isSuccess()) {
                            view.onExamplesLoaded(realPhotoExampleBean);
                        } else {
                            // The toast text comes from the bean's own error fields.
                            ToastUtils.showApiErrorToast(AppUtil.getApplication(), realPhotoExampleBean);
                            view.onExamplesLoaded(null);
                        }
                    }
                });
    }

    public void uploadImage(final String photoPath, final String exampleUrl) {
        // Fails fast without any network work and reports the same (false, null) that an upload
        // failure reports.
        if (TextUtils.isEmpty(photoPath)) {
            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.photo_pick_failed);
            getView().onRealPhotoSubmitted(false, null);
            return;
        }
        // The upload call blocks inside subscribe. The subscribeOn below keeps that work off the
        // main thread.
        Single<String> objectNameSingle = Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                ImageUploader imageUpload =
                        new ImageUploader(AppUtil.getApplication(), null);
                HashMap<String, Object> object =
                        imageUpload.uploadImagesType2(photoPath);
                // An empty or missing objectName in the returned map counts as failure. The map's
                // apiErrorMessage then becomes the exception message, which handleError shows.
                String objectName = Utils.getStringValue(object, "objectName");
                if (TextUtils.isEmpty(objectName)) {
                    String errorMessage = Utils.getStringValue(object, "apiErrorMessage");
                    e.onError(new Exception(errorMessage));
                } else {
                    e.onSuccess(objectName);
                }
            }
        });

        objectNameSingle.subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<String>() {
                    @Override
                    public void handleError(RealPhotoContract.View view, Throwable e) {
                        // With no usable message, the generic upload-failure string is shown
                        // instead.
                        if (TextUtils.isEmpty(e.getMessage())) {
                            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.image_upload_fail);
                        } else {
                            CustomToast.showShortText(e.getMessage());
                        }
                        view.onRealPhotoSubmitted(false, null);
                    }

                    @Override
                    public void handleSuccess(RealPhotoContract.View view, String s) {
                        // Submission starts only after the upload has succeeded, passing the
                        // uploaded object name and the file name taken from exampleUrl.
                        submitRealPhoto(s, extractFileName(exampleUrl));
                    }
                });
    }
}
