/*
 * Serializable list of tab topics plus a lastPubTime string, with no logic.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONLoveTabList implements Serializable {
    public ArrayList<JSONLoveTabBean> topicList;
    public String lastPubTime;
}
