/*
 * Wraps the app's publish, question-answer and people endpoints as static calls that each build a
 * form-parameter list, POST it through HttpUtils.postFormLegacy, wait for the reply string and
 * unpack its JSON into a HashMap of named values. Publishing calls that carry media first upload
 * the files through ImageUploader, then send the returned URL (or the comma-joined list from
 * buildPhotoList) as a parameter, so media is attached only if the upload yields a result. Every
 * request puts the value of Utils.getUserId under access_token, and location fields are added only
 * when both a place name and coordinates are given. The two people lookups fall back to a disk
 * cache, keyed by endpoint plus arguments, when the network is down or the reply is empty, and
 * they write a successful reply back to that cache. The methods share no state, and callers read
 * results by key: code holds the server status and apiErrorMessage the error text when present.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.cache.NeteaseDiskLruCacheFactory;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONTracePeople;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The returned maps differ in which keys they fill and in
 * whether code is an Integer or a String, so callers must read each method's map on its own terms.
 */
public class PublishDataApi {
    /**
     * 发布动态，可附带照片或视频
     */
    public static HashMap<String, Object> publishTrend(Context context, boolean isVideo, String[] photoPaths, String content, ImageUploader.UploadProgressListener listener, String where, LatLng latlng) {
        // url stays null when nothing is uploaded, which leaves out the media parameter below.
        String url = null;
        HashMap<String, Object> resutl = null;
        if (photoPaths != null && photoPaths.length > 0) {
            ImageUploader uploader = new ImageUploader(context, listener);
            // Video files go through uploadMediaImages and photos through uploadImages; either way
            // the uploader's own map becomes the returned map, so its keys, such as result, reach
            // the caller alongside the server's code.
            if (isVideo) {
                resutl = uploader.uploadMediaImages(photoPaths);
            } else {
                resutl = uploader.uploadImages(photoPaths);
            }
            url = Utils.getStringValue(resutl, "result");
        } else {
            // With no media a fresh map is used, so the keys added after the post have somewhere
            // to go.
            resutl = new HashMap<String, Object>();
        }
        // Reported before the request, so it is recorded whether or not the post later succeeds.
        AnchorUtil.report(context, "snd_msg", "snd_msg");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // If the upload gave no result string, the post still goes out without a media field and
        // the trend carries only text.
        if (!TextUtils.isEmpty(url)) {
            if (isVideo) {
                params.add(new BasicNameValuePair("videoUrl", url));
            } else {
                params.add(new BasicNameValuePair("photos", url));
            }

        }
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("ip", NetworkUtils.getIpAddress()));
        // Location is sent only when where is non-empty and latlng is set. A place name without
        // coordinates, or coordinates without a name, sends none of the three fields.
        if (!TextUtils.isEmpty(where) && latlng != null) {
            params.add(new BasicNameValuePair("location", where));
            params.add(new BasicNameValuePair("latitude", String.valueOf(latlng.latitude)));
            params.add(new BasicNameValuePair("longitude", String.valueOf(latlng.longitude)));
        }
        // The video flag also picks the endpoint, so video and photo trends go to different URLs
        // and name their media field differently (videoUrl versus photos).
        String results = HttpUtils.postFormLegacy(context, isVideo ? ApiUrls.PUBLISH_VIDEO_TREND : ApiUrls.PUBLISH_TREND, params);
        L.logWithClass(PublishDataApi.class, "publish trend results " + results);
        if (!TextUtils.isEmpty(results)) {
            try {
                JSONObject jsonobject = new JSONObject(results);
                // code falls back to 0 when the reply lacks it, so a missing code never reads as
                // the success value 1.
                resutl.put("code", JsonUtils.optInt(jsonobject, "code", 0));
                resutl.put("prompts", jsonobject.optJSONArray("prompts"));
                resutl.put("apiErrorMessage", JsonUtils.optUnescapedString(jsonobject, "apiErrorMessage", ""));
                if (isVideo) {
                    // For video trends the data field is turned into a JSONTrendIndexBase and
                    // passed to SFBridgeManager.send with the fixed value 1114. optString hands
                    // Gson an empty string when data is missing.
                    JSONTrendIndexBase jsonTrendBase = GsonUtil.fromJson(jsonobject.optString("data"), JSONTrendIndexBase.class);
                    SFBridgeManager.send(1114, jsonTrendBase);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged. The map then keeps whatever was set before
                // parsing failed, which may be just the upload result.
                L.error(e);
            }
        }
        return resutl;
    }

    /**
     * 发布情书
     */
    public static HashMap<String, Object> publishLoveNote(Context context, String content, int template, boolean synchronizeToDriftBottle, String where, LatLng latlng) {
        // No upload step here, so the map starts empty and gains keys only from a parsed reply.
        HashMap<String, Object> resutl = new HashMap<String, Object>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("content", content));
        // templateId and the drift-bottle flag go out as their decimal and "true"/"false" text
        // forms.
        params.add(new BasicNameValuePair("templateId", String.valueOf(template)));
        params.add(new BasicNameValuePair("synchronizeToDriftBottle", String.valueOf(synchronizeToDriftBottle)));
        if (!TextUtils.isEmpty(where) && latlng != null) {
            params.add(new BasicNameValuePair("location", where));
            params.add(new BasicNameValuePair("latitude", String.valueOf(latlng.latitude)));
            params.add(new BasicNameValuePair("longitude", String.valueOf(latlng.longitude)));
        }
        String results = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_LOVE_NOTE, params);
        L.logWithClass(PublishDataApi.class, "publish love note results " + results);
        if (!TextUtils.isEmpty(results)) {
            try {
                JSONObject jsonobject = new JSONObject(results);
                // code is read through isNull and getInt rather than JsonUtils.optInt. A code that
                // is present but not numeric throws JSONException, which leaves the map without
                // code.
                resutl.put("code", jsonobject.isNull("code") ? 0 : jsonobject.getInt("code"));
                resutl.put("prompts", jsonobject.optJSONArray("prompts"));
                resutl.put("apiErrorMessage", JsonUtils.optUnescapedString(jsonobject, "apiErrorMessage", ""));
            } catch (JSONException e) {
                L.error(e);
            }
        }
        return resutl;
    }

    /**
     * 发布歌曲评论
     */
    public static HashMap<String, Object> publishSongComment(Context context,
            long songId,
            String content,
            String where,
            LatLng latlng) {
        // Same flow as publishLoveNote with a song id in place of the template fields, and the
        // reply is not logged.
        HashMap<String, Object> resutl = new HashMap<String, Object>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // songId is sent as its decimal text, so 42L becomes "42".
        params.add(new BasicNameValuePair("songId", Long.toString(songId)));
        params.add(new BasicNameValuePair("content", content));
        if (!TextUtils.isEmpty(where) && latlng != null) {
            params.add(new BasicNameValuePair("location", where));
            params.add(new BasicNameValuePair("latitude", String.valueOf(latlng.latitude)));
            params.add(new BasicNameValuePair("longitude", String.valueOf(latlng.longitude)));
        }
        String results = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_SONG_COMMENT, params);
        if (!TextUtils.isEmpty(results)) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                resutl.put("code", JsonUtils.optInt(jsonObject, "code", 0));
                resutl.put("apiErrorMessage", JsonUtils.optUnescapedString(jsonObject, "apiErrorMessage", ""));
                resutl.put("prompts", jsonObject.optJSONArray("prompts"));
            } catch (JSONException e) {
                L.error(e);
            }
        }
        return resutl;
    }

    /**
     * 上传照片并发布
     */
    public static HashMap<String, Object> publishPhotoTrend(Context context, String[] photoPaths, ImageUploader.UploadProgressListener listener) {
        // Posts a single photo trend: upload first, then send the resulting URL.
        String uploadAvatarPath = null;
        HashMap<String, Object> resutl = null;
        ImageUploader uploader = new ImageUploader(context, listener);
        // uploadImages is called with no check on photoPaths, and its map is what this method
        // returns; code is added to it only after a parsed post reply.
        resutl = uploader.uploadImages(photoPaths);
        uploadAvatarPath = Utils.getStringValue(resutl, "result");
        // A null upload result skips the post entirely, and the caller then sees the uploader's
        // map with no code key.
        if (uploadAvatarPath != null) {
            String permanentUrl;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            AnchorUtil.report(context, "snd_msg", "snd_msg");
            // The upload result is posted unchanged under url.
            permanentUrl = uploadAvatarPath;
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("url", permanentUrl));
            String results = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_PHOTO_TREND, params);
            L.logWithClass(PublishDataApi.class, "publish trend results " + results);

            if (!TextUtils.isEmpty(results)) {
                try {
                    JSONObject j = new JSONObject(results);
                    int code = JsonUtils.optInt(j, "code", 0);
                    resutl.put("code", code);
                } catch (JSONException e) {
                    L.error(e);
                }
            }
            // handleErrorResponse runs on every posted reply, including empty ones and ones that
            // failed to parse, after code has been stored.
            ResultParser.handleErrorResponse(context, results);
        }
        return resutl;
    }

    /**
     * The type argument is what goes out as questionId, and shortQuestion goes out as newQuestion.
     */
    public static HashMap<String, Object> skipQuestion(Context context, String type, String shortQuestion, String userid) {
        HashMap<String, Object> resutl = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("questionId", type));
        // With a userid the request also sends next=-1; without one, neither userId nor next is
        // sent.
        if (userid != null) {
            params.add(new BasicNameValuePair("userId", userid));
            params.add(new BasicNameValuePair("next" , "-1"));
        }
        params.add(new BasicNameValuePair("newQuestion", shortQuestion));
        // access_token 不写入日志
        String debugStr = params.subList(1, params.size()).toString();
        L.logWithClass(PublishDataApi.class, "skip qa params: " + debugStr);
        String results = HttpUtils
                .postFormLegacy(context, ApiUrls.SKIP_QUESTION,
                        params);
        if (!TextUtils.isEmpty(results)) {
            try {
                JSONObject obj = new JSONObject(results);

                if(!obj.isNull("code")){
                    // code is stored as an Integer here, whereas submitQuestionAnswers and
                    // getAnswerTimeline store it as a String.
                    int code = obj.getInt("code");
                    if(!obj.isNull("apiErrorMessage")){
                        resutl.put("apiErrorMessage",obj.getString("apiErrorMessage"));
                    }
                    resutl.put("code", code);
                    // On code 1, skipUsed is read with getString, so a reply lacking it throws and
                    // leaves only code and apiErrorMessage in the map.
                    if(code == 1) {
                        resutl.put("skipUsed", obj.getString("skipUsed"));
                        if (!obj.isNull("newQuestion")) {
                            // The replacement question is unpacked into title, questionId and an
                            // options list. The raw JSONObject is also kept under newQuestion for
                            // callers that need its other fields.
                            JSONObject jsonObj = obj.getJSONObject("newQuestion");
                            String question = jsonObj.getString("title");
                            String qustionId = jsonObj.getString("questionId");
                            resutl.put("title", question);
                            resutl.put("questionId", qustionId);
                            JSONArray jsonOptions = jsonObj.getJSONArray("options");
                            List<String> optionsList = new ArrayList<String>();
                            // Options keep the server's order, and each element is read as a
                            // string.
                            for (int i = 0; i < jsonOptions.length(); i++) {
                                optionsList.add(jsonOptions.getString(i));
                            }
                            resutl.put("options", optionsList);
                            resutl.put("newQuestion", jsonObj);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing required field in newQuestion lands here, after code and
                // apiErrorMessage have already been stored.
                L.error(e);
            }

        }
        return resutl;
    }

    public static HashMap<String, Object> submitQuestionAnswers(Context context, String questionIds, String answers, String userid, String NewQuestion) {
        HashMap<String, Object> resutl = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

        // questionIds and answers are passed through as given; nothing here splits them or checks
        // that they line up.
        params.add(new BasicNameValuePair("questionIds", questionIds));
        params.add(new BasicNameValuePair("answers", answers));
        if (userid != null) {
            params.add(new BasicNameValuePair("userId", userid));
        }

        params.add(new BasicNameValuePair("newQuestion", NewQuestion));
        // access_token 不写入日志
        String debugStr = params.subList(1, params.size()).toString();
        L.logWithClass(PublishDataApi.class, "submit qa params: " + debugStr);

        String results = HttpUtils
                .postFormLegacy(context, ApiUrls.SUBMIT_QUESTION_ANSWERS,
                        params);
        L.logWithTag("test", "submit result=" + results);
        if (!TextUtils.isEmpty(results)) {
            try {
                String code;
                String questionId;
                String question;
                JSONObject obj = new JSONObject(results);

                if(!obj.isNull("code")){
                    // getString returns the code as text, so a numeric 1 becomes "1" and the check
                    // below compares strings.
                    code = obj.getString("code");
                    if(!obj.isNull("apiErrorMessage")){
                        resutl.put("apiErrorMessage",obj.getString("apiErrorMessage"));
                    }
                    resutl.put("code", code);
                }else{
                    // A reply with no code returns an empty map at once, just as an empty reply
                    // does, so callers cannot tell the two apart.
                    return resutl;
                }
                if ("1".equals(code)) {
                    // On code 1 the options key is put even when newQuestion is absent, holding an
                    // empty list in that case.
                    List<String> optionsList = new ArrayList<String>();
                    if (!obj.isNull("newQuestion")) {
                        JSONObject jsonObj = obj.getJSONObject("newQuestion");
                        questionId = jsonObj.getString("questionId");
                        question = jsonObj.getString("title");
                        resutl.put("questionId", questionId);
                        resutl.put("title", question);
                        JSONArray jsonOptions = jsonObj.getJSONArray("options");

                        for (int i = 0; i < jsonOptions.length(); i++) {
                            optionsList.add(jsonOptions.getString(i));
                        }
                    }
                    resutl.put("options", optionsList);
                    // Both counts default to 0 when missing and are stored as Integers.
                    resutl.put("recommendCount", JsonUtils.optInt(obj, "recommendCount", 0));
                    resutl.put("nextRecommendCount", JsonUtils.optInt(obj, "nextRecommendCount", 0));
                    if (!obj.isNull("suggestUsers")) {
                        JSONArray jsonOptions = obj.getJSONArray("suggestUsers");
                        String usersStr = jsonOptions.toString();
                        L.logWithClass(PublishDataApi.class, "submit suggestUsers: " + usersStr);
                        // suggestUsers is stored only when the array has at least one entry. An
                        // empty array leaves the key absent rather than holding an empty list.
                        if (jsonOptions.length() > 0) {
                            List<String> usersList = new ArrayList<String>();
                            for (int i = 0; i < jsonOptions.length(); i++) {
                                usersList.add(jsonOptions.getString(i));
                            }
                            resutl.put("suggestUsers", usersList);
                        }
                    }
                    // optString yields "" when taskFinishDesc is missing, while prompts maps to
                    // null when that array is absent.
                    resutl.put("taskFinishDesc", obj.optString("taskFinishDesc"));
                    resutl.put("prompts", obj.optJSONArray("prompts"));
                }
            } catch (JSONException e) {
                L.error(e);
            }

        }
        return resutl;
    }

    /**
     * @return 一问一答的问题
     */
    public static HashMap<String, Object> getAnswerTimeline(Context context, String questionId, int pageNo, int pageSize) {
        // Only code, apiErrorMessage and, on success, the counts and the first timeline question
        // end up in the map.
        HashMap<String, Object> resultData = new HashMap<String, Object>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // pageNo and pageSize are sent as given, with no range check.
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        // A null questionId omits the field from the request.
        if (questionId != null) {
            params.add(new BasicNameValuePair("questionId", questionId));
        }
        String response = HttpUtils.postFormLegacy(context, ApiUrls.ANSWER_TIMELINE, params);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonobject = new JSONObject(response);
                String results;
                JSONObject obj;
                String next;
                if(!jsonobject.isNull("code")){
                    results = jsonobject.getString("code");
                    if(!jsonobject.isNull("apiErrorMessage")){
                        resultData.put("apiErrorMessage", jsonobject.getString("apiErrorMessage"));
                    }
                    resultData.put("code", results);
                }else{
                    return resultData;
                }
                // On code 1, answerTimeline, nextRecommendCount and skipUsed are required. If any
                // is missing the method throws and leaves only code and apiErrorMessage.
                if ("1".equals(results)) {
                    JSONArray jsonArray = jsonobject.getJSONArray("answerTimeline");
                    next = jsonobject.getString("nextRecommendCount");
                    resultData.put("skipUsed", jsonobject.getString("skipUsed"));
                    // nextRecommendCount is kept as a String, while recommendCount below is an
                    // Integer defaulting to 0.
                    resultData.put("nextRecommendCount", next);
                    resultData.put("recommendCount", JsonUtils.optInt(jsonobject, "recommendCount", 0));
                    // Only the first timeline entry is unpacked. An empty array leaves the
                    // question keys out while the counts stay set.
                    if (jsonArray.length() > 0) {
                        obj = jsonArray.getJSONObject(0);
                        String qName = obj.getString("questionId");
                        String type = obj.getString("type");
                        String title = obj.getString("title");
                        String category = obj.getString("category");
                        resultData.put("questionId", qName);
                        resultData.put("type", type);
                        resultData.put("title", title);
                        resultData.put("category", category);
                        JSONArray jsonOptions = obj.getJSONArray("options");
                        List<String> optionsList = new ArrayList<String>();
                        for (int i = 0; i < jsonOptions.length(); i++) {
                            optionsList.add(jsonOptions.getString(i));
                        }
                        resultData.put("options", optionsList);
                    }
                }
            } catch (JSONException e) {
                L.error(e);
            }
        }
        return resultData;
    }


    /**
     * 发布个人资料
     */
    public static HashMap<String, Object> publishProfile(Context context,
            String[] photoPaths,
            String[] photosUrls,
            String basicInfo,
            String hobbyInfo,
            String requirement) {
        // The map stays empty unless a profile post gets a parsable reply.
        HashMap<String, Object> resutl = new HashMap<String, Object>();
        /**第一步上传图片**/
        String photos = buildPhotoList(context, photoPaths, photosUrls);

        /**第二步上传个人资料信息*/
        if (photos != null) {
            // Reached only when buildPhotoList returned a list. If an upload failed, the method
            // returns the empty map with no code, and no request is made.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("photos", photos));
            params.add(new BasicNameValuePair("basicInfo", basicInfo));
            params.add(new BasicNameValuePair("hobbyInfo", hobbyInfo));
            params.add(new BasicNameValuePair("requirement", requirement));
            // The device IP is sent as publishTrend sends it.
            params.add(new BasicNameValuePair("ip", NetworkUtils.getIpAddress()));

            String results = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_PROFILE, params);
            L.logWithClass(PublishDataApi.class, "publish trend results " + results);

            if (!TextUtils.isEmpty(results)) {
                try {
                    JSONObject j = new JSONObject(results);
                    int code = JsonUtils.optInt(j, "code", 0);
                    // code is stored on both branches. Only a failure posts a long toast with the
                    // server's message, so the caller gets the status while the user already sees
                    // the error.
                    if (code == 1) {//发布成功
                        resutl.put("code", code);
                    } else {   //发布失败
                        resutl.put("code", code);
                        CustomToast.postLongText(context, JsonUtils.optUnescapedString(j, "apiErrorMessage", ""));
                    }
                } catch (JSONException e) {
                    // A parse failure is logged through L.logException and leaves the map empty.
                    L.logException(e);
                }
            }
        }
        return resutl;
    }

    //组装上传之后照片的相关的组片列表
    public static String buildPhotoList(Context context, String[] photoPath, String[] photosUrls) {
        // Builds a comma-separated list: the upload result for the local photos comes first, then
        // every non-null entry of photosUrls. Both arrays must be non-null. Local paths are read
        // only up to the first null, so {a, b, null, d} uploads a and b and drops d; a null at
        // index 0 uploads nothing. An upload that gives no result returns null.
        String photoList = "";

        // uploadPhotoSize ends as the index of the last non-null path before the first null, or -1
        // when there is none. For {a, b} it is 1, for {a, null} it is 0, and for {} or {null, x}
        // it is -1.
        int uploadPhotoSize = -1;
        for (int i = 0; i < photoPath.length; i++) {
            String temp = photoPath[i];
            if (temp == null) {
                uploadPhotoSize = i - 1;
                break;
            }
            uploadPhotoSize = i;
        }

        String[] uploadResultPhoto = null;
        if (uploadPhotoSize != -1) {
            // The upload array is one longer than that index, so an index of 1 gives length 2 and
            // -1 gives length 0.
            uploadResultPhoto = new String[uploadPhotoSize + 1];
        } else {
            uploadResultPhoto = new String[0];
        }

        // Copies the leading non-null paths, in order, into the upload array.
        for (int i = 0; i < uploadResultPhoto.length; i++) {
            uploadResultPhoto[i] = photoPath[i];
        }

        String uploadAvatarPath = null;
        HashMap<String, Object> resutl = null;

        if (uploadResultPhoto.length > 0) {
            ImageUploader uploader = new ImageUploader(context, null);
            // All leading paths go up in one uploadImages call with a null listener, and its
            // single result string is used as the first list entry.
            resutl = uploader.uploadImages(uploadResultPhoto);
            uploadAvatarPath = Utils.getStringValue(resutl, "result");
            if (uploadAvatarPath == null) {
                // A null result aborts the whole list, which publishProfile treats as failure and
                // so skips its post.
                return null;
            }
            String permanentUrl = uploadAvatarPath;
            photoList += permanentUrl;
        }

        /**拼接其他的照片信息*/

        for (int i = 0; i < photosUrls.length; i++) {
            // Example: uploading {a} with result R and photosUrls {u1, null, u2} gives "R,u1,u2";
            // with nothing uploaded, the same urls give "u1,u2".
            String photoUrl = photosUrls[i];
            if (photoUrl != null) {
                // An entry gets a leading comma unless the list is still empty and no photos
                // were uploaded.
                if (photoList.length() == 0) {
                    if (uploadResultPhoto.length > 0) {
                        photoList += ("," + photosUrls[i]);
                    } else {
                        photoList += photosUrls[i];
                    }
                } else {
                    photoList += ("," + photosUrls[i]);
                }
            }

        }

        // With nothing uploaded and no non-null urls, this returns "" rather than null, so
        // publishProfile still posts, with an empty photos field.
        return photoList;
    }

    /**
     * 获取推荐的人
     */
    public static HashMap<String, Object> getRecommendPeople(Context context, boolean isFemale, int page) {
        String response = null;

        if (NetworkUtils.isNetworkAvailable(context)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // page is divided by 20 to get a 1-based page number with a fixed size of 20: page 0
            // asks for pageNo 1, page 39 for pageNo 2 and page 40 for pageNo 3.
            params.add(new BasicNameValuePair("pageNo", String.valueOf(page / 20 + 1)));
            params.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
            // sex is sent as "2" when isFemale is true and as "1" otherwise.
            params.add(new BasicNameValuePair("sex", isFemale ? "2" : "1"));
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            response = HttpUtils.postFormLegacy(context, ApiUrls.RECOMMEND_PEOPLE, params);
        }

        // A skipped or empty request falls back to the reply cached under the endpoint URL, then
        // isFemale, then page, for example the URL followed by "true40".
        if (TextUtils.isEmpty(response)) {
            response = NeteaseDiskLruCacheFactory.getCachedString(ApiUrls.RECOMMEND_PEOPLE + isFemale + page);
        }

        if (TextUtils.isEmpty(response)) {
            // Returns null when neither network nor cache gives text, and also below when the text
            // is not JSON or has no code, so callers must handle null as well as a map.
            return null;
        }

        JSONObject jsonobject = JsonUtils.toJSONObject(response);

        if(jsonobject == null || jsonobject.isNull("code")){
            return null;
        }

        int code = JsonUtils.optInt(jsonobject, "code", -1);

        HashMap<String, Object> results = new HashMap<String, Object>();

        results.put("code", code);

        // Any code other than 1 returns just code and apiErrorMessage and leaves the cache
        // untouched.
        if (code != 1) {
            String errorMsg = JsonUtils.optUnescapedString(jsonobject, "apiErrorMessage", "");
            results.put("apiErrorMessage", errorMsg);
            return results;
        }

        JSONArray listJson = JsonUtils.optJSONArray(jsonobject, "list");
        List<JSONObject> list = new ArrayList<JSONObject>();

        if (listJson != null) {
            for (int i = 0; i < listJson.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                JSONObject itemJsonObj = JsonUtils.getJSONObjectAt(listJson, i);
                if (itemJsonObj != null) {
                    list.add(itemJsonObj);
                }
            }
        }

        results.put("list", list);

        // totalSize comes from page.totalSize, with the number of items kept as the default.
        int totalSize = JsonUtils.optInt(JsonUtils.getJSONObject(jsonobject, "page"), "totalSize", list.size());
        results.put("totalSize", totalSize);

        if (code == 1) {
            // Written under the same key the fallback reads, so a successful reply is stored again
            // even when it came from the cache.
            String url = ApiUrls.RECOMMEND_PEOPLE + isFemale + page;
            if (!TextUtils.isEmpty(response)) {
                NeteaseDiskLruCacheFactory.putCachedString(url, response);
            }
        }
        return results;
    }

    /**
     * 获取人物详情
     */
    public static HashMap<String, Object> getPersonDetail(Context context, String userId, String source) {
        // Same network, cache and code flow as getRecommendPeople, but returns the whole parsed
        // reply instead of unpacking it.
        String response = null;
        if (NetworkUtils.isNetworkAvailable(context)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", userId));
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            // Screen width and Wi-Fi state are sent as text, for example "1080" and "true".
            params.add(new BasicNameValuePair("width", String.valueOf(SystemUtils.getScreenWidth())));
            params.add(new BasicNameValuePair("isWifi", String.valueOf(NetworkUtils.isWifi(context))));
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            // keyfrom is sent only for a non-empty source.
            if (!TextUtils.isEmpty(source)){
                params.add(new BasicNameValuePair("keyfrom", source));
            }
            response = HttpUtils.postFormLegacy(context, ApiUrls.PERSON_DETAIL, params);
        }
        if (TextUtils.isEmpty(response)) {
            // The fallback cache key is the endpoint URL followed by userId, so each person has a
            // separate cache entry.
            response = NeteaseDiskLruCacheFactory.getCachedString(ApiUrls.PERSON_DETAIL + userId);
        }
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject jsonobject = JsonUtils.toJSONObject(response);

        if(jsonobject == null || jsonobject.isNull("code")){
            return null;
        }

        int code = JsonUtils.optInt(jsonobject, "code", -1);

        HashMap<String, Object> results = new HashMap<String, Object>();

        results.put("code", code);

        if (code != 1) {
            String errorMsg = JsonUtils.optUnescapedString(jsonobject, "apiErrorMessage", "");
            results.put("apiErrorMessage", errorMsg);
            return results;
        }

        // On success the parsed object is handed back whole under json for the caller to read.
        results.put("json", jsonobject);
        // The cache is refreshed only on code 1, so an error reply never replaces a good cached
        // one.
        NeteaseDiskLruCacheFactory.putCachedString(ApiUrls.PERSON_DETAIL + userId, response);
        return results;
    }

    /**
     * No network check, cache or code parsing: a non-empty reply is mapped whole onto
     * JSONTracePeople by Gson and stored under tracePeople, and an empty reply returns an empty
     * map.
     */
    public static HashMap<String, Object> getTracePeople(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HashMap<String, Object> results = new HashMap<String, Object>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String response = HttpUtils.postFormLegacy(context, ApiUrls.TRACE_PEOPLE, params);
        if (!TextUtils.isEmpty(response)) {
            JSONTracePeople tracePeople = GsonUtil.fromJson(response, JSONTracePeople.class);
            results.put("tracePeople",tracePeople);
        }
        return results;
    }
}
