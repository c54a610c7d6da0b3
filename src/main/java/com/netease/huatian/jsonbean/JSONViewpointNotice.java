/*
 * Holds one viewpoint notification: either a praise or a comment or reply, with the acting user,
 * the comment, the viewpoint it concerns and the commented object. Three display Spannables are
 * built lazily on first call and cached in transient fields, so they are not serialized and are
 * built again after deserialization. isTopicMaster caches its answer the same way. The nested View
 * class hides android.view.View inside this class, which is why the methods that take a real view
 * use the fully qualified name.
 */
package com.netease.huatian.jsonbean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.utils.TextSpanEngine;

import java.io.Serializable;

/**
 * 心动说的消息通知
 */
public class JSONViewpointNotice implements Serializable {
	private static final long serialVersionUID = 2174459853588752734L;

	/** 点赞 **/
	public final static int NOTICE_TYPE_PRAISE = 1;
	/** 评论/回复 **/
	public final static int NOTICE_TYPE_COMMENT = 2;
	
	public int innerType;
	public JSONUser user;
	public boolean isPraise;
	public Comment comment;
	public View view;
	/** 评论对象 **/
	public CommentedObject commentedObject;
	public long createdTime;
	/** 上次看通知的时间 **/
	public long lastVistTime;
	public String createdTimeStr;

	private transient Spannable spannable;
	private transient Spannable targetSpannable;
	private transient Spannable praiseSpannable;
	
	
	public Spannable getPraiseSpannable() {
		if (praiseSpannable == null) {
			String text = comment == null ? null : comment.content;
			text = text == null ? "" : text;
			// Appends a four-character text marker after the comment text and covers exactly those
			// four characters with the drawable. Example: content of length 1 puts the span at 1
			// to 5; a null comment or null content uses "", so the span is 0 to 4.
			praiseSpannable = new SpannableStringBuilder(text + "[点赞]");
			Drawable rewardDrawable = ResUtil.getDrawable(R.drawable.home_praised);
			rewardDrawable.setBounds(0, 0, rewardDrawable.getIntrinsicWidth(),
					rewardDrawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(rewardDrawable, ImageSpan.ALIGN_BASELINE);
			praiseSpannable.setSpan(span, text.length(), text.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			return praiseSpannable;
		}
		return praiseSpannable;
	}
	
	/**
	 * commentedType 1 picks the comment-on-viewpoint string and any other value picks the reply
	 * string; a null comment yields "". The text is fixed on the first call.
	 */
	public Spannable getSpannable(Context context, android.view.View attachedView){
		if(spannable == null) {
			//comment.commentedType, 1: 评论观点, 2: 回复评论
			String text = comment == null ? "" 
					: comment.commentedType == 1 
					? ResUtil.getFormattedString(R.string.love_idea_wall_msg_comment_viewpoint, comment.content)
							: ResUtil.getFormattedString(R.string.love_idea_wall_msg_reply_comment, comment.content);
			spannable = TextSpanEngine.getInstance(context).toSpannableForView(text, attachedView);
		}
		return spannable;
	}
	
	public Spannable getTargetSpannable(Context context, android.view.View view) {
		if(targetSpannable == null) {
			TextSpanEngine textEngine = TextSpanEngine.getInstance(context);
			// A null commentedObject gives an empty target text.
			String text = commentedObject == null ? ""
					: commentedObject.content;
			targetSpannable = textEngine.toSpannableForView(text, view);
		}
		return targetSpannable;
	}
	
	public String getViewId(){
		// Both getters are null-safe: with no view they return null and false.
		return view != null ? view.viewId : null;
	}
	
	public boolean isDeleted(){
		return view != null ? view.deleted : false;
	}
	
	
	private transient Boolean iSTopicMaster;
	public boolean isTopicMaster(){
		if(iSTopicMaster == null){
			// True only when user, view and user.id are all non-null and user.id equals
			// view.userId. The Boolean field is null until the first call and holds the result
			// after that, so later changes to user or view are not seen.
			iSTopicMaster = (user != null && view != null && user.id != null) ? user.id.equals(view.userId) : false;
		}
		return iSTopicMaster;
	}
	
	public void setPraise(boolean isPraise){
		this.isPraise = isPraise;
	}

	public static class Comment implements Serializable {
		private static final long serialVersionUID = -4782978473801515194L;
		public String commentId;
		public int commentedType;
		public String content;
	}

	/**
	 * This name hides android.view.View inside the enclosing class.
	 */
	public static class View implements Serializable {
		private static final long serialVersionUID = 8650636261100735255L;
		public String viewId;
		public String userId;
		/** 该记录被动作者是否删除 **/
		public boolean deleted;

	}
	
	/** 被评论的对象的信息 */
	public static class CommentedObject implements Serializable {
		private static final long serialVersionUID = -5976589221008588627L;
		public long id;
		public String content;
	}
}
