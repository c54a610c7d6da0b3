/*
 * Static helpers that send profile, photo, social, dating, welfare and account requests as form
 * POSTs and convert each reply into a Gson bean or a string-keyed HashMap for the caller. Most
 * methods build a NameValuePair list that includes the value of Utils.getUserId as access_token,
 * call HttpUtils.postFormLegacy, and wait for the reply string before reading "code" and
 * "apiErrorMessage" from it. In most map-returning methods, "code" falls back to 0 when the field
 * is null and is set to -1 when the reply is empty or cannot be parsed, though a few leave the key
 * out instead. Some methods also write local state: the PrefHelper preferences, a
 * SharedPreferences file for message settings, and the user page info held by UserInfoManager.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.base.view.MessageSettingFilter;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInviteBean;
import com.netease.huatian.jsonbean.JSONInviteStatus;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.jsonbean.JSONRateAvatarPermission;
import com.netease.huatian.jsonbean.JSONRateAvatarResult;
import com.netease.huatian.jsonbean.JSONUnlockPhoto;
import com.netease.huatian.jsonbean.MyWelfareResult;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.index.IndexHelper;
import com.netease.huatian.module.message.CheckStartUpInfoUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields and only static methods, so calls share no in-memory state here and can be
 * made in any order; the only shared state is the preferences and user-info cache that some
 * methods write.
 */
public class ProfileDataApi {
    /**
     * 为人气帖子打分
     *
     * @param context
     * @param avatarUserId
     * @return
     */
    public static JSONRateAvatarResult rateAvatar(Context context, String avatarUserId, int score) {
        // Sends the score as its decimal text, so a score of 4 goes out as "4"; the avatar owner's
        // id and the caller's access_token go with it.
        String requsetUrl = ApiUrls.RATE_AVATAR_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("avatarUserId", avatarUserId));
        params.add(new BasicNameValuePair("score", String.valueOf(score)));
        String jsonString = HttpUtils.postFormLegacy(context,
                requsetUrl, params);
        // An empty reply returns null without reaching the error handler; a non-empty reply is
        // first passed to ResultParser.handleErrorResponse and then parsed as the same string into
        // JSONRateAvatarResult.
        if (!TextUtils.isEmpty(jsonString)) {
            ResultParser.handleErrorResponse(context, jsonString);
            return GsonUtil.fromJson(jsonString, JSONRateAvatarResult.class);
        }
        return null;
    }
    /**
     * 解锁私密照片
     * @param context
     * @param pid
     * @param userId
     * @return
     */
    public static JSONUnlockPhoto unlockPhoto(Context context,
                                              final String pid, String userId) {
        // Posts the photo id and the photo owner's id as photoId and receiveUserId; the result is
        // null when the reply is empty or Gson yields no object.
        String requsetUrl = ApiUrls.UNLOCK_PHOTO_URL;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        params.add(new BasicNameValuePair("photoId", pid));
        params.add(new BasicNameValuePair("receiveUserId", userId));
        String jsonString = HttpUtils.postFormLegacy(context,
                requsetUrl, params);
        ResultParser.handleErrorResponse(context, jsonString);
        JSONUnlockPhoto unlock = null;
        if (!TextUtils.isEmpty(jsonString)) {
            unlock = GsonUtil.fromJson(jsonString, JSONUnlockPhoto.class);
            if(unlock != null) {
                // The requested id is written onto the parsed bean locally, so the result carries
                // the photo id even when the reply body does not include it.
                unlock.photoId = pid;
            }
        }
        return unlock;
    }


    /**
     * 头像上传
     *
     * @param context
     * @param filePath 文件路径
     * @return
     */
    public static HashMap<String, Object> uploadAvatar(Context context, String filePath) {
        // Starts empty and is replaced only when the update reply carries a non-null avatarFlag;
        // the value is then written to the AVATAR_FLAG field of the cached user page info.
        String nosToken = "";
        // When the string stored under try_5_day_uid equals the current session token, the trial
        // status update runs before the upload starts.
        if (TextUtils.equals(PrefHelper.getString2("try_5_day_uid", ""), Utils.getSessionToken())) {
            //试用用户上传时更新试用状态
            IndexHelper.updateTrialStatus(context);
        }
        ImageUploader uploader = new ImageUploader(context, null);
        // The uploader's map is the value this method returns; its "result" entry holds the
        // uploaded image URL, and when that is null the map comes back unchanged and no avatar
        // update is sent.
        HashMap<String, Object> ret = uploader.uploadImages(filePath);
        String imgUrl = Utils.getStringValue(ret, "result");
        if (imgUrl != null) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("avatar", imgUrl));
            ProfileItem itemAvatar = ProfileItem.AVATAR;
            // The cached user page info gets the new avatar URL before the update request is
            // posted, so the cache already holds it whatever the server replies.
            ProfileUtils.setFieldValues(itemAvatar, UserInfoManager.getManager().getUserPageInfo(), imgUrl);

            String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_AVATAR_URL, params);
            if (!TextUtils.isEmpty(jsonString)) {

                try {
                    JSONObject json = new JSONObject(jsonString);
                    // A null or missing code is reported as 0 rather than as an error, and
                    // taskDesc falls back to an empty string; both are added to the uploader's
                    // map.
                    int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                    String taskDesc = (!json.isNull("taskDesc")) ? json.getString("taskDesc") : "";
                    ret.put("code", code);
                    ret.put("taskDesc", taskDesc);

                    // Copies each element of the optional prompts array as a string; the "prompts"
                    // key is added only when at least one element exists, so callers should test
                    // for the key rather than for an empty list.
                    JSONArray jsonArray = json.optJSONArray("prompts");
                    List<String> strings = new ArrayList<String>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            strings.add(jsonArray.getString(i));
                        }
                    }

                    if (strings.size() > 0) {
                        ret.put("prompts", strings);
                    }
                    // Writes the image URL back under "result" after the server reply is read,
                    // which keeps the key that callers use for the new avatar.
                    ret.put("result", imgUrl);

                    if (!json.isNull("avatarFlag")) {
                        nosToken = json.getString("avatarFlag");
                    }
                    if (nosToken != null) {
                        ProfileItem token = ProfileItem.AVATAR_FLAG;
                        ProfileUtils.setFieldValues(token, UserInfoManager.getManager().getUserPageInfo(), nosToken);
                    }

                } catch (JSONException e) {
                    L.error(e);

                    ResponseElkBean bean = new ResponseElkBean();
                    bean.setErrmsg(L.getStackTrace(e));
                    SendStatistic.recordStatistic("update_avatar_exception", "nos", bean);
                }

            }
        }
        return ret;
    }

    /**
     * 上传图片
     *
     * @param context
     * @param filePath 图片路径
     * @return
     */
    public static HashMap<String, Object> uploadImage(Context context, String filePath) {
        // Same trial-status check as the avatar upload, but the uploaded file is not registered
        // with any profile endpoint; the caller gets only the uploader's map.
        if (TextUtils.equals(PrefHelper.getString2("try_5_day_uid", ""), Utils.getSessionToken())) {
            //试用用户上传时更新试用状态
            IndexHelper.updateTrialStatus(context);
        }
        ImageUploader uploader = new ImageUploader(context, null);
        HashMap<String, Object> ret = uploader.uploadImages(filePath);
        return ret;
    }

    /**
     * 更新独白
     *
     * @param context
     * @param text
     * @param flag    是否加入 漂流瓶
     * @param position
     * @return
     */
    public static HashMap<String, Object> updateMonolog(Context context, String text, boolean flag,String position) {
        // Returns an empty map when the reply is empty or any exception occurs before a key is
        // written, so callers cannot rely on "code" being present.
        HashMap<String, Object> ret = new HashMap<>();
        String requsetUrl = ApiUrls.UPDATE_MONOLOG_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("content", text));
        // The boolean is sent as its text form, so true becomes "true" and false becomes "false".
        params.add(new BasicNameValuePair("synchronizeToDriftBottle", String.valueOf(flag)));
        params.add(new BasicNameValuePair("type", position));

        try {


            // The POST is inside the try, so an exception thrown while posting is caught and
            // logged rather than passed to the caller.
            String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);

                // getJSONObject throws when "trend" is missing, which jumps to the catch after
                // code and apiErrorMessage are already in the map, so richContent is then absent.
                JSONObject trend = json.getJSONObject("trend");
                String richContent = JsonUtils.optUnescapedString(trend, "richContent", "");
                ret.put("richContent", richContent);

            }
            // Logs the raw reply even when it is empty; string concatenation prints a null reply
            // as "null".
            L.info(ProfileDataApi.class, "update monolog result " + jsonString);
        } catch (Exception e) {
            L.error(e);
        }
        return ret;
    }

    /**
     * 帖子点赞
     *
     * @param context
     * @param trendId
     * @return
     */
    public static HashMap<String, Object> getTrendPraise(Context context, final String trendId) {
        // Posts the trend id as trendId to the same PRAISE_URL that praisePhoto uses, but without
        // the pid and type fields that praisePhoto sends.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("trendId", trendId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        L.info(ProfileDataApi.class, "trendId: " + trendId);
        String token = Utils.getUserId(context);
        // Only whether the token is null is logged; its value is replaced by asterisks.
        L.info(ProfileDataApi.class, "access_token: " + (token == null ? "null" : "***"));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.PRAISE_URL, params);
        ResultParser.handleErrorResponse(context, jsonString);
        HashMap<String, Object> ret = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
                // The reply string is parsed twice: once as a JSONObject for code and message, and
                // once by Gson into JSONPraise, which is stored under "praise".
                JSONPraise praise = GsonUtil.fromJson(jsonString, JSONPraise.class);
                ret.put("praise", praise);
            } catch (JSONException e) {
                ret.put("code", -1);
                L.error(e);
            }
        } else {
            ret.put("code", -1);
        }
        return ret;
    }

    /**
     * 头像点赞
     *
     * @param context
     * @param trendId
     * @param praiseCount 点赞数量
     * @param position    位置
     * @param praised     是否点赞
     * @return
     */
    public static HashMap<String, Object> praisePhoto(Context context, final String trendId
            , int praiseCount, int position, boolean praised, boolean drawProfileTask) {
            //点赞行为 1
            //取消点赞 3
        String requsetUrl = ApiUrls.PRAISE_URL;
        // Sends type 3 only when the photo is already praised and drawProfileTask is false; for
        // example praised true with drawProfileTask true still sends 1, and praised false always
        // sends 1.
        String action = "1";
        if (!drawProfileTask && praised) {
            action = "3";
        }
        HashMap<String, Object> ret = new HashMap<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("pid", trendId));
        params.add(new BasicNameValuePair("type", action));
        String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
        // The error handler receives the raw reply before the emptiness check below, so it also
        // sees empty replies.
        ResultParser.handleErrorResponse(context, jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
                JSONPraise praise = GsonUtil.fromJson(jsonString, JSONPraise.class);
                ret.put("praise", praise);
            } catch (JSONException e) {
                ret.put("code", -1);
                L.error(e);
            }
        } else {
            ret.put("code", -1);
        }

        // The trend id, praise count and list position are echoed into the map whatever the
        // outcome, so the caller can find the row to update; note the position key is "Index" with
        // a capital I.
        ret.put("id", trendId);
        ret.put("praiseCount", praiseCount);
        ret.put("Index", position);

        return ret;
    }

    /**
     * 上传图片到相册
     *
     * @param context
     * @param filePaths 本地图片路径集
     * @return
     */
    public static HashMap<String, Object> uploadPhotos(Context context, String[] filePaths) {

        // The uploader's map is returned; when its "result" is null no album request is made and
        // the map has no "code" key.
        HashMap<String, Object> ret;
        ImageUploader uploader = new ImageUploader(context, null);
        ret = uploader.uploadImages(filePaths);
        String realtiveUrls = Utils.getStringValue(ret, "result");
        if (realtiveUrls != null) {
            // The anchor report is sent once the upload yields a result, before the album request
            // and regardless of its outcome.
            AnchorUtil.report(context, "snd_msg", "snd_msg");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            // Photos always go to album 1; the uploaded URLs and titles are read from the
            // uploader's "result" and "title" entries as single strings.
            params.add(new BasicNameValuePair("albumId", "1"));
            params.add(new BasicNameValuePair("urls", realtiveUrls));
            params.add(new BasicNameValuePair("titles", Utils.getStringValue(ret, "title")));
            // 日志中不输出 access_token
            String paramStr = params.subList(1, params.size()).toString();
            L.info(ProfileDataApi.class, "add Image params " + paramStr);

            String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.ADD_PHOTOS_URL, params);
            L.info(ProfileDataApi.class, "add Image results " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                    // Only "code" is added from the reply; an empty or unparsable reply leaves the
                    // key out rather than setting -1.
                    ret.put("code", code);
                } catch (JSONException e) {
                    L.error(e);
                }
            }
        }

        return ret;
    }

    /**
     * 取消黑名单
     *
     * @param context
     * @param userId
     * @return
     */
    public static HashMap<String, Object> cancelBlackingFriends(Context context, String userId) {
        // The map stays empty when the reply is empty or an exception occurs, since code and
        // apiErrorMessage are only put after a successful parse.
        HashMap<String, Object> ret = new HashMap<>();
        String requsetUrl = ApiUrls.CANCEL_BLACK_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", userId));
        try {


            String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
            }
            L.info(ProfileDataApi.class, "cancelBlackingFriends result " + jsonString);
        } catch (Exception e) {
            L.error(e);
        }
        return ret;
    }

    /**
     * 取消喜欢
     *
     * @param context
     * @param userId
     * @return
     */
    public static HashMap<String, Object> cancelLike(Context context, String userId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", userId));
        // Builds the request and hands the raw reply to ResultParser.parseResponseToMap, so the
        // returned map's keys come from that parser rather than from this class.
        return ResultParser.parseResponseToMap(HttpUtils.postFormLegacy(context, ApiUrls.CANCEL_LIKE, params));
    }

    /**
     * 检查昵称，成功时 nickName 为服务器返回的昵称
     *
     * @param context
     * @param nickName
     * @return
     */
    public static HashMap<String, Object> checkNickName(Context context, String nickName) {
        // The request and parse share one try, so any exception, including one during the POST,
        // leaves an empty map.
        HashMap<String, Object> ret = new HashMap<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("nickName", nickName));
        try {
            String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.CHECK_NICK_NAME, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                ret.put("code", (!json.isNull("code")) ? json.getInt("code") : 0);
                // When the reply has no nickName, the submitted name is returned under that key,
                // so "nickName" is present whenever the reply parses.
                ret.put("nickName", JsonUtils.optUnescapedString(json, "nickName", nickName));
                ret.put("apiErrorMessage", JsonUtils.optUnescapedString(json, "apiErrorMessage", ""));
            }
        } catch (Exception e) {
            L.error(e);
        }
        return ret;
    }

    /**
     * 删除帖子
     *
     * @param context
     * @param trendId
     * @param position
     * @return
     */
    public static HashMap<String, Object> deleteTrend(Context context, String trendId, int position) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("trendId",trendId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // Logs the trend id and only whether the access token is null, never its value.
        L.info(ProfileDataApi.class, "trendId: " + trendId);
        String token = Utils.getUserId(context);
        L.info(ProfileDataApi.class, "access_token: " + (token == null ? "null" : "***"));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_TREND_URL, params);
        HashMap<String, Object> ret = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);
            } catch (JSONException e) {
                ret.put("code", -1);
                // A parse failure is logged at warning level and reported as code -1, the same
                // code used for an empty reply.
                L.warn(e);
            }
        } else {
            ret.put("code", -1);
        }

        // The trend id and position are echoed back under trend_id and position on every path so
        // the caller can remove the right list entry.
        ret.put("trend_id", trendId);
        ret.put("position", position);
        return ret;
    }

    /**
     * 删除动态
     * @param context
     * @param dynamicId
     * @param dynamicType
     * @return
     */
    public static HashMap<String, Object> deleteDynamic(Context context, String dynamicId, int dynamicType) {
        List<NameValuePair> params = new ArrayList<>();
        // Uses the same DELETE_TREND_URL as deleteTrend, adding the dynamic type as text, for
        // example 2 becomes "2", and passes the reply to the error handler.
        params.add(new BasicNameValuePair("trendId", dynamicId));
        params.add(new BasicNameValuePair("type", String.valueOf(dynamicType)));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_TREND_URL, params);
        ResultParser.handleErrorResponse(context, jsonString);

        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
            } catch (JSONException e) {
                ret.put("code", -1);
                L.error(e);
            }
        } else {
            ret.put("code", -1);
        }
        return ret;
    }

    /**
     * 删除相册图片
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> deleteImage(Context context, String photoId,
                                                      String photoType) {
        // An empty or null photo id returns code -2 at once with no request, which keeps it apart
        // from the -1 used for network or parse failures.
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(photoId)) {
            ret.put("code", -2);
            return ret;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("photoId", photoId));
        L.info(ProfileDataApi.class, "deleteImage " + photoId);
        String jsonString ;
        // Photo type "1" selects the private-photo delete endpoint; any other value, including
        // null, uses the normal photo delete endpoint.
        if ("1".equals(photoType)) {
            jsonString = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_PRIVATE_PHOTO_URL, params);
        }else {
            jsonString = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_PHOTO_URL, params);
        }

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);
            } catch (JSONException e) {
                ret.put("code", -1);
                L.warn(e);
            }
        } else {
            ret.put("code", -1);
        }
        // The deleted photo id is echoed under delete_img on every path after the request so
        // callers can drop it from their list.
        ret.put("delete_img", photoId);
        return ret;

    }

    /**
     * 获取用户状态
     * @param context
     * @param userId
     * @return
     */
    public static HashMap<String, Object> getUserStatus(Context context, String userId) {
        HashMap<String, Object> ret = new HashMap<>();
        String requsetUrl = ApiUrls.USER_STATUS_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // Sends the target user's id alongside the caller's access_token; the map stays empty when
        // the reply is empty or lacks a code.
        String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                // Stores the raw code value with get, so its type depends on the JSON, for example
                // an Integer for a numeric code, and a missing key throws into the catch, leaving
                // the map empty.
                ret.put("code", object.get("code"));
            } catch (JSONException e) {
                L.error(e);
            }
        }

        return ret;
    }

    /**
     * 获取 相关的礼物信息
     * @param context
     * @param userId
     * @param pageNo
     * @param pageSize
     * @return
     */
    public static HashMap<String, Object> getReceivedGifts(Context context, String userId,
                                                  String pageNo, String pageSize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HashMap<String, Object> ret = new HashMap<>();
        // Page number and size are passed through as strings exactly as given, with no defaults
        // applied here.
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        params.add(new BasicNameValuePair("receiveUserId", userId));
        params.add(new BasicNameValuePair("pageNo", pageNo));
        params.add(new BasicNameValuePair("pageSize", pageSize));
        String jsonResult = HttpUtils.postFormLegacy(context,
                ApiUrls.RECEIVED_GIFTS_URL, params);
        // Returns null for an empty reply; otherwise a map with the Gson-parsed gift bean under
        // "gift", which may itself be null if parsing yields nothing.
        if (!TextUtils.isEmpty(jsonResult)) {
            JSONProfileGift jsonProfileGift = GsonUtil.fromJson(jsonResult, JSONProfileGift.class);
            ret.put("gift",jsonProfileGift);

            return ret;
        }
        return null;
    }

    /**
     * 赠送礼物
     * @param context
     * @param giftId
     * @param receiverId
     * @param giftMessage 赠言
     * @return
     */
    public static HashMap<String, Object> getGift(Context context, String giftId, String receiverId,
                                                  String giftMessage) {
        // Posts the gift id, the receiver's id and the message to the send-gift endpoint; despite
        // the name this sends a gift rather than fetching one.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("giftId", giftId));
        params.add(new BasicNameValuePair("receiveUserId", receiverId));
        params.add(new BasicNameValuePair("message", giftMessage));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.SEND_GIFT, params);
        ResultParser.handleErrorResponse(context, jsonString);

        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
            } catch (JSONException e) {
                ret.put("code", -1);
                L.error(e);
            }
        } else {
            ret.put("code", -1);
        }
        // Follows the common result shape: code from the reply with 0 when null, apiErrorMessage
        // defaulting to empty, and code -1 for an empty or unparsable reply.
        return ret;
    }

    /**
     * 获取 邀请状态
     * @param context
     * @return
     */
    public static JSONBase getInviteStatus(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        // The userId field carries the session token while access_token carries Utils.getUserId,
        // the same pairing used by getInviteInfo and uploadLocation.
        params.add(new BasicNameValuePair("userId",
                Utils.getSessionToken(context)));
        String jsonResult = HttpUtils.postFormLegacy(context,
                ApiUrls.INVITE_STATUS_URL, params);
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                // Any exception from Gson is caught and logged, so a malformed reply returns null
                // just like an empty one.
                return GsonUtil.fromJson(jsonResult, JSONInviteStatus.class);
            } catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }

    /**
     * 获取 邀请人数和邀请链接
     * @param context
     * @return
     */
    public static JSONBase getInviteInfo(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId",
                Utils.getSessionToken(context)));
        String jsonResult = HttpUtils.postFormLegacy(context,
                ApiUrls.INVITE_INFO_URL, params);
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                // Same request shape as the invite status call, but the reply is parsed as
                // JSONInviteBean and returned as its JSONBase supertype.
                return GsonUtil.fromJson(jsonResult, JSONInviteBean.class);
            } catch (Exception e) {
                L.error(e);
            }
        }
        return null;
    }

    /**
     * 保存高诚信消息设置，1 为开启
     * @param context
     * @param onlyHigh
     * @param highAndMiddle
     */
    public static void saveHighCreditSetting(Context context, int onlyHigh, int highAndMiddle) {
        // Only the value 1 turns a setting on; 0, 2 or any other number stores false. commit
        // writes synchronously, so the settings are saved when this returns.
        PrefHelper.getSharedPrefs(MessageSettingFilter.MESSAGE_SETTING_SP).edit()
                .putBoolean("only_high_credit_sp", onlyHigh == 1)
                .putBoolean("high_mid_credit_sp", highAndMiddle == 1)
                .commit();
    }

    /**
     *获取头像列表
     * @param context
     * @param uid
     * @param pid
     * @param trendId
     * @param type
     * @return
     */
    public static HashMap<String, Object> getAvatarPhotos(Context context, String uid
            , String pid, String trendId, int type, String photoType) {
        // Each photo entry becomes its own map with id, url, videoUrl, praiseCount, praised,
        // unlocked, photoType and content, and the list is added under "photos" only after every
        // entry is read.
        List<HashMap<String, Object>> avatarList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> ret = new HashMap<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // photoId and trendId are sent only when non-empty; userId, type, photoType and a fixed
        // page length of 40 are always sent.
        if (!TextUtils.isEmpty(pid)) {
            params.add(new BasicNameValuePair("photoId", pid));
        }
        if (!TextUtils.isEmpty(trendId)) {
            params.add(new BasicNameValuePair("trendId", trendId));
        }

        params.add(new BasicNameValuePair("userId", uid));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("length", "40"));
        params.add(new BasicNameValuePair("photoType", photoType));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.AVATAR_PHOTOS_URL, params);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // totalCount uses optInt, so a missing total becomes 0; it is put before code, so
                // it can remain even when a later step fails.
                int total = json.optInt("total");
                ret.put("totalCount", total);
                int code = (json.isNull("code")) ? 0 : json.getInt("code");
                ret.put("code", code);
                String errStr = json.isNull("apiErrorMessage") ? "" : json.getString("apiErrorMessage");
                ret.put("apiErrorMessage", errStr);

                if (!json.isNull("photoList")) {
                    JSONArray array = json.getJSONArray("photoList");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> avatar = new HashMap<>();
                        JSONObject data = array.getJSONObject(i);
                        String id = JsonUtils.optUnescapedString(data, "id", "");
                        avatar.put("id", id);
                        String photoUrl = JsonUtils.optUnescapedString(data,"url","");
                        avatar.put("url",photoUrl);

                        String videoUrl = JsonUtils.optUnescapedString(data,"videoUrl","");
                        avatar.put("videoUrl",videoUrl);

                        int count = JsonUtils.optInt(data, "praiseCount", 0);
                        avatar.put("praiseCount", count);
                        // praised stays a string defaulting to "false", while unlocked is turned
                        // into a boolean that is true when the field is missing or equals "1" and
                        // false for any other value.
                        String praised = JsonUtils.optUnescapedString(data, "praised", "false");
                        avatar.put("praised", praised);
                        String unLocked = JsonUtils.optUnescapedString(data, "unlocked", "1");
                        avatar.put("unlocked","1".equals(unLocked));
                        avatar.put("photoType", JsonUtils.optInt(data, "photoType", 0));

                        String content = JsonUtils.optUnescapedString(data, "content", "");
                        avatar.put("content", content);
                        avatarList.add(avatar);
                    }
                    L.verbose("test", "put list in map");
                    ret.put("photos", avatarList);
                }
            } catch (JSONException e) {
                // A failure on any entry sets code -1 and leaves out "photos" entirely, since the
                // list is put only after the loop completes.
                ret.put("code", -1);
                L.debug("test", "getAvatarPhotos", e);
            }
        }
        // Ensures "code" always exists; an empty reply, which skips parsing, ends up with code -1
        // here.
        if (!ret.containsKey("code")) {
            ret.put("code", -1);
        }
        return ret;
    }

    /**
     * 设置头像置顶
     * @param context
     * @param uid
     * @param trendId
     * @param photoId
     * @param photoType
     * @return
     */
    public static HashMap<String, Object> setPhotoIndex(Context context, final String uid,
                                                        String trendId, final String photoId,String photoType) {
        // The photo is always sent with album 1, and trendId is included only when non-empty.
        HashMap<String, Object> ret = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("photoId", photoId));
        params.add(new BasicNameValuePair("userId", uid));
        params.add(new BasicNameValuePair("albumId", "1"));
        params.add(new BasicNameValuePair("photoType", photoType));

        if (!TextUtils.isEmpty(trendId)) {
            params.add(new BasicNameValuePair("trendId", trendId));
        }
        String jsonString = HttpUtils.postFormLegacy(context,
                ApiUrls.SET_PHOTO_INDEX_URL, params);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // The index comes from optInt, so a missing index is 0; it is put before code, so
                // a failure on code can leave index present with code -1.
                int index = json.optInt("index");
                ret.put("index", index);
                int code = (json.isNull("code")) ? 0 : json.getInt("code");
                ret.put("code", code);
                String errStr = json.isNull("apiErrorMessage") ? "" : json.getString("apiErrorMessage");
                ret.put("apiErrorMessage", errStr);
            } catch (JSONException e) {
                L.warn(e);
            }
        }
        // Covers both an empty reply and a parse failure, since neither puts a code.
        if (!ret.containsKey("code")) {
            ret.put("code", -1);
        }
        return ret;
    }

    /**
     * Fetches the unlock prices for each sex, stores them in preferences as display strings, and
     * returns a map whose "code" is -1 when nothing was parsed.
     */
    public static HashMap<String, Object> fetchUnlockPhotoPrice(Context context){
        HashMap<String, Object> ret = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String jsonString = HttpUtils.postFormLegacy(context,
                ApiUrls.UNLOCK_PHOTO_PRICE_URL, params);
        ResultParser.handleErrorResponse(context, jsonString);
        if(!TextUtils.isEmpty(jsonString)){
            try {
                JSONObject json = JsonUtils.toJSONObject(jsonString);
                ret.put("code", JsonUtils.optInt(json,"code",0));
                // Each price defaults to 50 when missing, and the stored text is the number
                // followed by the string resource R.string.icon, so a female price of 30 is stored
                // as "30" plus that resource text.
                int female = JsonUtils.optInt(json, "female", 50);
                int male = JsonUtils.optInt(json, "male", 50);
                String malePrice = male + context.getString(R.string.icon);
                String femalePrice = female + context.getString(R.string.icon);

                PrefHelper.putString3("unlock_photo_price_female", femalePrice);
                PrefHelper.putString3("unlock_photo_price_male", malePrice);

            } catch (Exception e) {
                L.debug("test", "parse price", e);
            }
        }
        // Any exception before code is put, or an empty reply, leaves the map without a code, so
        // -1 is written here.
        if(!ret.containsKey("code")){
            ret.put("code", -1);
        }
        return ret;
    }

    /**
     * Resolves a user from a URL with api_version 2.1 and returns uid and sex; an empty reply
     * gives an empty map with no code, and there is no exception handling around parsing.
     */
    public static HashMap<String, Object> getUserByUrl(Context context, String url){
        HashMap<String, Object> ret = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("url", url));
        params.add(new BasicNameValuePair("api_version", "2.1"));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String jsonString = HttpUtils.postFormLegacy(context,
                ApiUrls.USER_BY_URL_URL, params);
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject json = JsonUtils.toJSONObject(jsonString);
            // Missing fields give code 0, uid "" and sex 0.
            ret.put("code", JsonUtils.optInt(json, "code", 0));
            ret.put("uid", JsonUtils.optUnescapedString(json, "uid", ""));
            ret.put("sex", JsonUtils.optInt(json,"sex",0));
        }

        return ret;
    }

    //我的福利
    public static JSONBase getMyWelfare(Context context) {
        // Returns null on an empty reply; otherwise the Gson-parsed MyWelfareResult, logging only
        // whether the token is null.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        String token = Utils.getUserId(context);
        L.info(ProfileDataApi.class, "access_token: " + (token == null ? "null" : "***"));
        String jsonResult = HttpUtils.postFormLegacy(context, ApiUrls.MY_WELFARE_URL,params);
        if (!TextUtils.isEmpty(jsonResult)) {
            return GsonUtil.fromJson(jsonResult, MyWelfareResult.class);
        }
        return null;
    }

    /**
     * 领取 福利金
     */
    public static WelfareAwardResult receiveWelfareAward(final Context context, final int type) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // The award type is sent as its decimal text; an empty reply returns null.
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.RECEIVE_WELFARE_AWARD_URL, params);
        WelfareAwardResult base = null;
        if (!TextUtils.isEmpty(jsonString)) {
            base = GsonUtil.fromJson(jsonString, WelfareAwardResult.class);
            // After a successful award of type 7, the first-share-today flag in preferences is
            // cleared; other types and failures leave it untouched.
            if(base != null && base.isSuccess() && type == 7) {
                PrefHelper.putBoolean3("pref_key_first_share_today" , false);
            }
            return base;
        }
        return null;
    }

    /**
     * A null context returns false without touching the system service.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }

        LocationManager locationManager
                = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try, so a SecurityException for GPS still lets the
        // network provider be checked, and a provider that throws counts as disabled.
        try {
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ex) {
            L.warn(ex);
        }
        try {
            network_enabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            L.warn(ex);
        }

        // Location counts as enabled when either the GPS or the network provider is on.
        return gps_enabled || network_enabled;
    }

    /**
     * 和相关人取消约会
     * @param context
     * @param dateId
     * @return
     */
    public static HashMap<String, Object> cancelDating(final Context context, final String dateId) {
        // Posts the dating id with the access token; the reply goes to the error handler and then
        // into the common code and apiErrorMessage map, with -1 for empty or unparsable replies.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datingId", dateId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.CANCEL_DATING_URL, params);
        ResultParser.handleErrorResponse(context, jsonString);

        HashMap<String, Object> result = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                result.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                result.put("apiErrorMessage", errStr);
            } catch (JSONException e) {
                result.put("code", -1);
                L.error(e);
            }
        } else {
            result.put("code", -1);
        }
        return result;
    }

    /**
     * 报名约会
     * @param context
     * @param datingId
     * @return
     */
    public static HashMap<String, Object> requestDating(final Context context, final String datingId) {
        // Same request and result shape as cancelDating, sent to the apply-dating endpoint
        // instead.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datingId", datingId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.APPLY_DATING, params);
        ResultParser.handleErrorResponse(context, jsonString);

        HashMap<String, Object> result = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                result.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                result.put("apiErrorMessage", errStr);
            } catch (JSONException e) {
                result.put("code", -1);
                L.error(e);
            }
        } else {
            result.put("code", -1);
        }
        return result;
    }

    /**
     * 举报
     * @param context
     * @param userId
     * @param reason
     * @return
     */
    public static HashMap<String, Object> reportUser(Context context, String userId, int reason) {
        HashMap<String, Object> ret = new HashMap<>();
        // Uses the same endpoint as blackFriend, adding the reason as decimal text, so reason 3 is
        // sent as "3".
        String requsetUrl = ApiUrls.BLACK_FRIEND_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("reason", String.valueOf(reason)));
        try {


            String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
                // The target id is echoed under "uid" only when a reply was parsed; an empty reply
                // or an exception leaves the map empty.
                ret.put("uid", userId);
            }
        } catch (Exception e) {
            L.error(e);
        }
        return ret;
    }

    /**
     * 不感兴趣
     * @param context
     * @param userId
     * @param reason
     * @return
     */
    public static HashMap<String, Object> unlikeUser(Context context, String userId, int reason) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("reason", String.valueOf(reason)));
        // Like cancelLike, the whole reply is converted by ResultParser.parseResponseToMap, here
        // with the reason sent as decimal text.
        return ResultParser.parseResponseToMap(HttpUtils.postFormLegacy(context, ApiUrls.UNLIKE_USER_URL, params));
    }

    /**
     * 判断当前用户对于指定用户的人气帖打分权限
     * @param context
     * @param avatarUserId
     * @return
     */
    public static JSONRateAvatarPermission getRateAvatarPermission(Context context, String avatarUserId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("avatarUserId", avatarUserId));
        String jsonResult = HttpUtils.postFormLegacy(context, ApiUrls.RATE_AVATAR_PERMISSION_URL, params);
        // The error handler runs only for a non-empty reply; an empty reply returns null.
        if(!TextUtils.isEmpty(jsonResult)) {
            ResultParser.handleErrorResponse(context, jsonResult);
            return  GsonUtil.fromJson(jsonResult, JSONRateAvatarPermission.class);
        }
        return null;
    }

    /**
     * Submits one answer to a question and returns code plus either the answer text under qaInfo
     * when code is 1 or apiErrorMessage otherwise; an empty reply gives code 0.
     */
    public static HashMap<String, Object> submitAnswer(Context context, String id, String qaId,
                                                       int answer) {
        HashMap<String, Object> json = new HashMap<String, Object>();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", id));
        nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        nvps.add(new BasicNameValuePair("answer", answer + ""));
        nvps.add(new BasicNameValuePair("questionId", qaId));
        String jsonStr = HttpUtils.postFormLegacy(context, ApiUrls.SUBMIT_ANSWER_URL, nvps);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject result = new JSONObject(jsonStr);
                // A missing code defaults to 0, which takes the error branch.
                int code = JsonUtils.optInt(result,"code",0);
                json.put("code", code);


                if (code == 1) {
                    // getString and get throw when their key is missing, which jumps to the catch
                    // and leaves the map holding only "code".
                    String info = result.getString("answer");
                    json.put("qaInfo", info);
                } else {
                    Object errStr = result.get("apiErrorMessage");
                    json.put("apiErrorMessage", errStr);
                }
            } catch (Exception e) {
                L.error(e);
            }
        } else {
            json.put("code", 0);
        }
        return json;
    }
    /**
     * Adds the user to the blacklist through BLACK_FRIEND_URL; the map has code, apiErrorMessage
     * and the target id under uid when a reply parses, and is empty otherwise.
     */
    public static HashMap<String, Object> blackFriend(Context context, String userId) {
        HashMap<String, Object> ret = new HashMap<>();
        String requsetUrl = ApiUrls.BLACK_FRIEND_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", userId));
        try {


            String jsonString = HttpUtils.postFormLegacy(context, requsetUrl, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                int code = (!json.isNull("code")) ? json.getInt("code") : 0;
                ret.put("code", code);

                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                ret.put("apiErrorMessage", errStr);
                ret.put("uid", userId);
            }
        } catch (Exception e) {
            L.error(e);
        }
        return ret;
    }

    /**
     * 拉黑并举报用户
     */
    public static HashMap<String, Object> reportBlackingFriends(Context context, Bundle args) {
        // The Bundle must carry userId and report; reportType is read only when report is "1".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("userId", args.getString("userId")));
        String report = args.getString("report");
        params.add(new BasicNameValuePair("report", report));
        // Reporting adds fixed values: sendType 1, illegalDirectMessageId 0 and an empty
        // reportContent, with only reportType taken from the Bundle.
        if ("1".equals(report)) {
            params.add(new BasicNameValuePair("reportType", args.getString("reportType")));
            params.add(new BasicNameValuePair("sendType", "1"));
            params.add(new BasicNameValuePair("illegalDirectMessageId", "0"));
            params.add(new BasicNameValuePair("reportContent", ""));
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        // report is put before the request so the caller can tell which action was attempted even
        // when the request fails and no code is added.
        result.put("report", report);
        try {
            String jsonString = HttpUtils.postFormLegacy(context,
                    ApiUrls.REPORT_BLACK_URL, params);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                // A null code counts as 0, matching the other methods, and the raw reply is logged
                // after parsing.
                int code = (json.isNull("code")) ? 0 : json.getInt("code");
                result.put("code", code);
                String errStr = JsonUtils.optUnescapedString(json, "apiErrorMessage", "");
                result.put("apiErrorMessage", errStr);
            }

            L.info(ProfileDataApi.class, "reportBlackingFriends result " + jsonString);
        } catch (Exception e) {
            L.error(e);
        }
        return result;
    }

    /**
     * 上传经纬度
     * @param context
     */
    public static void uploadLocation(Context context) {
        // The location is posted only when it exists, the context is non-null, a user id is stored
        // and a provider is enabled; otherwise nothing is sent.
        BDLocation location = LocationUtils.getLastLocation();
        if(location !=null && context !=null
                && Utils.hasUserId(context)
                && isLocationEnabled(context)) {
            // A location that fails LocationUtils.isValidLocation is not uploaded.
            if(LocationUtils.isValidLocation(location)) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
                params.add(new BasicNameValuePair("userId", Utils.getSessionToken(context)));
                params.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
                params.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
                // The reply is ignored, so a failed upload is not reported back to the caller.
                HttpUtils.postFormIgnoreResult(ApiUrls.UPLOAD_LOCATION_URL, params);
            }
        }
    }

    /**
     * 上传应用状态
     * @param context
     */
    public static void updateOnlineStatus(final Context context, boolean online) {
        // Sends only the status, "1" when online and "0" otherwise, with no access_token, and
        // ignores the reply.
        List<NameValuePair> params = new ArrayList<>();
        String status = "0";
        if (online) {
            status = "1";
        }
        params.add(new BasicNameValuePair("status", status));
        HttpUtils.postFormIgnoreResult(ApiUrls.ONLINE_STATUS_URL, params);
    }

    /**
     * Builds a Notifier for the context and passes credit and correct to its saveCreditRank; no
     * notification is shown by this code itself.
     */
    public static void showNotification(final Context context,
                                        int credit, int correct) {
        new Notifier(context).saveCreditRank(context, credit, correct);
    }

    /**
     * 注册
     * @param context
     * @param channel
     * @param mobile
     * @param verifyCode
     * @param params
     * @return
     */
    @Nullable
    public static JSONBase registerWithInvite(Context context, String channel,
                                              String mobile, String verifyCode, Map<String,String> params) {

        // Copies the caller's map so the fixed fields added below do not change it; any caller key
        // with the same name as a fixed field is overwritten.
        Map<String, String> formParams = new HashMap<>(params);
        if (!TextUtils.isEmpty(mobile)) {
            formParams.put("mobile", mobile);
        }
        // The channel parameter is sent as inviterId, while the "channel" field takes
        // Env.getChannel instead.
        formParams.put("api_version", "2.0");
        formParams.put("channel", Env.getChannel(context));
        formParams.put("origin", "android");
        formParams.put("email", Utils.getEmailOrDefault(context));
        formParams.put("inviterId", channel);
        formParams.put("verifyCode", verifyCode);
        formParams.put("deviceInfo", Env.getDeviceInfo());
        formParams.put("htDeviceId", SystemUtils.getEncryptedDeviceInfo(context));
        // Coordinates are added only when a last location exists, as decimal strings from
        // Double.toString.
        BDLocation location = LocationUtils.getLastLocation();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            formParams.put("longitude", Double.toString(longitude));
            formParams.put("latitude", Double.toString(latitude));
        }
        JSONBase baseData = null;

        try {
            // Runs the Retrofit call synchronously; body() is null for an unsuccessful HTTP
            // response, and an IOException is logged, so both cases return null.
            baseData = HTRetrofitApi.getService().addUser(formParams).execute().body();
        } catch (IOException e) {
            L.error(e);
        }

        // The preference defaults to true, so the bridge message is sent on the first call only;
        // the flag is cleared before sending and whether registration succeeded does not matter.
        if(PrefHelper.getBoolean2("pref_key_location_permission_get", true)) {
            PrefHelper.putBoolean3("pref_key_location_permission_get", false);
            //只在首次发送
            SFBridgeManager.send(1088);
        }
        // Start-up info is fetched after every registration attempt, successful or not.
        CheckStartUpInfoUtils.fetchStartUpInfo();
        return baseData;
    }

    /**
     * Submits the answered question ids and answers along with the new question id, adding userId
     * only when it is non-null.
     */
    public static HashMap<String, Object> submitQa(Context context, String selltoucheds, String sellafters,
                                                   String userId, String qaId) {
        HashMap<String, Object> json = new HashMap<String, Object>();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        nvps.add(new BasicNameValuePair("questionIds", selltoucheds));//选过的
        nvps.add(new BasicNameValuePair("answers", sellafters));//问答
        if (null != userId) {
            nvps.add(new BasicNameValuePair("userId", userId));
        }

        nvps.add(new BasicNameValuePair("newQuestion", qaId));//新问题ID

        // 日志中不输出 access_token
        String nvpString = nvps.subList(1, nvps.size()).toString();
        L.info(ProfileDataApi.class, "submit qa params: " + nvpString);

        String jsonStr = HttpUtils.postFormLegacy(context, ApiUrls.SUBMIT_QA_URL, nvps);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject result = new JSONObject(jsonStr);
                // A null code leaves the map empty; code is stored only when it equals 1.
                if (!result.isNull("code")) {
                    int code = result.getInt("code");

                    // On success the new question object is returned under "question", and
                    // "compare" is taken from answer.compare when answer is present; getJSONObject
                    // throws if compare is missing, which jumps to the catch with code and
                    // question already put.
                    if (1 == code) {
                        json.put("code", code);
                        json.put("question", JsonUtils.getJSONObject(result, "newQuestion"));
                        if (!result.isNull("answer")) {
                            json.put("compare", result.getJSONObject("answer").getJSONObject("compare"));
                        }
                    } else {
                        // Any code other than 1 yields only apiErrorMessage, so callers see no
                        // "code" key on failure.
                        Object errStr = JsonUtils.optUnescapedString(result, "apiErrorMessage", "");
                        json.put("apiErrorMessage", errStr);
                    }
                }
            } catch (JSONException e) {
                L.error(e);
            }
        }
        return json;
    }
}
