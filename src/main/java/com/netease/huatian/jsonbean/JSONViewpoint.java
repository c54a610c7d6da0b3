/*
 * Holds one viewpoint post with its topic, text, praise and comment counts, author and praise
 * state. It can be built from a JSONViewpointDetail. Two display values, an options summary and a
 * Spannable of the content, are built on first request and cached in transient fields, so they are
 * not serialized and are rebuilt after deserialization.
 */
package com.netease.huatian.jsonbean;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.utils.TextSpanEngine;

import java.io.Serializable;

/**
 * 我的观点
 */

public class JSONViewpoint implements Serializable {
	private static final long serialVersionUID = 427070989246901121L;
	public String viewId;
	public long topicId;
	public String title;
	public String content;
	public long praiseCount;
	public long commentCount;
	public JSONUser op;
	public String createdTimeStr;
	public boolean praised;
	/** 点赞标记 **/
	public int praisedFlag;
	public long createdTime;

	/**
	 * Copies fields from detail, renaming topicContent to title, viewContent to content and the
	 * string createdTime to createdTimeStr. praisedFlag and the long createdTime stay 0. detail
	 * must not be null.
	 */
	public static JSONViewpoint fromJSONViewpointDetail(JSONViewpointDetail detail) {
		JSONViewpoint viewpoint = new JSONViewpoint();
		viewpoint.topicId = detail.topicId;
		viewpoint.viewId = detail.viewId;
		viewpoint.title = detail.topicContent;
		viewpoint.content = detail.viewContent;
		viewpoint.createdTimeStr = detail.createdTime;
		viewpoint.praiseCount = detail.praiseCount;
		viewpoint.commentCount = detail.commentCount;
		viewpoint.op = detail.op;
		viewpoint.praised = detail.isPraise;
		return viewpoint;
	}

	private transient Spannable spannable;
	private transient String optionDesc;

	/**
	 * Built once, then cached, so later count changes are not reflected. Example: praise 3 and
	 * comments 0 gives only the praise text; praise 0 and comments 5 starts from "" and gives only
	 * the comment text; both positive gives praise, divider, comment. If both are 0 the result
	 * stays null and is rebuilt on every call.
	 */
	public String getOptionDesc(Resources res) {
		if (optionDesc == null) {
			if (praiseCount > 0) {
				optionDesc = String.format(
						res.getString(R.string.love_praise_template), NumberFormatUtil.formatNumber(praiseCount));
			}
			if (commentCount > 0) {
				if (praiseCount > 0) {
					optionDesc += res.getString(R.string.love_idea_wall_viewpoint_option_divider);
				} else {
					optionDesc = "";
				}
				optionDesc += String.format(
						res.getString(R.string.love_comment_template), NumberFormatUtil.formatNumber(commentCount));
			}
		}
		return optionDesc;
	}

	/**
	 * 缓存展示用的内容，避免重复构造
	 */
	public Spannable getSpannable(Context context, View view) {
		// The first call's context and view fix the cached result; later calls with another view
		// get the same Spannable back.
		if (spannable == null) {
			spannable = TextSpanEngine.getInstance(context).toSpannableForView(content, view);
		}
		return spannable;
	}
}
