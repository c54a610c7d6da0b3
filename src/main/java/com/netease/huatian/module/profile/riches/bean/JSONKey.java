package com.netease.huatian.module.profile.riches.bean;

import com.netease.huatian.jsonbean.JSONBase;

import java.io.Serializable;
import java.util.List;

/**
 * The user's keys: how many are usable, what they can be used for, and the tasks that earn more.
 */
public class JSONKey extends JSONBase {

    private int keyAvaliable;
    private String keyAvaliableDetails;
    private List<UseKeysItemsBean> userKeysItems;
    private List<ObtainKeysItemsBean> obtainKeysItems;

    public int getKeyAvaliable() {
        return keyAvaliable;
    }

    public String getKeyAvaliableDetails() {
        return keyAvaliableDetails;
    }

    public List<UseKeysItemsBean> getUserKeysItems() {
        return userKeysItems;
    }

    public List<ObtainKeysItemsBean> getObtainKeysItems() {
        return obtainKeysItems;
    }

    /**
     * Something keys can be spent on; link opens it.
     */
    public static class UseKeysItemsBean implements Serializable {
        private String imageUrl;
        private String name;
        private String desc;
        private String actionName;
        private String link;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getActionName() {
            return actionName;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * A task that earns count keys. status: 0 not started (link opens the task), 1 done and the
     * reward can be received (by type), 2 reward received.
     */
    public static class ObtainKeysItemsBean implements Serializable {
        private String imageUrl;
        private String name;
        private int count;
        private int type;
        private int status;
        private String link;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public boolean isTaskUnStart() {
            return status == 0;
        }

        public boolean isTaskCompleted() {
            return status == 1;
        }

        public boolean isTaskFinished() {
            return status == 2;
        }
    }
}
