/*
 * Carries the home data of the course section as public fields, plus wrapper types that turn parts
 * of it into typed list items. Each wrapper implements LoveHomeType and returns a fixed code from
 * getType: 0 for the empty item, 1 for exams with recent takers, 2 for courses and 3 for relief.
 * The wrappers only keep the references passed to their constructors and add no logic. The nested
 * data classes carry @Keep, so code shrinking does not strip or rename them.
 */
package com.netease.huatian.module.loveclass.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * "课程"页面首页数据
 */
@Keep
public class LoveHomeBean {

    /***
     * 首页列表项的类型，实现如下
     * {@link WrapForExcellentCourse 精品课}
     * {@link WrapExamForProfessionalTetstBean 专业测评}
     */
    public interface LoveHomeType {
        /**
         * Codes tell item kinds apart; each wrapper below returns a different constant.
         */
        int getType();
    }

    /***
     * {@link LoveHomeType} 为空时，模型
     */
    public static class WrapForEmpty implements LoveHomeType {

        @Override
        public int getType() {
            // Code 0 marks a placeholder item that carries no data.
            return 0;
        }
    }

    /***
     * {@link LoveHomeType} ，心理问题求助
     */
    public static class WrapForRelif implements LoveHomeType {
        public ReliefBean relief;

        /**
         * Stores the given relief data as is; a null argument is not checked.
         */
        public WrapForRelif(ReliefBean relief) {
            this.relief = relief;
        }

        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * {@link LoveHomeType} ，精品课
     */
    public static class WrapForExcellentCourse implements LoveHomeType {
        public List<CourseBean> courses;

        /**
         * Keeps the given list reference itself, so later changes to that list show here too.
         */
        public WrapForExcellentCourse(List<CourseBean> courses) {
            this.courses = courses;
        }

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * {@link LoveHomeType} ，专业测评
     */
    public static class WrapExamForProfessionalTetstBean implements LoveHomeType {
        public List<ExamBean> exams;
        public List<RecentExamBean> recentExams;

        /**
         * Holds both lists in one item, so one list entry can carry the exams and their recent
         * takers together.
         */
        public WrapExamForProfessionalTetstBean(List<ExamBean> exams, List<RecentExamBean> recentExams) {
            this.exams = exams;
            this.recentExams = recentExams;
        }

        @Override
        public int getType() {
            return 1;
        }
    }


    public boolean courseUpdate;//是否存在更新的课程
    public ReliefBean relief;
    public List<ExamBean> exam;
    public List<CourseBean> course;
    public List<RecentExamBean> recentExamUser;
    public long examTotalCount;//专业测评的数量
    public long courseTotalCount;//精品课的数量

    /**
     * 求助信息
     */
    @Keep
    public static class ReliefBean {

        public int problemSolvedNumber;
        public String onlineConsultationUrl;
        public String firstAidUrl;
    }

    /**
     * 专业测评，最近测评的人
     */
    @Keep
    public static class RecentExamBean {

        public String nick;
        public String avatar;
        public String finishTime;
        public String examTitle;
    }

    /**
     * 专业测评
     */
    @Keep
    public static class ExamBean {

        public String title;
        public String subtitle;
        public String tag;
        public String coverImage;
        public String titleImage;
        public String backgroundImage;
        public String questionCount;
        public String participantCountStr;
        public long id;
        public String detailUrl;
        public boolean hasBuy;
    }

    /**
     * 精品课
     */
    @Keep
    public static class CourseBean {

        public String updateCount;
        public String title;
        public String coverImage;
        public String learningPeopleCount;
        public String subTitle;
        public String totalChapter;
        public String userStatus;
        public long id;
        public String instituteBackgroundImage;
        public String instituteTitleImage;
        public List<String> learningPeopleAvatars;

        public String mainTitle;

    }

}
