package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * The gift list of a voice call: each gift with its price, the affinity and glamour it gives, the
 * affinity it needs to unlock and its free count; animation is the address of its animation zip.
 */
public class JSONGiftBean extends JSONBase {

    private List<CallGift> list;

    public List<CallGift> getList() {
        return list;
    }

    public static class CallGift implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String animation;
        private int price;
        private int affinity;
        private int glamourScore;
        private int affinityScore;
        private int affinityLevel;
        private int freeAmount;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAnimation() {
            return animation;
        }

        public int getPrice() {
            return price;
        }

        public int getAffinity() {
            return affinity;
        }

        public int getGlamourScore() {
            return glamourScore;
        }

        public int getAffinityScore() {
            return affinityScore;
        }

        public int getAffinityLevel() {
            return affinityLevel;
        }

        public int getFreeAmount() {
            return freeAmount;
        }

        public void setFreeAmount(int freeAmount) {
            this.freeAmount = freeAmount;
        }
    }
}
