/*
 * Builds a one-element list holding a specify-type push message to a recipient, stamped with the
 * current time and carrying domain and platform filters.
 */
package com.netease.huatian.module.conversation;

import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.conversation.transform.Message;
import com.netease.huatian.module.conversation.transform.MessageType;
import com.netease.huatian.module.conversation.transform.SpecifyMessage;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NGPushHelper {
    public static List<BaseMessage> createSpecifyMessages(String to, String content) {
        Message message1 = new Message(to, content);
        String appKey = "";
        String onlineBroadcastAppKey = "dating.example";
        String nim = Utils.getSessionToken();
        // Passes the session token as nim, 10*60*60 = 36000 as the duration argument, an empty app
        // key and a fresh extras map.
        BaseMessage baseMessage = new SpecifyMessage(message1, appKey, onlineBroadcastAppKey, nim, 10*60*60L, true, new HashMap<String, Object>());
        List<BaseMessage> list = new ArrayList<BaseMessage>();
        baseMessage.setMessageType(MessageType.SPECIFY_MSG);
        baseMessage.setTimestamp(System.currentTimeMillis());
        baseMessage.getFilters().put("domain", "dating.example");
        baseMessage.getFilters().put("platform", "");
        list.add(baseMessage);
        return list;
    }
}
