/*
 * Saves the user's edited tag string to the server, then fetches the full tag set again for the
 * view. Both network calls run on the IO scheduler and report back on the main thread. A
 * successful save shows a toast and calls loadAllTags. The disposable field allows only one tag
 * load to be pending at a time, so a reload asked for while another is in flight is dropped rather
 * than queued.
 */
package com.netease.huatian.module.profile.presenter;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONAllTag;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.profile.contract.ProfileMyTagContract;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;

import io.reactivex.disposables.Disposable;

public class ProfileMyTagPresenter extends RxPresenter<ProfileMyTagContract.View> implements IPresenter<ProfileMyTagContract.View> {

    /**
     * Non-null exactly while a tag load is in flight. It is set in onSubscribe and cleared in both
     * result callbacks, and it is the guard checked at the top of loadAllTags.
     */
    Disposable disposable = null;

    public ProfileMyTagPresenter(ProfileMyTagContract.View view) {
        super(view);
    }


    public void editTags(String tag) {
        String tags = tag;
        // A null or empty argument becomes an empty string, so clearing every tag still sends a
        // value to saveTags.
        if (TextUtils.isEmpty(tags)) {
            tags = "";
        }
        HTRetrofitApi.getService().saveTags(tags, "1")
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBase>() {
                    @Override
                    public void handleError(ProfileMyTagContract.View view, Throwable error) {
                        CustomToast.showShortToast(R.string.edit_tags_fail);
                    }

                    @Override
                    public void handleSuccess(ProfileMyTagContract.View view, JSONBase data) {
                        CustomToast.showShortToast(R.string.edit_tags_success);
                        // If a load is already pending, this reload returns at once, and the view
                        // gets the pending request's result.
                        loadAllTags();
                    }
                });
    }


    public void loadAllTags() {
        // Returns without notifying the view while a load is pending; that request's callback
        // delivers the result instead.
        if (disposable != null) {
            return;
        }
        HTRetrofitApi.getService().getAllTags()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONAllTag>() {
                    @Override
                    public void handleError(ProfileMyTagContract.View view, Throwable error) {
                        disposable = null;
                        // A failed load hands null to the view, so onUpdateMyTags must accept a
                        // missing tag set.
                        view.onUpdateMyTags(null);
                    }

                    @Override
                    public void handleSuccess(ProfileMyTagContract.View view, JSONAllTag data) {
                        disposable = null;
                        view.onUpdateMyTags(data);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Storing the handle here marks the load as pending; super.onSubscribe
                        // runs first so the base observer keeps its own handling of the
                        // subscription.
                        disposable = d;
                    }
                });
    }
}
