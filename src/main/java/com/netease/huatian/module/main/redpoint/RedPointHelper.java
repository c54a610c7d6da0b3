package com.netease.huatian.module.main.redpoint;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONNewCount;
import com.netease.huatian.jsonbean.JSONSquareCount;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;

import io.reactivex.functions.Consumer;

/**
 * Loads the unread counts from the server into RedPointManager.
 */
public class RedPointHelper {

    private static final String TAG = "RedPointHelper";

    /**
     * The counts the main screen shows at start.
     */
    public static void init() {
        asyncLoadNewCounts();
        checkSquareUnread();
    }

    /**
     * New followers, praises, visitors, direct messages, drift bottles and followee trends.
     */
    public static void asyncLoadNewCounts() {
        HTRetrofitApi.getService().getNewCount()
                .compose(SchedulerProvider.<JSONNewCount>ioToMainTransformer())
                .subscribe(new Consumer<JSONNewCount>() {
                    @Override
                    public void accept(JSONNewCount newCount) {
                        if (newCount == null || !newCount.isSuccess()) {
                            return;
                        }
                        long time = newCount.serviceTime;
                        RedPointManager manager = RedPointManager.getInstance();
                        manager.setCount(RedPointActualType.LIKE, newCount.newFollowerCount, time);
                        manager.setCount(RedPointActualType.PRAISE, newCount.newPraiseCount, time);
                        manager.setCount(RedPointActualType.VISITOR, newCount.newVisitorsCount, time);
                        manager.setCount(RedPointActualType.MESSAGE, NumberUtils.parseInt(newCount.totalUnreadDirectMessageCount, 0), time);
                        manager.setCount(RedPointActualType.PEACH, NumberUtils.parseInt(newCount.unreadDriftBottleCount, 0), time);
                        manager.setCount(RedPointActualType.DYNAMIC, newCount.newFolloweeTrendCount, time);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        L.warn(TAG, "new counts: " + throwable);
                    }
                });
    }

    /**
     * New topic notices for the discovery tab.
     */
    public static void checkSquareUnread() {
        NetApi<JSONSquareCount> api = new NetApi<JSONSquareCount>() {
            @Override
            protected void onSuccess(JSONSquareCount result) {
                if (result != null) {
                    RedPointManager.getInstance().setCount(RedPointActualType.TOPIC, result.newTopicNoticeCount, -1L);
                }
            }
        };
        api.setUrl(ApiUrls.SQUARE_COUNT);
        api.get();
        Net.executeAsync(api);
    }

    /**
     * The love wall's unread views, new topics and unread comments, since the last visit the wall
     * stored.
     */
    public static void asyncLoadWallInfo() {
        String timestamp = PrefHelper.getString2("love_idea_wall_last_time" + Utils.getSessionToken(), "0");
        HTRetrofitApi.getService().getLoveWallParkEntrance(timestamp)
                .compose(SchedulerProvider.<JSONLoveWallHeader>ioToMainTransformer())
                .subscribe(new Consumer<JSONLoveWallHeader>() {
                    @Override
                    public void accept(JSONLoveWallHeader header) {
                        RedPointManager manager = RedPointManager.getInstance();
                        manager.setCount(RedPointActualType.LOVE_VIEWPOINT_COMMENT, header.getUnreadCommentCount(), -1L);
                        manager.setCount(RedPointActualType.LOVE_VIEWPOINT_UNREAD, header.getUnreadCount(), -1L);
                        manager.setCount(RedPointActualType.LOVE_VIEWPOINT_TOPIC, header.getNewTopicCount(), -1L);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        L.warn(TAG, "wall info: " + throwable);
                    }
                });
    }
}
