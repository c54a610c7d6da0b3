/*
 * Public-field bean for a welfare award result, extending JSONBase, with balance, key count,
 * prompts, award tips and attachment info. The nested static classes follow the nesting of
 * attachInfo down to the avatar box image patterns.
 */
package com.netease.huatian.jsonbean;

import java.util.List;
import java.util.Map;

public class WelfareAwardResult extends JSONBase {

    public long balance;

    public int keyAvaliable;

    public List<String> prompts;

    public int type;

    public Map<String, String> awardTips;

    public AttachInfo attachInfo;

    public static class AttachInfo {
        public String avatarUrl;
        public String avatarBoxName;
        public String durationDay;
        public String desc;
        public String price;
        public AvatarBoxBean avatarBox;

        public static class AvatarBoxBean {
            public ImageBean image;

            public static class ImageBean {
                public String patternOne;
                public String patternTwo;
            }
        }
    }
}
