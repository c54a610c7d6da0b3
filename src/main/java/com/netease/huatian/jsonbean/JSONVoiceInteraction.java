/*
 * Response bean whose data payload holds the datetimeTemplate and nighttimeTemplate strings, a
 * history list and the count of greetings of this type.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONVoiceInteraction extends JSONBaseData<JSONVoiceInteraction.VoiceInteractionBean> {
    static public class VoiceInteractionBean{
        public String datetimeTemplate;
        public String nighttimeTemplate;
        public List<String> history;
        /** 本类型招呼语存在条数 **/
        public int count;
    }
}
