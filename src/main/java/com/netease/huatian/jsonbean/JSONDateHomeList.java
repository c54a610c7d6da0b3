/*
 * A dating home page holding a list of JSONDating entries, banners and one party item. Each
 * JSONDating joins the posting DatingUser, the HomeDating details and the users who applied, plus
 * distance and profile extras. Only dataList is handed to RawData, so banners and party are read
 * straight from their fields.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONDateHomeList extends JSONBase implements RawData<JSONDateHomeList.JSONDating>, Serializable {
    private static final long serialVersionUID = -3359661572113789880L;
    public ArrayList<JSONDating> dataList;
    public ArrayList<JSONBanner> banners;
    /**
     * JSONPairItem is an inner class, so each instance is tied to an enclosing JSONDateHomeList.
     */
    public JSONPairItem party;

    public static class JSONBanner implements Serializable {

        private static final long serialVersionUID = 3446411577729448108L;

        public String id;

        public String targetUrl;//跳转地址
        public String picUrl;//广告地址，目前是一张图片
        public String title;

    }

    public class JSONPairItem implements Serializable {
        /**
         * 活动
         */

        private static final long serialVersionUID = -5660053388756838041L;
        public String id;
        public String address;
        public String summary;
        public String title;
        public String mobilePhoto;
        /**
         * Costs, counts, limits and states are all strings here, so compare the state codes as
         * text and parse the numbers before arithmetic.
         */
        public String maleCost;
        public String femaleCost;
        public String startTime;
        public String endTime;
        public String maleFinalCount;
        public String femaleFinalCount;
        public String province;
        public String unread;//优化好友配对消息


        public String signupState;//活动状态: 1:已结束, 2:已截止, 3:报名中, 4:未开始
        public String activityState;//后台返回标签：0:正常, 1:升级活动, 2:已结束, 3:未开启, 4:无推广活动
        public String prettyPartyTime;
        public String userSignupState;//  0:未报名、1:已报名(无订单)、2:已报名（有订单 ）、3:支付确认中（ap掉单）、4:已退款


        public String wholeState;//活动状态：0:活动结束,1:海报滚动展示，2成员列表
        public String maleLimit;//活动男女上限
        public String femaleLimit;//活动男女上限
    }

    public static class JSONDating implements Serializable {

        /**
         * 用户后台数据
         */

        private static final long serialVersionUID = 3861416398781472489L;

        /**
         * user, dating and applyUser are null when absent, and applyCount is a separate int that
         * nothing here ties to applyUser.size().
         */
        public DatingUser user;
        public HomeDating dating;
        public ArrayList<SignedUser> applyUser;
        /**
         * A string, not a number, so parse it before sorting or comparing by distance.
         */
        public String distance;
        /* 异性单身才用到这个 */
        public long lastTrendTime;// 最后一条动态创建时间
        public int applyCount;//活动报名人数
        public int imageCount;//相册图片总数
        /**
         * A primitive long that reads 0 when not set.
         */
        public long locationTime;

        // 附加信息
        public int salary;
        public int education;
        public String formatTime;

    }

    public static class DatingUser implements Serializable {

        private static final long serialVersionUID = -7069546072349837829L;
        public String id;

        public String name;

        public int age;

        public int sex;// 图标，0：女的，1：男的

        public String avatar; // 头像

        public int height; // 身高

        public int vipType; // >0：会员，<=0：非会员

        public int userIsOnline; // 0代表用户在线，1代表用户不在线

        public String prettyLastLoginTime;// 登录时间

        public boolean userBlacking; // 1 被拉黑, 0 未拉黑
    }

    public static class HomeDating implements Serializable {
        private static final long serialVersionUID = -4117834339201098553L;
        public String id;
        /* 约会类型:1、请客吃饭 2、看电影 3、逛街 4、猎人约会 */
        public int datingType;
        /* 1:经济性约会 2:非经济性约会  */
        public int payType;
        public String address;
        public String desc;
        public String createTime;//活动创建时间
        /**
         * A long, while createTime beside it is a string.
         */
        public long specialTime;
        /* 0:已结束 1:约会广播中 2:被邀请 3:我邀请了他 4:我们配对了 ，?1代表获取异性总单身数*/
        public int activityStatus;
        public int timeType;
        /*超级猎人 0：否 1：猎人交友 2：用户超级专享 */
        public int applyType;
    }

    /**
     * A minimal view of an applicant: avatar, sex and id.
     */
    public static class SignedUser implements Serializable {
        private static final long serialVersionUID = -8769546072349837829L;

        public String avatar;
        public int sex;
        public String id;
    }

    /**
     * Returns the dataList field itself, which is null when it was never set.
     */
    @Override
    public ArrayList<JSONDating> getData() {
        return dataList;
    }

    /**
     * Returns the same constant 2 as the other list types here.
     */
    @Override
    public int getPageMode() {
        return 2;
    }

}
