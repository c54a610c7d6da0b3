/*
 * Loads the recommended-events list from the server in pages of 20. refresh replaces all items and
 * puts the user's own event first, marked isMySelf. loadMoreData appends the next page using the
 * offset and timestamp from the last response. One loading flag drops new calls while a request is
 * in flight. After detach, responses no longer touch the items or the view, but the flag is still
 * cleared.
 */
package com.netease.huatian.happyevent.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.happyevent.contract.HappyEventShowContract;
import com.netease.huatian.happyevent.model.HappyEventRecommendBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HappyEventShowPresenter implements HappyEventShowContract.IPresenter {

    private HappyEventShowContract.IView view;
    private Context context;

    private int userRegisterDays;
    private long userRegisterTime;
    /**
     * Shared by refresh and loadMoreData, so only one request of either kind runs at a time.
     */
    private boolean loading = false;
    private int nextOffset = 0;
    private long timestamp = 0;

    /**
     * Returned as-is by getEventItems; the view reads this list and is told which ranges changed.
     */
    private List<HappyEventRecommendBean.HappyEventShowItem> items = new ArrayList<>();

    @Override
    public void attach(HappyEventShowContract.IView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public int getUserRegisterDays() {
        return userRegisterDays;
    }

    @Override
    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        // This local variable hides the field and is always 0, so refresh always asks for the
        // first page and sends no timestamp.
        int nextOffset = 0;
        NetApi recommendEvent = new NetApi<HappyEventRecommendBean>() {
            @Override
            protected void onSuccess(HappyEventRecommendBean data) {
                if (context != null && view != null) {
                    // A null list leaves the items and cursor unchanged, and the view is not
                    // notified.
                    if (data.list != null) {
                        HappyEventShowPresenter.this.nextOffset = data.nextOffset;
                        timestamp = data.timestamp;
                        userRegisterDays = data.userRegisterDays;
                        userRegisterTime = data.userRegisterTime;
                        items.clear();
                        HappyEventRecommendBean.HappyEventShowItem myWedding = data.myWedding;
                        if (myWedding != null) {
                            // Marked so the view can tell the user's own entry apart; it takes
                            // position 0 ahead of the page items.
                            myWedding.isMySelf = true;
                            items.add(data.myWedding);
                        }
                        items.addAll(data.list);
                        view.notifyUpdateAllData(data.successCount, data.hasMore);
                    }
                }
                loading = false;
            }

            @Override
            protected boolean onError(NetException e) {
                if (context != null) {
                    ToastUtils.showErrorMessageToast(context, e.getApiErrorMessage());
                }
                // Cleared on failure too, so a later refresh or load-more is not blocked.
                loading = false;
                return true;
            }
        };
        recommendEvent.addParam("offset", nextOffset);
        recommendEvent.addParam("pageSize", 20);
        recommendEvent.setUrl(ApiUrls.HAPPY_EVENT_RECOMMEND_LIST);
        Net.executeInBackground(recommendEvent);
    }

    @Override
    public long getUserRegisterTime() {
        return userRegisterTime;
    }

    @Override
    public void detach() {
        this.view = null;
        this.context = null;
    }

    @NonNull
    @Override
    public List<HappyEventRecommendBean.HappyEventShowItem> getEventItems() {
        return items;
    }

    @Override
    public void loadMoreData() {
        if (loading) {
            return;
        }
        loading = true;
        NetApi recommendEvent = new NetApi<HappyEventRecommendBean>() {
            @Override
            protected void onSuccess(HappyEventRecommendBean data) {
                if (context != null && view != null) {
                    if (data.list != null) {
                        HappyEventShowPresenter.this.nextOffset = data.nextOffset;
                        timestamp = data.timestamp;
                        // Taken before appending, so it is the index of the first new item. For
                        // example, after a refresh with the user's own event and 20 items, size is
                        // 21, and the next page of 20 gives notifyAddNewData(21, 20, hasMore).
                        int startPosition = items.size();
                        items.addAll(data.list);
                        view.notifyAddNewData(startPosition, data.list.size(), data.hasMore);
                    }
                }
                loading = false;
            }

            @Override
            protected boolean onError(NetException e) {
                if (context != null) {
                    ToastUtils.showErrorMessageToast(context, e.getApiErrorMessage());
                }
                loading = false;
                return true;
            }
        };
        recommendEvent.addParam("offset", nextOffset);
        recommendEvent.addParam("pageSize", 20);
        // Sent back unchanged from the last response, together with its offset.
        recommendEvent.addParam("timestamp", timestamp);
        recommendEvent.setUrl(ApiUrls.HAPPY_EVENT_RECOMMEND_LIST);
        Net.executeInBackground(recommendEvent);
    }
}
