/*
 * Loads pages of topics for three lists (a user's topics, a topic list and a section's topics) and
 * hands them to the TopicListContract view. Each loader builds a query with a page size of 10 and
 * adds a cursor only when loading more. It then runs the request on the IO scheduler and delivers
 * on the main one. Every success ends in onTopicsAppended and every failure in onTopicListError,
 * both with the same isRefresh flag, so the view can tell a refresh from an appended page.
 */
package com.netease.huatian.module.publish.topic.presenter;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.module.publish.topic.adapter.NewTopicListAdapter;
import com.netease.huatian.module.publish.topic.contract.TopicListContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListPresenter extends RxPresenter<TopicListContract.View> implements TopicListContract.Presenter {

    public TopicListPresenter(TopicListContract.View view) {
        super(view);
    }

    /**
     * The cursor id is sent as "time" only on load-more; a refresh leaves it out, and id is then
     * ignored.
     */
    @Override
    public void loadUserTopics(final boolean isRefresh, String userId, String type, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("userId", userId);
        params.put("type", type);
        if (!isRefresh) {
            params.put("time", id);
        }
        HTRetrofitApi.getService().getTopicListFromUrl(ApiUrls.USER_TOPIC_LIST, params).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONTopicList>() {
            @Override
            public void handleSuccess(TopicListContract.View v, JSONTopicList jsonTopicList) {
                // Stays empty when the response or its list is null, so the view still gets
                // onTopicsAppended and can end its loading state.
                List dataList = new ArrayList<>();
                if (jsonTopicList != null && jsonTopicList.dataList != null) {
                    for (JSONTopicItem item : jsonTopicList.dataList) {
                        // Each item is wrapped by NewTopicListAdapter.TopicListData before it
                        // reaches the view. The other two loaders pass the response items as they
                        // are.
                        dataList.add(NewTopicListAdapter.TopicListData.generateTopicItem(item, true));
                    }
                }
                v.onTopicsAppended(isRefresh, dataList);
                // Called after onTopicsAppended with the raw response, which may be null.
                v.onTopicListLoaded(jsonTopicList);
            }

            @Override
            public void handleError(TopicListContract.View v, Throwable throwable) {
                v.onTopicListError(isRefresh,throwable);
            }
        });
    }

    @Override
    public void loadTopicList(final boolean isRefresh, String sectionId, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("sectionId", sectionId);
        // Load-more uses lastDiscussTime as the cursor; on a refresh, id is not sent.
        if (!isRefresh) {
            params.put("lastDiscussTime", id);
        }
        HTRetrofitApi.getService().getTopicListByUrl(ApiUrls.TOPIC_LIST, params).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONTopicList>() {
            @Override
            public void handleSuccess(TopicListContract.View v, JSONTopicList jsonTopicList) {
                // A null response, a null list or an empty list all give an empty page, and that
                // page still goes to onTopicsAppended.
                List dataList = new ArrayList<>();
                if (jsonTopicList != null) {
                    if (jsonTopicList.dataList != null && !jsonTopicList.dataList.isEmpty()) {
                        dataList.addAll(jsonTopicList.dataList);
                    }
                }
                v.onTopicsAppended(isRefresh, dataList);
            }

            @Override
            public void handleError(TopicListContract.View v, Throwable throwable) {
                v.onTopicListError(isRefresh,throwable);
            }
        });
    }

    @Override
    public void loadSectionTopics(final boolean isRefresh, String id, String time) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("sectionId", id);
        // Same cursor rule as loadTopicList: time is sent as lastDiscussTime only when loading
        // more.
        if (!isRefresh) {
            params.put("lastDiscussTime", time);
        }
        HTRetrofitApi.getService().getSectionTopicListByUrl(ApiUrls.SECTION_TOPIC_LIST, params).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONSectionTopicList>() {
            @Override
            public void handleSuccess(TopicListContract.View v, JSONSectionTopicList jsonSectionTopicList) {
                List dataList = new ArrayList<>();
                if (jsonSectionTopicList != null) {
                    if (jsonSectionTopicList.section != null) {
                        // The section header is reported before the topics, and only when present;
                        // with no section, onTopicSectionLoaded is not called.
                        v.onTopicSectionLoaded(jsonSectionTopicList.section);
                    }
                    // topTopics go first, then notTopTopics, so the page keeps that order. Either
                    // list may be missing or empty without affecting the other.
                    if (jsonSectionTopicList.topTopics != null && !jsonSectionTopicList.topTopics.isEmpty()) {
                        dataList.addAll(jsonSectionTopicList.topTopics);
                    }
                    if (jsonSectionTopicList.notTopTopics != null && !jsonSectionTopicList.notTopTopics.isEmpty()) {
                        dataList.addAll(jsonSectionTopicList.notTopTopics);
                    }
                }
                // Called even for a null response, with an empty list.
                v.onTopicsAppended(isRefresh, dataList);
            }

            @Override
            public void handleError(TopicListContract.View v, Throwable throwable) {
                v.onTopicListError(isRefresh,throwable);
            }
        });
    }
}
