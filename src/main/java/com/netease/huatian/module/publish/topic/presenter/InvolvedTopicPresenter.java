/*
 * Asks the server for a page of 10 topic activities for one user. The result or the error goes to
 * the InvolvedTopicContract view together with isRefresh. The request runs on the IO scheduler and
 * the view callbacks run on the main one.
 */
package com.netease.huatian.module.publish.topic.presenter;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.module.publish.topic.contract.InvolvedTopicContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.HashMap;
import java.util.Map;

public class InvolvedTopicPresenter extends RxPresenter<InvolvedTopicContract.View> implements InvolvedTopicContract.Presenter {

    public InvolvedTopicPresenter(InvolvedTopicContract.View view) {
        super(view);
    }

    @Override
    public void loadInvolvedTopics(final boolean isRefresh,long lastTimeMillis, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(10));
        params.put("userId", userId);
        // lastTime is sent on a refresh too, so the caller chooses the cursor value in both cases.
        params.put("lastTime", String.valueOf(lastTimeMillis));
        HTRetrofitApi.getService().getUserTopicActivities(params).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONInvovledTopicList>() {
            @Override
            public void handleSuccess(InvolvedTopicContract.View v, JSONInvovledTopicList jsonInvovledTopicList) {
                // isRefresh is captured from the call, which lets the view tell a reload from an
                // appended page.
                v.onDataLoaded(isRefresh,jsonInvovledTopicList);
            }

            @Override
            public void handleError(InvolvedTopicContract.View v, Throwable throwable) {
                v.onLoadError(isRefresh,throwable);
            }
        });
    }
}
