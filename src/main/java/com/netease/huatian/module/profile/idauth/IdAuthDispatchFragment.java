/*
 * Shows a centered progress spinner while it asks the server for the verification entrance. It
 * then hands off to the new or old verification screen according to the response's newVerify flag.
 * The request runs on the IO scheduler, and its result or its error reaches dispatch on the main
 * scheduler. dispatch finishes the host activity in every case, so this screen never stays open
 * after the answer.
 */
package com.netease.huatian.module.profile.idauth;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.module.profile.IdAuthFragment;
import com.netease.huatian.module.profile.idauth.bean.IdAuthEntrance;

import io.reactivex.functions.Consumer;

/**
 * Entry of the identity verification: asks the server which verification the user gets, opens
 * the new one (IdAuthFragment) or the old one (IdAuthOldFragment), and closes itself.
 */
public class IdAuthDispatchFragment extends BaseFragment {

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The request starts here, when the view is created, and its subscription is passed to
        // addDisposable.
        initViews(root);
        return root;
    }

    @Override
    public void initViews(View contentView) {
        addDisposable(HTRetrofitApi.getService().getIdentityEntrance()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new Consumer<JSONBaseData<IdAuthEntrance>>() {
                    @Override
                    public void accept(JSONBaseData<IdAuthEntrance> result) throws Exception {
                        dispatch(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parsing failure is handled like an empty response: no
                        // screen opens and the activity just closes.
                        dispatch(null);
                    }
                }));
    }

    private void dispatch(JSONBaseData<IdAuthEntrance> result) {
        // The answer can arrive after the fragment has left its activity; then nothing is opened
        // or closed.
        if (getActivity() == null) {
            return;
        }
        if (result == null || !result.isSuccess() || result.getData() == null) {
            // A toast appears only when the server sent an error message, so a failed request
            // closes silently.
            if (result != null && result.apiErrorMessage != null) {
                CustomToast.showTextImmediately(getActivity(), result.apiErrorMessage);
            }
        } else if (result.getData().newVerify) {
            IdAuthFragment.start(getActivity());
        } else {
            IdAuthOldFragment.start(getActivity());
        }
        // This runs after a screen has been started as well, so the host activity closes whether
        // or not a verification screen opened.
        getActivity().finish();
    }
}
