/*
 * Renders one message row from a database cursor into a TxtViewHolder: the text, an optional photo
 * or video thumbnail, an optional question-and-answer block, and the click targets. bindContent
 * hands the cursor to bindMessage. bindMessage reads the columns, lays out the bubble, thumbnail,
 * QA and praise views, and picks click handlers by the type column. It then builds the display
 * string and passes it through the span engine, markdown-link replacement and bare-URL linkifying,
 * in that order. The span engine, image fetcher and friend sex are set once in the constructor and
 * reused for every bind.
 */
package com.netease.huatian.module.conversation.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.FullScreenActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.constants.JiaoYou;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.module.conversation.NoLineClickSpan;
import com.netease.huatian.module.conversation.core.MsgViewHolder.BaseViewHolder;
import com.netease.huatian.module.conversation.core.MsgViewHolder.TxtViewHolder;
import com.netease.huatian.module.conversation.item.MsgGlobalData;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDynamicFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.video.VideoFragment;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are reused across rows, so each bind sets or clears every visibility, padding, width and
 * listener it relies on.
 */
public class TxtItemView extends BaseItemViewWithUser {

	/**
	 * 匹配链接
	 */
	private static Pattern sUrlPattern = Pattern.compile("(http|https|jiaoyou)://[^\\s()]+");
	/**
	 * markdown 语法 , [描述文字](http://example.com)
	 */
	private static Pattern sMarkdownLinkPattern = Pattern.compile("\\[([^\\[\\]]+)]\\(((http|https|jiaoyou)://[^\\s()]+)\\)");
	private final TextSpanEngine spanEngine;
	private NetworkImageFetcher imageFetcher;
	/**
	 * Taken from getItemViewType2; only compared with 1, which selects the female QA strings,
	 * while any other value selects the male ones.
	 */
	private final int friendSex;
	
	public TxtItemView(Context context, MsgGlobalData data){
		super(context);
		spanEngine = TextSpanEngine.getInstance(getContext());
		imageFetcher = data.getImageFetcher();
		friendSex = data.getItemViewType2();
	}
	
	/**
	 * Returns null for empty input. The title and option are both put only after every JSON read
	 * succeeds, so a missing key, bad JSON or an answerId outside the options array yields an
	 * empty map, which the caller treats like null. answerId is 1-based: answerId 2 picks
	 * options[1].
	 */
	private Map<String, String> parseQaJson(String jsonValue){
		if(StringUtils.isEmpty(jsonValue)) {
			return null;
		}
		JSONObject json;
		Map<String, String> map = new HashMap<String, String>();
		try {
			json = new JSONObject(jsonValue);
			String title = json.getString("title");
			int answerId = json.getInt("answerId");
			String option = json.getJSONArray("options").getString(answerId - 1);
			map.put("title", title);
			map.put("option", option);
		} catch (JSONException e) {
			L.error(e);
		}
		return map;
	}

	/**
	 * 华为支付 后台人员发消息
	 */
	private SpannableStringBuilder buildPayAdminSpan(String txt, boolean isFromMe){
		// Drops the original message text and shows a fixed resource string instead; only its last
		// two characters are clickable, and they open txt.
		String showTxt = getContext().getString(R.string.huawei_pay_admin_msg);
		SpannableStringBuilder span = new SpannableStringBuilder(showTxt);
		span.setSpan(new NoLineClickSpan(getContext(), txt, isFromMe), showTxt.length() - 2, showTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	/**
	 * topicId may carry "topicId,commentId": "88,9" gives topic 88 and comment 9, while "88" gives
	 * topic 88 and an empty comment id. The same listener goes on both the bubble and the text so
	 * a tap anywhere in the row behaves alike.
	 */
	private void bindContentClick(final TxtViewHolder holder, TextView txt, final Bundle bundle, final String contentType, final String userId, final String userName, final String topicId, final String topicTitle){
		String topicIdTemp = "";
		String commentIdTemp = "";
		if(topicId != null){
			if(topicId.contains(",")){
				String[] sIds = topicId.split(",");
				if(sIds[0] != null)	topicIdTemp = sIds[0];
				if(sIds[1] != null) commentIdTemp = sIds[1];
			}else{
				topicIdTemp = topicId;
			}
		}
		// Copied into finals so the anonymous listener can capture them.
		final String topicIdFinal = topicIdTemp;
		final String commentIdFinal= commentIdTemp;
		View.OnClickListener listener = new View.OnClickListener(){

			// Routes by contentType: "22" opens the idea wall with topicTitle, "25" the user
			// profile, "256" or "2048" the topic detail, and any other or empty value the profile
			// dynamic page with the prepared bundle.
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(contentType)){
					if("22".equals(contentType)){//观点墙
						openIdeaWall(topicTitle);
					}else if("25".equals(contentType)){
						openUserProfile(userId, userName);
					}else if("256".equals(contentType) || "2048".equals(contentType)){
						openTopicDetail(topicIdFinal, commentIdFinal);
					}else{
						openProfileDynamic(bundle);
					}
				}else{
					openProfileDynamic(bundle);
				}
			}
		};
		holder.bubble.setOnClickListener(listener);
		txt.setOnClickListener(listener);
	}

	/**
	 * The URL is resolved at click time. An empty result shows a toast instead of opening the
	 * viewer. The viewer gets a one-item photo list at index 0 plus the bubble's current size as
	 * pre_width and pre_height.
	 */
	private void bindPhotoClick(final TxtViewHolder holder, TextView txt, final String photoJson){

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getActualUrl(photoJson);
				if(TextUtils.isEmpty(url)){
					CustomToast.showThrottledShortToast(getContext(), R.string.photo_delete);
					return;
				}
				ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				Map<String, String> item = new HashMap<String, String>();
				item.put("url", url);
				photos.add(item);

				Bundle intent = new Bundle();
				intent.putInt("index", 0);
				intent.putInt("pre_width", holder.bubble.getWidth());
				intent.putInt("pre_height", holder.bubble.getHeight());
				intent.putSerializable("photos", photos);
				Intent tIntent = new Intent(getContext(), ImageViewerActivity.class);
				tIntent.putExtras(intent);
				getContext().startActivity(tIntent);
			}
		};
		holder.bubble.setOnClickListener(listener);
		txt.setOnClickListener(listener);
		
	}

	/**
	 * Ignores a null view and only calls setPadding when the top differs, keeping the other three
	 * paddings.
	 */
	private void setTopPadding(View txt, int top){
		if(txt !=null && txt.getPaddingTop() != top){
			txt.setPadding(txt.getPaddingLeft(), top, txt.getPaddingRight(), txt.getPaddingBottom());
		}
	}

	/**
	 * The intent is built with the application context but started from the view's own context.
	 */
	private void openProfileDynamic(Bundle bundle) {
		Intent intent = SingleFragmentHelper.createIntentByName(
				getContext().getApplicationContext(), 
				ProfileDynamicFragment.class.getName(), 
				"ProfileDynamicFragment", 
				bundle, 
				null, 
				BaseFragmentActivity.class);
		getContext().startActivity(intent);
	}
	/**
	 * Receives the topic title from bindContentClick. The cast requires this view to be hosted
	 * directly by an Activity context.
	 */
	private void openIdeaWall(String fuelprint_id) {
		Intent intent = LoveIdeaWallMainFragment.getStartedIntent((Activity) getContext(), "", fuelprint_id);//观点详情
		getContext().startActivity(intent);
	}
	
	/**
	 * commentID is empty when the topic id had no comma.
	 */
	private void openTopicDetail(String topicId, String commentID) {
		Bundle bundle = new Bundle();
		bundle.putString("topic_id", topicId);
		bundle.putString("target_comment_id", commentID);
		bundle.putString("key_from", "topic_from_message");
		Intent intent = SingleFragmentHelper.createIntentByName(
				getContext(), 
				TopicDetailFragment.class.getName(), 
				"TopicDetailFragment", 
				bundle, 
				null, 
				BaseFragmentActivity.class);
		getContext().startActivity(intent);
	}


	private void openUserProfile(String userId, String userName) {
		Bundle mBundle = new Bundle();
		mBundle.putString("user_id", userId);
		mBundle.putString("user_name", userName);
		mBundle.putString("from_index", "message");
		mBundle.putBoolean("need_scrol_hobby", true);
		Intent intent = SingleFragmentHelper.createIntentByName(
				getContext(), 
				NewProfileFragment.class.getName(), 
				"NewProfileFragment", 
				mBundle, 
				null, 
				BaseFragmentActivity.class);
		getContext().startActivity(intent);
	}

	/**
	 * Only changes the view for own messages, so for others it keeps whatever visibility it had.
	 * It is shown only for type "37" on screens that Utils.isWidthAbove640 accepts.
	 */
	private void setVerifyVisibility(View verifyView, boolean isFromMe,
			String type) {
		if(verifyView != null && isFromMe){
			if("37".equals(type) && Utils.isWidthAbove640(verifyView.getContext())){
				verifyView.setVisibility(View.VISIBLE);
			}else{
				verifyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Because && binds tighter than ||, white is used for own messages of type "8", or of type "0"
	 * with neither trend nor photo. Example: an own type "0" message with a photo gets the
	 * left-side color.
	 */
	private void setTextColorForState(TextView txt, boolean isFromMe,
			String type, boolean isTrend, boolean hasPhoto) {
		if(("0".equals(type) && !isTrend && !hasPhoto || "8".equals(type)) && isFromMe){
			txt.setTextColor(getContext().getResources().getColor(R.color.white));
		}else{
			txt.setTextColor(getContext().getResources().getColor(R.color.msg_left_big_text_color));
		}
	}
	
	private void bindMessage(final TxtViewHolder holder, final Cursor cursor){
		// Empty when the version and flag pair matches neither branch of getMessageContent.
		final String content = getMessageContent(cursor);
		final String type = cursor.getString(cursor.getColumnIndex("type"));
		// Boolean.valueOf yields true only for the text "true", ignoring case; null gives false.
		final boolean isFromMe = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("from_me")));
		final String name = cursor.getString(cursor.getColumnIndex("friend_name"));
		final String trendId = cursor.getString(cursor.getColumnIndex("trend_id"));
		final boolean isTrend = !TextUtils.isEmpty(trendId);
		final String picInfo = cursor.getString(cursor.getColumnIndex("pic_info_play_url"));
		// A play URL makes a message playable only for type "0"; type "3" relies on pic_info_type
		// 4 instead.
		final boolean canPlay = !TextUtils.isEmpty(picInfo) && "0".equals(type);
		final boolean isPicInfo = cursor.getInt(cursor.getColumnIndex("pic_info_type")) == 4 && "3".equals(type);
		final TextView txt = holder.contentText;
		// Reset because a recycled view may still carry a line limit or ellipsis from an earlier
		// row.
		txt.setMaxLines(Integer.MAX_VALUE);
		txt.setEllipsize(null);
		
		final String photoJson = getPhotoJson(cursor, type);
		final String trendContent = cursor.getString(cursor.getColumnIndex("trend_content"));
        // "[]" counts as no photo, the same as null or empty.
        final boolean isPhoto = photoJson !=null && !"".equals(photoJson) && !"[]".equals(photoJson);
		applyBubbleStyle(holder.bubble, isFromMe, type, isTrend, isPhoto);
		setTextColorForState(txt, isFromMe, type, isTrend, isPhoto);
		setVerifyVisibility(holder.verifyView, isFromMe, type);
		if(isPhoto){
			// The play icon shows for contentType "24", type "3" video infos, or playable type "0"
			// messages.
			final boolean showPlayIcon =  "24".equals(cursor.getString(cursor.getColumnIndex("contentType"))) || isPicInfo || canPlay;
			final String actualUrl = getActualUrl(photoJson);
			final View targetPlayBtn;
			// Trend posts show their thumbnail and play icon inside the trend block, with 8dp
			// above the text. Plain photos use the bubble thumbnail and no extra padding.
			if(isTrend){  
				holder.trendThumbnail.setVisibility(View.VISIBLE);
							 
				holder.trendPlayIcon.setVisibility(showPlayIcon?View.VISIBLE:View.GONE);
				 
				holder.playIcon.setVisibility(View.GONE);
				imageFetcher.display(actualUrl, holder.trendThumbnail);
				setTopPadding(txt, DpAndPxUtils.dpToPx(8f));
				targetPlayBtn = showPlayIcon ? holder.trendPlayIcon : null;
			}else{
				holder.trendThumbnail.setVisibility(View.GONE);
				holder.trendPlayIcon.setVisibility(View.GONE);
			 
				holder.thumbnailPlayIcon.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
				holder.playIcon.setVisibility(View.VISIBLE);
				imageFetcher.display(actualUrl, holder.thumbnail);
				setTopPadding(txt, 0);
				targetPlayBtn = showPlayIcon ? holder.playIcon : null;
			}
			// The tag holds the thumbnail URL, used as a fallback video source on click.
			if(targetPlayBtn != null){
				targetPlayBtn.setTag(actualUrl);
				targetPlayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Prefers the play URL column. Otherwise it uses the base URL of the
						// tagged thumbnail, and it does nothing when both are empty.
						String videoUrl = picInfo;
						Object obj = v.getTag();
						if(TextUtils.isEmpty(videoUrl) && obj instanceof String){
							UrlBuilder builder = new UrlBuilder((String)obj);
							videoUrl = builder.getBaseUrl();
						}
						if(TextUtils.isEmpty(videoUrl)){
							return;
						}
						Intent intent = SingleFragmentHelper.createIntentByName(
								getContext(), 
								VideoFragment.class.getName(), 
								"VideoFragment", 
								VideoFragment.createArguments(actualUrl, videoUrl), 
								null, 
								FullScreenActivity.class);
						getContext().startActivity(intent);
					}
				});
			}
		}else{
			holder.playIcon.setVisibility(View.GONE);
			holder.trendThumbnail.setVisibility(View.GONE);
			setTopPadding(txt, 0);
		}

		final String qaTrend = cursor.getString(cursor.getColumnIndex("qaTrend"));
		// The QA block shows when qaTrend is exactly "true" or the type is "5".
		if ((!TextUtils.isEmpty(qaTrend) && qaTrend.equals("true")) || "5".equals(type)) {
			holder.qaContainer.setVisibility(View.VISIBLE);
			Map<String, String> qa = parseQaJson(cursor.getString(cursor.getColumnIndex("qa")));
			int titleId;
			int optionId;
			if (isFromMe) {
				titleId = R.string.conversation_my_qa_title;
				optionId = R.string.conversation_my_qa_option;
			} else {
				if (1 == friendSex) {
					titleId = R.string.conversation_friend_female_qa_title;
					optionId = R.string.conversation_friend_female_qa_option;
				} else {
					titleId = R.string.conversation_friend_male_qa_title;
					optionId = R.string.conversation_friend_male_qa_option;
				}
			}
			// With no parsed QA, only the title and option are hidden; the container stays
			// visible.
			if (qa != null && qa.size() > 0) {
				holder.qaTitleView.setVisibility(View.VISIBLE);
				holder.qaOptionView.setVisibility(View.VISIBLE);
				holder.qaTitleView.setText(getContext().getString(titleId, qa.get("title")));
				holder.qaOptionView.setText(getContext().getString(optionId, qa.get("option")));
				holder.qaTitleView.setMaxWidth(DpAndPxUtils.dpToPx(205));
				holder.qaOptionView.setMaxWidth(DpAndPxUtils.dpToPx(205));
			} else {
				holder.qaTitleView.setVisibility(View.GONE);
				holder.qaOptionView.setVisibility(View.GONE);
			}
		} else {
			holder.qaContainer.setVisibility(View.GONE);
		}

        // Shows the trend's own text for trend messages that are not QA trends, meaning qaTrend is
        // empty or "false".
        if(isTrend && !TextUtils.isEmpty(trendContent) && (TextUtils.isEmpty(qaTrend) || "false".equals(qaTrend))){
            holder.praiseView.setVisibility(View.VISIBLE);
            holder.praiseView.setText(trendContent);
        }else{
            holder.praiseView.setVisibility(View.GONE);
        }
		// Max width is 153dp for a photo without trend text, 182dp for trends, and 205dp
		// otherwise.
		if(isPhoto && StringUtils.isEmpty(trendContent)){
		    txt.setMaxWidth(DpAndPxUtils.dpToPx(153));
        }else if(isTrend){
            txt.setMaxWidth(DpAndPxUtils.dpToPx(182));
        }else if("5".equals(type)){
			txt.setMaxWidth(DpAndPxUtils.dpToPx(205));
		}else{
            txt.setMaxWidth(DpAndPxUtils.dpToPx(205));
        }
		
		if(isTrend || "1".equals(type)){
			String user_name, user_id;
			// For own messages the click target is the friend; otherwise it is the current user,
			// whose id is taken from the session token.
			if(isFromMe){
				user_name = cursor.getString(cursor.getColumnIndex("friend_name"));
				user_id = cursor.getString(cursor.getColumnIndex("friend_id"));
			}else{
				user_name = UserInfoManager.getManager().getUserPageInfo() != null ? UserInfoManager.getManager().getUserPageInfo().nickName : "";
				user_id = Utils.getSessionToken();
			}
			String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
			String topicId = cursor.getString(cursor.getColumnIndex("topicId"));
			Bundle parms = new Bundle();
			parms.putString("user_id", user_id);
			parms.putString("user_name", user_name);
			parms.putString("trend_id", trendId);
            String topicTitle = "";
            // Praise fields are added only for types "1" and "0". Other types get
            // params_from_my_welfare instead and leave topicTitle empty.
            if("1".equals(type) || "0".equals(type)){
                parms.putString("praise_content", content);
                // Photos are attached only when the JSON parses to a non-empty list.
                if(!Utils.isListEmpty(GsonUtil.fromJsonStringList(photoJson))){
                    parms.putString("praise_pics", photoJson);
                }
                topicTitle = cursor.getString(cursor.getColumnIndex("topicTitle"));
            }else{
                parms.putBoolean("params_from_my_welfare", true);
            }
			bindContentClick(holder, txt, parms, contentType, user_id, user_name ,topicId, topicTitle);
		}else if("3".equals(type) || "0".equals(type) && !TextUtils.isEmpty(getActualUrl(photoJson))){
			bindPhotoClick(holder, txt, photoJson);
			if(canPlay || isPicInfo){ //去掉照片的点击事件
				holder.bubble.setOnClickListener(null);
				txt.setOnClickListener(null);
			}
		}else if(!"1".equals(type)){
			holder.bubble.setOnClickListener(null);
			txt.setOnClickListener(null);
		}
		String msgName;
		// Maps contentType "22", "256" and "2048" to their labels, and any other or empty value to
		// the default label. Example: own message, name A, contentType "256", content "hi" and the
		// praise view hidden gives "赞了A的话题评论:hi". The content is appended only when the praise
		// view is hidden, so that visibility must be set before this block.
		if("1".equals(type)){
			String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
			if(!TextUtils.isEmpty(contentType)){
				if("22".equals(contentType)){
					contentType = "观点";
				}else if("256".equals(contentType)){
					contentType = "话题评论";
				} else if ("2048".equals(contentType)){
					contentType = "话题";
				} else {
					contentType = "动态";
				}
			}else{
				contentType = "动态";
			}
			msgName = "赞了" + name + "的" + contentType;
			if(isFromMe){
				if(!TextUtils.isEmpty(content) && holder.praiseView.getVisibility() != View.VISIBLE){
					msgName += ":" + content;
				}
			}else{
				if(!TextUtils.isEmpty(content) && holder.praiseView.getVisibility() != View.VISIBLE){
					msgName = "赞了你的" + contentType + ":" + content;
				}else{
					msgName = "赞了你的" + contentType;
				}
			}
		}else if("21".equals(type)){
			if(isFromMe){
				msgName = String.format(getContext().getString(R.string.conversation_prefix_my_st_date), name);
			}else{
				msgName = getContext().getString(R.string.conversation_prefix_friend_st_date);
			}
		}else if("2".equals(type) && isFromMe){
			msgName = String.format(getContext().getString(R.string.conversation_prefix_my_follow), name);
		}else if("3".equals(type)){
			// Appends the video or photo word depending on whether the type "3" item is a video
			// info.
			String f = isPicInfo ? "视频" : "照片";
			if(isFromMe){
				msgName = String.format(getContext().getString(R.string.conversation_prefix_my_pho_praise), name) + f;
			}else{
				msgName = String.format(getContext().getString(R.string.conversation_prefix_friend_pho_praise), name) + f;
			}
		}else if("0".equals(type)){
			msgName = content;
		}else{
			msgName = content;
		}
        // Empty text is set as-is and the method returns without building spans; the movement
        // method keeps its earlier value.
        if(StringUtils.isEmpty(msgName)) {
			txt.setText(msgName);
			return;
		}
		long currentTime = System.currentTimeMillis();
		// The conversion time is logged in milliseconds.
		SpannableStringBuilder str = spanEngine.toSpannableForView(msgName, txt);
		L.logFor(this,"conversation span time: "+(System.currentTimeMillis() - currentTime));
		// Rewrites str in place. It must run before linkifyUrls, because replacing "[text](url)"
		// with its text removes the URL so it is not matched a second time.
		applyLinks(str, isFromMe);
		// Reassigned because the pay-admin case returns a different builder.
		str = linkifyUrls(str,isFromMe);
		txt.setText(str);
		// Click spans only receive taps when the TextView uses LinkMovementMethod.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Each bare URL becomes a clickable label, and the checks run in order with the first match
	 * winning. Replacements are collected during the scan and applied from last to first so
	 * earlier offsets stay valid. Example: URLs at 0–20 and 30–50; shortening the first to 5
	 * characters first would move the second to 15–35, while going backwards leaves 0–20 untouched
	 * until last.
	 */
	private SpannableStringBuilder linkifyUrls(SpannableStringBuilder str,boolean isFromMe){
		if(!TextUtils.isEmpty(str)) {
			List<UrlTextReplace> replaces = new ArrayList<UrlTextReplace>();
			Matcher matcher = sUrlPattern.matcher(str);
			String txt;
			while (matcher.find()) {
				txt = matcher.group();
				if (StringUtils.isNotEmpty(txt) && JiaoYou.isInfoTab(Uri.parse(txt))) {//完善资料
					txt = "完善资料 >";
				} else if (JiaoYou.isEditUrl(txt)) {
					txt = "请重新编辑 >";
				} else if (JiaoYou.pathStartsWith(txt, "/wap/user/verified/new/mobile")) {
					txt = getContext().getString(R.string.txt_phone_verify);
				} else if (JiaoYou.pathStartsWith(txt, "/phone/audioTag")) {
					txt = getContext().getString(R.string.click_to_check);
				} else if (JiaoYou.isVerifiedPath(txt)) {
					txt = getContext().getString(R.string.verify_again);
				} else if (txt != null && StringUtils.contains(txt,UriUtils.buildJiaoyouUriWithPath("pay", "/huawei"))) {
					// Returns at once with a new builder, discarding the rest of the message and
					// any replacements already collected.
					return buildPayAdminSpan(txt, isFromMe);
				} else if (JiaoYou.isLoveLetterUrl(txt)) {
					txt = "点击前往 >";
				} else if (JiaoYou.pathStartsWith(txt, Uri.parse(ApiUrls.ANTI_FRAUD_URL).getPath())) {
					txt = "点击查看更多防骗术 >";
				} else if (txt != null && txt.startsWith("jiaoyou")) {
					txt = "立即查看 >";
				} else if (TextUtils.equals(txt, "jiaoyou://mine/visitors")) {
					txt = "赶紧去瞧瞧 >";
				} else {
					txt = getContext().getString(R.string.txt_link);
				}
				// When the label is the URL itself, the span is set over the original text with no
				// replacement.
				if (TextUtils.equals(txt, matcher.group())) {
					str.setSpan(new NoLineClickSpan(getContext(), matcher.group(), isFromMe), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					replaces.add(new UrlTextReplace(matcher.start(), matcher.end(), txt, matcher.group()));
				}
			}
			int len = replaces.size();
			for (int i = len - 1; i >= 0; i--) {
				UrlTextReplace item = replaces.get(i);
				str.replace(item.start, item.end, item.replacement);
				// The span covers the label's length, not the URL's.
				str.setSpan(new NoLineClickSpan(getContext(), item.url, isFromMe), item.start, item.start + item.replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return str;
	}

    public static SpannableStringBuilder applyMarkdownLinks(Context context, SpannableStringBuilder str, boolean isFromMe){
        if(!TextUtils.isEmpty(str)) {
			Matcher matcher = TxtItemView.sMarkdownLinkPattern.matcher(str);
			List<UrlTextReplace> replaces = new ArrayList<UrlTextReplace>();
			while (matcher.find()){
				replaces.add(new UrlTextReplace(matcher.start(), matcher.end(), matcher.group(1), matcher.group(2)));
			}
			int len = replaces.size();
			for(int i = len - 1; i >= 0; i--){
				UrlTextReplace item = replaces.get(i);
				str.replace(item.start, item.end, item.replacement);
				str.setSpan(new NoLineClickSpan(context, item.url, isFromMe), item.start, item.start + item.replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return str;
	}
	
	/**
	 * Binds applyMarkdownLinks to this view's context.
	 */
	private SpannableStringBuilder applyLinks(SpannableStringBuilder str,boolean isFromMe){
		return applyMarkdownLinks(getContext(), str, isFromMe);
	}

	/**
	 * Returns the first element of a JSON array of URLs. It returns "" for null, empty, "[]", an
	 * empty array or malformed JSON, logging the parse error.
	 */
	private String getActualUrl(String json){
		try {
			if (json != null && !"".equals(json) && !"[]".equals(json)) {
				JSONArray jsonObjects = new JSONArray(json);
				if(jsonObjects.length() > 0){
					return jsonObjects.getString(0);
				}
			}
		} catch (JSONException e) {
			L.logTagged(tag, "getActualUrl exception: " + e);
		}
		return "";
	}

	/**
	 * Type "0" prefers trend_photos and falls back to dmPhotoList. Types "3" and "4" wrap one URL
	 * column in a one-element JSON array without escaping; a null column becomes the text null
	 * inside the quotes. All other types read photo_list.
	 */
	private String getPhotoJson(Cursor cursor, final String type){
        final String photoJson;
        if("0".equals(type)){
            String trendPhoto = cursor.getString(cursor.getColumnIndex("trend_photos"));
            if(TextUtils.isEmpty(trendPhoto)){
                photoJson =  cursor.getString(cursor.getColumnIndex("dmPhotoList"));
            }else{
                photoJson = trendPhoto;
            }
        }else if("3".equals(type)){
			photoJson = "[\"" + cursor.getString(cursor.getColumnIndex("pic_info_url")) + "\"]";
		}else if("4".equals(type)){
			photoJson = "[\"" + cursor.getString(cursor.getColumnIndex("photo_url")) + "\"]";
		}else{
            photoJson = cursor.getString(cursor.getColumnIndex("photo_list"));
        }


		return photoJson;
	}
	
	/**
	 * Version 1 with flag 1 decrypts lock_content through RsaUtil when it is non-empty. Version 0
	 * reads the content column directly. Any other pair gives "".
	 */
	private String getMessageContent(Cursor cursor) {
		int version = cursor.getInt(cursor.getColumnIndex("msg_version"));
		int flag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
		String content = "";
		if(version == 1 && 1 == flag){
			String lockContent = cursor.getString(cursor.getColumnIndex("lock_content"));
			if(!TextUtils.isEmpty(lockContent)){
				content = RsaUtil.decryptString(lockContent);
			}
		}else if(version == 0){
			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		return content;
	}
	
	/**
	 * Requires the holder to be a TxtViewHolder; any other holder fails the cast.
	 */
	@Override
	public void bindContent(BaseViewHolder holder, Cursor cursor) {
		TxtViewHolder vHolder = (TxtViewHolder) holder;
		bindMessage(vHolder, cursor);
	}

	/**
	 * start and end are offsets into the text as it was when matched; replacement is the label
	 * shown and url is the click target.
	 */
	private static class UrlTextReplace{
		private int start;
		private int end;
		private String replacement;
		private String url; 
		UrlTextReplace(int start, int end, String replacement, String url){
			this.start = start;
			this.end = end;
			this.replacement = replacement;
			this.url = url;
		}
	}

}
