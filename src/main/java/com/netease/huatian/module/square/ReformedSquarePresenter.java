/*
 * Drives a topic feed screen. loadSectionList fetches the section list, picks the first type of
 * the first section (or "recommend"), and chains into loadData, which requests one page of topics
 * and hands the view a ready-built list. Paging state lives in the shared TopicRequestParam and
 * the timestamp field; each successful topic response overwrites the timestamp, and each load-more
 * sends it back. The first page of a refresh also replaces the tag, banner, activity, wedding and
 * xunren lists, which the getters expose by reference. A separate Rx request fetches the love wall
 * header, and after onDestroy clears the view, callbacks still update this state but reach no
 * view.
 */
package com.netease.huatian.module.square;

import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONNewSquareTopic;
import com.netease.huatian.jsonbean.JSONSquareSectionList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ReformedSquarePresenter implements ReformedSquareMVP.ReformedSquarePresent {
    // section list state: 0 loading, 1 loaded, 2 failed
    private int loadState = 0;

    /**
     * Mutable paging parameters, also handed out through getRequestParams; every topic request
     * reads its page, section, type, timestamp and pullRefresh flag from here.
     */
    private TopicRequestParam requestParams;
    private List<JSONNewSquareTopic.RecommendTag> recommendTags;
    private List<JSONNewSquareTopic.AdBanner> adBanners;
    private List<JSONNewSquareTopic.TopicActivity> activities;
    private List<JSONNewSquareTopic.XunRenData> xunrenList;
    private List<JSONNewSquareTopic.WeddingInfoData> weddingInfos;

    private JSONLoveWallHeader loveWallHeader;
    private ReformedSquareMVP.ReformedSquareView view;

    /**
     * Starts at "-1" and is replaced by the timestamp of each successful topic response; load-more
     * requests and resetRequestParams send it back.
     */
    private String timestamp = "-1";

    public ReformedSquarePresenter(ReformedSquareMVP.ReformedSquareView view) {
        requestParams = new TopicRequestParam();
        recommendTags = new ArrayList<>();
        adBanners = new ArrayList<>();
        activities = new ArrayList<>();
        xunrenList = new ArrayList<JSONNewSquareTopic.XunRenData>();
        weddingInfos = new ArrayList<JSONNewSquareTopic.WeddingInfoData>();

        this.view = view;
    }

    /**
     * Adds the page's topics to dest and skips a null topic list; only a first page also replaces
     * the auxiliary lists, and a null response adds nothing.
     */
    private void appendTopics(JSONNewSquareTopic newSquareTopic, boolean isFirstPage, List<Object> dest) {
        if (newSquareTopic == null) {
            return;
        }
        if (newSquareTopic.topicList != null) {
            dest.addAll(newSquareTopic.topicList);
        }
        if (isFirstPage) {
            fillAuxiliaryData(newSquareTopic);
        }
    }

    /**
     * Each list is cleared before it is refilled, so a field missing from the response leaves that
     * list empty; the wedding and xunren lists hold at most one item each.
     */
    private void fillAuxiliaryData(JSONNewSquareTopic newSquareTopic) {
        recommendTags.clear();
        if (newSquareTopic.recommendTags != null) {
            recommendTags.addAll(newSquareTopic.recommendTags);
        }
        adBanners.clear();
        if (newSquareTopic.bannerList != null) {
            adBanners.addAll(newSquareTopic.bannerList);
        }
        activities.clear();
        if (newSquareTopic.activities != null) {
            activities.addAll(newSquareTopic.activities);
        }

        weddingInfos.clear();
        if (newSquareTopic.weddingInfoData != null) {
            weddingInfos.add(newSquareTopic.weddingInfoData);
        }

        xunrenList.clear();
        if (newSquareTopic.xunrenData != null) {
            xunrenList.add(newSquareTopic.xunrenData);
        }
    }

    private boolean isRecommendTab() {
        return "recommend".equals(requestParams.getType());
    }

    /**
     * Returns to the recommend tab at page 0 and section "0" with the last stored timestamp; the
     * pullRefresh flag is left untouched.
     */
    public void resetRequestParams() {
        requestParams.setType("recommend");
        requestParams.setPageNum(0);
        requestParams.setSectionId("0");
        requestParams.setTimestamp(timestamp);
    }

    /**
     * A pull refresh restarts at page 0 with timestamp "-1"; a load-more bumps the page and sends
     * the stored timestamp, so page 2 becomes page 3.
     */
    public void prepareRequestParams(boolean isPullRefresh) {
        if (isPullRefresh) {
            requestParams.setTimestamp("-1");
            requestParams.setPageNum(0);
        } else {
            requestParams.setTimestamp(timestamp);
            requestParams.setPageNum(requestParams.getPageNum() + 1);
        }
    }

    @Override
    public void resetRequest() {
        resetRequestParams();
    }

    @Override
    public void loadData(final boolean isPullRefresh, boolean showLoading) {
        L.log("ReformedSquarePresenter", "method->loadData refresh: " + isPullRefresh + " showLoading: " + showLoading + " requestParams: " + requestParams);
        if (view != null) {
            view.onViewLoading(showLoading);
        }

        prepareRequestParams(isPullRefresh);
        // This class only ever clears this flag. When it is set, it overrides the "-1" from
        // prepareRequestParams with the stored timestamp, so the refresh is sent relative to the
        // last response.
        if (requestParams.isPullRefresh()) {
            requestParams.setTimestamp(timestamp);
        }
        NetApi squareApi = new NetApi<JSONNewSquareTopic>() {

            @Override
            protected boolean onError(NetException e) {
                if (view != null) {
                    view.onViewError(isPullRefresh);
                }
                // Clearing the flag on failure keeps it from riding along on the next request.
                requestParams.setPullRefresh(false);
                return true;
            }

            @Override
            protected void onSuccess(JSONNewSquareTopic newSquareTopic) {
                List<Object> showTopics = new ArrayList<Object>();

                // false when the view takes over handling of an empty first page
                boolean shouldToView = true;

                if (isPullRefresh) {
                    // The head item always comes first on a refresh, even when the page turns out
                    // empty.
                    showTopics.add(new JSONNewSquareTopic.SquareHead());
                }

                if (isPullRefresh) {
                    if (newSquareTopic != null && newSquareTopic.topicList != null && !newSquareTopic.topicList.isEmpty()) {
                        appendTopics(newSquareTopic, isPullRefresh, showTopics);
                    } else {
                        // An empty refresh shows a placeholder for the current type and skips
                        // appendTopics, so the auxiliary lists keep the previous page's data. If
                        // the view claims this case, onViewSuccess is not called at all.
                        showTopics.add(new JSONNewSquareTopic.EmptyTopics(requestParams.getType()));
                        if (view != null) {
                            shouldToView = !view.onInterceptTopicDataEmpty(requestParams.getType());
                        }
                    }
                } else {
                    // Load-more pages only append topics; the auxiliary lists stay as the first
                    // page left them.
                    appendTopics(newSquareTopic, isPullRefresh, showTopics);
                }

                if (newSquareTopic != null) {
                    timestamp = newSquareTopic.timestamp;
                    if (isPullRefresh && TextUtils.equals(requestParams.getType(), "recommend")) {
                        // The toast appears only for a non-empty count other than "0"; for
                        // example, "12" gives a toast naming 12 posts.
                        if (!TextUtils.isEmpty(newSquareTopic.pullRefreshCount) && !TextUtils.equals("0", newSquareTopic.pullRefreshCount)) {
                            if (view != null) {
                                view.showToast(String.format("已为您更新%s条帖子" ,newSquareTopic.pullRefreshCount));
                            }
                        }
                    }
                }

                requestParams.setPullRefresh(false);

                if (shouldToView && view != null) {
                    view.onViewSuccess(showTopics, newSquareTopic, isPullRefresh);
                }
            }
        };
        squareApi.setUrl(ApiUrls.SQUARE_TOPIC_LIST);
        // Page size is fixed at 20, and ads are requested only for the recommend type.
        squareApi.addParam("page", requestParams.getPageNum());
        squareApi.addParam("pageSize", 20);
        squareApi.addParam("sectionId", requestParams.getSectionId());
        squareApi.addParam("timestamp", requestParams.getTimestamp());
        squareApi.addParam("isWithAd", isRecommendTab());
        squareApi.addParam("type", requestParams.getType());
        squareApi.addParam("pullRefresh", requestParams.isPullRefresh());
        Net.executeAsync(squareApi);
    }

    @Override
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * The returned list is the same instance that fillAuxiliaryData clears and refills, so holders
     * of it see later refreshes.
     */
    @Override
    public List<JSONNewSquareTopic.TopicActivity> getActivities() {
        return activities;
    }

    @Override
    public void loadLoveWallHeader() {
        // The last-seen time is stored per session token, defaults to "0", and is sent with the
        // entrance request; this local shadows the timestamp field.
        String timestamp = PrefHelper.getString2("love_idea_wall_last_time" + Utils.getSessionToken(), "0");
        HTRetrofitApi.getService()
                .getLoveWallParkEntrance(timestamp)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONLoveWallHeader>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(JSONLoveWallHeader jsonLoveWallHeader) {
                        loveWallHeader = jsonLoveWallHeader;
                        if (view != null) {
                            view.onLoadHeaderLoveWallDataSuccess(loveWallHeader);
                        }
                    }

                    // A failure leaves loveWallHeader as it was, and the view is not told.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public List<Object> getLoveWallList() {
        // Null until a header has been loaded.
        if (loveWallHeader == null) {
            return null;
        }
        return loveWallHeader.getLoveWallList();
    }

    @Override
    public void loadSectionList() {
        // Set to 0 while the request is in flight, then to 2 on error or 1 on success, as read
        // back through getLoadState.
        loadState = 0;
        NetApi squareApi = new NetApi<JSONSquareSectionList>() {

            @Override
            protected boolean onError(NetException e) {
                loadState = 2;
                if (view != null) {
                    view.onFinishLoadSectionList(new ArrayList<JSONSquareSectionList.Section>(), false);
                }

                return true;
            }

            @Override
            protected void onSuccess(JSONSquareSectionList jsonSquareSectionList) {
                ArrayList<JSONSquareSectionList.Section> sectionList;
                // A null response gives the view an empty list and starts no topic load.
                if (jsonSquareSectionList == null) {
                    sectionList = new ArrayList<>();
                } else {
                    sectionList = jsonSquareSectionList.sectionList;
                }

                if (jsonSquareSectionList != null) {
                    requestParams.setTimestamp(timestamp);
                    requestParams.setPageNum(0);
                    String sectionType = getFirstSectionType(sectionList);
                    requestParams.setType(sectionType);
                    // Starts the first topic page for the chosen type before loadState becomes 1
                    // and before the view gets the sections; loadData first calls
                    // onViewLoading(true).
                    loadData(true, true);
                }

                loadState = 1;
                if (view != null) {
                    view.onFinishLoadSectionList(sectionList, true);
                }
            }

            // Falls back to "recommend" when there are no sections or when the first section has
            // no types.
            private String getFirstSectionType(List<JSONSquareSectionList.Section> sectionList) {
                if (sectionList != null && sectionList.size() > 0 && sectionList.get(0).typeList != null
                        && sectionList.get(0).typeList.size() > 0) {
                    return sectionList.get(0).typeList.get(0);
                }
                return "recommend";
            }
        };

        squareApi.setUrl(ApiUrls.SQUARE_SECTION_LIST);
        Net.executeInBackground(squareApi);
    }

    @Override
    public List<JSONNewSquareTopic.AdBanner> getAdBanners() {
        return adBanners;
    }

    @Override
    public List<JSONNewSquareTopic.XunRenData> getXunrenList() {
        return xunrenList;
    }

    @Override
    public List<JSONNewSquareTopic.WeddingInfoData> getWeddingInfos() {
        return weddingInfos;
    }

    @Override
    public void onDestroy() {
        // Every view call in this class is null-checked, so responses that arrive after this only
        // update presenter state.
        view = null;
    }

    @Override
    public TopicRequestParam getRequestParams() {
        return requestParams;
    }

    @Override
    public List<JSONNewSquareTopic.RecommendTag> getRecommendTags() {
        return recommendTags;
    }

    @Override
    public int getLoadState() {
        return loadState;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

}
