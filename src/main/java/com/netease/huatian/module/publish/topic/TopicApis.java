/*
 * Wraps the topic forum's server calls: each method builds form parameters, posts them with
 * HttpUtils.postFormLegacy and turns the JSON reply into a result object. Every request carries
 * the current user id from Utils.getUserId as access_token. Most methods return null on an empty
 * reply; otherwise they pass the reply to ResultParser.handleErrorResponse and then parse it with
 * Gson into the matching bean. The two publish methods work differently: they first upload any
 * photos through ImageUploader, then post the text. They return a HashMap typed as Object, holding
 * "code" and "apiErrorMessage" plus a topic id or a parsed comment. The methods block on the
 * network, so callers run them off the main thread.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicDetail;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTopicSectionList;
import com.netease.huatian.jsonbean.JSONVoteMessage;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.jsonbean.JSONVotedUserList;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TopicApis {
    /**
     * Asks the server for a topic's status and returns the bare JSONBase envelope, or null when
     * the reply is empty.
     */
    public static JSONBase fetchTopicStatus(final Context context, String topicId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("topicId", topicId));
        final String json = HttpUtils.postFormLegacy(context, ApiUrls.TOPIC_STATUS_URL, parameters);
        // An empty reply short-circuits to null before any parsing. For a non-empty reply,
        // handleErrorResponse runs first so a server error is handled, and the parsed object is
        // still returned afterwards.
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    public static JSONBase getComment(Context context, final String commentId) {
        // A null context falls back to the application context, so callers without an Activity can
        // still look up the user id and post.
        if (context == null) {
            context = AppUtil.getApplication();
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("commentId", commentId));
        final String json = HttpUtils.postFormLegacy(context, ApiUrls.TOPIC_COMMENT_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    /**
     * Fetches one page of vote messages, with cursor and size as the paging window. markMsgRead is
     * passed through as text, unchanged.
     */
    public static JSONVoteMessage getVoteMessages(Context context, final String cursor,
                                                   int size, String markMsgRead) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("size", String.valueOf(size)));
        parameters.add(new BasicNameValuePair("cursor", cursor));
        parameters.add(new BasicNameValuePair("markMsgRead", markMsgRead));
        final String json = HttpUtils.postFormLegacy(context, ApiUrls.VOTE_MESSAGES_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONVoteMessage.class);
        }
        return null;
    }

    public static JSONVotedUserList getVotedUsers(Context context, final String relatedId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("relatedId", relatedId));
        final String json = HttpUtils.postFormLegacy(context, ApiUrls.VOTED_USERS_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONVotedUserList.class);
        }
        return null;
    }

    /**
     * Turns a topic's quiet state on or off. Only the URL differs: true posts to
     * TOPIC_STATE_ON_URL and false posts to TOPIC_STATE_OFF_URL, with the same parameters.
     */
    public static JSONBase updateTopicState(Context context, final String topicId,
                                            boolean markQuiet) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("topicId", topicId));
        String url;
        url = markQuiet ? ApiUrls.TOPIC_STATE_ON_URL : ApiUrls.TOPIC_STATE_OFF_URL;
        final String json = HttpUtils.postFormLegacy(context, url, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    /**
     * Flags or unflags a topic by choosing between two URLs with the same topicId parameter, the
     * same way updateTopicState does.
     */
    public static JSONBase updateTopicFlag(Context context, final String topicId,
            boolean mark) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("topicId", topicId));
        String url;
        if (mark) {
            url = ApiUrls.TOPIC_FLAG_URL;
        } else {
            url = ApiUrls.TOPIC_UNFLAG_URL;
        }
        final String json = HttpUtils.postFormLegacy(context, url, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    /**
     * Praises or unpraises: peased selects PRAISE_URL or UNPRAISE_URL. stranglerId is sent as
     * "pid" and bodyId as "type", and "source" is always "topic".
     */
    public static JSONPraise sendPraise(Context context, final boolean peased,
                                        final String stranglerId, final String bodyId) {
        if (context == null) {
            context = AppUtil.getApplication();
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("pid", stranglerId));
        parameters.add(new BasicNameValuePair("type", bodyId));
        parameters.add(new BasicNameValuePair("source", "topic"));

        final String url = (peased) ? ApiUrls.PRAISE_URL : ApiUrls.UNPRAISE_URL;
        final String json = HttpUtils.postFormLegacy(context, url, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONPraise.class);
        }
        return null;
    }

    /**
     * Sends exactly the same request as sendPraise, with the same parameter mapping and the same
     * URL choice.
     */
    public static JSONPraise sendPraiseAgain(Context context, final boolean peased,
                                        final String stranglerId, final String bodyId) {
        if (context == null) {
            context = AppUtil.getApplication();
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("pid", stranglerId));
        parameters.add(new BasicNameValuePair("type", bodyId));
        parameters.add(new BasicNameValuePair("source", "topic"));

        final String url = (peased) ? ApiUrls.PRAISE_URL : ApiUrls.UNPRAISE_URL;
        final String json = HttpUtils.postFormLegacy(context, url, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONPraise.class);
        }
        return null;
    }

    /**
     * Two-phase publish. Photos are uploaded first, and only when that succeeds is the topic form
     * posted. The returned map always has "code" and "apiErrorMessage". "topicId" is added only
     * when the post phase runs.
     */
    public static Object publishTopic(Context context, JSONTopicItem topicItem, ImageUploader.UploadProgressListener listener, String items) {
        // 上传图片
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HashMap<String, Object> result;
        HashMap<String, Object> resultMap = new HashMap<String, Object>();

        String urls;
        // Upload runs only for a non-empty photoList. Without photos, an empty "photoList" field
        // is still sent.
        if (topicItem.photoList != null && topicItem.photoList.length != 0) {
            ImageUploader uploader = new ImageUploader(context, listener);
            result = uploader.uploadImages(topicItem.photoList);

            final int imageUploadResult = HashMapUtils.getInt(result, "code", 0);

            // Only upload code 1 lets publishing go on. Any other value, including the default 0
            // when "code" is missing, returns at once with the uploader's code and message, and no
            // topic request is made.
            if (imageUploadResult != 1) {
                // 上传失败
                resultMap.put("code", imageUploadResult);
                resultMap.put("apiErrorMessage", HashMapUtils.getString(result, "apiErrorMessage", ""));
                return resultMap;
            }
            // The uploader's "result" entry holds the uploaded photo references as a single
            // string, which is sent as-is in "photoList".
            urls = Utils.getStringValue(result, "result");
            params.add(new BasicNameValuePair("photoList", urls));
        } else {
            params.add(new BasicNameValuePair("photoList", ""));
        }

        // A non-null items string switches the post to structured content: "contextType" is set to
        // "2", "items" is sent, and "context" is left out. With null items, only the plain
        // "context" text is sent.
        if(items!=null){
            params.add(new BasicNameValuePair("contextType", String.valueOf(2)));
            params.add(new BasicNameValuePair("items", items));
        }else{
            params.add(new BasicNameValuePair("context", topicItem.context));
        }
        // topicItem.sectionInfo must be non-null here, or this line throws before any request is
        // made.
        params.add(new BasicNameValuePair("sectionId", topicItem.sectionInfo.sectionId));
        params.add(new BasicNameValuePair("title", topicItem.title));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_TOPIC_URL, params);
        ResultParser.handleErrorResponse(context, json);

        // Missing fields fall back to defaults: code 0, and an empty string for apiErrorMessage
        // and topicId.
        JSONObject obj = JsonUtils.toJSONObject(json);
        resultMap.put("code", JsonUtils.optInt(obj, "code", 0));
        resultMap.put("apiErrorMessage", JsonUtils.optUnescapedString(obj, "apiErrorMessage", ""));
        resultMap.put("topicId", JsonUtils.optUnescapedString(obj, "topicId", ""));
        return resultMap;
    }

    /**
     * Publishes a comment on a topic, or a reply when parentId is given. It follows the same
     * upload-then-post flow and the same early return on upload failure as publishTopic. The map
     * adds "comment" holding the parsed JSONTopicComment.
     */
    public static Object publishComment(Context context, JSONTopicItem topicItem, ImageUploader.UploadProgressListener listener, String parentId) {
        // 上传图片
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HashMap<String, Object> result;
        HashMap<String, Object> resultMap = new HashMap<String, Object>();

        // Unlike publishTopic, no "photos" field is sent at all when there are no photos.
        if (topicItem.photoList != null && topicItem.photoList.length != 0) {
            ImageUploader uploader = new ImageUploader(context,listener);
            result = uploader.uploadImages(topicItem.photoList);

            final int imageUploadResult = HashMapUtils
                    .getInt(result, "code", 0);

            if (imageUploadResult != 1) {
                // 上传失败
                resultMap.put("code", imageUploadResult);
                resultMap.put("apiErrorMessage", HashMapUtils.getString(result, "apiErrorMessage", ""));
                return resultMap;
            }
            String urls = Utils.getStringValue(result, "result");
            params.add(new BasicNameValuePair("photos", urls));
        }

        // parentId is sent only when not blank, so a null or blank value posts a top-level comment
        // on topicId.
        if (!Utils.isBlank(parentId)) {
            params.add(new BasicNameValuePair("parentId", parentId));
        }
        params.add(new BasicNameValuePair("topicId", topicItem.id));
        params.add(new BasicNameValuePair("content", topicItem.context));
        params.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.PUBLISH_COMMENT_URL, params);
        // The reply is read both as a raw JSONObject for code and message and, through Gson, as
        // the comment bean. The bean is stored whatever the code is.
        JSONObject obj = JsonUtils.toJSONObject(json);
        resultMap.put("code", JsonUtils.optInt(obj, "code", 0));
        resultMap.put("apiErrorMessage", JsonUtils.optUnescapedString(obj, "apiErrorMessage", ""));
        resultMap.put("comment", GsonUtil.fromJson(json, JSONTopicComment.class));

        // When the server answers with code 520, a long toast with the publish-failed text is
        // posted in addition to returning the map.
        if(JsonUtils.optInt(obj, "code", 0) == 520) {
            CustomToast.postLongToast(context, R.string.publish_failed_text);
        }
        return resultMap;
    }

    /**
     * Loads the first page by passing Long.MAX_VALUE as text, 9223372036854775807, as the
     * lastDiscussTime cursor.
     */
    public static JSONInvolvedTopics getInvolvedTopics(Context context, final String targetUserId) {
        return getInvolvedTopicsPage(context, targetUserId, String.valueOf(Long.MAX_VALUE));
    }

    /**
     * Later pages pass the lastDiscussTime of the last item already shown. "size" is fixed at "1"
     * and "time" at "0" for every page.
     */
    public static JSONInvolvedTopics getInvolvedTopicsPage(Context context, final String targetUserId,
                                                          String lastDiscussTime) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("userId", targetUserId));
        parameters.add(new BasicNameValuePair("size", "1"));
        parameters.add(new BasicNameValuePair("time", "0"));
        parameters.add(new BasicNameValuePair("lastDiscussTime", lastDiscussTime));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.INVOLVED_TOPICS_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONInvolvedTopics.class);
        }
        return null;
    }

    /**
     * Fetches the topic list in pages of 30, keyed by the lastDiscussTime cursor passed in.
     */
    public static JSONTopicList getTopicList(Context context, String lastDiscussTime) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("pageSize",
                String.valueOf(30)));
        parameters.add(new BasicNameValuePair("lastDiscussTime", lastDiscussTime));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.TOPIC_LIST_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONTopicList.class);
        }
        return null;
    }

    /**
     * Same paging as getTopicList, with 30 per page and a lastDiscussTime cursor, but limited to
     * one sectionId and parsed as JSONSectionTopicList.
     */
    public static JSONSectionTopicList getSectionTopicList(Context context,
                                                           String lastDiscussTime, String sectionId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageSize",
                String.valueOf(30)));
        parameters.add(new BasicNameValuePair("lastDiscussTime", lastDiscussTime));
        parameters.add(new BasicNameValuePair("sectionId", sectionId));
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.SECTION_TOPIC_LIST_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONSectionTopicList.class);
        }
        return null;
    }

    /**
     * Lists topic sections 30 at a time. This one pages by an offset string rather than a time
     * cursor.
     */
    public static JSONTopicSectionList getTopicSections(Context context, String offset) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("pageSize",
                String.valueOf(30)));
        parameters.add(new BasicNameValuePair("offset", offset));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.TOPIC_SECTIONS_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONTopicSectionList.class);
        }
        return null;
    }

    /**
     * Loads one topic's detail. keyfrom is added only when non-empty, so null and "" both leave
     * the field out.
     */
    public static JSONTopicDetail getTopicDetail(Context context, String topicId, String keyfrom) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("topicId", topicId));

        if(!TextUtils.isEmpty(keyfrom)) {
            parameters.add(new BasicNameValuePair("keyfrom", keyfrom));
        }

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.TOPIC_DETAIL_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONTopicDetail.class);
        }
        return null;
    }

    /**
     * Deletes a topic by id. The result is the JSONBase envelope, or null on an empty reply.
     */
    public static JSONBase deleteTopic(Context context, String topicId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("topicId", topicId));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_TOPIC_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    /**
     * Deletes a comment by id. It has the same envelope and null handling as deleteTopic.
     */
    public static JSONBase deleteComment(Context context, String commentId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("commentId", commentId));

        final String json = HttpUtils.postFormLegacy(context, ApiUrls.DELETE_COMMENT_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONBase.class);
        }
        return null;
    }

    /**
     * Posts relatedId and itemId to VOTE_URL and parses the reply as JSONVoteResult, or returns
     * null when the reply is empty.
     */
    public static JSONVoteResult getVoteResult(Context context, final String relatedId,
                                               final String itemId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        parameters.add(new BasicNameValuePair("relatedId", relatedId));
        parameters.add(new BasicNameValuePair("itemId", itemId));
        final String json = HttpUtils.postFormLegacy(context, ApiUrls.VOTE_URL, parameters);
        if (!TextUtils.isEmpty(json)) {
            ResultParser.handleErrorResponse(context, json);
            return GsonUtil.fromJson(json, JSONVoteResult.class);
        }
        return null;
    }
}
