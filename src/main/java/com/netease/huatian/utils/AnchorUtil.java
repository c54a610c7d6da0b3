/*
 * Reports analytics through DATracker. Most report methods map an integer index to a label from a
 * fixed array and pass it, with an event name, through report to reportEvent, which sends a typed
 * event. Other methods send events with property maps such as sex and gender. initHubble loads the
 * current user's profile on a background thread and sets tracker account and people properties,
 * while flushTracker resets the tracker session. The event-sending methods catch exceptions and
 * log them rather than throwing.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.mobidroid.DATracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnchorUtil {

    /**
     * Each label array is read by index from its report method's which argument, so entry order is
     * the contract with callers: inserting or reordering entries changes what existing callers
     * report.
     */
    private static final String[] uninterestLabels = new String[] { "首页推荐", "首页动态", "兴趣搜索", "个人主页" };
    private static final String[] followLabels = new String[] { "兴趣搜索喜欢", "首页喜欢", "个人页喜欢", "被喜欢列表点喜欢", "喜欢列表点喜欢" };
    private static final String[] profileLabels = new String[] { "view_profile", "首页", "消息中心列表", "兴趣搜索", "私信会话", "会员头条", "home.nearby" };
    public static final String[] authTypes = new String[]{"touxiang","hobby","school", "hometown", "qita", "zhima"};
    public static final String[] logoutLabels = new String[]{"注销", "暂不离开", "确定离开"};
    public static final String[] confirmLabels = new String[]{"取消", "开启资料"};
    private static final String[] tagEvents = new String[]{"tag_edit", "tag_delete", "tag_add"};
    @Deprecated
    public static final String[] vipGuideEvents = new String[]{"Advanced_Filter", "Favorites_Tips", "Top_Session","Visitor", "Sticker", "Account", "Recommend_More", "Dislike_Limit", "VIP_Promotion", "Like", "Login_Time", "Session_VIP_Url", "Home_Dislike", "Hotuser_Tips", "Setting_Invisible", "few_msg", "Be_Favorited", "Be_Liked", "Match_Unlimited", "Match_Hotuser", "Home_First_Visit", "VIP_Promtion_Trialvip", "Gift", "DB_Buy_NearBy", "DB_Buy_MoreCount", "Home_Header_RecommondVip", "NearBy", "Recommend_VipShow", "Lock"};
    private static final String[] tabNames = new String[]{"首页", "兴趣搜索", "话题", "消息", "个人主页", "个人账户"};
    private static final String[] registerSteps = new String[]{"注册", "登录", "完善资料", "手机验证", "完成完善资料", "手机验证成功", "完善资料成功"};
    private static final String[] sendPhotoLabels = new String[]{"搭讪广场", "他人主页", "个人主页发布", "首页发布", "个人主页点击", "首页点击"};
    private static final String[] officialLabels = new String[]{"卡片的数量", "url数量", "点击广告", "关闭广告"};
    private static final String[] recommendLabels = new String[]{"被推荐", "被查看", "Hotuser_Tips", "首页刷新", "展开择偶", "被点击"};
    private static final String[] loveNoteLabels = new String[]{"首页发布", "个人主页发布", "首页点击", "个人主页点击"};
    public static void reportRegisterComplete(Context context) {
        // The label is the install channel from Env, so the event is dropped when the channel is
        // empty.
        String channel = Env.getChannel(context);
        report(context, "register_complete", channel);
    }

    public static void reportReceivePush(Context context,String data){
        // These two push types are filtered out; any other data goes on to report, where null or
        // empty data is dropped.
        if(TextUtils.equals(data,"messageRead") || TextUtils.equals(data,"messageInputStatus")){
            return;
        }
        report(context,"receive_push",data);
    }

    public static void initHubble(){
        // Profile loading and tracker updates happen on a ThreadHelp worker, so this method
        // returns before any property is set.
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
                // When getUserPageInfo returns null, nothing is sent.
                if(info != null){
                    // Sex defaults to 0 when info.sex is null or not an integer, for example
                    // "abc", and tracking continues.
                    int sex = 0;
                    try {
                        sex = Integer.valueOf(info.sex);
                    } catch (NumberFormatException e) {
                        Log.e("AnchorUtil","initHubble: sex can not parse to integer");;
                    }
                    // The user id serves as both the tracker tag and the people account.
                    DATracker.getTrackerIfEnabled().setTrackerTag(info.userId);
                    DATracker.getTrackerIfEnabled().getPeople().setAccount(info.userId);
                    DATracker.getTrackerIfEnabled().getPeople().setGender(sex);
                    DATracker.getTrackerIfEnabled().getPeople().set("nickName",info.nickName);
                    try {
                        // Province is set before city is parsed, so a bad city value leaves
                        // province set but skips city, while a bad province value skips both.
                        String province = CityTableUtils.getProvinceName(AppUtil.getApplication(), Integer.valueOf(info.province));
                        DATracker.getTrackerIfEnabled().getPeople().set("$province",province);
                        String city = CityTableUtils.getCityName(AppUtil.getApplication(), Integer.valueOf(info.province) , Integer.valueOf(info.city));
                        DATracker.getTrackerIfEnabled().getPeople().set("$city", city);
                    } catch (NumberFormatException e) {
                        Log.e("AnchorUtil", Log.getStackTraceString(e));
                    }
                    DATracker.getTrackerIfEnabled().getPeople().set("$age", info.age);
                    // Credit maps LOW to the first label, MID to the second, and any other type to
                    // the third; toCreditType may be evaluated twice.
                    String credit = CreditType.LOW == CreditUtil.toCreditType(info.credit) ? "低" : CreditType.MID == CreditUtil.toCreditType(info.credit) ? "中" : "高";
                    DATracker.getTrackerIfEnabled().getPeople().set("credit", credit);
                    String cs = formatDate(info.createdTime);
                    DATracker.getTrackerIfEnabled().getPeople().set("createdTime", cs);
                }
            }
        });
    }

    public static void flushTracker(){
        // Only resets the tracker session; the logout cleanup in AccountUtils calls this after
        // clearing account info.
        DATracker.getTrackerIfEnabled().resetSession();
    }

    public static void trackEvent(String eventName,Map params){
        try{
            // Empty or null event names are dropped; params may be null, as onEvent passes.
            if(TextUtils.isEmpty(eventName))
                return;
            DATracker.getTrackerIfEnabled().trackEventWithProperties(eventName,params);

        }catch (Exception e){
            L.error(e);
        }
    }

    public static void trackEventWithGender(String eventName){
        try{
            if(TextUtils.isEmpty(eventName))
                return;
            // Both sex and gender carry the same value from GenderUtils.getGender, so gender 1
            // gives sex "1" and gender "1" as strings.
            int gender = GenderUtils.getGender();
            Map  map = new HashMap<>();
            map.put("sex",String.valueOf(gender));
            map.put("gender",String.valueOf(gender));
            DATracker.getTrackerIfEnabled().trackEventWithProperties(eventName,map);

        }catch (Exception e){
            L.error(e);
        }
    }

    /**
     * 上报埋点事件
     * 
     * @param context
     * @param event
     *            事件名称
     * @param label
     *            事件子类
     */
    public static void report(Context context, String event, String label) {
        // Context is not used; the call forwards straight to reportEvent.
        reportEvent(event, label);
    }

    public static void reportEvent(String eventName,String label){
        try{
            // A missing event name or label drops the event silently, so a label lookup that
            // yields an empty string sends nothing.
            if(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(label))
                return;
            // The label is the only per-call value; the other arguments are fixed at 0, an empty
            // string and null.
            DATracker.getTrackerIfEnabled().trackTypedEvent(eventName, 0, label, "", null);
        }catch (Exception e){
            L.error(e);
        }
    }

    /**
     * 上报喜欢列表数据
     *
     * @param context
     * @param which
     */
    public static void reportFollow(Context context, int which) {
        // Both bounds are checked: followLabels has 5 entries, so which 5 or -1 throws
        // IndexOutOfBoundsException before anything is reported.
        if (which < 0 || which >= followLabels.length) {
            throw new IndexOutOfBoundsException("index out of bounds in follow.");
        }
        report(context, "follow", followLabels[which]);
    }

    /**
     * 上报被推数据
     * 
     * @param context
     */
    public static void reportRecommend(Context context, int which) {
        // There is no range check, so an invalid which surfaces as ArrayIndexOutOfBoundsException
        // from the array access.
        report(context, "homeRcommmend", recommendLabels[which]);
    }

    /**
     * 进入查看官方账号上报数据
     * 
     * @param context
     */
    public static void reportOfficialAccount(Context context, int which) {
        report(context, "offical_account", officialLabels[which]);
    }

    /**
     * 我的标签上报数据
     * 
     * @param context
     * @param which
     */
    public static void reportMyTag(Context context, int which) {
        // Only the upper bound is checked; a negative which still fails, but from the array access
        // itself.
        if (which >= tagEvents.length) {
            throw new IndexOutOfBoundsException("index out of bounds in personal tags.");
        }
        report(context, "my_tag", tagEvents[which]);
    }

    /**
     * 情书上报
     */
    public static void reportLoveNote(Context context, int which) {
        // loveNoteLabels has 4 entries, so which must be 0 to 3 or the array access throws.
        report(context, "love_note", loveNoteLabels[which]);
    }

    /**
     * 搭讪--点赞图
     * 
     * @param context
     * @param which
     */
    public static void reportSendPhoto(Context context, int which) {
        report(context, "snd_photo", sendPhotoLabels[which]);
    }

    public static void onEvent(String eventName){
        // Sends the event with no property map via trackEvent, which drops empty names.
        trackEvent(eventName,null);
    }

    /**
     * 注册时上报数据
     * 
     * @param context
     * @param which
     */
    public static void reportRegisterStep(Context context, int which) {
        // registerSteps has 7 entries indexed directly, so step order must match the callers'
        // numbering.
        report(context, "r_s", registerSteps[which]);
    }

    /**
     * 带性别上报事件
     * 
     * @param context
     * @param event
     *            事件名称
     */
    public static void trackEventWithSex(Context context, String event,int gender) {
        try{
            // Sends the same payload as trackEventWithGender, but the caller supplies the gender
            // and context is not used.
            if(TextUtils.isEmpty(event))
                return;
            Map<String, String> map = new HashMap<String, String>();
            map.put("sex", String.valueOf(gender));
            map.put("gender", String.valueOf(gender));
            DATracker.getTrackerIfEnabled().trackEventWithProperties(event, map);
        }catch (Exception e){
            L.error(e);
        }
    }

    /**
     * 上报selector切换的tab
     * @param context
     * @param which
     */
    public static void reportTabClick(Context context, int which) {
        // A which of -1 is skipped without reporting; any other value must index tabNames, 0 to 5.
        if(which != -1)
        report(context, "tab_click", tabNames[which]);
    }

    /**
     * 上报不感兴趣的数据
     * 
     * @param context
     * @param which
     */
    public static void reportUninterest(Context context, int which) {
        report(context, "uninterest", uninterestLabels[which]);
    }

    /**
     * 上报个人主页访问的入口
     * 
     * @param context
     * @param which
     */
    public static void reportViewProfile(Context context, int which) {
        // profileLabels has 7 entries, so which 7 or -1 throws before anything is reported.
        if (which < 0 || which >= profileLabels.length) {
            throw new IndexOutOfBoundsException("profiles index out of bounds.");
        }
        report(context, "view_profile", profileLabels[which]);
    }

    /**
     * 上报vip-confirm数据
     * 
     * @param context
     * @param label
     */
    public static void reportVipConfirm(Context context, String label) {
        // The label is passed through as given; empty labels are dropped by reportEvent.
        report(context, "vip_confirm", label);
    }

    /**
     * 上报vip-guide点击的数据
     * 
     * @param context
     * @param which
     */
    public static void reportVipGuide(Context context, int which) {
        // This is an unchecked index into vipGuideEvents, whose 29 entries allow which 0 to 28.
        report(context, "vip_guide", vipGuideEvents[which]);
    }

    /**
     * 上报vip-parse数据
     * 
     * @param context
     * @param label
     */
    public static void reportVipParse(Context context, String label) {
        report(context, "vip_parse", label);
    }
    
    public static void reportShareChannel(Context context, String label) { 
        // Share channel and share content labels are free text from the caller, reported under
        // separate event names.
        report(context, "share_channel", label);
    }
    
    public static void reportShareContent(Context context, String label) { 
        report(context, "share_content", label);
    }

    /**
     * format date to ("yyyy-MM-dd").
     * 
     * @param time
     * @return
     */
    private static String formatDate(Long time) {
        // A new formatter is created per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // time is in epoch milliseconds, and a null value throws NullPointerException on unboxing.
        // Formatting uses the default time zone, so 0 gives 1970-01-01 in zones at or east of UTC
        // and 1969-12-31 west of it.
        Date date = new Date(time);
        return sdf.format(date);
    }
}
