/*
 * Holds plain state for the new-comer dialog: foreground load, visibility and detail data, and
 * background shown, clicked and enabled flags with push content. DetailBean is kept through
 * shrinking by @Keep.
 */
package com.netease.huatian.module.index;

import android.support.annotation.Keep;

import com.netease.huatian.jsonbean.JSONPushContentBean;

public class NewComerDialogBean {

    public static class NewComerDialogForgroundBean {
        public boolean loaded;
        public boolean visible;
        public DetailBean detail;
    }

    @Keep
    public static class DetailBean {

        public String name;
        public String desc;
        public String avatar;
        public String coverImage;
        public String amount;
        public long expiredTime;
        public String expiredDays;
        public String type;

    }

    public static class NewComerDialogBackgrondBean {
        public boolean shown;
        public boolean clicked;
        public boolean enabled;
        public JSONPushContentBean pushContent;
    }

    /**
     * One shared mutable instance; any writer changes the state seen by every reader.
     */
    public static final NewComerDialogBackgrondBean backgroundBean = new NewComerDialogBackgrondBean();
}
