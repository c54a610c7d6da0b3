/*
 * Fetches the love-class main page data asynchronously and hands it to the attached view through
 * onMainDataComplete. The view gets either the data with a null error, or null data with a
 * NetException. Each callback checks isViewAttached first, so nothing reaches a view that detached
 * while the request was in flight.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.loveclass.contract.ClassMainContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.core.QNetApi;
import com.netease.huatian.widget.mvp.BasePresenter;

public class ClassMainPresenter extends BasePresenter<ClassMainContract.View> implements ClassMainContract.Presenter {

    public ClassMainPresenter(ClassMainContract.View view) {
        super(view);
    }


    @Override
    public void loadMainData() {

        NetApi<JSONResult<JSONClassMain>> api = new QNetApi<JSONClassMain>() {

            @Override
            protected boolean onError(NetException e) {
                if (isViewAttached()) {
                    getView().onMainDataComplete(null, e);
                }
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONResult<JSONClassMain> result) {
                if (!isViewAttached()) {
                    return;
                }
                if (result.isSuccess()) {
                    getView().onMainDataComplete(result.getData(), null);
                } else {
                    // A response that arrives but is not marked successful becomes a NetException
                    // built from its code and message and is sent through onError, so the view
                    // sees it exactly like a network failure.
                    onError(new NetException(Integer.parseInt(result.code), result.apiErrorMessage, null));
                }
            }
        };
        api.setUrl(ApiUrls.CLASS_MAIN_URL);
        Net.executeAsync(api);
    }
}
