/*
 * Sends group chat messages and loads the user's group list by posting to the group APIs with the
 * user's access token. sendGroupMessage routes a message by its type to the text, voice or
 * location sender. Each sender posts its request, passes the raw reply to
 * ResultParser.handleErrorResponse, and parses it into a JSONGroupSendRec, or returns null on an
 * empty reply. The no-avatar reply code is handled afterwards, and the refreshGroupList loader
 * fetches the list and wraps the result in a map under the key bean.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.http.interceptorhandle.CloseUtil;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONChatGroupListItem;
import com.netease.huatian.jsonbean.JSONGroupMessage;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.utils.HttpResultWrapper;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupHelper {
    /**
     * Loader for the group list; its request runs in loadInBackground, on the loader's worker
     * thread.
     */
    public static class refreshGroupList extends AsyncTaskLoader<HashMap<String, Object>> {
        protected refreshGroupList(Context context) {
            super(context);
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            String data = HttpUtils.postFormLegacy(context, ApiUrls.GROUP_LIST, params);
            ResultParser.handleErrorResponse(context, data);
            HashMap<String, Object> map = ResultParser.parseResponseToMap(data);
            int code = Utils.getCodeFromMap(map);
            L.log(MessageHelper.class, "data: " + data);
            JSONBase base;
            // Code 1 means success, and the whole reply is parsed into the list bean. For any
            // other code, an empty bean carries the code and the server's apiErrorMessage, so the
            // caller reads one type either way.
            if (code == 1) {
                base = (JSONBase)GsonUtil.fromJson(data, JSONChatGroupListItem.class);
            } else {
                base = new JSONChatGroupListItem();
                base.code = String.valueOf(code);
                base.apiErrorMessage = Utils.getStringValue(map, "apiErrorMessage");
            }
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("bean", base);
            return resultMap;
        }
    }


    /**
     * Forbidden codes are checked before close codes, so a code matching both opens only the
     * forbidden dialog. The reject type is reset to -1 with an empty reason before that dialog
     * shows, and other codes do nothing.
     */
    public static void checkAccountStatus(final int code){

        if(ForbidenUtil.isForbidenCode(code)){
            ForbidenUtil.setRejectType(-1,"");
            ForbidenUtil.showForbidenDialogForFloatActivity();
        }else if(CloseUtil.isCloseCode(code)){
            CloseUtil.showCloseDialogForFloatActivity();
        }

    }

    public static JSONGroupMessage.JSONGroupSendRec sendGroupMessage(Context context ,
                                         MessageSender.MessageInfo messageInfo,
                                         MessageSender.AvatarListener avatarListener,
                                         JSONGroupMessage.GroupMessageInfo groupMessageInfo,
                                         MessageSender.GroupMsgIdListener msgIdListener) {
        JSONGroupMessage.JSONGroupSendRec bean = null;
        // Types 100, 101 and 105 go to sendGroupText, 102 to sendVoice and 103 to sendLocation.
        // Any other type, including 104 and 106 which isGroupMessageType accepts, leaves bean null
        // and skips the avatar check.
        switch (messageInfo.messageType) {
            case 100:
            case 101:
            case 105:
                bean = sendGroupText(context, messageInfo, groupMessageInfo, msgIdListener);
                break;
            case 102:
                bean = sendVoice(context, messageInfo);
                break;
            case 103:
                bean = sendLocation(context, messageInfo);
                break;
            default:
                break;
        }

        // 547: the user has no profile avatar yet
        if (bean != null && bean.code.equals(String.valueOf(547))) {
            // A listener, when given, handles the missing avatar; otherwise the avatar setting
            // dialog is shown.
            if(avatarListener != null){
                avatarListener.SetProfileAvatar();
            }else{
                ResultParser.showAvatarSettingDialog(context);
            }
        }
        return bean;
    }

    /**
     * Posts the group, coordinates and address as form fields. Unlike sendVoice, it does not pass
     * the reply code to checkAccountStatus.
     */
    private static JSONGroupMessage.JSONGroupSendRec sendLocation(Context context, MessageSender.MessageInfo messageInfo) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("groupId", messageInfo.groupId));
        params.add(new BasicNameValuePair("latitude", messageInfo.latitude));
        params.add(new BasicNameValuePair("longitude", messageInfo.longitude));
        params.add(new BasicNameValuePair("address", messageInfo.address));

        //这里address存放的是具体的位置信息
        String data = HttpUtils.postFormLegacy(context, ApiUrls.GROUP_SEND_LOCATION, params);
        ResultParser.handleErrorResponse(context, data);
        if (!TextUtils.isEmpty(data)) {
            return GsonUtil.fromJson(data, JSONGroupMessage.JSONGroupSendRec.class);
        }
        return null;
    }

    private static JSONGroupMessage.JSONGroupSendRec sendGroupText(Context context, MessageSender.MessageInfo messageInfo,
                                                        final JSONGroupMessage.GroupMessageInfo groupMessageInfo,
                                                        final MessageSender.GroupMsgIdListener msgIdListener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("groupId", messageInfo.groupId));
        // Reports image upload progress by storing the percent on groupMessageInfo and calling
        // resetIds on the listener. If either is null, it only logs.
        ImageUploader.UploadProgressListener progressListener = new ImageUploader.UploadProgressListener() {

            @Override
            public void onProgress(int percent) {
                if (groupMessageInfo == null || msgIdListener == null) {
                    L.log(this, "sam group percent error");
                    return;
                }
                groupMessageInfo.imgPercent = percent;
                msgIdListener.resetIds();
            }
        };

        // For images (101), the upload runs here before the message post, and its result URL
        // becomes picUrl; an empty result leaves picUrl out but still sends type 1. Type 105 and
        // plain text send the message body in the field named context, with type 5 and type 0.
        if (messageInfo.messageType == 101) {
            ImageUploader uploader = new ImageUploader(context, progressListener);
            HashMap<String, Object> map = uploader.uploadImages(messageInfo.imagePath);
            String result = Utils.getStringValue(map, "result");
            if (!TextUtils.isEmpty(result)) {
                params.add(new BasicNameValuePair("picUrl", result));
            }
            params.add(new BasicNameValuePair("type", "1"));
        } else if (messageInfo.messageType == 105) {
            params.add(new BasicNameValuePair("context", messageInfo.content));
            params.add(new BasicNameValuePair("type", "5"));
        } else {
            // text
            params.add(new BasicNameValuePair("context", messageInfo.content));
            params.add(new BasicNameValuePair("type", "0"));
        }

        String data = HttpUtils.postFormLegacy(context, ApiUrls.GROUP_SEND_MESSAGE, params);
        ResultParser.handleErrorResponse(context, data);
        if (!TextUtils.isEmpty(data)) {
            return GsonUtil.fromJson(data, JSONGroupMessage.JSONGroupSendRec.class);
        }
        return null;
    }

    /**
     * Sends the token, group id and voice length as URL query values, and uploads the file at the
     * path held in voiceMsgId as the multipart part voiceData.
     */
    public static JSONGroupMessage.JSONGroupSendRec sendVoice(Context context, MessageSender.MessageInfo messageInfo) {
        String url = ApiUrls.GROUP_SEND_VOICE + "?access_token=" + Utils.getUserId(context)
                + "&groupId=" + messageInfo.groupId + "&length=" + messageInfo.voiceTime;
        String json = HttpUtils.uploadFile(context, url, OkHttpHelper.createMultipartBody("voiceData", new File(messageInfo.voiceMsgId), null));

        ResultParser.handleErrorResponse(context, json);
        // Checks the reply code for forbidden or closed accounts before the bean is parsed.
        checkAccountStatus(new HttpResultWrapper(json).getCode());

        if (!TextUtils.isEmpty(json)) {
            return GsonUtil.fromJson(json, JSONGroupMessage.JSONGroupSendRec.class);
        }
        return null;
    }

    /**
     * Accepts 100 to 106 inclusive, seven values, a wider range than sendGroupMessage dispatches.
     */
    public static boolean isGroupMessageType(int messageType) {
        return messageType >= 100
                && messageType <= 106;
    }
}
