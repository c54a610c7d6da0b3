/*
 * Loads a user's photos a segment at a time and sends photo praises, passing each server response
 * back to the view on the main thread. loadPhotos builds its query from the userId given at
 * construction and an optional cursor photo id. It flags the request as a first page when that id
 * is missing or "0". The public loading flag is true from request start until either callback
 * runs. Both callbacks check that the view is still attached before calling it, and failures reach
 * the view as a null response.
 */
package com.netease.huatian.module.profile.presenter;

import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONPhotoBean;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.module.profile.contract.ProfilePhotosContract;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.HashMap;

public class ProfilePhotosPresenter extends RxPresenter<ProfilePhotosContract.View> implements IPresenter<ProfilePhotosContract.View> {

    private String userId;

    /**
     * Callers can read this to avoid starting an overlapping load; this class sets it but never
     * checks it.
     */
    public boolean loading = false;

    public ProfilePhotosPresenter(ProfilePhotosContract.View view, String userId) {
        super(view);
        this.userId = userId;
    }

    public void loadPhotos(String photoId, String photoType) {

        String photoId_ = photoId;
        // No cursor means the first segment, sent as "0". For example, loadPhotos(null, null)
        // sends photoId "0" and photoType "0" and reports first page as true.
        if (TextUtils.isEmpty(photoId_)) {
            photoId_ = "0";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("type", "0");
        map.put("length", "15");
        map.put("photoType", TextUtils.isEmpty(photoType) ? "0" : photoType);
        map.put("photoId", photoId_);
        map.put("access_token", Utils.getUserId());

        // Set before the request is subscribed, so a caller checking right after this call already
        // sees the load as pending.
        loading = true;

        // photoId_ is reassigned above, so this effectively final copy is what the anonymous
        // observer captures.
        final String finalPhotoId = photoId_;
        HTRetrofitApi.getService().getSegmentPhotoList(map)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONPhotoList>() {

                    @Override
                    public void handleError(ProfilePhotosContract.View view, Throwable error) {
                        loading = false;
                        if (isViewAttached()) {
                            // Even on failure, the flag tells the view whether the null result
                            // belongs to the first segment or to a later one.
                            getView().onPhotosLoaded(null, "0".equals(finalPhotoId));
                        }
                    }

                    @Override
                    public void handleSuccess(ProfilePhotosContract.View view, JSONPhotoList data) {
                        loading = false;
                        if (isViewAttached()) {
                            getView().onPhotosLoaded(data, "0".equals(finalPhotoId));
                        }
                    }
                });
    }

    /**
     * bean must be non-null because its id is read at once. The same bean goes back to the view on
     * success and on failure so it can update the right photo, and null data means the praise
     * failed.
     */
    public void praisePhoto(final JSONPhotoBean bean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("pid", bean.getId());

        HTRetrofitApi.getService().praiseUser(map)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONPraise>() {
        @Override
        public void handleError(ProfilePhotosContract.View view, Throwable error) {
            if (isViewAttached()) {
                getView().onPhotoPraised(null, bean);
            }
        }

        @Override
        public void handleSuccess(ProfilePhotosContract.View view, JSONPraise data) {
                    if (isViewAttached()) {
                        getView().onPhotoPraised(data, bean);
                            }
                    }
        });
    }
}
