/*
 * Top-level privilege payload holding a count and a list of groups.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

//{"privilegeSize":1,"privilegeGroups":[{"groupTitle":"专属特权","privileges":[{"icon":"顶置","title":"秒回率78%","desc":"专属红色个人资料","new":false},{"icon":"专属","title":"秒回率78%","desc":"专属红色个人资","new":false},{"icon":"专属","title":"秒回率78%","desc":"专属红色个人资","new":false}]}]}
public class JSNOPrivileges {
    /**
     * Stored as sent and not derived from privilegeGroups.
     */
    public int privilegeSize;

    public ArrayList<JSNOPrivilegeGroup> privilegeGroups;

}
