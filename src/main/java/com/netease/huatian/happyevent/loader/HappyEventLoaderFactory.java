/*
 * Builds AsyncTaskLoaders for the happy event screens along with the request helpers they share.
 * createLoader maps ids 1 to 4 to the create, save, submit and recommend loaders. Each loader
 * posts form pairs with HttpUtils.postFormLegacy inside loadInBackground and parses the reply with
 * GsonUtil into a JSONBase subclass. Save and submit read the current input from the
 * HappyEventInputModule singleton through buildSubmitParams. That method first uploads local
 * photos, then merges the returned URLs with the already-remote pictures into one pictureList JSON
 * array.
 */
package com.netease.huatian.happyevent.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.happyevent.help.CommonHttpRequest;
import com.netease.huatian.happyevent.module.HappyEventInputModule;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.HappyEventCreateBean;
import com.netease.huatian.jsonbean.HappyEventSaveBean;
import com.netease.huatian.jsonbean.HappyEventShowBean;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HappyEventLoaderFactory {
    private static final String TAG = HappyEventLoaderFactory.class.getName();

    /**
     * Remote images come first, followed by the uploaded URLs split on commas. For example, two
     * remote images plus an upload result of "a,b" give four entries. An empty uploadUrl adds
     * nothing, and with no pictures at all the result is an empty JSON array.
     */
    private static String buildPictureListJson(String uploadUrl, List<ImageBean> images) {
        List<HappyEventShowBean.WeddingPicture> pictures = new ArrayList<HappyEventShowBean.WeddingPicture>();

        if (images != null && !images.isEmpty()) {
            for (ImageBean image : images) {
                HappyEventShowBean.WeddingPicture pic = new HappyEventShowBean.WeddingPicture();
                pic.setOriginalURL(image.getPath());
                pictures.add(pic);
            }
        }

        if (!TextUtils.isEmpty(uploadUrl)) {
            String[] urls = uploadUrl.split(",");
            for (int i = 0; i < urls.length; i++) {
                HappyEventShowBean.WeddingPicture pic = new HappyEventShowBean.WeddingPicture();
                pic.setOriginalURL(urls[i]);
                pictures.add(pic);
            }
        }
        return GsonUtil.toJson(pictures);
    }

    /**
     * Any id outside 1 to 4 returns null.
     */
    public static Loader<JSONBase> createLoader(Context context, int id, Bundle args) {
        switch (id) {
            case 1:
                return new HappyEventCreateLoader(context);
            case 2:
                return new HappyEventSaveLoader(context);
            case 3:
                return new HappyEventSubmitLoader(context);
            case 4:
                return new HappyEventRecommendLoader(context);
        }
        return null;
    }

    /**
     * Sends the same parameters as HappyEventSaveLoader to a different endpoint and also parses
     * the reply as HappyEventSaveBean.
     */
    public static class HappyEventSubmitLoader extends AsyncTaskLoader<JSONBase> {

        public HappyEventSubmitLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadInBackground() {
            String api = ApiUrls.HAPPY_EVENT_SUBMIT;

            // Building the parameters may upload photos synchronously, so this step can take as
            // long as the upload itself. It stays off the main thread only because it runs inside
            // loadInBackground.
            List<NameValuePair> pairs = buildSubmitParams(getContext());

            String result = HttpUtils.postFormLegacy(getContext(), api, pairs);

            L.debug(TAG, "HappyEventSubmitLoader.loadInBackground result: " + result);

            JSONBase jsonBase = GsonUtil.fromJson(result, HappyEventSaveBean.class);
            return jsonBase;
        }
    }

    /**
     * Identical to the submit loader apart from the endpoint and the missing debug log.
     */
    public static class HappyEventSaveLoader extends AsyncTaskLoader<JSONBase> {

        public HappyEventSaveLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadInBackground() {
            String api = ApiUrls.HAPPY_EVENT_SAVE;

            List<NameValuePair> pairs = buildSubmitParams(getContext());

            String result = HttpUtils.postFormLegacy(getContext(), api, pairs);

            JSONBase jsonBase = GsonUtil.fromJson(result, HappyEventSaveBean.class);
            return jsonBase;
        }
    }

    // Keeps only pictures whose path is an http or https URL
    private static List<ImageBean> filterRemotePictures(List<ImageBean> list) {
        // Null or empty input yields Collections.emptyList(), which cannot be modified.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<ImageBean> ret = new ArrayList<ImageBean>();
        for (ImageBean bean : list) {
            // A path with no scheme parses to a null scheme and fails both comparisons, so it is
            // treated as local.
            Uri uri = Uri.parse(bean.getPath());
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                ret.add(bean);
            }
        }

        return ret;
    }

    // Keeps only pictures that still need uploading
    private static List<ImageBean> filterLocalPictures(List<ImageBean> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<ImageBean> ret = new ArrayList<ImageBean>();
        for (ImageBean bean : list) {
            Uri uri = Uri.parse(bean.getPath());
            // This is the exact complement of filterRemotePictures, so each photo goes to exactly
            // one of the two lists, and file paths and content URIs count as local.
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                ret.add(bean);
            }
        }

        return ret;
    }

    /**
     * Pairs are added in a fixed order: pictureList first, then access_token, the optional id, and
     * the text fields. Must run off the main thread because uploadImages blocks.
     */
    @NonNull
    private static List<NameValuePair> buildSubmitParams(Context context) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        HappyEventInputModule model = HappyEventInputModule.getInstance();

        ArrayList<ImageBean> list = model.getPhotoList();
        List<ImageBean> localList = filterLocalPictures(list);
        String uploadUrl = "";
        if (localList != null && !localList.isEmpty()) {
            // If the upload fails, uploadImages returns an empty string and shows a toast. The
            // request then carries only the remote pictures and still goes ahead.
            uploadUrl = CommonHttpRequest.uploadImages(context, localList);
        }

        final String pictureListJson = buildPictureListJson(uploadUrl, filterRemotePictures(list));
        pairs.add(new BasicNameValuePair("pictureList", pictureListJson));

        final String accessToken = Utils.getUserId(context);
        pairs.add(new BasicNameValuePair("access_token", accessToken));
        // An eventId of -1 leaves the id pair out entirely instead of sending -1.
        if (model.getEventId() != -1) {
            pairs.add(new BasicNameValuePair("id", "" + model.getEventId()));
        }
        pairs.add(new BasicNameValuePair("spouseNickName", model.getSpouseNickName()));
        pairs.add(new BasicNameValuePair("processStatus", "" + model.getProcessStatus()));
        pairs.add(new BasicNameValuePair("startTime", "" + model.getStartTime()));
        pairs.add(new BasicNameValuePair("title", model.getTitle()));
        pairs.add(new BasicNameValuePair("content", model.getDescription()));
        pairs.add(new BasicNameValuePair("contactInfo", model.getSubtitle()));
        return pairs;
    }

    public static class HappyEventRecommendLoader extends AsyncTaskLoader<JSONBase> {
        /**
         * Sent as the offset field. It stays 0 until setOffset is called, so it must be set before
         * the loader starts loading to request a later page.
         */
        private int offset;

        public HappyEventRecommendLoader(Context context) {
            super(context);
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public JSONBase loadInBackground() {
            String api = ApiUrls.HAPPY_EVENT_RECOMMEND;

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
            pairs.add(new BasicNameValuePair("offset", "" + offset));
            String result = HttpUtils.postFormLegacy(getContext(), api, pairs);
            JSONBase jsonBase = GsonUtil.fromJson(result, HappyEventShowBean.class);
            return jsonBase;
        }
    }

    /**
     * Sends only access_token and parses the reply as HappyEventCreateBean.
     */
    public static class HappyEventCreateLoader extends AsyncTaskLoader<JSONBase> {
        public HappyEventCreateLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadInBackground() {
            String api = ApiUrls.HAPPY_EVENT_CREATE;

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
            String result = HttpUtils.postFormLegacy(getContext(), api, pairs);

            JSONBase jsonBase = GsonUtil.fromJson(result, HappyEventCreateBean.class);
            return jsonBase;
        }
    }
}
