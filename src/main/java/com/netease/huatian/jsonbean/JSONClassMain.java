/*
 * Holds a course and exam page: CourseBean items with a total count and an update flag, ExamBean
 * items with their own total, and one Relief entry with a cover image and a detail link. All
 * nested types are static and Serializable, so the whole tree can go through Java serialization.
 * Getters return the stored references directly, so any list obtained from them is shared with
 * this object.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class JSONClassMain implements Serializable {
	private List<CourseBean> course;
	/**
	 * A separate value from the course list; nothing here ties it to course.size(). It has a
	 * getter but no setter.
	 */
	private long courseTotalCount;
	/**
	 * Defaults to false when never set; it is written through setCourseUpdate and read through
	 * isCourseUpdate.
	 */
	private boolean courseUpdate;
	private List<ExamBean> exam;
	/**
	 * Like courseTotalCount, a count kept apart from its list, with only a getter.
	 */
	private long examTotalCount;
	/**
	 * A single entry, not a list, and only a getter is declared for it.
	 */
	private Relief relief;

	public List<CourseBean> getCourse() {
		return course;
	}

	public long getCourseTotalCount() {
		return courseTotalCount;
	}

	public List<ExamBean> getExam() {
		return exam;
	}

	public long getExamTotalCount() {
		return examTotalCount;
	}

	public Relief getRelief() {
		return relief;
	}

	public boolean isCourseUpdate() {
		return courseUpdate;
	}

	public void setCourse(List<CourseBean> course) {
		this.course = course;
	}

	public void setCourseUpdate(boolean courseUpdate) {
		this.courseUpdate = courseUpdate;
	}

	public void setExam(List<ExamBean> exam) {
		this.exam = exam;
	}

	public static class CourseBean implements Serializable {
		private String coverImage;
		private int id;
		private String instituteBackgroundImage;
		private String instituteTitleImage;
		/**
		 * A string, unlike the int totalChapter and updateCount, so parse it before doing
		 * arithmetic.
		 */
		private String learningPeopleCount;
		private String title;
		private int totalChapter;
		private int updateCount;
		/**
		 * A plain int with no range set in this class; it reads 0 when never set.
		 */
		private int userStatus;

		public String getCoverImage() {
			return coverImage;
		}

		public int getId() {
			return id;
		}

		public String getInstituteBackgroundImage() {
			return instituteBackgroundImage;
		}

		public String getInstituteTitleImage() {
			return instituteTitleImage;
		}

		public String getLearningPeopleCount() {
			return learningPeopleCount;
		}

		public String getTitle() {
			return title;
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

		public void setCoverImage(String coverImage) {
			this.coverImage = coverImage;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setInstituteBackgroundImage(String instituteBackgroundImage) {
			this.instituteBackgroundImage = instituteBackgroundImage;
		}

		public void setInstituteTitleImage(String instituteTitleImage) {
			this.instituteTitleImage = instituteTitleImage;
		}

		public void setLearningPeopleCount(String learningPeopleCount) {
			this.learningPeopleCount = learningPeopleCount;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTotalChapter(int totalChapter) {
			this.totalChapter = totalChapter;
		}

		public void setUpdateCount(int updateCount) {
			this.updateCount = updateCount;
		}

		public void setUserStatus(int userStatus) {
			this.userStatus = userStatus;
		}
	}

	public static class ExamBean implements Serializable {
		private String backgroundImage;
		private String detailUrl;
		/**
		 * Read through isHasBuy rather than a get-prefixed getter, following boolean getter
		 * naming.
		 */
		private boolean hasBuy;
		private int id;
		/**
		 * The participant count is kept as ready text, separate from the int questionCount.
		 */
		private String participantCountStr;
		private int questionCount;
		private String subtitle;
		private String title;
		private String titleImage;

		public String getBackgroundImage() {
			return backgroundImage;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public int getId() {
			return id;
		}

		public String getParticipantCountStr() {
			return participantCountStr;
		}

		public int getQuestionCount() {
			return questionCount;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getTitle() {
			return title;
		}

		public String getTitleImage() {
			return titleImage;
		}

		public boolean isHasBuy() {
			return hasBuy;
		}

		public void setBackgroundImage(String backgroundImage) {
			this.backgroundImage = backgroundImage;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}

		public void setHasBuy(boolean hasBuy) {
			this.hasBuy = hasBuy;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setParticipantCountStr(String participantCountStr) {
			this.participantCountStr = participantCountStr;
		}

		public void setQuestionCount(int questionCount) {
			this.questionCount = questionCount;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleImage(String titleImage) {
			this.titleImage = titleImage;
		}
	}

	/**
	 * A minimal entry holding just an image and a link, used as the single relief value above.
	 */
	public static class Relief implements Serializable {
		private String coverImage;
		private String detailUrl;

		public String getCoverImage() {
			return coverImage;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public void setCoverImage(String coverImage) {
			this.coverImage = coverImage;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}
	}
}
