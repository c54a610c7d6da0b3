/*
 * Static helpers with no instance state of their own, built around a few shared stores. Account
 * data flows from a login result map through saveAccountInfo into PrefHelper keys and the
 * CurUserInfo singleton, is read back by the getters, and is blanked by clearAccountInfo.
 * saveAccountInfo, clearAccountInfo and clearUrsAccount are static synchronized, so they share the
 * class lock. Images go from cropCenterByRatio or compressBitmapToBytes into
 * compressBitmapToJpegBytes, which lowers JPEG quality and, if that is not enough, shrinks pixels
 * with shrinkBitmapToByteCount. The rest are null-tolerant readers for maps, JSON and strings,
 * plus wrappers over system services, intents and sound playback.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.module.msgsender.PaperManager;
import com.netease.huatian.module.profile.info.UserInfoManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 操作系统相关的一些通用工具方法。
 */
public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * The context is only tested for null (null gives null without reading prefs); the value comes
     * from the "refresh_token" key that saveAccountInfo fills and clearAccountInfo blanks.
     */
    public static final String getRefreshToken(Context context) {
        String s = null;
        if(context != null){
            s= PrefHelper.getString2("refresh_token", null);
        }
        return s;
    }

    /**
     * Only an Integer value counts: a missing key, a Long or a String such as "200" all yield 0.
     */
    public static int getCodeFromMap(HashMap<String ,Object> map){
        Object object = HashMapUtils.getObject(map, "code");
        return object instanceof Integer ? (int) object : 0;
    }

    /**
     * Returns CurUserInfo's access token, not its user id; the user id is what getSessionToken
     * returns.
     */
    public static String getUserId(){
        return CurUserInfo.getInstance().getAccessToken();
    }

    /**
     * Same value as the no-argument overload, except that a null context gives null.
     */
    public static String getUserId(Context context){
        String s = null;
        if(context != null){
            s = CurUserInfo.getInstance().getAccessToken();
        }
        return s;
    }

    public static final String getTokenSecret(Context context) {
        String s = null;
        if(context == null){
            return s;
        }
        s= PrefHelper.getString2("token_secret2", null);
        return s;
    }
    /**
     * userId
     * @return
     */
    public static final String getSessionToken() {
        String s = null;
        s = CurUserInfo.getInstance().getUserId();
        return s;
    }

    /**
     * userId
     * @return
     */
    @Deprecated
    public static final String getSessionToken(Context context) {
        String s = null;
        s = CurUserInfo.getInstance().getUserId();
        return s;
    }

    public static final String getUsername(Context context) {
        String s= null;
        if(context != null){
            s= PrefHelper.getString2("username", null);
        }
        return s;
    }

    /**
     * The null test comes first, so a null activity returns true without any method call.
     */
    public static boolean isActivityUnusable(Activity activity) {
        return (activity == null || activity.isFinishing() || activity.isDestroyed()) ? true : false;
    }

    /**
     * 是否为宽屏
     * @param context
     * @return
     */
    public static boolean isWidthAbove640(Context context) {
        // Inclusive threshold: a width of exactly 640 counts as wide.
        return SystemUtils.getScreenWidthSafe(context) >= 640 ? true : false;
    }

    /**
     * String form of isSpecialCode: "1998" gives true.
     */
    public static boolean isSpecialCodeString(String resultCode){
        // A null code returns false, and so does a non-numeric string.
        if (resultCode != null && NumberUtils.parseInt(resultCode, 0) == 1998){
            return true;
        }

        return false;
    }

    public static boolean isGooglePlayChannel(Context context){
        String curChannel = Env.getChannel(context);
        // Exact, case-sensitive match against the channel name; a null channel gives false.
        if ("googleplay_huatian".equals(curChannel)){
            return true;
        }

        return false;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty() ? true : false;
    }

    public static final boolean hasUserId(Context context) {
        // Tests the value getUserId(context) returns, that is CurUserInfo's access token, so a
        // null context gives false.
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static final boolean hasUserId() {
        return !TextUtils.isEmpty(getUserId());
    }

    public static boolean isCurrentUser(String otherUserId) {
        // A null argument gives false; otherwise it must equal CurUserInfo's user id exactly.
        return otherUserId != null && otherUserId.equals(Utils.getSessionToken());
    }

    public static boolean isAppFlagSet(Context context) {
        // The context is not used; the flag defaults to false when never stored.
        return PrefHelper.getBoolean2("pref_key_app_flag", false);
    }

    /**
     * @param str
     * @return
     */
    @Deprecated
    public static boolean isNotBlank(String str) {
        // Whitespace-only counts as blank: "  " gives false, " a " gives true.
        boolean isNotBlank = (str != null) && str.trim().length() > 0;
        return isNotBlank;
    }

    /**
     * Whether productId is among the comma-separated product ids of boughtProducts.
     */
    public static boolean hasProduct(String boughtProducts, String productId) {
        // Blank input on either side gives false before any split.
        if (isBlank(boughtProducts) || isBlank(productId)) {
            return false;
        }
        // Segments are trimmed but productId is not: for "a, b ,c", "b" matches, while " b" never
        // does.
        for (String id : boughtProducts.split(",")) {
            if (productId.equals(id.trim())) {
                return true;
            }
        }
        return false;
    }

    public static void saveCondition(int count){
        // Stores the counter that consumeCondition reads and decrements.
        PrefHelper.putInt2("condition", count);
    }

    /**
     * Takes the class lock shared with clearAccountInfo and clearUrsAccount, so a save and a clear
     * cannot interleave.
     */
    public static synchronized void saveAccountInfo(Context context, HashMap<String, ?> map) {
        String username = getStringValue(map, "username");
        // The username keys are written only when a username is present, so an earlier username
        // survives a map without one.
        if(!TextUtils.isEmpty(username)){
            PrefHelper.putString3("username", username);
            PrefHelper.putString3("current_account", username);
        }

        L.logMessage("email",getStringValue(map,"email"));
        // Every key below is written even when the map lacks it, since getStringValue then returns
        // null.
        PrefHelper.putString3("email", getStringValue(map, "email"));
        // The names cross: the "access_token" pref takes the map's "access_token2" and the
        // reverse, and CurUserInfo is filled the same way below.
        PrefHelper.putString3("access_token", getStringValue(map, "access_token2"));
        PrefHelper.putString3("access_token2", getStringValue(map, "access_token"));
        PrefHelper.putString3("token_secret2", getStringValue(map, "token_secret2"));
        PrefHelper.putString3("refresh_token", getStringValue(map, "refresh_token"));
        PrefHelper.putString3("connSign", getStringValue(map, "connSign"));
        PrefHelper.putString3("nonce", getStringValue(map, "nonce"));
        PrefHelper.putString3("connExpireTime", getStringValue(map, "connExpireTime"));
        //save userId
        PrefHelper.putString3("user_id", getStringValue(map, "uid"));
        ForbidenUtil.setForbidenUserId(getStringValue(map, "uid"));

        CurUserInfo.getInstance().setUserId(getStringValue(map, "uid"));
        CurUserInfo.getInstance().setAccessToken(getStringValue(map, "access_token2"));
        CurUserInfo.getInstance().setAccessToken2(getStringValue(map, "access_token"));

        L.logMessage(TAG, TAG + ".saveAccountInfo " + ",save userId: " + getStringValue(map, "uid"));
    }

    /**
     * 不允许使用的渠道
     * @param context
     * @return
     */
    public static boolean isNotWhitelistedChannel(Context context){
        // Returns false only when the current channel is listed in Constant.restrictedChannels; an
        // unlisted or null channel gives true.
        String cur = Env.getChannel(context);
        String[] restrictedChannels = Constant.restrictedChannels;
        for (String channel:restrictedChannels){
            if (channel.equals(cur)){
                return false;
            }
        }

        return true;
    }


    /**
     * Any value is used through toString. A missing or empty message shows nothing, with no
     * common_error fallback unlike ToastUtils.
     */
    public static void showApiErrorMessage(Context context, HashMap<String, Object> resultMap) {
        Object apiErrorMessage = HashMapUtils.getObject(resultMap, "apiErrorMessage");
        String apiErrorMessageString = "";
        if(apiErrorMessage == null){

        }else{
            apiErrorMessageString = apiErrorMessage.toString();
        }
        if(!TextUtils.isEmpty(apiErrorMessageString)){
            CustomToast.showThrottledShortText(context, apiErrorMessageString);
        }
    }

    /**
     * 跳转到Google play的应用详情页
     * @param packageName
     * @param context
     */
    public static void openGooglePlayMarket(Context context, String packageName){
        if(context == null){
            return ;
        }
        Intent detailIntent = new Intent("android.intent.action.VIEW");
        detailIntent.setData(Uri.parse("market://details?id="+ packageName));
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(detailIntent, 0);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            int size = resolveInfos.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo rInfo = resolveInfos.get(i);
                if (rInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activityInfo = rInfo.activityInfo;
                    ComponentName name = new ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    // NEW_TASK is needed because the context may be a non-Activity context, which
                    // cannot start an activity without it.
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    detailIntent.setComponent(name);
                    context.startActivity(detailIntent);
                    return;
                }
            }
        }
        CustomToast.showThrottledShortText(context, "请安装Google play");
    }

    public static void vibrate(Context context){

        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Off and on durations in milliseconds, 400 ms in all.
        long[] pattern = new long[]{50,100,50,200}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern,-1); // -1 表示不重复
    }

    public static boolean isWifiConnected(Context context){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Looks only at the active network: no active network, or any non-wifi type, gives false.
        NetworkInfo info = SensitiveWrapper.getActiveNetworkInfo(connMgr,"com/netease/huatian/utils/Utils.class:checkConnectWifi:(Landroid/content/Context;)Z");
        boolean result = false;
        if (info != null) {
            result = info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return result;
    }

    /**
     * Takes the same class lock as the other account writers.
     */
    public static synchronized void clearUrsAccount(Context context) {
        // The stored name and password must be read before their removal, because the URS keys are
        // built from them. For name "u" and password "p" the keys are "upURS-ID" and
        // "upURS-TOKEN".
        String userName = PrefHelper.getString2("USER-USERNAME","");
        String password = PrefHelper.getString2("USER-PASSWORD","");
        String log = String.format("before remove: userName:%1$s,ursId:%2$s", userName, PrefHelper.getString2(userName + password + "URS-ID", ""));
        L.logDetail("URS", log);
        PrefHelper.remove2("USER-USERNAME");
        PrefHelper.remove2("USER-PASSWORD");
        PrefHelper.remove2(userName + password + "URS-ID");
        PrefHelper.remove2(userName + password + "URS-TOKEN");
    }

    /**
     * Null or empty input gives "", not null.
     */
    public static String httpsToHttp(String url) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        if (url.startsWith("https")) {
            // Only the leading scheme is changed.
            result = "http" + url.substring("https".length());
        } else {
            result = url;
        }
        return result;
    }

    /**
     * Copies the rectangle of size targetW by targetH at (startW, startH) onto a fresh ARGB_8888
     * bitmap, then compresses it. If allocation runs out of memory, it returns null instead of
     * throwing.
     */
    private static byte[] cropBitmapToBytes(Bitmap bitmap, int byteLimit, int targetW, int targetH, int startW, int startH) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            L.error(e);
            return null;
        }
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap,
                new Rect(startW, startH, startW + targetW, startH + targetH),
                new Rect(0, 0, targetW, targetH), null);

        return compressBitmapToJpegBytes(byteLimit, result);
    }

    @Deprecated
    public static int dipToPx(Context context,float dpValue){
        // Without a context or resources, the dp value is returned truncated, as if the density
        // were 1.
        if(context == null){
            return (int) dpValue;
        }
        Resources resources = context.getResources();
        if(resources != null){
            // Adding 0.5f rounds positive values to the nearest pixel: 3 dp at density 1.5 gives
            // 4.5 + 0.5 = 5.
            int pxValue = (int) (dpValue * resources.getDisplayMetrics().density + 0.5f);
            return pxValue;
        }else{
            return (int) dpValue;
        }
    }

    @Deprecated
    public static int dipToPxSystem(float dpValue){
        // Uses the system display metrics, so no context is needed; it rounds the same way as
        // dipToPx.
        int pxValue = (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        return pxValue;
    }

    /**
     * 根据比例，在中心选取自定义大小方块
     *
     * @param bitmap 原图
     * @param ratio 选取比例
     * @return 压缩后的字节数组
     */
    public static byte[] cropCenterByRatio(Bitmap bitmap, float ratio, int byteLimit) {
        // For a 1200x900 bitmap and ratio 1.5, the crop is 800x600 starting at (200, 150). A ratio
        // of at least 1 keeps the crop inside the source.
        final int targetW = (int) (bitmap.getWidth()/ratio);
        final int targetH = (int) (bitmap.getHeight()/ratio);

        final int startW = (bitmap.getWidth() - targetW)/2;
        final int startH = (bitmap.getHeight() - targetH)/2;

        return cropBitmapToBytes(bitmap, byteLimit, targetW, targetH, startW, startH);
    }

    public static byte[] compressCenterCropped(Bitmap bitmap, int byteLimit) {
        // Keeps the middle two thirds of each side, about 44% of the area.
        return cropCenterByRatio(bitmap, 1.5f, byteLimit);
    }

    /**
     * 将bitmap压缩为JPEG字节
     *
     * @param bitmap 需要压缩的图片
     * @param byteLimit 期望的图片大小
     *
     * @return 转字节
     */
    public static byte[] compressBitmapToBytes(Bitmap bitmap, int byteLimit) {
        // A null bitmap gives null; a recycled one also gives null, inside
        // compressBitmapToJpegBytes.
        if (bitmap == null) return null;
        return compressBitmapToJpegBytes(byteLimit, bitmap);
    }

    /**
     * Each pass scales both sides by 0.7, so the byte count falls to about 0.49 of the previous
     * pass. For 4,000,000 bytes and a limit of 1,000,000, the passes give about 1,960,000 and then
     * about 960,000, so it stops after two. A bitmap already within the limit is returned as is.
     */
    public static Bitmap shrinkBitmapToByteCount(Bitmap bitmap, int byteLimit) {
        Bitmap oldBitmap = bitmap;
        while (oldBitmap.getByteCount() > byteLimit) {
            Bitmap newBitmap = null;
            Matrix matrix = new Matrix();
            final float sf = 0.7f;
            matrix.setScale(sf, sf);
            newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
            oldBitmap = null;
            oldBitmap = newBitmap;
            newBitmap = null;
        }
        return oldBitmap;
    }

    public static Bitmap scaleBitmapDown(Bitmap bitmap, int byteLimit) {
        // Returns the input unchanged only when it is strictly below the limit.
        if (bitmap.getByteCount() < byteLimit) {
            return bitmap;
        }
        final float sqrtMulti = 0.98f;
        // The square root is used because byte count grows with area. For 4,000,000 bytes and a
        // limit of 1,000,000, the scale is sqrt(1,000,000 / 3,920,000), about 0.505 per side.
        float sizeScale = (float) Math.sqrt(byteLimit / (bitmap.getByteCount() * sqrtMulti));
        Matrix matrix = new Matrix();
        matrix.setScale(sizeScale, sizeScale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the first JPEG encoding that fits byteLimit, or null for a null or recycled bitmap.
     * The caller's bitmap is never changed, because any shrinking makes new bitmaps.
     */
    private static byte[] compressBitmapToJpegBytes(int byteLimit, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] datas = baos.toByteArray();
        // First guess scales quality by the overshoot: a 400,000-byte encoding at quality 100 with
        // a limit of 100,000 gives 25. The product 100 * byteLimit stays within int only for
        // limits up to about 21 million.
        int quality = 100 * byteLimit / datas.length;
        // The loop runs only while the full-quality output is too large, and it stops as soon as
        // an encoding fits.
        while (datas.length > byteLimit) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            datas = baos.toByteArray();
            if (datas.length > byteLimit) {
                if (quality == 0) {
                    // 压到quality = 0还是大于byteLimit，那么就要缩放。否则会一直在两个循环间切
                    bitmap = shrinkBitmapToByteCount(bitmap, byteLimit);
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    datas = baos.toByteArray();
                    quality = 100 * byteLimit / datas.length;
                } else {
                    // Quality steps down by 10 and is clamped at 0, so 25 goes to 15, 5, then 0.
                    quality -= 10;
                    quality = quality < 0 ? 0 : quality;
                }
            } else {
                break;
            }
        }

        try {
            baos.close();
        } catch (Exception e) {
            L.error(e);
        }
        return datas;
    }

    @Deprecated
    public static boolean isBlank(String str){
        // Null, empty and whitespace-only strings all count as blank; hasProduct and
        // isStringEqualSafe rely on this.
        return (str == null) || str.trim().length() == 0;
    }

    /**
     * Blanks the keys to "" instead of removing them, under the same class lock as
     * saveAccountInfo.
     */
    public static synchronized void clearAccountInfo(Context context) {
        PrefHelper.putString3("username","");
        PrefHelper.putString3("current_account","");
        PrefHelper.putString3("current_account_is_mobile","");
        PrefHelper.putString3("current_account_setting_password","");
        PrefHelper.putString3("email", "");
        PrefHelper.putString3("access_token", "");
        PrefHelper.putString3("access_token2", "");
        PrefHelper.putString3("token_secret2", "");
        PrefHelper.putString3("refresh_token", "");
        PrefHelper.putString3("connSign", "");
        PrefHelper.putString3("nonce", "");
        PrefHelper.putString3("connExpireTime", "");
        //备份用户ID
        PrefHelper.putString3("last_user_id", PrefHelper.getString2("user_id", ""));
        PrefHelper.putString3("user_id", "");
        ForbidenUtil.setForbidenUserId("");
        // After the prefs, it resets the in-memory holders: PaperManager, CurUserInfo and the
        // cached profile page info.
        PaperManager.getInstance().reset();

        CurUserInfo.getInstance().clear();
        UserInfoManager.getManager().clearUserPageInfo();
    }

    /**
     * Not synchronized, unlike the account writers; the three QQ keys are set to "", not removed.
     */
    public static void clearQqInfo(){
        PrefHelper.putString3("qq_expires_in","");
        PrefHelper.putString3("qq_openid", "");
        PrefHelper.putString3("qq_access_token", "");
    }

    /**
     * 字符串（即使有空格）相等返回true
     * @param s1
     * @param s2
     * @return
     */
    @Deprecated
    public static boolean isStringEqualSafe(String s1, String s2){
        // Two blank strings are equal whatever their spaces, such as null and "  ". Non-blank
        // strings are compared exactly, so "a " and "a" differ.
        if(isBlank(s1)){
            if(isBlank(s2)){
                return true;
            }else{
                return false;
            }
        }else{
            if(isBlank(s2)){
                return false;
            }else{
                return s1.equals(s2);
            }
        }
    }

    public static final String getPronounByGender(int gender){
        // Gender 1 gives his_string, 2 gives her_string, and any other value gives ta_string.
        if(gender == 1){
            return ResUtil.getString(R.string.his_string);
        }else if(gender == 2){
            return ResUtil.getString(R.string.her_string);
        }else{
            return ResUtil.getString(R.string.ta_string);
        }
    }

    public static final String getPronounByGenderString(String genderString){
        // A missing or non-numeric string parses to 0, which gives ta_string.
        int gender = NumberUtils.parseInt(genderString, 0);
        return getPronounByGender(gender);
    }

    /**
     * 尝试消费一次，如果消费成功返回"1"，否则返回"0"
     * @return
     */
    public static String consumeCondition(){
        // Count 3 stores 2 and returns "1"; count 0 stays as it is and returns "0". A negative
        // count is non-zero, so it is still decremented and returns "1".
        int count = PrefHelper.getInt2("condition", 0);
        if(count != 0){
            PrefHelper.putInt2("condition", count -1);
        }
        return String.valueOf(count != 0 ? 1 : 0);
    }

    public static final String getEmail(Context context){
        // The context is not used; a key that was never stored gives null.
        String s = PrefHelper.getString2("email", null);
        L.logMessage("email",s);
        return s;
    }

    /**
     * accessToken22
     * @return
     */
    public static final String getCurrentAccountName(){
        // Returns CurUserInfo's getAccessToken22 value, the same as the context overload when its
        // context is non-null.
        String currentAccountName = CurUserInfo.getInstance().getAccessToken22();
        return currentAccountName;
    }
    /**
     * accessToken22
     * @return
     */

    public static final String getCurrentAccountName(Context context){
        String currentAccountName = null;
        if(context == null){
            return currentAccountName;
        }
        currentAccountName = CurUserInfo.getInstance().getAccessToken22();

        return currentAccountName;
    }

    /**
     * The value is cast to Integer, so a Long or String value throws ClassCastException;
     * getCodeFromMap returns 0 for the same input instead.
     */
    public static int getIntValue(HashMap<String, ?> map, String key){
        if(map != null){
            Object value = map.get(key);
            if(value != null){
                return (Integer) value;
            }
        }
        return 0;
    }

    /**
     * Any value type becomes its toString text. A null map, a missing key or a null value gives
     * null, which saveAccountInfo then stores.
     */
    public static String getStringValue(HashMap<String, ?> map, String key){
        if(map != null){
            Object value = map.get(key);
            if(value != null){
                return value.toString();
            }
        }
        return null;
    }

    /**
     * Preference order: a non-empty stored email, then a username containing "@", then the
     * username with the fixed mail-domain suffix appended, and otherwise "".
     */
    public static String getEmailOrDefault(Context context) {

        String email = getEmail(context);
        if(StringUtils.isEmpty(email)){
            String username = getUsername(context);
            if(StringUtils.isEmpty(username)){
                return email == null ? "" : email;
            }else{
                if(username.contains("@")){
                    return username;
                }else{
                    return username + "@163.com";
                }
            }
        }else{
            return email == null ? "" : email;
        }
    }

    public static boolean isSpecialCode(int code) {
        // Shares the 1998 code with isSpecialCodeString.
        if(code == 1998){
            return true;
        }
        return false;
    }

    /**
     * A null context gives me_string without checking the user. Otherwise the current user gets
     * me_string, gender 1 gets his_string, and every other gender gets her_string, unlike
     * getPronounByGender, which returns ta_string for unknown.
     */
    public static String getPronounForUser(Context context, String userId, int gender){
        if(context == null){
            return ResUtil.getString(R.string.me_string);
        }
        if(Utils.isCurrentUser(userId)){
            return context.getString(R.string.me_string);
        }else if(gender == 1){
            return context.getString(R.string.his_string);
        }else{
            return context.getString(R.string.her_string);
        }
    }

    /** The text under {@code key} in the JSON object {@code json}; null when it has none or is no JSON. */
    public static String getJsonValue(String json, String key) {
        if (TextUtils.isEmpty(json) || key == null) {
            return null;
        }
        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            // Non-string values become their text, so {"n":5} with key "n" gives "5", while a JSON
            // null gives null.
            return object.has(key) && !object.isNull(key) ? object.get(key).toString() : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The "code" of a JSON answer; 0 when it has none or is no JSON. */
    public static int getCodeFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            // optInt also coerces numeric strings, so {"code":"200"} gives 200. A JSON array or
            // other non-object text throws and gives 0.
            return new org.json.JSONObject(json).optInt("code", 0);
        } catch (org.json.JSONException e) {
            return 0;
        }
    }

    /** Marks the current login as made through URS (a NetEase mail account). */
    public static void saveUrsLogin(Context context) {
        // Only sets the flag; neither clearAccountInfo nor clearUrsAccount resets this key.
        PrefHelper.putBoolean3("pref_key_urs_login", true);
    }

    /** QQ login goes through the QQ app, so it needs the QQ client installed. */
    public static boolean needQQClient(Context context) {
        // Returns true for every context, including null.
        return true;
    }

    public static boolean isQQInstalled(Context context) {
        // A null context gives false without querying the package manager.
        return context != null && com.netease.huatian.common.utils.app.AppUtil.isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /** A player for the raw sound {@code rawResId}; null when it cannot be made. */
    public static android.media.MediaPlayer createPlayer(Context context, int rawResId) {
        if (context == null) {
            return null;
        }
        // MediaPlayer.create returns an already prepared player, or null on failure.
        return android.media.MediaPlayer.create(context, rawResId);
    }

    /** Plays the raw sound {@code rawResId} once at {@code volume} (0..1), releasing the player after. */
    public static void playSound(Context context, int rawResId, float volume) {
        // The caller gets no handle. The player is released only in the completion callback, so it
        // stays alive until playback ends.
        android.media.MediaPlayer player = createPlayer(context, rawResId);
        if (player == null) {
            return;
        }
        player.setVolume(volume, volume);
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /** The current user's gender code (1 male, 2 female, 0 unknown). */
    public static int getGender(Context context) {
        // The context is not used; the value comes entirely from GenderUtils.
        return GenderUtils.getGender();
    }
}
