/*
 * Holds the profile screen's network requests, each as a loader, plus one helper that opens the
 * profile detail page. Most loaders follow the same path: their constructor stores the arguments
 * as fields, then the background method builds a form list that carries an access_token from
 * Utils.getUserId and posts it with HttpUtils.postFormLegacy to an ApiUrls endpoint. An empty
 * response becomes null and any other response is parsed by Gson into a JSONBase subtype.
 * Subclasses of BaseAsyncTaskLoader override loadData, while the two that extend AsyncTaskLoader
 * directly override loadInBackground. The loaders share no state with each other.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.mothed.Function;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.jsonbean.JSONGetCoinByTask;
import com.netease.huatian.jsonbean.JSONGetUserId;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JsonInterestInfo;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class NewProfileLoaders {
    /**
     * Asks UserInfoManager for the user's page info and, once it arrives, either gives it to the
     * callback or opens ProfileDetailFragment inside BaseFragmentActivity. A callback that returns
     * true takes over and suppresses the navigation; a null callback, or one that returns false,
     * leads to the page being opened. The work runs asynchronously through subscribe, so this
     * method returns before anything is shown.
     */
    public static void startProfileDetail(final Context context, final Function<JSONUserPageInfo, Boolean> callback) {
        // The session token is both the request key and the "userId" extra placed in the bundle
        // below.
        final String userId = Utils.getSessionToken();
        UserInfoManager.requestUserInfo(userId).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo jsonUserPageInfo) throws Exception {
                // The || short-circuits, so the callback is never invoked when it is null.
                if (callback == null || !callback.invoke(jsonUserPageInfo)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putSerializable("user_info", jsonUserPageInfo);
                    Intent intent = SingleFragmentHelper.createIntent(context, ProfileDetailFragment.class, bundle, null, BaseFragmentActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts toUserId and type to the AUTO_MESSAGE endpoint and returns the parsed base result.
     */
    public static class AutoMessageLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String toUserId;
        private String type;

        public AutoMessageLoader(Context context, String toUserId, String type) {
            super(context);
            this.toUserId = toUserId;
            this.type = type;
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  (2);
            nvps.add(new BasicNameValuePair("toUserId", toUserId));
            nvps.add(new BasicNameValuePair("type", type));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.AUTO_MESSAGE, nvps);
            // TextUtils.isEmpty is true for both null and "", so a failed or blank response yields
            // null rather than a parse attempt.
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }

    }

    /**
     * Loads one user's page info. With a source the request counts as a visit to the page.
     * Returns null when the request fails.
     */
    public static class UserInfoLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;
        private String source;

        public UserInfoLoader(Context context, String userId, String source) {
            super(context);
            this.userId = userId;
            this.source = source;
        }

        @Override
        public JSONBase loadData() {
            try {
                // The second argument is the fixed version "2.1". The third is "0" when source is
                // null or empty and "1" otherwise. blockingGet waits on the loader's worker
                // thread, and any error it throws lands in the catch below.
                return HTRetrofitApi.getService()
                        .getUserPageInfo(userId, "2.1", TextUtils.isEmpty(source) ? "0" : "1")
                        .blockingGet();
            } catch (Exception e) {
                L.error(e);
                return null;
            }
        }
    }

    /**
     * Asks for the current user's page info again; UserInfoManager publishes the answer to its
     * observers.
     */
    public static class RefreshUserTask extends AsyncTask<Void, Void, Void> {

        public RefreshUserTask(Context context) {
            // UserInfoManager works with the application, so the caller's context is not kept.
        }

        @Override
        protected Void doInBackground(Void... params) {
            UserInfoManager.getManager().loadUserPageInfo();
            return null;
        }
    }

    /**
     * Sends a cancel-like request for userId. It uses the context kept in its own field, not
     * getContext().
     */
    public static final class CancelLikeLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;
        private Context context;

        public CancelLikeLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            this.context = context;
        }

        @Override
        public JSONBase loadData() {
            L.debug("NewProfileLoaders", "CancelLikeLoader::loadInBackground()");
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("userId", userId));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.CANCEL_LIKE, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }

    }

    /**
     * Extends the support AsyncTaskLoader directly, so loadInBackground is the method that runs on
     * the worker thread. It posts userId to CANCEL_BLACKING.
     */
    public static class CancelBlackingLoader extends AsyncTaskLoader<JSONBase> {

        private String userId;
        private Context context;

        public CancelBlackingLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            this.context = context;
        }

        @Override
        public JSONBase loadInBackground() {

            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nvps.add(new BasicNameValuePair("userId", userId));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.CANCEL_BLACKING, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }
    }

    /**
     * Takes its inputs from a Bundle. "userId" and "report" are always read, while "reportType" is
     * read only when report is "1".
     */
    public static class ReportBlackingLoader extends AsyncTaskLoader<JSONBase> {

        private Bundle params;
        private Context context;

        public ReportBlackingLoader(Context context, Bundle params) {
            super(context);

            this.params = params;
            this.context = context;
        }

        @Override
        public JSONBase loadInBackground() {

            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nvps.add(new BasicNameValuePair("userId", params.getString("userId")));
            String report = params.getString("report");
            nvps.add(new BasicNameValuePair("report", report));
            // The string-first equals is null-safe. A missing report therefore sends just the
            // three base fields. When report is "1", the request also carries reportType and the
            // fixed values sendType "1", illegalDirectMessageId "0" and an empty reportContent.
            if ("1".equals(report)) {
                nvps.add(new BasicNameValuePair("reportType", params.getString("reportType")));
                nvps.add(new BasicNameValuePair("sendType", "1"));
                nvps.add(new BasicNameValuePair("illegalDirectMessageId", "0"));
                nvps.add(new BasicNameValuePair("reportContent", ""));
            }

            String result = HttpUtils.postFormLegacy(context, ApiUrls.REPORT_BLACKING, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }
    }

    /**
     * Posts a reject request for userId together with a numeric reason.
     */
    public static class RejectLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;
        private int reason;
        private Context context;

        public RejectLoader(Context context, String userId, int reason) {
            super(context);
            this.userId = userId;
            this.reason = reason;
            this.context = context;
        }

        @Override
        public JSONBase loadData() {

            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nvps.add(new BasicNameValuePair("userId", userId));
            // The int is sent as its decimal text, so a reason of 3 becomes "3".
            nvps.add(new BasicNameValuePair("reason", String.valueOf(reason)));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.REJECT, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);

        }
    }

    /**
     * Posts a greeting to toUserId, optionally tagged with where it was sent from.
     */
    public static class SayHiLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String toUserId;
        private Context context;
        private String source;

        public SayHiLoader(Context context, String toUserId, String source) {
            super(context);
            this.toUserId = toUserId;
            this.context = context;
            this.source = source;
        }

        @Override
        public JSONBase loadData() {

            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("toUserId", toUserId));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            // A source is sent only when it is non-empty, so null and "" both omit the field.
            if (!TextUtils.isEmpty(source)) {
                nvps.add(new BasicNameValuePair("source", source));
            }

            String result = HttpUtils.postFormLegacy(context, ApiUrls.SAY_HI, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);

        }

    }

    /**
     * Fetches the impression tags for userId.
     */
    public static class RequestImpressionLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;

        public RequestImpressionLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        /**
         * The return type is narrowed to JSONImpression, which the covariant override allows under
         * the JSONBase type parameter. Callers holding the result as JSONBase can cast it.
         */
        @Override
        public JSONImpression loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("userId", userId));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.GET_IMPRESSION, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONImpression.class);
        }

    }

    /**
     * Saves the chosen impressions. All tags travel as one string field, in whatever format the
     * caller built.
     */
    public static class SetSelectImpressionLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String tags;

        public SetSelectImpressionLoader(Context context, String tags) {
            super(context);

            this.tags = tags;
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("tags", tags));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.SET_IMPRESSION, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }

    }

    /**
     * Fetches the gift summary for receiveUserId and parses it as JSONFriendSumGift.
     */
    public static class GetGiftSumLoader extends BaseAsyncTaskLoader<JSONBase> {

        private Context context;
        private String receiveUserId;

        public GetGiftSumLoader(Context context, String receiveUserId) {
            super(context);
            this.context = context;
            this.receiveUserId = receiveUserId;
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("receiveUserId", receiveUserId));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.GIFT_SUM, nvps);

            if (!TextUtils.isEmpty(result)) {
                JSONFriendSumGift giftshow = GsonUtil
                        .fromJson(result, JSONFriendSumGift.class);
                // Logs only whether gift data is present, as 1 or 0, not how many entries there
                // are.
                L.debug(this, "giftshowList=" + (giftshow != null && giftshow.giftDatas != null ? 1 : 0));
                return giftshow;
            }
            // Reached only for a null or empty response.
            return null;

        }
    }

    /**
     * Pages through a user's trend list by cursor, requesting size entries per call.
     */
    public static class DynamicListLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;
        private String cursor;
        private int size;

        public DynamicListLoader(Context context, String userId, String cursor, int size) {
            super(context);

            this.userId = userId;
            this.cursor = cursor;
            this.size = size;
        }

        /**
         * A null or empty cursor marks the first page, so callers can tell whether to replace or
         * append the list.
         */
        public boolean isFirstPage() {
            return TextUtils.isEmpty(cursor);
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            // Uses the no-argument form of Utils.getUserId, unlike most loaders here, which pass a
            // context.
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId()));
            nvps.add(new BasicNameValuePair("size", String.valueOf(size)));
            nvps.add(new BasicNameValuePair("cursor", cursor));
            // Concatenating with "" yields a String; a null userId becomes the text "null".
            nvps.add(new BasicNameValuePair("userId", userId + ""));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.TREND_LIST, nvps);
            if (!TextUtils
                    .isEmpty(result)) {
                JSONTrendList jsonBaseArray = GsonUtil.fromJson(result, JSONTrendList.class);
                // A reply that parses but reports failure is turned into null, the same as an
                // empty body. Callers therefore see one null for every failure.
                return (jsonBaseArray != null && jsonBaseArray.isSuccess()) ? jsonBaseArray : null;
            }

            return null;
        }
    }

    /**
     * Resolves a URL to a user id by posting it with api_version "2.1" and parsing JSONGetUserId.
     */
    public static class GetUserIdByUrlId extends BaseAsyncTaskLoader<JSONBase> {

        private String url;

        public GetUserIdByUrlId(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("url", url));
            nvps.add(new BasicNameValuePair("api_version", "2.1"));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.GET_USER_ID_BY_URL, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONGetUserId.class);
        }
    }

    /**
     * Delegates the whole request to ProfileDataApi.getRateAvatarPermission with the loader's
     * context.
     */
    public static class GetRateAvatarPermissionLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;

        public GetRateAvatarPermissionLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        public JSONBase loadData() {
            return ProfileDataApi.getRateAvatarPermission(getContext(), userId);
        }
    }

    /**
     * Loads a user's photo list. The photoType int is turned into a String once in the
     * constructor, while type is converted at each load.
     */
    public static class GetPhotosLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;
        private String photoId;
        private int type;
        private String photoType;

        public GetPhotosLoader(Context context, String userId, String photoId, int type, int photoType) {
            super(context);
            this.userId = userId;
            this.photoId = photoId;
            this.type = type;
            this.photoType = String.valueOf(photoType);
        }

        @Override
        public JSONBase loadData() {
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
            // photoId is added only when non-empty. The page length is then fixed at "40".
            if (!TextUtils.isEmpty(photoId)) {
                nvps.add(new BasicNameValuePair("photoId", photoId));
            }
            nvps.add(new BasicNameValuePair("userId", userId));
            nvps.add(new BasicNameValuePair("type", String.valueOf(type)));
            nvps.add(new BasicNameValuePair("length", "40"));
            nvps.add(new BasicNameValuePair("photoType", photoType));

            String result = HttpUtils.postFormLegacy(getContext(), ApiUrls.PHOTO_LIST, nvps);
            return GsonUtil.fromJson(result, JSONPhotoList.class);
        }
    }

    /**
     * Loads userId's interest list and parses it as JsonInterestInfo. Only userId is kept from the
     * constructor arguments.
     */
    public static class InterestLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String userId;

        public InterestLoader(Context context, String userId, String source) {
            super(context);

            this.userId = userId;
        }

        @Override
        public JSONBase loadData() {
            Context context = getContext();
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nvps.add(new BasicNameValuePair("userId", userId));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.INTEREST_LIST, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JsonInterestInfo.class);
        }
    }

    /**
     * Deletes one interest entry by id and type.
     */
    public static class InterestDeleteLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String id;
        private String type;
        private String keyfrom;

        public InterestDeleteLoader(Context context, String id, String type, String keyfrom) {
            super(context);
            this.id = id;
            this.type = type;
            this.keyfrom = keyfrom;
        }

        @Override
        public JSONBase loadData() {
            Context context = getContext();
            List<NameValuePair> nvps = new ArrayList<>  ();
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nvps.add(new BasicNameValuePair("id", id));
            nvps.add(new BasicNameValuePair("type", type));
            // This check is for null only, so an empty keyfrom is still sent, unlike the isEmpty
            // checks in the other loaders.
            if (keyfrom != null) {
                nvps.add(new BasicNameValuePair("keyfrom", keyfrom));
            }

            String result = HttpUtils.postFormLegacy(context, ApiUrls.INTEREST_DELETE, nvps);
            return TextUtils.isEmpty(result) ? null : GsonUtil.fromJson(result, JSONBase.class);
        }
    }

    /**
     * 更新关注或者取消关注状态
     */
    public static class UpdateFollowLoader extends BaseAsyncTaskLoader<JSONBase> {

        private FollowRequestBean request;
        private Context context;
        private String source;

        public UpdateFollowLoader(Context context, FollowRequestBean bean, String source) {
            super(context);
            this.request = bean;
            this.context = context;
            this.source = source;
        }

        @Override
        public JSONBase loadData() {
            // One loader serves both directions: following true posts to FOLLOW and false posts to
            // UNFOLLOW.
            String url = request.following ? ApiUrls.FOLLOW : ApiUrls.UNFOLLOW;
            List<NameValuePair> postParams = new ArrayList<>  (3);
            postParams.add(new BasicNameValuePair("userId", request.userId));
            postParams.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

            if (!TextUtils.isEmpty(source)) {
                postParams.add(new BasicNameValuePair("source", source));
            }

            String result = HttpUtils.postFormLegacy(context, url, postParams);
            // Any non-null response goes to ResultParser.handleErrorResponse before parsing.
            // Parsing then goes ahead whatever that call found.
            if (result != null) {
                ResultParser.handleErrorResponse(context, result);
            }
            // The reply is parsed as JSONGetCoinByTask rather than the plain JSONBase.
            JSONGetCoinByTask jsonbase = GsonUtil.fromJson(result, JSONGetCoinByTask.class);
            if (jsonbase != null) {
                // The target userId is copied from the request onto the result, so whoever
                // receives it knows which user the follow change concerns.
                jsonbase.userId = request.userId;
            }
            return jsonbase;
        }
    }
}
