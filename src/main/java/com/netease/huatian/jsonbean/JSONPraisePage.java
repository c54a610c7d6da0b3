/*
 * Holds one page of praise records: paging info, a praises list, a praiseUsers list, VIP fields
 * and summary text. Every nested type is an inner class, so it is tied to its enclosing instance,
 * and Praise in turn nests PicInfo, Trend and User. The toString methods join field values into
 * one readable string, and isVip turns the vip text into a boolean.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * json返回的数据类；点赞列表
 */
public class JSONPraisePage extends JSONBase {

    /**
     * Paging numbers arrive as strings inside PageInfo, so comparisons need parsing; compared as
     * text, "10" sorts before "9".
     */
    public PageInfo pageinfo;

    public List<Praise> praises;

    /**
     * Text flag; isVip reads it.
     */
    public String vip;

    public String vipPrivilegeImageUrl;

    public List<PraiseUser> praiseUsers;

    /**
     * totalPeople is text and is not tied to the size of praiseUsers, so the two can differ.
     */
    public String totalPeople;

    public String detailText;

    /**
     * Calls equals on the literal "1" rather than on vip, so a null vip returns false instead of
     * throwing; "1" gives true, while "0", "" or " 1" give false.
     */
    public boolean isVip() {
        return "1".equals(vip);
    }

    /**
     * One user in praiseUsers; vipType, age, city and province stay strings, as in the other
     * nested types.
     */
    public class PraiseUser {
        public String id;
        public String name;
        public String avatar;
        public String vipType;
        public String city;
        public String province;
        public String age;

        /**
         * Prints every field in declaration order; a null field appears as null inside the quotes.
         */
        @Override
        public String toString() {
            return "PraiseUser{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", vipType='" + vipType + '\'' +
                    ", city='" + city + '\'' +
                    ", province='" + province + '\'' +
                    ", age='" + age + '\'' +
                    '}';
        }
    }

    /**
     * All three values are strings, so any page arithmetic needs parsing first.
     */
    public class PageInfo {

        public String pageNo;

        public String pageSize;

        public String totalSize;

        @Override
        public String toString() {
            return "PageInfo{" +
                    "pageNo='" + pageNo + '\'' +
                    ", pageSize='" + pageSize + '\'' +
                    ", totalSize='" + totalSize + '\'' +
                    '}';
        }
    }

    /**
     * One praise record; type and visited are strings, so compare them as text, for example
     * "1".equals(visited), not as numbers.
     */
    public class Praise {
        // 点赞用户信息
        public User user;

        // 点赞Id
        public String praiseId;

        // 点赞时间 "2013-03-10 00:00:00"
        public String praiseTime;

        // 美化的时间 "刚刚"
        public String prettyTime;
        // 是否已查阅 0未查阅 1已查阅
        public String visited;
        // 点赞类型 0点赞 1喜欢
        public String type;
        // 点赞的动态或是图片的信息
        public Trend trend;

        // 喜欢的照片列表
        public List<String> photoList;

        public PicInfo picInfo;

        /**
         * Nested user and trend print through their own toString methods; a null value prints as
         * null.
         */
        @Override
        public String toString() {
            return "Praise{" +
                    "user=" + user +
                    ", praiseId='" + praiseId + '\'' +
                    ", praiseTime='" + praiseTime + '\'' +
                    ", prettyTime='" + prettyTime + '\'' +
                    ", visited='" + visited + '\'' +
                    ", type='" + type + '\'' +
                    ", trend=" + trend +
                    ", photoList=" + photoList +
                    '}';
        }

        /**
         * Picture details held as three strings: title, url and content.
         */
        public class PicInfo {
            public String title;

            public String url;

            public String content;

            @Override
            public String toString() {
                return "PicInfo{" +
                        "title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        ", content='" + content + '\'' +
                        '}';
            }
        }

        /**
         * Holds the trend that was praised; praiseCount is a string, so counting needs parsing.
         */
        public class Trend {
            // 动态被赞的ID
            public String id;

            // 点赞数量
            public String praiseCount;

            // 动态的内容
            public String content;

            // 发表时间
            public String prettyTime;

            @Override
            public String toString() {
                return "Trend{" +
                        "id='" + id + '\'' +
                        ", praiseCount='" + praiseCount + '\'' +
                        ", content='" + content + '\'' +
                        ", prettyTime='" + prettyTime + '\'' +
                        '}';
            }
        }

        /**
         * Fields mix types: sex and education are ints, the isCheck flags are booleans, and states
         * such as age, height, vipType and isClosedUser are strings. Compare the string states as
         * text, for example "1".equals(isClosedUser).
         */
        public class User {
            // 点赞用户id
            public String id;
            // 点赞用户名
            public String name;

            // 点赞用户头像
            public String avatar;

            /**
             * userIsOnline and userBlacking are strings, not booleans, unlike the isCheck flags.
             */
            public String userIsOnline;

            // 如果是被赞的动态，这里是用户的年龄，如20，如果是被赞的照片，age取值是null
            public String age;

            // "vipType":"2"',//会员类型 0:月度会员 1:季度会员 2:年度会员
            public String vipType;

            // "height":"178"//身高
            public String height;

            // "isClosedUser":"1" //是否已注销 0 未注销 1已注销
            public String isClosedUser;

            // "isSystemUser":"true" //系统账号是否
            public boolean isSystemUser;

            // "isCheckId":"false"//是否认证
            public boolean isCheckId;

            // "isCheckMobile":"false"//是否手机认证
            public boolean isCheckMobile;

            public String lookingFor;

            // "sex":1//性别 0女
            public int sex;

            // 上次登录时间:2013-05-23 00:00:00
            public String prettyLastLoginTime;

            // 易信号
            public String yixinAccountId;

            public String userBlacking;

            // 花朵
            public String credit;

            /**
             * The verification flags default to false, and creditRating and education to 0, when
             * never set, so false or 0 does not by itself prove that value was sent.
             */
            public boolean isCheckZmcredit;
            public String zmcredit;
            public String creditLevel;
            public String creditLevelEn;
            public int creditRating;
            public boolean multipleVerify;
            public boolean isCheckHouse;
            public boolean isCheckVehicle;
            public boolean isCheckOccupation;
            public boolean isCheckEducation;
            public int education;
            public boolean isCheckCorp;
            /**
             * Reuses JSONUser.AvatarBox, so it prints through that type's toString.
             */
            public JSONUser.AvatarBox avatarBox;

            /**
             * Prints every field of User in declaration order with string fields quoted, and
             * avatarBox through its own toString.
             */
            @Override
            public String toString() {
                return "User{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", avatar='" + avatar + '\'' +
                        ", userIsOnline='" + userIsOnline + '\'' +
                        ", age='" + age + '\'' +
                        ", vipType='" + vipType + '\'' +
                        ", height='" + height + '\'' +
                        ", isClosedUser='" + isClosedUser + '\'' +
                        ", isSystemUser=" + isSystemUser +
                        ", isCheckId=" + isCheckId +
                        ", isCheckMobile=" + isCheckMobile +
                        ", lookingFor='" + lookingFor + '\'' +
                        ", sex=" + sex +
                        ", prettyLastLoginTime='" + prettyLastLoginTime + '\'' +
                        ", yixinAccountId='" + yixinAccountId + '\'' +
                        ", userBlacking='" + userBlacking + '\'' +
                        ", credit='" + credit + '\'' +
                        ", isCheckZmcredit=" + isCheckZmcredit +
                        ", zmcredit='" + zmcredit + '\'' +
                        ", creditLevel='" + creditLevel + '\'' +
                        ", creditLevelEn='" + creditLevelEn + '\'' +
                        ", creditRating=" + creditRating +
                        ", multipleVerify=" + multipleVerify +
                        ", isCheckHouse=" + isCheckHouse +
                        ", isCheckVehicle=" + isCheckVehicle +
                        ", isCheckOccupation=" + isCheckOccupation +
                        ", isCheckEducation=" + isCheckEducation +
                        ", education=" + education +
                        ", isCheckCorp=" + isCheckCorp +
                        ", avatarBox=" + avatarBox +
                        '}';
            }
        }
    }
}
