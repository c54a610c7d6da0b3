/*
 * Turns incoming push payloads into system notifications or sounds, and stores the push-related
 * user settings. onPushReceived filters a payload by sender, quiet hours and the per-type switch
 * in isTypeEnabled. showNotification then builds the notification, taking its tap target from
 * buildPendingIntent and its replace key from notifyTag; showPush and showNotificationDirect reach
 * the same build with fewer checks. playNotifySound applies the same quiet-hours and type checks
 * to a batch of notify types, but only vibrates or rings. Settings live either in the
 * "client_preferences" file opened by the constructor or in PrefHelper, and some are keyed per
 * session token through Constants.
 */
package com.netease.huatian.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.main.HomeIntentResolveHelper;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.message.VisitorListVipFragment;
import com.netease.huatian.module.praise.PraiseViewPageFragment;
import com.netease.huatian.module.profile.ConcernedDynamicFragment;
import com.netease.huatian.module.publish.SearchNoticesListFragment;
import com.netease.huatian.module.publish.topic.AllReplyListFragment;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.phone.bean.PushMatchParam;
import com.netease.huatian.utils.Utils;
import com.netease.push.utils.DeviceInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.List;

public class Notifier {
    private static final String TAG = "Notifier";

    /**
     * Holds the last notification built by showNotification or showNotificationDirect; each call
     * overwrites it.
     */
    private Notification notification = null;
    private NotificationManager notificationManager = null;

    private Context context = null;
    /**
     * The "client_preferences" file behind getBooleanSetting and saveBooleanSetting. Credit rank,
     * the no-avatar filter and push counters go through PrefHelper instead.
     */
    private SharedPreferences preferences = null;

    /**
     * Keeps only the text after the first colon, so "Ann:hi" becomes "hi" and "a:b:c" becomes
     * "b:c". A trailing colon leaves an empty string. Null, empty or colon-free text comes back
     * unchanged.
     */
    private String stripBeforeColon(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        } else {
            int index = content.indexOf(":");
            if (index != -1 && index < content.length()) {
                content = content.substring(index + 1, content.length());
            }
            return content;
        }
    }

    public Notifier(Context context) {
        this.context = context;
        // Opened in private mode once per instance; every boolean setting accessor below reads and
        // writes through it.
        preferences = context.getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        new RemoteViews(context.getPackageName(),
                R.layout.push_notification_layout);
    }

/**
 * Maps a message type to its stored switch in NotifierSwitchManager. Every listed switch defaults
 * to on except the visitor one, and any type not listed is always enabled. For example, "visitor"
 * with nothing stored returns false.
 */
private boolean isTypeEnabled(String msgType) {
        NotifierSwitchManager switchManager = NotifierSwitchManager.getInstance(context);
        if ("addTrendRemind".equals(msgType)) {
            return switchManager.getSwitch("settings_trend_enabled", true);
        } else if ("heed".equals(msgType)) {
            return switchManager.getSwitch("settings_followded_enabled", true);
        } else if ("digg".equals(msgType)) {
            return switchManager.getSwitch("settings_praised_enabled", true);
        } else if ("driftBottleMsg".equals(msgType)) {
            return switchManager.getSwitch("settings_driftbottle_enabled", true);
        } else if ("visitor".equals(msgType)) {
            return switchManager.getSwitch("settings_visit_enabled", false);
        } else if ("message".equals(msgType) || "admin".equals(msgType) || "payUnlockMessage".equals(msgType)) {
            return switchManager.getSwitch("settings_message_enabled", true);
        }
        return true;
    }

    /**
     * Static, so it runs without an instance, using the application context from AppUtil; a null
     * manager ends it early.
     */
    public static void cancelAllNotifications() {
        NotificationManager nfManager = (NotificationManager) AppUtil.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nfManager == null) {
            return;
        }
        // A failure to cancel is logged rather than thrown, so the MIUI step below still runs.
        try {
            nfManager.cancelAll();
        } catch (Exception e) {
            L.exception(e);
        }
        if (DeviceInfo.isMIUI(AppUtil.getApplication())) {
            MiPushClient.clearNotification(AppUtil.getApplication());
        }
    }

    public static void clearPushCounters() {
        // Resets all three push counters to 0 in one call.
        PrefHelper.putInt2("chatup_push", 0);
        PrefHelper.putInt2("auto_push", 0);
        PrefHelper.putInt2("push_num", 0);
    }

    private void showNotification(String friendUid, String friendName, String content, JSONPushContentBean message) {
        // Nothing is built unless Env.isTermFlag() is true or NGPushManager reports that the
        // device lacks its push support. message must not be null, since its type is read first.
        if (Env.isTermFlag() || !NGPushManager.getInstance().supportsNgPush(context)) {
            String msgType = message.type;
            PendingIntent pendingIntent = buildPendingIntent(context, friendUid, friendName, message);
            // Chat-like types are titled with the sender's name, falling back to the app name when
            // it is empty, and lose the text up to the first colon. Every other type is titled
            // with the app name and keeps its text unchanged.
            if ("admin".equals(msgType) || "message".equals(msgType) || "payUnlockMessage".equals(msgType)) {
                friendName = TextUtils.isEmpty(friendName) ? context.getResources().getString(R.string.app_name) : friendName;
                content = stripBeforeColon(content);
            } else {
                friendName = context.getResources().getString(R.string.app_name);
            }
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
            // Sound is added only when the sound setting is on and the ringer is normal. Vibration
            // is OR-ed in separately, so a vibrate-only ringer can still give vibration without
            // sound.
            int defaults = 0;
            if (isSoundEnabled() && !isSilentRinger(context)) {
                defaults = NotificationCompat.DEFAULT_SOUND;
            }
            if (shouldVibrate(context, isVibrateEnabled())) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }
            builder.setContentTitle(friendName);
            builder.setContentText(content);
            builder.setTicker(content);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setSmallIcon(R.drawable.ic_launcher);
            NotificationCompat.BigTextStyle desc = new NotificationCompat.BigTextStyle();
            desc.bigText(content);
            builder.setStyle(desc);
            builder.setDefaults(defaults);
            builder.setWhen(0);
            builder.setOngoing(false);
            builder.setContentIntent(pendingIntent);
            // The tag together with the fixed id 100 identifies the notification, so a newer one
            // replaces the older: chats collapse per friend, and other types collapse per message
            // type.
            String tag = notifyTag(msgType, friendUid);
            L.info(TAG, "notifyTag: " + tag);
            notification = builder.build();

            notificationManager.notify(tag, 100, notification);
        }
    }



    /**
     * Depth-first search for the first TextView whose text equals title; it descends fully into
     * each ViewGroup child before moving on to the next sibling. Returns null for a null root, an
     * empty title or no match.
     */
    private static TextView findTextView(ViewGroup root, String title) {
        if (root == null || TextUtils.isEmpty(title)) {
            return null;
        }

        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                TextView view = findTextView((ViewGroup) child, title);
                if (view != null) {
                    return view;
                }
            } else if (child instanceof TextView) {
                TextView view = (TextView) child;
                if (TextUtils.equals(view.getText(), title)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Set just before the probe builds its notification, so the probe runs at most once per
     * process; a null context returns before it is set.
     */
    private static boolean sInitialized = false;

    static {
        // Runs when the class is first loaded, using the application context from AppUtil.
        probeTextColor(AppUtil.getApplication());
    }

    /**
     * Builds a plain notification titled "title" with the text "content" and inflates its
     * contentView into a throwaway LinearLayout. It then looks up the two TextViews through
     * findTextView by those literal strings.
     */
    private static void probeTextColor(Context context) {
        if (sInitialized || context == null) {
            return;
        }
        sInitialized = true;
        String title = "title";
        String content = "content";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        Notification notification = builder.build();
        // Returns early when the builder yields no contentView, since there is then no layout to
        // inflate.
        if (notification == null || notification.contentView == null) {
            return;
        }
        ViewGroup root = (ViewGroup) notification.contentView.apply(context, new LinearLayout(context));
        if (root != null) {
            TextView textView = findTextView(root, title);
            if (textView != null) {
                textView.getCurrentTextColor();
            }
            findTextView(root, content);
        }
    }

    /**
     * msgType 私信:admin or message 否则单显示
     */
    private int notificationId(String msgType, String friendUid) {
        // Also serves as the PendingIntent request code in buildPendingIntent. For example, a chat
        // from friend "u1" uses "u1".hashCode() and a "digg" push uses "digg".hashCode(); an empty
        // key falls back to 100.
        if ("admin".equals(msgType) || "message".equals(msgType) || "payUnlockMessage".equals(msgType)) {
            return TextUtils.isEmpty(friendUid) ? 100 : friendUid.hashCode();
        } else {
            return TextUtils.isEmpty(msgType) ? 100 : msgType.hashCode();
        }
    }

    /**
     * 同一消息同一id，多次notify只会弹一次通知，私信用friendUid作为id 其它用msgtype作用id
     */
    private String notifyTag(String msgType, String friendUid) {
        // Chat-like types use friendUid and everything else uses msgType, since notify always
        // passes id 100 and only the tag tells notifications apart.
        if ("admin".equals(msgType) || "message".equals(msgType) || "payUnlockMessage".equals(msgType)) {
            return friendUid;
        } else {
            return msgType;
        }
    }

    /**
     * Every push opens MainActivity. The message type picks which extras go into the bundle,
     * usually a tab index in tab_launch and a fragment class in fragmentClass. entrance_from,
     * push_type and message_type are added for every type.
     */
    private PendingIntent buildPendingIntent(Context context, String friendUid, String friendName, JSONPushContentBean messageity) {
        Bundle extras = new Bundle();
        extras.putString("entrance_from", "push");
        String msgType = messageity.type;
        String pushType = messageity.pushType;
        if ("admin".equals(msgType) || "message".equals(msgType) || "payUnlockMessage".equals(msgType)) {
            extras.putString("page_link", messageity.pageLink);
            extras.putString("friend_id", friendUid);
            extras.putString("friend_name", friendName);
            extras.putInt("tab_launch", 3);
            extras.putSerializable("fragmentClass", MessageFragment.class);
        } else if ("heed".equals(msgType)) {
            extras.putInt("tab_launch", 3);
            extras.putSerializable("fragmentClass", FateViewPagerFragment.class);
            extras.putInt("fate_index", 0);

        } else if ("digg".equals(msgType)) {
            extras.putInt("tab_launch", 3);
            extras.putSerializable("fragmentClass", PraiseViewPageFragment.class);
        } else if (TextUtils.equals("visitor", msgType)) {
            extras.putInt("item", 0);
            extras.putInt("tab_launch", 3);
            extras.putSerializable("fragmentClass", VisitorListVipFragment.class);
        } else if (TextUtils.equals("xunRen", msgType)) {
            // sex arrives as a number; only the value 2 becomes true.
            extras.putBoolean("sex", messageity.sex == 2);
            extras.putString("id", messageity.xunRenId);
            extras.putString("avatar", messageity.avatar);
            extras.putInt("tab_launch", 2);
            extras.putSerializable("fragmentClass", SearchNoticesListFragment.class);
        } else if (TextUtils.equals("topic", msgType)) {
            extras.putInt("tab_launch", 2);
            extras.putString("topic_id", messageity.topicId);
            extras.putString("key_from", "tuisong");
            extras.putSerializable("fragmentClass", TopicDetailFragment.class);
        } else if (TextUtils.equals("driftBottle", msgType)) {
            extras.putInt("tab_launch", 1);
            extras.putInt("subtab_launch", 2);
        } else if (TextUtils.equals("driftBottleMsg", msgType)) {
            // Extras for this type come from HomeIntentResolveHelper rather than being set here.
            HomeIntentResolveHelper.putDriftBottleMsgExtras(extras, friendName, friendUid);
        } else if (TextUtils.equals("notifyMessage", msgType)) {
            extras.putInt("tab_launch", 3);
        } else if (TextUtils.equals("onlineRemind", msgType)) {
            // No tab_launch is put for this type, only the fragment and its index.
            extras.putSerializable("fragmentClass", FateViewPagerFragment.class);
            extras.putInt("fate_index", 0);
        } else if (TextUtils.equals("addTrendRemind", msgType)) {
            extras.putString("trendId", messageity.trendId);
            extras.putInt("tab_launch", 3);
            extras.putSerializable("fragmentClass", ConcernedDynamicFragment.class);
        } else if ("topicCommentMessage".equals(msgType) || "topicVoteMessage".equals(msgType)) {
            extras.putInt("tab_launch", 2);
            extras.putSerializable("fragmentClass", AllReplyListFragment.class);
        } else if ("chatFullSiteCall".equals(msgType)) {
            extras.putString("phone_channel", "channel_push");
            extras.putInt("tab_launch", 1);
            // Carries the sender id and the payload's token inside a serializable PushMatchParam.
            extras.putSerializable("global_match_param" , new PushMatchParam(friendUid , messageity.token));
        }else if("newUserAvatarReward".equals(msgType)){
            // Only detailBean is added for this type: no tab_launch or fragmentClass.
            extras.putString("detailBean",messageity.newUserExtra);
        }else
        {
            // Any type not matched above, including a null type, lands here.
            extras.putInt("tab_launch", 0); // 设置落页
        }
        extras.putString("push_type", pushType);
        extras.putString("message_type", msgType);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(extras);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and swaps in the newest
        // extras. So two pushes from the same friend share one intent carrying the later payload,
        // while different senders and types stay apart.
        return PendingIntent.getActivity(context, notificationId(msgType, friendUid),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void saveBooleanSetting(String key, boolean enabled) {
        preferences.edit().putBoolean(key, enabled).apply();
    }

    public boolean getBooleanSetting(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Folds two flags into one stored rank: creditRank 1 gives 2 whatever isVip is, otherwise
     * isVip 1 gives 1, else 0. For example, creditRank 0 with isVip 1 stores 1.
     */
    public void saveCreditRank(Context context, int creditRank, int isVip) {
        int rank = 0;
        if (creditRank == 1) {
            rank = 2;
        } else if (isVip == 1) {
            rank = 1;
        }
        PrefHelper.putInt2("credit_rank_sp", rank);
    }

    /**
     * Returns 0 for a null context without reading storage; otherwise it returns the stored rank,
     * which defaults to 0.
     */
    public int getCreditRank(Context context) {
        if (context == null) {
            return 0;
        }
        return PrefHelper.getInt2("credit_rank_sp", 0);
    }

    public boolean isBlockUnwanted() {
        return getBooleanSetting("settings_block_unwanted", false);
    }

    public void setBlockUnwanted(boolean enabled) {
        saveBooleanSetting("settings_block_unwanted", enabled);
    }
    
    /**
     * Defaults to 1 when nothing is stored. The key carries the session token, so each login keeps
     * its own value.
     */
    public int getNoAvatarFilter() {
        return PrefHelper.getInt2(Constants.noAvatarFilterKey(), 1);
    }

    public void setNoAvatarFilter(int noAvatarFilterType) {
        PrefHelper.putInt2(Constants.noAvatarFilterKey(), noAvatarFilterType);
    }

    /**
     * Defaults to false and is keyed per session token, like getNoAvatarFilter.
     */
    public boolean isHiddenEnabled() {
        return getBooleanSetting(Constants.hiddenEnableKey(), false);
    }

    public void setHiddenEnabled(boolean enabled) {
        saveBooleanSetting(Constants.hiddenEnableKey(), enabled);
    }

    public boolean isPeachEnabled() {
        return getBooleanSetting("SETTINGS_PEACH_ENABLED", true);
    }

    /**
     * Writes the flag to two stores: client_preferences through saveBooleanSetting, and peach_sp
     * in message_setting_sp with commit, which writes synchronously. isPeachEnabled reads only the
     * first store.
     */
    public void setPeachEnabled(boolean enabled) {
        saveBooleanSetting("SETTINGS_PEACH_ENABLED", enabled);
        PrefHelper.getSharedPrefs("message_setting_sp").edit().putBoolean("peach_sp", enabled).commit();
    }

    /**
     * Peach messages are blocked exactly when they are not enabled.
     */
    public boolean isPeachMessageBlocked() {
        return !isPeachEnabled();
    }

    /**
     * Inverts the flag and delegates to setPeachEnabled, so both stores are updated.
     */
    public void setPeachMessageBlocked(boolean blocked) {
        setPeachEnabled(!blocked);
    }

    /**
     * 免打扰判断
     */
    public boolean isDoNotDisturb() {
        // Only tells whether a quiet-hours pair is set and valid. isQuietHours decides whether the
        // current hour falls inside it, and the callers in this class require both.
        int[] hours = NotifierSwitchManager.getInstance(context).getQuietHours();
        return NotifierSwitchManager.getInstance(context).isQuietHoursValid(hours);
    }


    /**
     * 是否勿打扰时间段
     *
     * @param context
     */
    public static boolean isQuietHours(Context context) {
        // Uses the device's local clock hour, 0 to 23.
        int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int[] hours = NotifierSwitchManager.getInstance(context).getQuietHours();
        // -1 at both ends means no quiet hours are set.
        if (hours[0] == -1 && hours[1] == -1) {
            return false;
        }
        // Equal ends cover the whole day.
        if (hours[0] == hours[1]) {
            return true;
        } else if (hours[0] < hours[1]) {
            return hours[0] <= currHour && currHour < hours[1];
        } else {
            return hours[0] <= currHour || currHour < hours[1];
        }
    }

    public boolean isSoundEnabled() {
        return getBooleanSetting("SETTINGS_SOUND_ENABLED", true);
    }

    public boolean isVibrateEnabled() {
        return getBooleanSetting("SETTINGS_VIBRATE_ENABLED", true);
    }


    /**
     * Drops the push in three cases: a "message" whose payload has isFromUserLoginUser set, quiet
     * hours that are both valid and current, and a type switched off in isTypeEnabled. message
     * must not be null.
     */
    public void onPushReceived(String friendUid, String friendName, String content, JSONPushContentBean message) {
        String msgType = message.type;
        if (TextUtils.equals(msgType, "message") && isFromLoginUser(message)) {
            return;
        }
        if (isDoNotDisturb() && isQuietHours(context)) {
            return;
        }
        if (isTypeEnabled(msgType)) {
            // These three types reach showNotification whatever Env.isTermFlag() says.
            if (StringUtils.isEqual(msgType, "xunRen")
                    || StringUtils.isEqual(msgType, "topic")
                    || StringUtils.isEqual(msgType, "payUnlockMessage")) {
                showNotification(friendUid, friendName, content, message);
            } else {
                // Other types are skipped while Env.isTermFlag() is true. When it is false,
                // showNotification's own gate shows them only if NG push is unsupported.
                if (Env.isTermFlag()) {
                    L.info(TAG, "method->notify app is foreground ,don't need to handle type: " + msgType);
                } else {
                    showNotification(friendUid, friendName, content, message);
                }
            }
        } else {
            L.warn(this, "Notificaitons disabled.");
        }
    }

    private boolean isFromLoginUser(JSONPushContentBean messageity) {
        if (messageity == null) {
            return false;
        }
        if (messageity.isFromUserLoginUser) {
            return true;
        }
        return false;
    }

    /**
     * True when at least one entry's type passes isTypeEnabled and is none of addTrendRemind,
     * payUnlockMessage or xunRen. A null or empty list gives false.
     */
    private boolean hasAudibleType(List<MessageHelper.NotifyType> notifyTypeList) {
        if (notifyTypeList != null && notifyTypeList.size() != 0) {
            for (MessageHelper.NotifyType tempNotifyType : notifyTypeList) {
                if (isTypeEnabled(tempNotifyType.type)
                        && !TextUtils.equals(tempNotifyType.type, "addTrendRemind")
                        && !TextUtils.equals(tempNotifyType.type, "payUnlockMessage")
                        && !TextUtils.equals(tempNotifyType.type, "xunRen") ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one entry has an empty fromUid, or one that differs from
     * MessageFragment.getCurrentUserId(). A list whose entries all come from the current user
     * gives false.
     */
    private static boolean hasNotifyFromOtherUser(@NonNull List<MessageHelper.NotifyType> notifyTypeList) {
        boolean fromOtherUser = false;
        for (int i = 0; i < notifyTypeList.size(); i++) {
            if (TextUtils.isEmpty(notifyTypeList.get(i).fromUid) || !notifyTypeList.get(i).fromUid.equals(MessageFragment.getCurrentUserId())) {
                fromOtherUser = true;
                break;
            }
        }
        return fromOtherUser;
    }

    /**
     * Gives only sound or vibration, never a notification. It needs a non-empty list, no active
     * quiet hours, an audible type and Env.isTermFlag() true.
     */
    public void playNotifySound(@NonNull List<MessageHelper.NotifyType> notifyTypeList) {

        if(notifyTypeList==null||notifyTypeList.size()==0)
        {
            return;
        }
        if (isDoNotDisturb() && isQuietHours(context)) {
            return;
        }
        if (hasAudibleType(notifyTypeList) && Env.isTermFlag())
        {
            // Vibration follows the ringer mode and the vibrate setting, independent of the sound
            // setting.
            if (shouldVibrate(context, isVibrateEnabled())) {
                Utils.vibrate(context);
            }
            if (isSoundEnabled()) {
                // With the message screen in front and every entry from the current user, the
                // sound stays off even when it is enabled.
                if (!MessageFragment.mIsForground || hasNotifyFromOtherUser(notifyTypeList)) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // getRingtone answers null on a device with no notification sound set
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone != null) {
                        ringtone.play();
                    }
                }
            }
        }
    }

    /**
     * Returns true if the phone is in silent or vibrate-only mode.
     *
     * @param context the application context
     * @return true if phone is in silent or vibrate mode
     */
    private static boolean isSilentRinger(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        return ringerMode == AudioManager.RINGER_MODE_SILENT
                || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Normal and vibrate ringer modes defer to the vibrate setting; silent and any other mode give
     * false.
     */
    private static boolean shouldVibrate(Context context, boolean vibrate) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
            case AudioManager.RINGER_MODE_NORMAL:
                return vibrate;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                return false;
        }
    }

    /**
     * Goes straight to showNotification, skipping onPushReceived's own-message, quiet-hours and
     * type-switch checks, but keeping showNotification's Env.isTermFlag() and NG push gate.
     */
    public void showPush(String friendUid, String friendName, String content, JSONPushContentBean message) {
        showNotification(friendUid, friendName, content, message);
    }

    /**
     * Builds the same notification as showNotification, but without the Env.isTermFlag() and NG
     * push gate, so notify is always called. It uses the same tag and id 100, replacing any
     * earlier notification with that tag.
     */
    public void showNotificationDirect(String friendUid, String friendName, String content, JSONPushContentBean message) {
        PendingIntent pendingIntent = buildPendingIntent(context, friendUid, friendName, message);
        String msgType = message.type;
        if ("admin".equals(msgType) || "message".equals(msgType) || "payUnlockMessage".equals(msgType)) {
            friendName = TextUtils.isEmpty(friendName) ? context.getResources().getString(R.string.app_name) : friendName;
            content = stripBeforeColon(content);
        } else {
            friendName = context.getResources().getString(R.string.app_name);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        int defaults = 0;
        if (isSoundEnabled() && !isSilentRinger(context)) {
            defaults = NotificationCompat.DEFAULT_SOUND;
        }
        if (shouldVibrate(context, isVibrateEnabled())) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        builder.setContentTitle(friendName);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_launcher);
        NotificationCompat.BigTextStyle desc = new NotificationCompat.BigTextStyle();
        desc.bigText(content);
        builder.setStyle(desc);
        builder.setDefaults(defaults);
        builder.setWhen(0);
        builder.setOngoing(false);
        builder.setContentIntent(pendingIntent);
        String tag = notifyTag(msgType, friendUid);
        L.info(TAG, "notifyTag: " + tag);
        notification = builder.build();

        notificationManager.notify(tag, 100, notification);
    }
}
