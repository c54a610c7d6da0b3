/*
 * Holds a friend's emotional Q&A data for a paged list. compareTimeline is the item list exposed
 * through RawData.getData, and qaInfo and newQuestion reuse nested types from JSONPersonalQA. Each
 * JSONFriendQAItem carries one question, its options, the user's answer and a CompareQA result
 * matching the two sides' answer ids.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 朋友的情感问答的解析类
 * 
 */
public class JSONFriendQA extends JSONBase implements RawData<JSONFriendQA.JSONFriendQAItem> {

	private static final long serialVersionUID = -8005896848785866113L;

	@Override
	public int getPageMode() {
		// Returns page mode 2, unlike the 3 returned by the gift, group-message and home-page
		// beans.
		return 2;
	}
	/**
	 * qa列表
	 */
	public ArrayList<JSONFriendQAItem> compareTimeline;
	/**
	 * qa信息
	 */
	public JSONPersonalQA.QaInfo qaInfo;

	public JSONPersonalQA.NewQuestion newQuestion;

	public static class JSONFriendQAItem implements Serializable {
		private static final long serialVersionUID = 4044449498338647828L;
		public String category;
		public String title;
		public ArrayList<String> options;
		/**
		 * 通过questionId来将问题和答案对应起来
		 */
		public String questionId;
		public int type;
		/**
		 * 用户自己的答案
		 */
		public int userAnswer;

		/**
		 * 询问他人的答案过程
		 */
		public boolean hasAnswered;
		public boolean reAnswerable;

		public int answerId;

		public CompareQA compare;

	}

	public static class CompareQA implements Serializable {
		public boolean match;
		public int otherAnswerId;
		public int myAnswerId;
	}

	/**
	 * Returns the field itself, so the result is null when no timeline was set.
	 */
	@Override
	public ArrayList<JSONFriendQAItem> getData() {
		return compareTimeline;
	}
}
