/*
 * Feeds the square header view in two steps: loadHeaderFromCache shows the header stored in
 * preferences at once, and refresh asks the server for the current one, passing the viewTime of
 * the last header it knows. Only a successful answer is stored and becomes lastHead, but any
 * answer is shown. release stops pending requests and should be called when the view goes away.
 */
package com.netease.huatian.module.square.presenter;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONSquareHead;
import com.netease.huatian.module.square.view.SquareHeaderView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the square header: the last one stored shows at once, then refresh fetches the current
 * one, stores it and shows it.
 */
public class SquareHeaderPresenter {
    private static final String TAG = "SquareHeaderPresenter";
    /**
     * The header is stored as its Gson JSON under this key; the read and write use different
     * PrefHelper methods under the same key.
     */
    private static final String PREF_KEY_SQUARE_HEAD = "pref_key_square_head_cache";

    private final SquareHeaderView view;
    /**
     * The last header shown from cache or stored from a successful refresh; refresh reads its
     * viewTime.
     */
    private JSONSquareHead lastHead;
    /**
     * Collects each refresh subscription so release can stop them all at once.
     */
    private final CompositeDisposable refreshDisposables = new CompositeDisposable();

    public SquareHeaderPresenter(SquareHeaderView view) {
        this.view = view;
    }

    public void loadHeaderFromCache() {
        String json = PrefHelper.getString2(PREF_KEY_SQUARE_HEAD, null);
        // No stored header: the view is left as it is and lastHead stays null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONSquareHead head = GsonUtil.fromJson(json, JSONSquareHead.class);
        // A stored JSON that does not parse leaves both lastHead and the view unchanged.
        if (head != null) {
            lastHead = head;
            view.showHeader(head);
        }
    }

    public void refresh() {
        // Null when nothing has loaded yet or the last header carries no love-view notice, so the
        // first request goes out without a time.
        String viewTime = lastHead != null && lastHead.loveViewNotice != null ? lastHead.loveViewNotice.viewTime : null;
        HTRetrofitApi.getService().getParkRecommendHeads(viewTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<JSONSquareHead>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposables.add(d);
                    }

                    @Override
                    public void onSuccess(JSONSquareHead head) {
                        // A failed answer still reaches the view below, but does not replace
                        // lastHead or the stored copy, so the cached header survives.
                        if (head.isSuccess()) {
                            lastHead = head;
                            PrefHelper.putString3(PREF_KEY_SQUARE_HEAD, GsonUtil.toJson(head));
                        }
                        view.showHeader(head);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG, "method->refresh error: " + e);
                        // Only an error text is shown; the header already on screen is not
                        // cleared.
                        view.showError(R.string.net_err);
                    }
                });
    }

    public void release() {
        // clear rather than dispose keeps the container usable, so refresh still works after
        // release.
        refreshDisposables.clear();
    }
}
