/*
 * Builds recommendation tracking events and sends them to the recommend log endpoint. Each method
 * fills a map with the session token as uid, a timestamp, list and recommendation tokens and item
 * details. That map is serialized to JSON as the "content" parameter beside an "eventType" name,
 * and the request runs on the IO scheduler without waiting for its result. The load methods write
 * position, index and tokens into item itemInfo maps, and the encounter show and user-action logs
 * read the tokens that logEncounterLoad copied into each user's itemInfo.
 */
package com.netease.huatian.module.index;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.jsonbean.JSONFeatureSearchResult;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendLog {

    /**
     * Parses the "index" entry through its string form. A null map gives 0, and a missing key or
     * non-integer text is caught, logged and also gives 0. A value like "3.0" fails
     * Integer.valueOf, but logEncounterLoad rewrites such indexes as Integers first.
     */
    public static int getIndex(Map map) {
        int index = 0;
        try {
            if (map != null) {
                index = Integer.valueOf(map.get("index")
                        .toString()).intValue();
            }
        } catch (Exception e) {
            L.error(e);
        }
        return index;
    }

    /**
     * Same parsing as getIndex, applied to the "position" entry, with 0 as the fallback.
     */
    public static int getPosition(Map map) {
        int position = 0;
        try {
            if (map != null) {
                position = Integer.valueOf(map.get("position")
                        .toString()).intValue();
            }
        } catch (Exception e) {
            L.error(e);
        }
        return position;
    }

    /**
     * Position, index, page and size are fixed at 1 for a daily recommendation. The item's own
     * itemInfo entries are copied afterwards with keys turned into strings, so any of them can
     * overwrite these defaults.
     */
    public static void logDailyRecommendClick(JSONHomePage.DailyRecommend dailyRecommend) {
        if (dailyRecommend == null) {
            return;
        }
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        items.put("recom_token", dailyRecommend.recom_token);
        items.put("position", Integer.valueOf(1));
        items.put("index", Integer.valueOf(1));
        items.put("page", Integer.valueOf(1));
        items.put("size", Integer.valueOf(1));
        items.put("action_type", "daily_recommend");
        Map itemInfo = dailyRecommend.itemInfo;
        if (itemInfo != null) {
            for (Object key : itemInfo.keySet()) {
                items.put(String.valueOf(key), itemInfo.get(key));
            }
        }
        String content = GsonUtil.toJsonOrEmpty(items);
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "daily_recommend_click");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    public static void logFeedsClick(JSONIndexBean indexBean, JSONHomePage.InfoList infoList, String actionType) {
        if (indexBean == null) {
            return;
        }
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        Map itemInfo = indexBean.itemInfo;
        if (itemInfo != null) {
            items.put("item_id", itemInfo.get("item_id"));
        }
        if (infoList != null) {
            items.put("list_token", infoList.list_token);
            items.put("recom_token", infoList.recom_token);
        }
        // Position and index come from the itemInfo that the home load log filled in; a missing or
        // unparsable entry becomes 0.
        int position = getPosition(indexBean.itemInfo);
        int index = getIndex(indexBean.itemInfo);
        items.put("position", Integer.valueOf(position));
        items.put("index", Integer.valueOf(index));
        // ten items per page
        items.put("page", Integer.valueOf((index - 1) / 10 + 1));
        items.put("size", Integer.valueOf(10));
        items.put("action_type", actionType);
        String content = GsonUtil.toJsonOrEmpty(items);
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "feeds_recommend_click");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    /**
     * Unlike the click log, page comes from the caller rather than from the index. Neither
     * indexBean nor homePage is checked for null, so both must be non-null.
     */
    public static void logFeedsShow(JSONIndexBean indexBean, JSONHomePage homePage, int page) {
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        Map itemInfo = indexBean.itemInfo;
        if (itemInfo != null) {
            items.put("item_id", itemInfo.get("item_id"));
        }
        JSONHomePage.InfoList infoList;
        infoList = homePage.infos;
        if (infoList != null) {
            items.put("list_token", infoList.list_token);
            items.put("recom_token", homePage.infos.recom_token);
        }
        items.put("page", Integer.valueOf(page));
        items.put("size", Integer.valueOf(10));
        int position = getPosition(indexBean.itemInfo);
        int index = getIndex(indexBean.itemInfo);
        items.put("position", Integer.valueOf(position));
        items.put("index", Integer.valueOf(index));
        String content = GsonUtil.toJsonOrEmpty(items);
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "feeds_recommend_show");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    /**
     * Copies item_id, algo and both tokens from the user's itemInfo, where logEncounterLoad stored
     * the tokens. Size is fixed at 20 for the encounter list, and serialization uses
     * GsonUtil.toJson rather than toJsonOrEmpty.
     */
    public static void logEncounterUserAction(JSONUser user, String actionType) {
        if (user == null) {
            return;
        }
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        Map itemInfo = user.itemInfo;
        if (itemInfo != null) {
            items.put("item_id", itemInfo.get("item_id"));
            items.put("algo", user.itemInfo.get("algo"));
            items.put("list_token", user.itemInfo.get("list_token"));
            items.put("recom_token", user.itemInfo.get("recom_token"));
        }
        items.put("index", Integer.valueOf(getIndex(user.itemInfo)));
        items.put("size", Integer.valueOf(20));
        items.put("action_type", actionType);
        items.put("sex", user.sex);
        String content = GsonUtil.toJson(items);
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "encounter_recommend_useraction");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    /**
     * Sends one load event for a batch of encounter users. Each user's "index" is rewritten from
     * any numeric text to an Integer, so "3.0" becomes 3, and the itemInfo is added to the items
     * list. A user without itemInfo contributes an empty map that is not stored back on the user.
     */
    public static void logEncounterLoad(JSONFeatureSearchResult.InfoList infoList, List<JSONUser> users) {
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        if (infoList != null) {
            items.put("list_token", infoList.list_token);
            items.put("recom_token", infoList.recom_token);
            items.put("flow_id", infoList.flow_id);
            items.put("algo_list", infoList.algo_list);
        }
        items.put("size", Integer.valueOf(20));
        List list = new ArrayList();
        int i = 0;
        if (users != null) {
            for (int k = 0; k < users.size(); k++) {
                Map itemInfo = users.get(k).itemInfo;
                if (itemInfo == null) {
                    itemInfo = new HashMap();
                }
                if (itemInfo.get("index") != null) {
                    try {
                        String str = itemInfo.get("index").toString();
                        double d = Double.parseDouble(str);
                        itemInfo.put("index", Integer.valueOf((int) d));
                    } catch (Exception e) {
                        L.error(e);
                    }
                }
                list.add(itemInfo);
            }
        }
        items.put("items", list);
        // Serialization happens before the loop below, so the tokens copied into each itemInfo are
        // not part of this event's content. They stay on each user for the later show and action
        // logs to send.
        String content = GsonUtil.toJson(items);
        if (users != null) {
            // Users whose itemInfo is null get no tokens here, so their later show and action
            // events carry no token fields.
            for (; i < users.size(); i++) {
                JSONUser user = users.get(i);
                Map itemInfo = user.itemInfo;
                if (itemInfo == null) {
                    continue;
                }
                itemInfo.put("list_token", items.get("list_token"));
                itemInfo.put("recom_token", items.get("recom_token"));
            }
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "encounter_recommend_load");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    /**
     * Builds the same fields as logEncounterUserAction except action_type. The user is not checked
     * for null here, so it must be non-null.
     */
    public static void logEncounterShow(JSONUser user) {
        Map items = new HashMap();
        items.put("uid", Utils.getSessionToken());
        items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
        Map itemInfo = user.itemInfo;
        if (itemInfo != null) {
            items.put("item_id", itemInfo.get("item_id"));
            items.put("algo", user.itemInfo.get("algo"));
            items.put("list_token", user.itemInfo.get("list_token"));
            items.put("recom_token", user.itemInfo.get("recom_token"));
        }
        items.put("size", Integer.valueOf(20));
        items.put("index", Integer.valueOf(getIndex(user.itemInfo)));
        items.put("sex", user.sex);
        String content = GsonUtil.toJson(items);
        UrlBuilder builder = new UrlBuilder();
        builder.putString("eventType", "encounter_recommend_show");
        builder.putString("content", content);
        HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
    }

    /**
     * Sends up to two load events for one home page response. A daily_recommend_load goes out when
     * a daily recommendation is present, and a feeds_recommend_load when the feed list is present.
     */
    public static void logHomeLoad(JSONHomePage homePage, int page) {
        if (homePage == null) {
            return;
        }
        Map items;
        if (homePage.dailyRecommend != null) {
            items = new HashMap();
            items.put("uid", Utils.getSessionToken());
            items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
            items.put("recom_token", homePage.dailyRecommend.recom_token);
            items.put("flow_id", homePage.dailyRecommend.flow_id);
            items.put("algo_list", homePage.dailyRecommend.algo_list);
            items.put("page", Integer.valueOf(1));
            items.put("size", Integer.valueOf(1));
            List list = new ArrayList();
            Map itemInfo = homePage.dailyRecommend.itemInfo;
            // The daily itemInfo is added even when null, giving a one-element list that holds
            // null.
            list.add(itemInfo);
            items.put("items", list);
            String content = GsonUtil.toJsonOrEmpty(items);
            UrlBuilder builder = new UrlBuilder();
            builder.putString("eventType", "daily_recommend_load");
            builder.putString("content", content);
            HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
        }
        if (homePage.infos != null) {
            items = new HashMap();
            items.put("list_token", homePage.infos.list_token);
            items.put("uid", Utils.getSessionToken());
            items.put("log_timestamp", Long.valueOf(System.currentTimeMillis()));
            items.put("recom_token", homePage.infos.recom_token);
            items.put("flow_id", homePage.infos.flow_id);
            items.put("algo_list", homePage.infos.algo_list);
            items.put("page", Integer.valueOf(page));
            items.put("size", Integer.valueOf(10));
            List list = new ArrayList();
            if (homePage.infos.recList != null) {
                for (int i = 0; i < homePage.infos.recList.size(); i++) {
                    Map itemInfo = homePage.infos.recList.get(i).itemInfo;
                    if (itemInfo == null) {
                        itemInfo = new HashMap();
                    }
                    // Writes the 1-based position within this page and the global index into each
                    // item's own itemInfo, where they remain after this log. For example, page 3
                    // with i = 4 gives position 5 and index (3-1)*10+4+1 = 25. A null itemInfo
                    // gets a fresh map that is logged but not stored back on the item.
                    int pos = i + 1;
                    itemInfo.put("position", pos);
                    itemInfo.put("index", (page - 1) * 10 + i + 1);
                    list.add(itemInfo);
                }
            }
            items.put("items", list);
            String content = GsonUtil.toJsonOrEmpty(items);
            UrlBuilder builder = new UrlBuilder();
            builder.putString("eventType", "feeds_recommend_load");
            builder.putString("content", content);
            HTRetrofitApi.getService().logRecommend(builder.getParams()).subscribeOn(SchedulerProvider.getIoScheduler()).subscribe();
        }
    }
}
