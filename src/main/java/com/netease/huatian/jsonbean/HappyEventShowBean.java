/*
 * Holds a page of recommended happy events and the offset for the next request, with
 * WeddingRecommend for each event and WeddingPicture for each cover picture; values are read
 * through getters.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the recommended happy events (weddings) and the offset of the next page.
 */
public class HappyEventShowBean extends JSONBase {

    /**
     * Null when nothing was filled in; getList hands back this same list object.
     */
    private List<WeddingRecommend> list;
    private int nextOffset;

    public List<WeddingRecommend> getList() {
        return list;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public static class WeddingRecommend implements Serializable {
        private long id;
        private String nickName;
        private String spouseNickname;
        private long startTime;
        private int processStatus;
        /**
         * Declared as an ArrayList and returned as the same object, so changes by callers show up
         * here.
         */
        private ArrayList<WeddingPicture> coverList;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSpouseNickname() {
            return spouseNickname;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getProcessStatus() {
            return processStatus;
        }

        public ArrayList<WeddingPicture> getCoverList() {
            return coverList;
        }
    }

    public static class WeddingPicture implements Serializable {
        private String originalURL;
        private String thumbnailURL1;
        private String thumbnailURL2;

        public String getOriginalURL() {
            return originalURL;
        }

        public String getThumbnailURL1() {
            return thumbnailURL1;
        }

        public String getThumbnailURL2() {
            return thumbnailURL2;
        }

        /**
         * The only setter in this file: it replaces the original address in place, while both
         * thumbnail addresses keep what they held.
         */
        public void setOriginalURL(String originalURL) {
            this.originalURL = originalURL;
        }
    }
}
