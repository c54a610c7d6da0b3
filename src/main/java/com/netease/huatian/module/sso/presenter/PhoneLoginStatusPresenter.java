/*
 * Sends one mobile number to the server to ask its sign-in status and hands the number, the answer
 * or the error back to the view. A new check cancels any check still pending, and detaching the
 * view cancels it too, so the view sees at most the answer to the latest request and none once
 * detached.
 */
package com.netease.huatian.module.sso.presenter;

import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.module.sso.contract.PhoneLoginStatusContract;
import com.netease.huatian.module.sso.http.SSORetrofitApi;
import com.netease.huatian.widget.mvp.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Asks the server how a mobile number signs in; the view gets the number back with the answer.
 */
public class PhoneLoginStatusPresenter extends BasePresenter<PhoneLoginStatusContract.View> implements PhoneLoginStatusContract.Presenter {

    /**
     * The pending or last check's subscription; replaced in onSubscribe by each new check.
     */
    private Disposable disposable;

    public PhoneLoginStatusPresenter(PhoneLoginStatusContract.View view) {
        super(view);
    }

    /**
     * areaCode is null for a domestic number.
     */
    @Override
    public void checkPhoneLoginStatus(final String areaCode, final String areaNumber) {
        // Cancelling the previous check keeps a slow older answer from arriving after a newer one.
        if (disposable != null) {
            disposable.dispose();
        }
        // The service takes the number before the zone code, the reverse of this method's order.
        SSORetrofitApi.getService().checkMobileLoginStatus(areaNumber, areaCode)
                .compose(SchedulerProvider.<JSONBaseData<Integer>>ioToMainTransformer())
                .subscribe(new SingleObserver<JSONBaseData<Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(JSONBaseData<Integer> data) {
                        // The view may have gone while the request ran; the answer is then
                        // dropped.
                        if (isViewAttached()) {
                            getView().onCheckStatusComplete(areaCode, areaNumber, data, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            // A Throwable that is not an Exception, such as an Error, is wrapped
                            // so the view always gets an Exception.
                            getView().onCheckStatusComplete(areaCode, areaNumber, null,
                                    e instanceof Exception ? (Exception) e : new Exception(e));
                        }
                    }
                });
    }

    @Override
    public void detachView() {
        // Disposed before the base class detaches, so no callback runs on a view being torn down.
        if (disposable != null) {
            disposable.dispose();
        }
        super.detachView();
    }
}
