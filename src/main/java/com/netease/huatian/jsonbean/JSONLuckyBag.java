/*
 * Serializable lucky-bag info: today's sign-in flag, a day count, and lists of recent winners,
 * prizes and bag contents. The nested holders are inner, non-static classes, so each instance is
 * tied to an enclosing JSONLuckyBag.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * 幸运红包基本信息
 */
public class JSONLuckyBag implements Serializable {
    public boolean hasSignInToday;
    public int lastDays;
    public List<LuckyUser> recentLuckyUsers;
    public List<Prize> prizeList;
    public List<LuckyBagContent> luckyBagContentList;

    public class LuckyUser implements Serializable {
        public String prize;
        public String nick;
        public String province;
    }

    public class Prize implements Serializable {
        public String name;
        public String icon;
    }

    public class LuckyBagContent implements Serializable {
        /**
         * Compile-time constant, which is why a static field is allowed in this non-static inner
         * class.
         */
        public static final String TYPE_CROWN = "AVATAR_EFFECT";
        public String prizeType;
        public String duration;
        public String name;
        public String icon;
        public String desc;
        public String link;
    }
}
