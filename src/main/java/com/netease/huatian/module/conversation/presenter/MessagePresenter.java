/*
 * Presenter for a chat screen that fires network requests and hands their results to the view. It
 * uses two request styles: callback-based NetApi objects run by Net.executeAsync, and RxJava
 * Singles from HTRetrofitApi that are subscribed on the IO scheduler and observed on the main
 * scheduler. Callbacks that touch the view first check the attached flag set by attach and detach,
 * so results that arrive after detach are dropped. The content-validity checks instead report one
 * boolean to a caller-supplied Action, whatever the attach state.
 */
package com.netease.huatian.module.conversation.presenter;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMessageInfoModule;
import com.netease.huatian.module.conversation.contract.MessageContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class MessagePresenter implements MessageContract.Presenter {
    private MessageContract.View view;

    public MessagePresenter(MessageContract.View view) {
        this.view = view;
    }

    /**
     * Gate for view callbacks; it starts false, so attach must be called before any result reaches
     * the view.
     */
    private boolean attached;

    @Override
    public void detach() {
        attached = false;
    }

    @Override
    public void attach() {
        attached = true;
    }

    @Override
    public void loadMessageInfo(String chatUid) {
        NetApi<JSONMessageInfoModule> netApi = new NetApi<JSONMessageInfoModule>() {
            @Override
            protected void onSuccess(JSONMessageInfoModule jsonMessageInfoModule) {
                // Drops the result when the view detached while the request was in flight.
                if (!attached) {
                    return;
                }
                view.updateInfoModule(jsonMessageInfoModule);
            }

            @Override
            protected boolean onError(NetException exception) {
                if (!attached) {
                    // When detached, the stack trace is not printed, but the base class still
                    // handles the error.
                    return super.onError(exception);
                }
                exception.printStackTrace();
                return super.onError(exception);
            }
        };
        netApi.setUrl(ApiUrls.MESSAGE_INFO_MODULE_URL);
        netApi.addParam("withUserId", chatUid);
        Net.executeAsync(netApi);
    }

    @Override
    public void checkSuperLikeState(String toUserId, String fromUserId) {
        // The call runs on the IO scheduler and the result is delivered on the main scheduler,
        // where the view is touched.
        HTRetrofitApi.getService().checkSuperLike(toUserId, fromUserId).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(JSONBase jsonBase) {
                        if (!attached) {
                            return;
                        }
                        view.onCheckSuperLikeStateComplete(jsonBase);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!attached) {
                            return;
                        }
                        // A failure reaches the view as a null result, so the view must treat null
                        // as a failed check.
                        view.onCheckSuperLikeStateComplete(null);
                    }
                });

    }

    /**
     * Response shape for the trend detail request; only the trend field is read, in
     * checkTrendValid.
     */
    public static class JsonDynamic extends JSONBase {
        JSONMessage.MessageTrendInfo trend;

    }

    private void checkTrendValid(String trendId, final Action callback) {
        NetApi<JsonDynamic> netApi = new NetApi<JsonDynamic>() {
            @Override
            protected void onSuccess(JsonDynamic jsonDynamic) {
                // True only when a body and its trend came back and the trend is not marked
                // deleted; for example, a trend with isDeleted true yields false.
                callback.execute((jsonDynamic != null && jsonDynamic.trend != null && jsonDynamic.trend.isDeleted == false));
            }

            @Override
            protected boolean onError(NetException exception) {
                // Any network error counts as invalid content.
                callback.execute(false);
                return super.onError(exception);
            }
        };
        netApi.setUrl(ApiUrls.TREND_DETAIL_URL);
        netApi.addParam("trendId", trendId);
        Net.executeAsync(netApi);
    }

    private void checkTopicValid(String topicId, final Action callback) {
        NetApi<JSONBase> netApi = new NetApi<JSONBase>() {
            @Override
            protected void onSuccess(JSONBase jsonDynamic) {
                // Valid only when the response reports success; a null body counts as invalid.
                callback.execute((jsonDynamic != null && jsonDynamic.isSuccess()));
            }

            @Override
            protected boolean onError(NetException exception) {
                callback.execute(false);
                return super.onError(exception);
            }
        };
        netApi.setUrl(ApiUrls.TOPIC_BASE_URL + "/topic");
        netApi.addParam("topicId", topicId);
        Net.executeAsync(netApi);
    }

    /**
     * Routes to the trend or topic check; either way the callback gets one boolean, and it is
     * called without checking the attached flag.
     */
    @Override
    public void checkContentAvailable(boolean isTrend, String trendOrTopicId, Action callback) {
        if (isTrend) {
            this.checkTrendValid(trendOrTopicId, callback);
        } else {
            this.checkTopicValid(trendOrTopicId, callback);
        }
    }

    @Override
    public void loadRedFlowerInfo() {
        HTRetrofitApi.getService().getRedFlowerInfo().subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONBaseData<JSONGiftShopList.JSONGiftShopItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(JSONBaseData<JSONGiftShopList.JSONGiftShopItem> jsonGiftShopItemJSONBaseData) {
                        if (!attached) {
                            return;
                        }
                        // Exactly one of the two arguments is non-null: the data on success, or
                        // the throwable on failure.
                        view.onLoadRedFlowerInfoComplete(jsonGiftShopItemJSONBaseData, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!attached) {
                            return;
                        }
                        view.onLoadRedFlowerInfoComplete(null, e);
                    }
                });
    }
}
