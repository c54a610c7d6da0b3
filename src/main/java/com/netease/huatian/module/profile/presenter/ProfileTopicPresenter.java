/*
 * Fetches the topics a given user has taken part in and shows them, or shows an empty state when
 * the fetch fails. The blocking TopicApis call is wrapped in a Single so it runs on the IO
 * scheduler. Its result is checked on the main thread before the view is told which state to show.
 */
package com.netease.huatian.module.profile.presenter;

import android.content.Context;

import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.module.profile.contract.ProfileTopicContract;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.widget.mvp.RxPresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class ProfileTopicPresenter extends RxPresenter<ProfileTopicContract.View>
        implements ProfileTopicContract.Presenter {

    public ProfileTopicPresenter(ProfileTopicContract.View view) {
        super(view);
    }

    @Override
    public void loadInvolvedTopics(final Context context, final String otherSideId) {
        // With no context, nothing is requested and the view gets no callback at all.
        if (context == null) return;

        // Single.create defers the synchronous call until subscription, so it runs on the IO
        // scheduler chosen below.
        Single.create(new SingleOnSubscribe<JSONInvolvedTopics>() {
            @Override
            public void subscribe(SingleEmitter<JSONInvolvedTopics> emitter) throws Exception {
                JSONInvolvedTopics result = TopicApis.getInvolvedTopics(context, otherSideId);
                // An exception from getInvolvedTopics, or a null result, which RxJava's emitter
                // refuses, is signalled as an error instead of reaching handleSuccess.
                emitter.onSuccess(result);
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONInvolvedTopics>() {
                    @Override
                    public void handleSuccess(ProfileTopicContract.View view, JSONInvolvedTopics result) {
                        if (result != null && result.isSuccess()) {
                            view.showInvolvedTopics(result);
                        } else {
                            // A response that arrives but is not marked successful is routed to
                            // onError with no throwable, so it is never shown as topics.
                            onError(null);
                        }
                    }

                    @Override
                    public void handleError(ProfileTopicContract.View view, Throwable error) {
                        view.showEmptyState();
                    }
                });
    }
}
