/*
 * Serializable group of privileges under one title, in the shape of the sample JSON above:
 * groupTitle plus a privileges array.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

//{"groupTitle":"专属特权","privileges":[{"icon":"顶置","title":"秒回率78%","desc":"专属红色个人资料","new":false},{"icon":"专属","title":"秒回率78%","desc":"专属红色个人资","new":false},{"icon":"专属","title":"秒回率78%","desc":"专属红色个人资","new":false}]}
public class JSNOPrivilegeGroup implements Serializable {
    public String groupTitle;

    public ArrayList<JSNOPrivilege> privileges;

}
