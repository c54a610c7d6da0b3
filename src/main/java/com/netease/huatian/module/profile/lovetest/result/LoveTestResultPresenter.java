/*
 * Presenter for a love-test result screen. It sends like/unlike choices per type to the server and
 * loads the result list for one test id. At most one request per choice type and one list load are
 * tracked at a time, and a newer call disposes the older one. Two flags record whether a type-1
 * choice succeeded or the list size changed between loads. When either is set, detachView sends
 * bridge message 1094.
 */
package com.netease.huatian.module.profile.lovetest.result;

import android.util.SparseArray;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.widget.mvp.RxPresenter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.Disposable;

public class LoveTestResultPresenter extends RxPresenter<LoveTestResultContract.View> implements
        LoveTestResultContract.Presenter {
    private long testId;
    /**
     * Starts at -1, meaning no successful load yet: the first successful load stores its size, and
     * later loads compare against that first size.
     */
    int lastDataSize = -1;
    boolean likeChanged = false;
    boolean listChanged = false;
    /**
     * Keyed by choice type, so each type has at most one in-flight update; entries are added in
     * onSubscribe and removed when a response or error arrives.
     */
    SparseArray<Disposable> pendingRequests = new SparseArray<>();

    LoveTestResultPresenter(LoveTestResultContract.View view, String testId) {
        super(view);
        this.testId = NumberUtils.parseLong(testId);
    }

    @Override
    public void submitChoice(final int type, final boolean isLike) {
        // Disposing an older request for the same type keeps a stale response from overwriting the
        // tab state. For example, a quick like then unlike leaves only the unlike result to reach
        // the view.
        Disposable disposable = pendingRequests.get(type);
        if (disposable != null) {
            disposable.dispose();
            pendingRequests.remove(type);
        }

        HTRetrofitApi.getService()
                .updatePsychTestResultConfig(isLike ? 1 : 0, type, testId)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBase>() {

                    @Override
                    public void handleError(LoveTestResultContract.View view, Throwable e) {
                        pendingRequests.remove(type);
                        ToastUtils.showCommonErrorToast();
                    }

                    @Override
                    public void handleSuccess(LoveTestResultContract.View view, JSONBase bean) {
                        // Only type 1 counts toward likeChanged, and only when the server reports
                        // success.
                        if (type == 1 && bean.isSuccess()) {
                            likeChanged = true;
                        }

                        // The entry is removed whether or not the server reported success, so the
                        // next choice for this type starts clean.
                        pendingRequests.remove(type);
                        if (bean.isSuccess()) {
                            view.updateTabState(type, isLike);
                        } else {
                            ToastUtils.showBaseErrorToast(bean);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);

                        // Registering at subscribe time, before any response, lets a later
                        // submitChoice of the same type find and dispose this request.
                        pendingRequests.put(type, d);
                    }
                });
    }

    @Override
    public void loadResults() {
        // A reload cancels a load still in flight, so only the newest list reaches showResults.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        HTRetrofitApi.getService()
                .getPsychTestList(testId)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<LoveTestResultListBean>() {

                    @Override
                    public void handleError(LoveTestResultContract.View view, Throwable e) {
                        loadDisposable = null;
                        ToastUtils.showCommonErrorToast();
                        view.showResults(false, null, false);
                    }

                    @Override
                    public void handleSuccess(LoveTestResultContract.View view, LoveTestResultListBean bean) {
                        loadDisposable = null;
                        if (!bean.isSuccess()) {
                            ToastUtils.showBaseErrorToast(bean);
                            view.showResults(false, null, false);
                        } else {
                            // The first size is stored once and never updated. With sizes 3 then
                            // 4, listChanged becomes true; a later 3 leaves it true, since the
                            // flag is never reset.
                            if (lastDataSize < 0) {
                                lastDataSize = bean.data.size();
                            } else if (lastDataSize != bean.data.size()) {
                                listChanged = true;
                            }

                            view.showResults(true, bean.data, bean.isCompletedAll);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);

                        loadDisposable = d;
                    }
                });
    }

    /**
     * Set in onSubscribe and cleared in both callbacks, so it is non-null only while a load is
     * running.
     */
    Disposable loadDisposable;

    @Override
    public void detachView() {
        super.detachView();

        // Only the tracked references are dropped here; the flags below are read after this.
        pendingRequests.clear();

        // 结果有变化时发送通知
        if (likeChanged || listChanged) {
            SFBridgeManager.send(1094);
        }
    }
}
