/*
 * JSON shape for a page of love test results: a list of entries plus an all-completed flag. Each
 * entry carries display texts, a banner image URL, the test route, and completion and visibility
 * flags. The fragment matches entries by type when it applies visibility changes.
 */
package com.netease.huatian.module.profile.lovetest.result;

import android.support.annotation.Keep;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;

@Keep
public class LoveTestResultListBean extends JSONBase {

    @Keep
    public static class Result {
        public String backgroundImage;
        public boolean isCompleted;
        public String resultDesc;
        public String result;
        public int type;
        public String title;
        public String testUrl;
        /**
         * Flipped in place by the fragment after a confirmed visibility change, so later full
         * rebinds show the new state.
         */
        public boolean visible;
    }

    public List<Result> data;
    public boolean isCompletedAll;

}
