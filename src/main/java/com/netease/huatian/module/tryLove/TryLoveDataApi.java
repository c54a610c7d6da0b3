/*
 * Groups the network loaders for the try-love feature with two static helpers. Each loader runs
 * loadInBackground off the main thread, posts a form carrying the user's token to an ApiUrls
 * endpoint, passes the raw reply to ResultParser.handleErrorResponse, and returns a JSONBase
 * subclass that reaches the fragment's onLoadFinished. SendInvite, MerchantDetailLoader and
 * ConfirmShilian turn an empty reply, a parse failure and an unsuccessful status all into null.
 * isLocationEnabled decides whether BusinessAreasLoader attaches coordinates, and fetchMerchants
 * is a blocking paged fetch that is not a loader.
 */
package com.netease.huatian.module.tryLove;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInviteShilian;
import com.netease.huatian.jsonbean.JSONTryLoveBusinessAreas;
import com.netease.huatian.jsonbean.JSONTryLoveDetail;
import com.netease.huatian.jsonbean.JSONTryLoveMerchantList;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TryLoveDataApi {
    /**
     * 发送邀约
     */
    public static class SendInvite extends BaseAsyncTaskLoader<JSONBase> {
        /**
         * Sent as withUserId, the user being invited.
         */
        private String friendId;
        private String merchantId; // 商家id

        public SendInvite(Context context, String userId, String merchantId) {
            super(context);
            this.friendId = userId;
            this.merchantId = merchantId;
        }

        /**
         * Returns the parsed JSONInviteShilian only when the reply is non-empty, parses and
         * reports success; every other outcome gives null, so the caller cannot tell a network
         * failure from a server refusal.
         */
        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("withUserId", friendId));
            params.add(new BasicNameValuePair("merchantId", merchantId));
            String result = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_INVITE, params);
            // Runs on every raw reply, including an empty one, before any parsing.
            ResultParser.handleErrorResponse(context, result);
            JSONInviteShilian data;
            if (!TextUtils.isEmpty(result)) {
                data = GsonUtil.fromJson(result, JSONInviteShilian.class);
                if (data == null || !data.isSuccess()) {
                    return null;
                }
                return data;
            }
            return null;
        }

    }

    /**
     * 商家信息
     */
    public static class MerchantDetailLoader extends BaseAsyncTaskLoader<JSONBase> {
        private String merchantId;

        /**
         * The second argument, though named userId, is stored and sent as the merchant id.
         */
        public MerchantDetailLoader(Context context, String userId) {
            super(context);
            this.merchantId = userId;
        }

        /**
         * Uses the same success filter as SendInvite but parses into JSONTryLoveDetail; an empty,
         * unparseable or unsuccessful reply gives null.
         */
        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("merchantId", merchantId));
            String result = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_MERCHANT_DETAIL, params);
            ResultParser.handleErrorResponse(context, result);
            JSONTryLoveDetail data;
            if (!TextUtils.isEmpty(result)) {
                data = GsonUtil.fromJson(result, JSONTryLoveDetail.class);
                if (data == null || !data.isSuccess()) {
                    return null;
                }
                return data;
            }
            return null;
        }

    }

    /**
     * 处理试恋邀请
     */
    public static class ConfirmShilian extends BaseAsyncTaskLoader<JSONBase> {
        /**
         * Sent as fromUserId, the id of the user whose invitation is being answered.
         */
        private String friendId;
        private String merchantId;
        /**
         * Sent as the response form field through string concatenation, so 1 becomes "1".
         */
        private int responseType;

        public ConfirmShilian(Context context, String friendId, String merchantId, int type) {
            super(context);
            this.friendId = friendId;
            this.merchantId = merchantId;
            this.responseType = type;
        }

        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("fromUserId", friendId));
            params.add(new BasicNameValuePair("merchantId", merchantId));
            params.add(new BasicNameValuePair("response", responseType + ""));
            // Uses the same TRY_LOVE_INVITE endpoint as SendInvite, but sends fromUserId and
            // response instead of withUserId.
            String result = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_INVITE, params);
            ResultParser.handleErrorResponse(context, result);
            JSONBase base;
            if (!TextUtils.isEmpty(result)) {
                // Parsed only as the plain JSONBase, because only the success status is checked.
                base = GsonUtil.fromJson(result, JSONBase.class);
                if (base == null || !base.isSuccess()) {
                    return null;
                }
                return base;
            }
            return null;
        }

    }

    /**
     * 试恋地点列表
     */
    public static class MerchantListLoader extends BaseAsyncTaskLoader<JSONBase> {
        public MerchantListLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            // Sends only the token, with no areaId, cursor or page size, unlike fetchMerchants.
            String result = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_MERCHANT_LIST, params);
            ResultParser.handleErrorResponse(context, result);

            JSONTryLoveMerchantList data = new JSONTryLoveMerchantList();

            ArrayList<JSONTryLoveMerchantList.Merchants> tempList = new ArrayList<JSONTryLoveMerchantList.Merchants>();
            JSONTryLoveMerchantList.Merchants merchantsTemp = new JSONTryLoveMerchantList.Merchants();
            merchantsTemp.recommendReason = "北京recommendReason";
            merchantsTemp.tag = "描述tag";
            merchantsTemp.type = 1;
            merchantsTemp.distance = 235623;
            merchantsTemp.imgUrl = "http://c.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=182c4343708b4710da22f59ea2a7a898/a1ec08fa513d2697fb63b33f57fbb2fb4316d824.jpg";
            merchantsTemp.name = "name";
            tempList.add(merchantsTemp);
            tempList.add(merchantsTemp);
            tempList.add(merchantsTemp);
            tempList.add(merchantsTemp);
            tempList.add(merchantsTemp);
            data.merchants = tempList;
            return data;

        }

    }

    /**
     * 获取商圈信息
     */
    public static class BusinessAreasLoader extends BaseAsyncTaskLoader<JSONBase> {
        private String userId;

        public BusinessAreasLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("withUserId", userId));
            // Coordinates are added only when a last location exists, the context is non-null, the
            // user has an id, a GPS or network provider is on, and LocationUtils accepts the fix;
            // otherwise the request carries only the token and withUserId.
            BDLocation locationOriginal = LocationUtils.getLastLocation();
            if (locationOriginal != null && context != null) {
                boolean isValid = Utils.hasUserId(context)
                        && isLocationEnabled(context) && LocationUtils.isValidLocation(locationOriginal);
                if (isValid) {
                    double longitude = locationOriginal.getLongitude();
                    double latitude = locationOriginal.getLatitude();
                    // Double.toString keeps the full value, so a longitude of 116.404 is sent as
                    // "116.404".
                    params.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
                    params.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
                    // The city field carries the location's city code, not its name, while
                    // province carries the province name.
                    params.add(new BasicNameValuePair("city", locationOriginal.getCityCode()));
                    params.add(new BasicNameValuePair("province", locationOriginal.getProvince()));
                }

            }
            String result = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_BUSINESS_AREAS, params);
            ResultParser.handleErrorResponse(context, result);

            JSONTryLoveBusinessAreas data = new JSONTryLoveBusinessAreas();

            List<JSONTryLoveBusinessAreas.Areas> tempAreasList = new ArrayList<JSONTryLoveBusinessAreas.Areas>();
            JSONTryLoveBusinessAreas.Areas areasTemp = new JSONTryLoveBusinessAreas.Areas();
            areasTemp.city = "北京";
            areasTemp.description = "描述";
            areasTemp.disctrict = "disctrict";
            areasTemp.distance = 235623;
            areasTemp.imgUrl = "http://c.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=182c4343708b4710da22f59ea2a7a898/a1ec08fa513d2697fb63b33f57fbb2fb4316d824.jpg";
            areasTemp.merchantCount = 1;
            areasTemp.name = "name";
            areasTemp.province = "province";
            tempAreasList.add(areasTemp);
            tempAreasList.add(areasTemp);
            tempAreasList.add(areasTemp);
            tempAreasList.add(areasTemp);
            tempAreasList.add(areasTemp);
            data.areas = tempAreasList;
            return data;

        }

    }

    /**
     * Returns true if either the GPS or the network provider is on, so GPS off with network on
     * gives true; a null context gives false.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is queried in its own try block, so a SecurityException on one is logged
        // and counted as disabled without skipping the check on the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            L.logException(e);
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            L.logException(e);
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Blocking, paged fetch of the merchants in one area, starting at cursor. The class-level lock
     * makes concurrent callers run one at a time. Unlike the loaders, it neither calls
     * ResultParser nor checks isSuccess, so the caller gets the parsed object as it is.
     */
    public synchronized static JSONTryLoveMerchantList fetchMerchants(Context context,
            long cursor, int areaId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("areaId", String.valueOf(areaId)));
        params.add(new BasicNameValuePair("cursor", String.valueOf(cursor)));
        // The page size is fixed at 20, and the cursor tells the server where the page starts.
        params.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        String newMsgs = HttpUtils.postFormLegacy(context, ApiUrls.TRY_LOVE_MERCHANT_LIST, params);
        JSONTryLoveMerchantList result = GsonUtil.fromJson(newMsgs, JSONTryLoveMerchantList.class);
        return result;
    }
}
