package com.netease.huatian.love;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaBean;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaData;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

/**
 * Presenter for the idea wall. Every request first checks connectivity; when offline it only shows
 * a toast and the view gets no callback. Callbacks reach the view only while it is set, and
 * onDestroy clears it, so late responses are dropped.
 */
public class LoveIdeaWallMainImpl implements LoveIdeaWallMainMVP.LoveIdeaWallPresenter{


    private LoveIdeaWallMainMVP.LoveIdeaWallView view;

    /**
     * Timestamp from the latest response of any of the three topic requests. Only getIdeaWallById
     * sends it back; the others always send 0. It starts as "0".
     */
    private String lastTimestamp = "0";

    public LoveIdeaWallMainImpl(LoveIdeaWallMainMVP.LoveIdeaWallView view) {
        this.view = view;
    }

    @Override


    public void getLastTopic(final String channel, String createdTime) {
        boolean isConnect = NetworkUtils.isNetworkAvailable();
        if (!isConnect) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
            return;
        }

        L.log("LoveIdeaWallMainImpl","method->getLastTopic channel: " + channel);

        NetApi<JSONLoveTopicIdeaData> netApi = new NetApi<JSONLoveTopicIdeaData>(){

            // Cancellation reports a failure with an empty message, and errors report the API
            // error message.
            @Override
            public void onCancelled() {
                super.onCancelled();
                if (view != null) {
                    view.onLoadTopicFailed(channel, "");
                }
            }

            @Override
            protected boolean onError(NetException e) {
                 if (view != null) {
                     view.onLoadTopicFailed(channel,e.getApiErrorMessage());
                 }
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (view != null) {
                    view.onStartLoadTopic(channel);
                }
            }

            @Override
            protected void onSuccess(JSONLoveTopicIdeaData response) {
                JSONLoveTopicIdeaBean bean = response.data;
                if (bean != null) {
                    // A response without data keeps the previous timestamp.
                    lastTimestamp = bean.timestamp;
                }
                if(view != null){
                    view.onLoadTopicSuccess(channel, response);
                }
            }
        };
        netApi.setUrl(ApiUrls.LOVE_IDEA_LAST_TOPIC);
        netApi.addParam("createdTime", createdTime);
        // Always asks with timestamp 0 rather than lastTimestamp.
        netApi.addParam("timestamp", 0);
        // Unlike the other requests, this one goes through executeInBackground.
        Net.executeInBackground(netApi);
    }

    @Override


    public void getIdeaWallById(final String channel, String topicId, String viewId) {

        boolean isConnect = NetworkUtils.isNetworkAvailable();
        if (!isConnect) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
            return;
        }
        L.log("LoveIdeaWallMainImpl","method->getIdeaWallById channel: " + channel + " topicId: " + topicId);

        NetApi<JSONLoveTopicIdeaData> netApi = new NetApi<JSONLoveTopicIdeaData>(){


            @Override
            public void onCancelled() {
                super.onCancelled();
                if (view != null) {
                    view.onLoadTopicFailed(channel,"");
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.onLoadTopicFailed(channel,e.getApiErrorMessage());
                }
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (view != null) {
                    view.onStartLoadTopic(channel);
                }
            }

            @Override
            protected void onSuccess(JSONLoveTopicIdeaData response) {
                JSONLoveTopicIdeaBean bean = response.data;
                if (bean != null) {
                    lastTimestamp = bean.timestamp;
                }
                if (view != null) {
                    view.onLoadTopicSuccess(channel, response);
                }
            }
        };
        netApi.setUrl(ApiUrls.LOVE_IDEA_TOPIC_BY_ID);
        netApi.addParam("topicId", topicId);
        // viewId is sent only when non-empty.
        if (!TextUtils.isEmpty(viewId)) {
            netApi.addParam("viewId", viewId);
        }
        // Sends the timestamp saved from the last topic response.
        netApi.addParam("timestamp", lastTimestamp);
        Net.executeAsync(netApi);
    }


    @Override
    public void onDestroy() {
        view = null;
    }

    @Override


    public void doPraise(String viewId, String type, final String praiseId) {
        boolean isConnect = NetworkUtils.isNetworkAvailable();
        if (!isConnect) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
            return;
        }

        L.log("LoveIdeaWallMainImpl","method->doPraise viewId: " + viewId + " type: " + type);

        NetApi<JSONBCode> netApi = new NetApi<JSONBCode>(){
            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.onFinishPraise(praiseId);
                }
                // After notifying the view, error handling is left to the default NetApi
                // behaviour.
                return super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (view != null) {
                    view.onStartPraise(praiseId);
                }
            }

            @Override
            protected void onSuccess(JSONBCode data) {
                // A non-zero bcode is shown as a toast only when the server gave a message. The
                // view gets onFinishPraise either way, as it also does on error.
                if (data.bcode != 0 && !TextUtils.isEmpty(data.apiErrorMessage)) {
                    CustomToast.showTextImmediately(AppUtil.getApplication(), data.apiErrorMessage);
                }
                if (view != null) {
                    view.onFinishPraise(praiseId);
                }
            }
        };
        netApi.setUrl(ApiUrls.LOVE_IDEA_PRAISE);
        netApi.addParam("viewId", viewId);
        netApi.addParam("type", type);
        Net.executeAsync(netApi);
    }


    @Override
    public void reportViews(final String topicId ,String views) {

        boolean isConnect = NetworkUtils.isNetworkAvailable();
        if (!isConnect) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
            return;
        }

        // Nothing is reported to the view on success or on failure.
        NetApi<JSONBase> netApi = new NetApi<JSONBase>(){
            @Override
            protected boolean onError(NetException e) {
                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONBase base) {

            }
        };
        netApi.setUrl(ApiUrls.LOVE_IDEA_REPORT_VIEWS);
        netApi.addParam("topicId",topicId);
        netApi.addParam("views", views);
        Net.executeAsync(netApi);
    }


    @Override
    public void getRandomTopic(final String channel, String topicId) {
        boolean isConnect = NetworkUtils.isNetworkAvailable();
        if (!isConnect) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
            return;
        }

        L.log("LoveIdeaWallMainImpl","method->getRandomTopic channel: " + channel);
        NetApi<JSONLoveTopicIdeaData> netApi = new NetApi<JSONLoveTopicIdeaData>(){


            @Override
            public void onCancelled() {
                super.onCancelled();
                if (view != null) {
                    view.onLoadTopicFailed(channel,"");
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.onLoadTopicFailed(channel,e.getApiErrorMessage());
                }
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (view != null) {
                    view.onStartLoadTopic(channel);
                }
            }

            @Override
            protected void onSuccess(JSONLoveTopicIdeaData response) {

                JSONLoveTopicIdeaBean bean = response.data;
                if (bean != null) {
                    lastTimestamp = bean.timestamp;
                }
                if (view != null) {
                    view.onLoadTopicSuccess(channel, response);
                }

            }
        };
        netApi.setUrl(ApiUrls.LOVE_IDEA_RANDOM_TOPIC);
        // Without a topicId the parameter is left out.
        if (!TextUtils.isEmpty(topicId)) {
            netApi.addParam("topicId",topicId);
        }
        // Always asks with timestamp 0.
        netApi.addParam("timestamp",0);
        Net.executeAsync(netApi);
    }
}
