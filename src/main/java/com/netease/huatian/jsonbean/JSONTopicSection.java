/*
 * Describes a discussion section with its counts and managers, and decides whether a given user id
 * belongs to one of its managers.
 */
package com.netease.huatian.jsonbean;

import android.text.TextUtils;

import com.netease.huatian.common.log.L;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTopicSection implements Serializable {
    /**
     * isSectionMaster rejects this id before it looks at any manager.
     */
    public static final String ACTIVITYID = "-1"; /*话题板块内活动话题Id = -1*/
    private static final long serialVersionUID = -4936638645077583247L;
    public String sectionId;
    public String sectionName;
    public String photoUrl;
    public String summary;
    public long topicCount;
    public long totalUserCount;
    public ArrayList<JSONUser> managers;

    /**
     * Rejects a null, empty or "-1" id first, then scans managers in order and returns true at the
     * first equal id; a null managers list gives false. Each step is logged under the tag
     * "master".
     */
    public boolean isSectionMaster(String id) {
        L.log("master", "id=" + id);
        if (TextUtils.isEmpty(id) || ACTIVITYID.equals(id)) {
            return false;
        }
        if (managers != null) {
            for (JSONUser manager : managers) {
                L.log("master", "manager=" + manager.id);
                if (TextUtils.equals(id, manager.id)) {
                    L.log("master", "true");
                    return true;
                }
            }
        }
        return false;
    }
}
