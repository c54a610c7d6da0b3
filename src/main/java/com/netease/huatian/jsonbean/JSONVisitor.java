/*
 * Response bean for the visitor list. It holds visitor entries wrapped in VisitorContainer, unread
 * and total counts, a vip flag and display texts. Each Visitor carries the profile summary and the
 * verification flags of one visitor.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONVisitor extends JSONBase {
    public static final int NO_VIP=0;
    public static final int VIP=1;


    public List<VisitorContainer> visitors;
    public String detailText;
    public String vipPrivilegeImageUrl;
    public long serviceTime;
    public int totalSize;
    public int unreadCount;
    public String permission;
    public int vip;
    /**
     * Each list entry nests the visitor one level down, matching a JSON element shaped like
     * {"visitor": {...}}.
     */
    public static class VisitorContainer {
        public Visitor visitor;
    }

    public static class Visitor {
        public String id;
        public String age;
        public String creditLevel;
        public String creditLevelEn;
        /** 是否已查看 **/
        public boolean visited;
        public int creditRating;
        public String userIsOnline;
        public int salary;
        public boolean isCheckHouse;
        public boolean isCheckOccupation;
        public boolean isCheckCorp;
        public boolean isCheckZmcredit;
        public boolean isCheckVehicle;
        public boolean isCheckEducation;
        public boolean multipleVerify;
        /** 活跃情况 **/
        public String prettyTime;
        public String vipType;
        public String visitTime;
        public String avatar;
        public JSONUser.AvatarBox avatarBox;
        public String name;
        public int education;
        public String sex;
        public String height;
    }
}
