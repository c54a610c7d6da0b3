/*
 * Static helpers that call the recommendation, nearby-people and trial-status endpoints and return
 * the parsed responses. The home recommendation can carry the user's partner requirements, which
 * are read from the cached user page info and renamed to server parameter names. The search
 * parameters the server echoes back are then written into that same cached info. Failures are
 * reported as statistics events. Both recommendation methods share one class lock, and nearby
 * results also fill the head-view cache.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONNearByPeople;
import com.netease.huatian.jsonbean.JSONNearByPeoplePage;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.profile.ProfileIndustryModel;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.sfmsg.SFBridgeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexHelper {
    /**
     * Requirement items sent with the home recommendation when the condition is "1", and read back
     * from its response; vipRequiredItems are added only when the VIP type is 8.
     */
    public static ProfileItem[] requiredItems = new ProfileItem[]{ProfileItem.REQ_AGE, ProfileItem.REQ_PLACE, ProfileItem.REQ_HEIGHT, ProfileItem.REQ_EDUCATION, ProfileItem.REQ_SALARY};
    public static ProfileItem[] vipRequiredItems = new ProfileItem[]{ProfileItem.BOTH_MATCH, ProfileItem.REQ_LOGIN_TIME, ProfileItem.REQ_CREDIT_LEVEL, ProfileItem.REQ_HOUSE, ProfileItem.REQ_CAR, ProfileItem.REQ_CONSTELLATION, ProfileItem.REQ_INDUSTRY, ProfileItem.REQ_NATIONALITY, ProfileItem.REQ_BIRTH_PLACE, ProfileItem.REQ_MARRIAGE_STATUS};

    /**
     * Renames requirement index names to server parameter names by dropping the "req" prefix, so
     * "reqBirthCity" becomes "birthCity". Any name not listed passes through unchanged, so a new
     * item that needs renaming must be added here.
     */
    private static String convertParamName(String name) {
        switch (name) {
            case "reqProvince":
                return "province";
            case "reqCity":
                return "city";
            case "reqEducation":
                return "education";
            case "reqBirthProvince":
                return "birthProvince";
            case "reqBirthCity":
                return "birthCity";
            case "reqHouse":
                return "house";
            case "reqCar":
                return "car";
            case "reqIndustry":
                return "industry";
            case "reqConstellation":
                return "constellation";
            case "reqNationality":
                return "nationality";
            case "reqMarriageStatus":
                return "marriageStatus";
            default:
                return name;
        }
    }

    /**
     * Static synchronized, so it shares the IndexHelper class lock with getRecommendPage and the
     * two never run at once. Returns the page only when it carries a recommendation list; every
     * other outcome, including a failed request, returns null.
     */
    static synchronized JSONHomePage getHomeRecommend() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("test", "false");
        if (ProfileTaskHelper.conditionEnabled) {
            // The condition from Utils.consumeCondition is always sent; requirement fields are
            // added only when it equals "1" and user page info is cached.
            String condition = Utils.consumeCondition();
            infoMap.put("condition", condition);
            JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
            if ("1".equals(condition) && userInfo != null) {
                Map<String, String> reqMap = ProfileUtils.buildValueMap(userInfo, Arrays.asList(requiredItems));
                for (ProfileItem item : requiredItems) {
                    for (String itemName : item.getIndexName()) {
                        // One item can expand to several index names; a name missing from the
                        // value map is sent as an empty string, so the parameter is still present.
                        infoMap.put(convertParamName(itemName), reqMap.containsKey(itemName) ? reqMap.get(itemName) : "");
                    }
                }

                // VIP items are put after the basic ones, so a parameter name shared by both would
                // carry the VIP value.
                if (VipUtils.getVipType() == 8) {
                    reqMap = ProfileUtils.buildValueMap(userInfo, Arrays.asList(vipRequiredItems));
                    for (ProfileItem item : vipRequiredItems) {
                        for (String itemName : item.getIndexName()) {
                            String temp;
                            // Industry values that the industry model flags as old keys are
                            // converted before sending; all other values go out unchanged.
                            if ("reqIndustry".equals(itemName) && reqMap.containsKey(itemName) && ProfileIndustryModel.getInstance().isTransformKey(reqMap.get(itemName))) {
                                temp = ProfileIndustryModel.getInstance().transformOldIndexKey(reqMap.get(itemName));
                            } else {
                                temp = reqMap.containsKey(itemName) ? reqMap.get(itemName) : "";
                            }
                            infoMap.put(convertParamName(itemName), temp);
                        }
                    }
                }
            }
        }

        JSONHomePage jsonHomePage = null;
        try {
            // execute() runs the request synchronously on the calling thread; body() is null for
            // an unsuccessful HTTP status, which then falls into the error statistics below.
            jsonHomePage = HTRetrofitApi.getService().getRecommendHome(infoMap).execute().body();
        } catch (IOException e) {
            // An I/O failure is logged and recorded, leaving jsonHomePage null.
            L.error(e);
            ResponseElkBean elkBean = new ResponseElkBean();
            elkBean.setErrmsg(L.getExceptionMessage(e));
            SendStatistic.recordStatistic("recommend_home_exception", "home_recommend", elkBean);
        }

        // Any non-null body, even one where isSuccess is false, writes the server's echoed search
        // parameters back into the cached user page info item by item; items absent from sparam
        // keep their old values.
        if (jsonHomePage != null) {
            for (ProfileItem profileItem : requiredItems) {
                if (ProfileUtils.containsItem(profileItem, jsonHomePage.sparam)) {
                    String[] backInfo = ProfileUtils.parseItemValues(profileItem, jsonHomePage.sparam);
                    ProfileUtils.setFieldValues(profileItem, UserInfoManager.getManager().getUserPageInfo(), backInfo);
                }
            }

            // The VIP type is read again here, so it is checked both before and after the request.
            if (VipUtils.getVipType() == 8) {
                for (ProfileItem profileItem : vipRequiredItems) {
                    if (ProfileUtils.containsItem(profileItem, jsonHomePage.sparam)) {
                        String[] backInfo = ProfileUtils.parseItemValues(profileItem, jsonHomePage.sparam);
                        ProfileUtils.setFieldValues(profileItem, UserInfoManager.getManager().getUserPageInfo(), backInfo);
                    }
                }
            }

            // The bridge message goes out only after a body arrived and the write-back finished.
            SFBridgeManager.send(1074);
        }

        // A null body and an unsuccessful code are recorded as the same error event; the response
        // code is attached only when a body exists.
        if (jsonHomePage == null || !jsonHomePage.isSuccess()) {
            ResponseElkBean elkBean = new ResponseElkBean();
            if (jsonHomePage != null) {
                elkBean.setResponseCode(jsonHomePage.code);
            }
            SendStatistic.recordStatistic("recommend_home_err", "home_recommend", elkBean);
        }

        // Even a successful response returns null if infos or recList is missing.
        if (jsonHomePage != null && jsonHomePage.infos != null && jsonHomePage.infos.recList != null) {
            return jsonHomePage;
        } else {
            return null;
        }
    }

    /**
     * Page size is fixed at 20. Coordinates are added only when the caller allows location and a
     * last known fix exists; otherwise the server gets no position.
     */
    public static JSONNearByPeoplePage getNearbyPeoplePage(Context context, String pageNo, boolean hasLocation) {
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("pageSize", "20"));

        BDLocation bdLocation = LocationUtils.getLastLocation();
        if (bdLocation != null && hasLocation) {
            params.add(new BasicNameValuePair("longitude", "" + bdLocation.getLongitude()));
            params.add(new BasicNameValuePair("latitude", "" + bdLocation.getLatitude()));
        }

        String response = HttpUtils.postFormLegacy(context, ApiUrls.NEARBY_PEOPLE, params);
        // An empty response returns null; otherwise the parsed object is returned even when its
        // list is null.
        if (!TextUtils.isEmpty(response)) {
            JSONNearByPeoplePage data = GsonUtil.fromJson(response, JSONNearByPeoplePage.class);
            if (data != null && data.dataList != null) {
                // Each listed user's avatar, avatar box and sex are cached by user id in the
                // head-view cache.
                for (JSONNearByPeople p : data.dataList) {
                    if (p.user != null) {
                        HeadViewBean headViewBean = new HeadViewBean(p.user.avatar, p.user.avatarBox, p.user.sex);
                        HeadDataMonitorHelper.getInstance().putHeadViewBean(p.user.id, headViewBean);
                    }
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Unlike getHomeRecommend, the parsed response is returned even when it failed, so callers
     * must check isSuccess; the failure is also recorded as a statistics event.
     */
    public static synchronized JSONHomePage getRecommendPage(Context context, String timeCursor) {
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("timeCursor", timeCursor));

        String response = HttpUtils.postFormLegacy(context, ApiUrls.RECOMMEND_PAGE, params);
        JSONHomePage info = GsonUtil.fromJson(response, JSONHomePage.class);
        if (info == null || !info.isSuccess()) {
            ResponseElkBean elkBean = new ResponseElkBean();
            if (info != null) {
                elkBean.setResponseCode(info.code);
            }
            SendStatistic.recordStatistic("recommend_page_err", "home_recommend", elkBean);
        }
        return info;
    }

    /**
     * On success the stored trial user id is removed; on failure or an unparsable response, the
     * current user id is stored under the same key.
     */
    public static void updateTrialStatus(Context context) {
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String response = HttpUtils.postFormLegacy(context, ApiUrls.TRIAL_STATUS, params);
        JSONBase info = GsonUtil.fromJson(response, JSONBase.class);
        if (info != null && info.isSuccess()) {
            L.debug("trial", "remove");
            PrefHelper.remove2("try_5_day_uid");
        } else {
            L.debug("trial", "put:" + Utils.getUserId(context));
            PrefHelper.putString3("try_5_day_uid", Utils.getUserId(context));
        }
    }
}
