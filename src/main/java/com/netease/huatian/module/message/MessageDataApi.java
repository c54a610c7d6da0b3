package com.netease.huatian.module.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JsonUnlockBean;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.square.group.GroupHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.provider.BaseContentProvider;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpResultWrapper;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CommonDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageDataApi {
    private static final String TAG = "MessageDataApi";

    public static HttpResultWrapper uploadMessage(Context context, MessageSender.MessageInfo message) {
        /* 请求参数 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", message.conversationId));
        params.add(new BasicNameValuePair("content", message.content));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));

        if (message.targetUserId != null) {
            params.add(new BasicNameValuePair("trendId", message.targetUserId));
        }
        if (message.chatSource != null) {
            params.add(new BasicNameValuePair("picUrl", message.chatSource));
        }
        if (message.chatFrom != null) {
            params.add(new BasicNameValuePair("photoId", message.chatFrom));
        }
        if (message.parentId != null) {
            params.add(new BasicNameValuePair("questionId", message.parentId));
        }
        if (message.sourceTagOne != null) {
            params.add(new BasicNameValuePair("keyfrom", message.sourceTagOne));
        }
        if (!TextUtils.isEmpty(message.sourceTagTwo)) {
            params.add(new BasicNameValuePair("source", message.sourceTagTwo));
        }

        String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.SEND_MESSAGE_URL, params);
        ResultParser.handleErrorResponseUnlessSilenced(context, textRequest,true);
        L.info("MessageHelper", "method->uploadMessage data: " + textRequest);
        return new HttpResultWrapper(textRequest);
    }

    // 上传表情包消息
    public static HttpResultWrapper uploadTagMessage(Context context, MessageSender.MessageInfo message) {
        AnchorUtil.report(context, "send_tag_msg", "send_tag_msg");
        /* 请求参数 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", message.conversationId));
        params.add(new BasicNameValuePair("content", message.content));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));

        if (message.sourceTagOne != null) {
            params.add(new BasicNameValuePair("keyfrom", message.sourceTagOne));
        }
        if (!TextUtils.isEmpty(message.sourceTagTwo)) {
            params.add(new BasicNameValuePair("source", message.sourceTagTwo));
        }

        String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.SEND_MESSAGE_URL, params);
        ResultParser.handleErrorResponse(context, textRequest);
        L.info("MessageHelper", "method->uploadtagsmessage data: " + textRequest);
        return new HttpResultWrapper(textRequest);
    }

    // 上传位置消息
    public static HttpResultWrapper uploadLocationMessage(Context context, MessageSender.MessageInfo message) {
        AnchorUtil.report(context, "send_location_msg", "send_location_msg");
        /* 请求参数 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", message.conversationId));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));

        params.add(new BasicNameValuePair("address", StringUtils.truncate(message.address, 30)));
        params.add(new BasicNameValuePair("longitude", StringUtils.truncate(message.longitude, 15)));
        params.add(new BasicNameValuePair("latitude", StringUtils.truncate(message.latitude, 15)));

        String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.SEND_LOCATION_MESSAGE_URL, params);

        ResultParser.handleErrorResponse(context, textRequest);
        L.info("MessageHelper", "method->uploadLocationMessage data: " + textRequest);
        return new HttpResultWrapper(textRequest);
    }

    // 上传图片消息
    public static HttpResultWrapper uploadPhotoMessage(Context context, MessageSender.MessageInfo message, ImageUploader.UploadProgressListener uploadProgressListener) {
        AnchorUtil.report(context, "send_photo_msg", "send_photo_msg");
        /* 上传图片, 获取url */
        ImageUploader uploader = new ImageUploader(context,
                uploadProgressListener);
        String photoRes = GsonUtil.toJson(uploader.uploadImages(message.imagePath));

        String photoJSON = Utils.getJsonValue(photoRes, "result");

        /* 请求参数 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", message.conversationId));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));
        if (!TextUtils.isEmpty(photoJSON)) {
            params.add(new BasicNameValuePair("picUrl", photoJSON));
        }

        String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.SEND_PHOTO_MESSAGE_URL,params);
        ResultParser.handleErrorResponse(context, textRequest);
        L.info("MessageHelper", "method-> uploadPhotoMessage data: " + textRequest);
        return new HttpResultWrapper(textRequest);
    }

    // 上传语音消息
    public static HttpResultWrapper uploadVoiceMessage(Context context, MessageSender.MessageInfo message) {
        AnchorUtil.report(context, "send_voice_msg", "send_voice_msg");
        /* 请求参数 */
        String textRequest = HttpUtils.uploadFile(context,
                ApiUrls.SEND_VOICE_MESSAGE_URL + "?access_token=" +
                        Utils.getUserId(context)
                        + "&withUserId=" + message.conversationId + "&length="
                        + message.voiceTime + "&dunToken=",
                OkHttpHelper.createMultipartBody("voiceData", new File(message.voiceMsgId),
                        null));
        ResultParser.handleErrorResponse(context, textRequest);
        L.info(MessageHelper.class, "voice data: " + textRequest);
        HttpResultWrapper ret = new HttpResultWrapper(textRequest);
        GroupHelper.checkAccountStatus(ret.getCode());
        return ret;
    }

    /**
     * 发送文本消息
     *
     * @return 1 成功，-1 不可重发的错误，0 失败
     */
    public static int sendTextMessage(final Context context, final MessageSender.MessageInfo textMsg, final MessageSender.AvatarListener listener) {
        HttpResultWrapper result = uploadMessage(context, textMsg);
        if (result.getCode() == 547) {
            if (listener != null) {
                new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        listener.SetProfileAvatar();
                    }
                }.sendEmptyMessage(0);
            } else {
                ResultParser.showAvatarSettingDialog(context);
            }
        } else if (result.getCode() == 598) {
            if (!TextUtils.isEmpty(result.getApiErrorMessage())) {
                CustomToast.showThrottledShortText(context, result.getApiErrorMessage());
            } else {
                CustomToast.showThrottledShortToast(context, com.netease.huatian.R.string.contact_warning);
            }
        } else if ("1204".equals(String.valueOf(result.getCode()))) {
            final JSONBase jsonBase = new JSONBase();
            jsonBase.code = "1204";
            jsonBase.apiErrorMessage = result.getApiErrorMessage();
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            CommonDialogFactory.showUpgradeCreditDialog(((Activity) context), jsonBase.apiErrorMessage);
                        }
                    }
                }
            });
        }

        if (result.isSuccess()) {
            return 1;
        } else if (isErrorCode(result.getCode())) {
            return -1;
        } else {
            ResponseElkBean responseElkBean = new ResponseElkBean();
            responseElkBean.setErrmsg(result.toString());
            responseElkBean.setResponseCode("-101");
            SendStatistic.reportStatistic("send_msg_fail", "http", responseElkBean);
        } 
        return 0;
    }

    // 发送失败且不应重发的错误码
    public static boolean isErrorCode(int code) {
        return (code == 564
                || code == 565
                || code == 573
                || code == 584
                || code == 598
                || code == 2009);
    }

    public static HashMap<String, Object> fetchUnreadState(Context context) {

        List<NameValuePair> params = new ArrayList<>();
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));
        String data = HttpUtils.postFormLegacy(context, ApiUrls.MARK_ALL_READ_URL,params);
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (Utils.isNotBlank(data)) {
            JSONObject object = JsonUtils.toJSONObject(data);
            JsonUtils.fillMap(object, result, new String[] { "code", "apiErrorMessage" },
                    new Object[] { 0, "" });
            int requestCode = JsonUtils.optInt(object, "code", 0);
            if (requestCode == 1) {
                clearConversationUnread(context);
            }
        }
        return result;
    }

    public static boolean deleteConversation(Context context,String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return true;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserIds", conversationId));
        String access_token = Utils.getUserId();
        params.add(new BasicNameValuePair("access_token", access_token));
        String textRequest = HttpUtils.postFormLegacy(context,ApiUrls.DELETE_CONVERSATION_URL,params);

        try {
            JSONObject jsonResult = new JSONObject(textRequest);
            int code = jsonResult.getInt("code");
            if (code == 1) {
                String where = "id=? and myId=?";
                String[] selectionArgs = { conversationId, Utils.getSessionToken() };
                ContentResolver contentResolver = context.getContentResolver();

                int countUnRead = 0;
                Cursor cursor = SensitiveWrapper.query(contentResolver, HuatianContentProvider.ConversationTableColumns.conversationListUri,
                        null, where,
                        selectionArgs, null, "com/netease/huatian/module/message/MessageDataApi.class:deleteConversion:(Landroid/content/Context;Ljava/lang/String;)Z");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int unread = cursor.getInt(cursor
                                .getColumnIndex("unread"));
                        countUnRead += unread;
                    } while (cursor.moveToNext());
                }
                IOUtils.closeQuietly(cursor);
                RedPointManager.getInstance().decrease(RedPointActualType.MESSAGE, countUnRead, -1L);
                contentResolver.delete(HuatianContentProvider.ConversationTableColumns.conversationListUri, where,
                        selectionArgs);
                return true;
            }
        } catch (Exception e) {
            L.error(e);
            return false;
        }
        return false;
    }

    public static boolean removeFriend(Context context,String conversationId) {
        
        if (TextUtils.isEmpty(conversationId)) {
            return true;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", conversationId));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));
        String textRequest =
                HttpUtils.postFormLegacy(context, ApiUrls.REMOVE_FRIEND_URL, params);

        try {
            JSONObject jsonResult = new JSONObject(textRequest);
            int code = jsonResult.getInt("code");
            if (code == 1) {
                return true;
            }
        } catch (Exception e) {
            L.error(e);
            return false;
        }
        return false;
    }

    public static boolean clearConversationByType(Context context, String type, RedPointActualType redType) {

        String url = ApiUrls.CLEAR_CONVERSATION_TYPE_URL;

        if ("digg".equals(type)) {
            url = ApiUrls.CLEAR_DIGG_URL;
        }

        List<NameValuePair> params = new ArrayList<>();
        String access_token = Utils.getUserId();
        params.add(new BasicNameValuePair("access_token", access_token));
        String textRequest = HttpUtils.postFormLegacy(context,url,params);

        try {
            JSONObject jsonResult = new JSONObject(textRequest);
            int code = jsonResult.getInt("code");
            if (code == 1) {
                ContentResolver contentResolver = context.getContentResolver();
                String where = "type=? and myId=?";
                String[] selectionArgs = { type, Utils.getSessionToken() };
                RedPointManager.getInstance().clear(redType);
                contentResolver.delete(HuatianContentProvider.ConversationTableColumns.conversationListUri, where, selectionArgs);
                return true;
            }
        } catch (Exception e) {
            L.error(e);
            return false;
        }
        return false;
    }

    public static boolean clearVisitorConversation(Context context) {

        /* 请求参数 */
        String url = ApiUrls.CLEAR_VISITOR_URL;
        List<NameValuePair> params = new ArrayList<>();
        String access_token = Utils.getUserId();
        params.add(new BasicNameValuePair("access_token", access_token));
        String textRequest = HttpUtils.postFormLegacy(context,url,params);

        try {
            JSONObject jsonResult = new JSONObject(textRequest);
            int code = jsonResult.getInt("code");
            if (code == 1) {
                ContentResolver contentResolver = context.getContentResolver();
                String where = "type=? and myId=?";
                String[] selectionArgs = { "visitor", Utils.getSessionToken() };
                contentResolver.delete(HuatianContentProvider.ConversationTableColumns.conversationListUri, where, selectionArgs);
                RedPointManager.getInstance().clear(RedPointActualType.VISITOR);
                return true;
            }
        } catch (Exception e) {
            L.error(e);
            return false;
        }
        return false;
    }

    private static void clearConversationUnread(Context context) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        String where = "unread>? and myId=?";
        String[] selectionArgs = { "0", Utils.getSessionToken() };
        context.getContentResolver().update(
                HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where,
                selectionArgs);
    }

    /**
     * 点开会话，清除未读数
     * 
     * @param context
     * @param type
     */
    public static void clearUnreadForTypeAsync(final Context context, final String type) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadHelp.async(new ThreadHelp.Fun<Object>() {

                @Override
                public Object call() {
                    clearUnreadForType(context, type);
                    return null;
                }
            }).start();
        } else {
            clearUnreadForType(context, type);
        }
    }

    /**
     * 点开会话，清除未读数
     * 
     * @param context
     * @param type
     */
    private static void clearUnreadForType(Context context, String type) {
        context = AppUtil.toAppContext(context);
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        String where = "unread>? and type=? and myId=?";
        String[] selectionArgs = { "0", type, Utils.getSessionToken() };
        context.getContentResolver().update(
                HuatianContentProvider.ConversationTableColumns.conversationListUri, values, where,
                selectionArgs);
    }

    /**
     * 更新会话的信息
     * 
     * @param context
     * @param friendId
     */
    public static void updateConversationConfig(Context context,String friendId, Uri uri) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("withUserId", friendId));
        String configString = HttpUtils.postFormLegacy(context, ApiUrls.CONVERSATION_CONFIG_URL, params);

        if (!TextUtils.isEmpty(configString)) {
            ContentValues values = new ContentValues();
            String[] keys = new String[] { "config" };
            String[] vals = new String[] { configString };
            AnchorUtil.report(context, "dashantip","dashantip");
            BaseContentProvider.putValues(values, keys, vals);
            context.getContentResolver().update(uri, values, null,null);
        }
    }

    public static void reportMessageRead(Context context, String conversationId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("withUserId", conversationId));
        HttpUtils.postFormIgnoreResult(ApiUrls.MESSAGE_READ_REPORT_URL, params);
    }

    public static void reportChatType(Context context, String conversationId, int type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("withUserId", conversationId));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        HttpUtils.postFormIgnoreResult(ApiUrls.CHAT_TYPE_REPORT_URL, params);
    }

    /**
     * 更新会话未读信息 气泡、
     * 
     * @param context
     * @param conversationId
     */
    public static void updateConversationToRead(final Context context, String conversationId,
            boolean isDelete, boolean ifSaveDraft, String draft) {
        String where = "id=? and myId=?";
        String[] selectionArgs = new String[] { conversationId, Utils.getSessionToken() };
        for (String s : selectionArgs)
            if (s == null) {
                return;
            }
        ContentResolver contentResolver = context.getContentResolver();
        int unreadCount = 0;
        Cursor cursor = SensitiveWrapper.query(contentResolver,
                HuatianContentProvider.ConversationTableColumns.conversationListUri, null,
                where,
                selectionArgs, null, "com/netease/huatian/module/message/MessageDataApi.class:updateConversationToRead:(Landroid/content/Context;Ljava/lang/String;ZZLjava/lang/String;)V");
        if (cursor != null && cursor.moveToFirst()) {
            unreadCount = cursor.getInt(cursor
                    .getColumnIndex("unread"));
        }
        IOUtils.closeQuietly(cursor);

        if (isDelete) {
            RedPointManager.getInstance().decrease(RedPointActualType.MESSAGE, unreadCount, -1L);
        }

        ContentValues values = new ContentValues();
        values.put("unread", 0);
        values.put("payType", 0);

        String[] params = getLastMessage(context, conversationId);
        int chatType = Integer.parseInt(params[5]);
        int msgVersion = Integer.parseInt(params[4]);
        int msgFlag = Integer.parseInt(params[3]);
        if (Utils.isNotBlank(params[0])) {
            values.put("lastTime", params[1]);
            values.put("version", params[4]);
            values.put("conversation_flag",
                    NumberUtils.parseInt(params[3], 0));

            if (chatType >= 7 && chatType <= 9
                    && msgVersion == 0) {
                String[] defaultMessages = context.getResources().getStringArray(
                        com.netease.huatian.R.array.default_messages);
                values.put("richContent",
                        defaultMessages[chatType - 7]);
            } else if (chatType >= 7 && chatType <= 9
                    && msgVersion == 1 && msgFlag == 1) {
                String[] defaultMessages = context.getResources().getStringArray(
                        com.netease.huatian.R.array.default_messages);
                values.put("lock_content",
                        RsaUtil.encryptString(defaultMessages[chatType - 7]));
            } else if (msgVersion == 1 && msgFlag == 1) {
                values.put("lock_content", params[2]);
                values.put("richContent", params[0]);
            } else {
                values.put("richContent", params[0]);
            }

            values.put("message_type", chatType);
        }

        if (ifSaveDraft) {
            values.put("draft", draft);
        }
        contentResolver.update(HuatianContentProvider.ConversationTableColumns.conversationListUri,
                values, where, selectionArgs);
    }

    public static void updateUnreadPeachMessage(Context context, int unreadPeachNum) {
        // 1.更新会话列表的未读消息数量
        context = AppUtil.toAppContext(context);
        if (context == null) {
            return;
        }
        String where = "type=? and myId=?";
        String[] selectionArgs = { "driftBottleInNotice", Utils.getSessionToken() };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = SensitiveWrapper.query(resolver,
                HuatianContentProvider.ConversationTableColumns.conversationListUri, null, where,
                selectionArgs, null, "com/netease/huatian/module/message/MessageDataApi.class:updateUnreadPeachMessageInConversation:(Landroid/content/Context;I)V");
        ContentValues values = new ContentValues();
        if (cursor != null && cursor.moveToFirst()) {
            if (context != null) {
                int unreadCount = cursor.getInt(cursor
                        .getColumnIndex("unread"));
                unreadCount -= unreadPeachNum;
                values.put("unread",
                        (unreadCount >= 0 ? unreadCount : 0));
                context.getContentResolver().update(
                        HuatianContentProvider.ConversationTableColumns.conversationListUri, values,
                        where, selectionArgs);
            }
        }
        IOUtils.closeQuietly(cursor);
    }

    public static String fetchMessageStatus(Context context, String friendId) {
        if (!TextUtils.isEmpty(friendId)) {
            /* 请求参数 */
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("withUserId", friendId));
            String access_token = Utils.getUserId(context);
            params.add(new BasicNameValuePair("access_token", access_token));

            String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.MESSAGE_STATUS_URL,params);

            return textRequest;
        } else {
            return "";
        }
    }

    /**
     * 获取最后一条消息的内容，时间，类型
     * 
     * @param context
     * @param friendId
     * @return String[] 内容、时间、加密内容、msg_flag、msg_version、类型
     */
    public static String[] getLastMessage(Context context, String friendId) {
        String[] data = new String[6];
        data[0] = "";
        data[1] = "";
        data[2] = "";
        data[3] = "0";
        data[4] = "0";
        data[5] = "0";

        if (friendId != null
                && Utils.getUserId(context) != null) {
            String where = "friend_id" + "=? and "
                    + "my_id" + "=? and "
                    + "comfirmed"
                    + "<>? and "
                    + "type"
                    + " NOT IN "
                    + "('1','2','3','6','15','16','21','18','26','29','30','32','39'"
                            + ",'" + "43" + "'" + ",'" + "44"
                            + "'" + ",'" + "45" + "'" + ")";

            String[] selectionArgs = { friendId, Utils.getSessionToken(), "fail" };
            Cursor cursor = SensitiveWrapper.query(context.getContentResolver(),
                    HuatianContentProvider.MessageTableColumns.messageListUri, null, where, selectionArgs,
                    "create_time" + " desc", "com/netease/huatian/module/message/MessageDataApi.class:getLastMessage:(Landroid/content/Context;Ljava/lang/String;)[Ljava/lang/String;");
            if (cursor != null && cursor.moveToFirst()) {
                data[0] = cursor.getString(cursor
                        .getColumnIndex("content"));
                data[1] = cursor
                        .getString(cursor.getColumnIndex("create_time"));
                data[2] = cursor.getString(cursor.getColumnIndex("lock_content"));
                data[3] = cursor.getInt(cursor.getColumnIndex("msg_flag")) + "";
                data[4] = cursor.getInt(cursor.getColumnIndex("msg_version")) + "";
                data[5] = cursor.getInt(cursor.getColumnIndex("type")) + "";
            }
            IOUtils.closeQuietly(cursor);
        }
        L.info(TAG, "getLastMessage result: " + data);
        return data;
    }

    public static JSONBase fetchMessageConfig(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));
        String data = HttpUtils.postFormLegacy(context, ApiUrls.MESSAGE_CONFIG_URL,params);
        return GsonUtil.fromJson(data, JSONBase.class);
    }

    /**
     * 正常情况，返回true，表示撤回成功
     * @param context
     * @param messageId
     * @param conversationId
     * @return
     */
    public static boolean recallMessage(Context context, String messageId, String conversationId) {
        /* 请求参数 */
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", conversationId));
        params.add(new BasicNameValuePair("messageId", messageId));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));

        String textRequest = HttpUtils.postFormLegacy(context, ApiUrls.RECALL_MESSAGE_URL, params);
        int code = new HttpResultWrapper(textRequest).getCode();
        if (code == 1 || code == 520) {
            deleteMessageRecord(context, messageId, conversationId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除一条消息
     * 
     * @param context
     * @param messageId
     * @param friendId
     */
    public static int deleteMessageRecord(final Context context, String messageId, String friendId) {
        String selection = "message_id=?  and friend_id=? and my_id=?";
        final String selectionArgs[] = { messageId, friendId,"" +  Utils.getSessionToken()};
        int num = context.getContentResolver().delete(
                HuatianContentProvider.MessageTableColumns.messageListUri, selection,
                selectionArgs);
        return num;
    }

    /**
     * 解锁一条加密消息
     *
     * @param context
     * @param messageId
     * @param friendUserId
     * @param messageType
     * @param confirm
     * @return 返回成功或者失败和解密内容
     */
    public static JsonUnlockBean unlockMessage(Context context, String messageId, String friendUserId,
                                               String messageType, boolean confirm) {
        /*请求参数*/
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fromUserId", friendUserId));
        params.add(new BasicNameValuePair("messageId", messageId));
        params.add(new BasicNameValuePair("confirm", String.valueOf(confirm)));
        String access_token = Utils.getUserId(context);
        params.add(new BasicNameValuePair("access_token", access_token));

        String textRequest = HttpUtils.postFormLegacy(context,ApiUrls.UNLOCK_MESSAGE_URL,params);

        JsonUnlockBean unlockBean = GsonUtil.fromJson(textRequest, JsonUnlockBean.class);
        if (confirm && unlockBean != null && unlockBean.isSuccess()) {
            updateMessageLockContent(context, messageId, messageType, unlockBean.getLockContent());
        }
        return unlockBean;
    }

    /**
     * 加密消息解锁成功,更新该条消息
     *
     * @param context
     * @param messageId
     * @param content
     * @return
     */
    public static int updateMessageLockContent(Context context, String messageId,
            String messageType, String content) {
        String selection = "message_id=?";
        String[] selectionArgs = { messageId };
        ContentValues values = new ContentValues();

        values.put("msg_flag", 1);
        if (content != null) {
            values.put("lock_content", content);
            // 地址消息
            if ("7".equals(messageType)) {
                JSONMessage.PositionMessage parseBean = GsonUtil.fromJson(
                        RsaUtil.decryptString(content), JSONMessage.PositionMessage.class);
                values.put("address", parseBean == null ? "" : parseBean.address);
                values.put("longitude",
                        parseBean == null ? "" : parseBean.longitude);
                values.put("latitude",
                        parseBean == null ? "" : parseBean.latitude);
                values.put("image_url", RsaUtil.decryptString(content));
            } else if ("9".equals(messageType)) {// 图片消息
                values.put("image_url", RsaUtil.decryptString(content));
            } else if ("13".equals(messageType)) {
                try {
                    JSONObject tagObj = new JSONObject(RsaUtil.decryptString(content));
                    String tagUrl =tagObj.getString("tagUrl");
                    values.put("tag_url", tagUrl != null ? tagUrl : "");
                } catch (Exception e) {

                }
            }
        }
        int num = context.getContentResolver().update(
                HuatianContentProvider.MessageTableColumns.messageListUri, values, selection,
                selectionArgs);

        notifyMessageChanged(context, messageId);

        return num;
    }

    private static void notifyMessageChanged(final Context context, final String messageId) {
    }

    public static JSONBase fetchMessageDetail(Context context, String friendId) {
        String message = "";
        if (!TextUtils.isEmpty(friendId)) {
            /* 请求参数 */
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("withUserId", friendId));
            String access_token = Utils.getUserId(context);
            params.add(new BasicNameValuePair("access_token", access_token));

            message = HttpUtils.postFormLegacy(context, ApiUrls.MESSAGE_DETAIL_URL,params);

            if (!TextUtils.isEmpty(message)) {
                return GsonUtil.fromJson(message, JSONBase.class);
            } else {
                return null;
            }
        }
        return null;
    }

    public static final void sendFriendAction(String fromUserId) {
        NetApi<JSONBase> sendSNSTrendsApi = new NetApi<JSONBase>() {

            @Override
            protected void onSuccess(JSONBase result) {
                L.debug(result, result.isSuccess() + "");
            }
        };
        sendSNSTrendsApi.addParam("friendId", fromUserId);
        sendSNSTrendsApi.setUrl(ApiUrls.FRIEND_ACTION_URL);
        Net.executeAsync(sendSNSTrendsApi);
    }

}
