/*
 * A chat room profile with its name, intro, notice, viewer flags as strings, owner id, and
 * separate manager and member lists that RawData sees as one list.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONDaodaoProfile extends JSONBase implements RawData<JSONDaodaoProfile.DaoMembers>{
    private static final long serialVersionUID = -6486255767064047245L;
    public String chatroomId;
    public String memberSize;
    public String typeName;
    public String name;
    public String introduction;
    public String notice;
    public String isMember;
    public String isManager;
    public String isPushOn;
    public String managersSize;
    public ArrayList<DaoMembers> managers;
    public ArrayList<DaoMembers> members;
    public String ownerId;
    public String earliestJoinTime;
    public static class DaoMembers implements Serializable{
        private static final long serialVersionUID = -8285301747516812242L;
        public String userId;
        public String nickName;
        public String city;
        public String province;
        public String userIsOnline;
        public String age;
        public String sex;
        public String avatar;
        public String vipType;
        
        public String photoCount;
    }

    @Override
    public ArrayList<DaoMembers> getData() {
        // Builds a new list on each call, managers first and then members, skipping a null list,
        // so it never returns null. For example, 2 managers and 5 members give 7 entries, and a
        // user in both lists shows up twice. Adding to or removing from the result leaves both
        // fields unchanged.
        ArrayList<DaoMembers> list = new ArrayList<DaoMembers>();
        if (managers != null) {
            list.addAll(managers);
        }
        if (members != null) {
            list.addAll(members);
        }
        return list;
    }
    @Override
    public int getPageMode() {
        return 2;
    }

}
