/*
 * Holds one love-class home page: a flag and two lists, with nested BannerData and CourseData for
 * each banner's image and link and each course's display and progress numbers. No setter or
 * constructor fills the fields, so they keep Java defaults (false, null, 0) until something
 * outside the class writes them.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the love class home: its banners and courses, and whether the user's own courses
 * were updated.
 */
public class ClassData implements Serializable {

    private boolean myCourseUpdate;
    /**
     * Either list can be null; its getter returns the stored list itself, so a caller's changes
     * show up here.
     */
    private List<BannerData> banner;
    private List<CourseData> course;

    public boolean isMyCourseUpdate() {
        return myCourseUpdate;
    }

    public List<BannerData> getBanner() {
        return banner;
    }

    public List<CourseData> getCourse() {
        return course;
    }

    /**
     * Declares Serializable like its outer class, whose banner list holds these items.
     */
    public static class BannerData implements Serializable {
        private String imageUrl;
        private String activityUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getActivityUrl() {
            return activityUrl;
        }
    }

    public static class CourseData implements Serializable {
        private String id;
        private String title;
        private String coverImage;
        private int learningPeopleCount;
        private int totalChapter;
        private int updateCount;
        private int userStatus;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public int getLearningPeopleCount() {
            return learningPeopleCount;
        }

        public int getTotalChapter() {
            return totalChapter;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public int getUserStatus() {
            return userStatus;
        }
    }
}
