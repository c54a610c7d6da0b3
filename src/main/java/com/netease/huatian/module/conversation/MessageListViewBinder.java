/*
 * Binds each row of a conversation cursor to a chat item view, choosing layouts, text, images and
 * click handlers from the row's "type", "from_me" and related columns. The adapter calls
 * setViewValue once for each mapped view. bindItemView then routes by view id to one bind method
 * per column, and bindContent shows exactly one content sub-layout per message type. Voice
 * playback shares the mediaPlayer and isPlaying fields across downloadVoice and playVoice, and
 * each voice step writes its voice_state through VoiceHelper so the next bind redraws the row.
 * bindContent stores currentFriendId, and onClick reads it when a quiz option is tapped.
 */
package com.netease.huatian.module.conversation;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.base.image.GifLoader;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.base.image.PngLoader;
import com.netease.huatian.base.view.GifImageView;
import com.netease.huatian.config.AppConfig;
import com.netease.huatian.jsonbean.JSONInviteShilian;
import com.netease.huatian.jsonbean.JSONQaGame;
import com.netease.huatian.module.message.MessageTimeFormatter;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.msgsender.SendingMessage;
import com.netease.huatian.module.profile.DatingTimeUtils;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.EmoticonFormatter;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.LinkChecker;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.view.BubbleImageView;
import com.netease.util.pref.PaySettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.common.utils.file.FileUtil;

/**
 * The click listener classes for avatars, locations, voice, pictures, topics, dating, resend,
 * invites and peach letters are built with this instance. The binder therefore also owns the voice
 * player and the quiz-option send path used by those handlers.
 */
public class MessageListViewBinder implements SimpleCursorAdapter.ViewBinder, View.OnClickListener, OnBackPressedListener {

	public static String PHOTO_SOURCE_TREND = "0";
	public static String PHOTO_SOURCE_PRIVATE = "1";
	public static String PHOTO_SOURCE_ALBUM = "2";
	public static String PHOTO_SOURCE_PIC_INFO = "3";
	/**
	 * PHOTO_SOURCE_PHOTO is compared with the message type in getPhotoList, so a row of type "4"
	 * takes its photo from the photo_url column.
	 */
	public static String PHOTO_SOURCE_PHOTO = "4";
	/**
	 * COLUMN_NAMES and VIEW_IDS are listed in matching order, so the column at position i feeds
	 * the view at position i. The columnIndex passed to each bind method is the index of that
	 * column; for example, conversation_status_icon receives the vipType column.
	 */
	public static final String[] COLUMN_NAMES = { "friend_avatar", "vipType", "content", "from_me", "show_time", "trend_id", "qaTrend", "friend_id", "topicId" };
	public static final int[] VIEW_IDS = { R.id.conversation_avatar, R.id.conversation_status_icon, R.id.content_text, R.id.send_status, R.id.time_text, R.id.content_trend, R.id.qa_icon, R.id.share_send_status, R.id.content_topic };
	/**
	 * Each pattern matches one emoticon tag such as "[df_name]", capturing the Latin letters and
	 * CJK ideographs after the prefix. The array index matters because bindContent maps pattern i
	 * to MessageSender.EMOTICON_DIRS[i + 1] and EMOTICON_IS_PNG[i + 1], and replaceUnsupportedText
	 * scans the patterns in this order.
	 */
	public static final String[] EMOTICON_PATTERNS = { "\\[xxy_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[df_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[chk_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[hmjz_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[yxxrks_([A-Za-z]*[\u4e00-\u9fa5]*？*！*)\\]", "\\[ajdq_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
			"\\[xxykx_([A-Za-z]*[\u4e00-\u9fa5]*([A-Za-z]*|[0-9]*))\\]", "\\[XXYD_([A-Za-z]*[\u4e00-\u9fa5]*([A-Za-z]*|[0-9]*))\\]", "\\[nn_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[ajmd_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[lt_([A-Za-z]*[\u4e00-\u9fa5]*)\\]", "\\[zdz_([A-Za-z]*[\u4e00-\u9fa5]*)\\]" };

    Context context;
    MessageSender messageSender;
    private ImageLoader imageLoader;
    private ImageLoader giftImageLoader;
    private ImageLoader trendImageLoader;
    private ImageLoader gifUrlLoader;
    private PngLoader pngLoader;
    private GifLoader gifLoader;
    /**
     * When viewMode is 1, bindAvatar and bindQa choose one set of placeholders and phrasing; any
     * other value selects the opposite set.
     */
    private int viewMode;

    private FileDownloader downloader;
    MediaPlayer mediaPlayer;
    /**
     * isPlaying is set to true when a voice download starts and cleared in playVoice's finally
     * block, whether or not preparation succeeded.
     */
    boolean isPlaying;
    boolean isPaused;
    EmoticonFormatter emoticonFormatter;
    String lastText;
    /**
     * grayFilter is applied to a picture while its "comfirmed" state is "send" and cleared
     * otherwise, because recycled views may still carry it.
     */
    ColorFilter grayFilter;
    /**
     * density is the dp-to-pixel factor that getVoiceBubbleWidth multiplies by.
     */
    private float density;
    String currentUserName;
    /**
     * currentFriendId is overwritten on every bindContent call, so it holds the friend_id of the
     * most recently bound row when onClick sends a quiz answer.
     */
    String currentFriendId;

	/**
	 * Computes the left or right padding of the voice duration text so the bubble grows with clip
	 * length. With density 2, a 5-second clip gives 5*2=10, then 10*2+28=48 px. A 10-second clip
	 * gives 20*2+28=68 px.
	 */
	public int getVoiceBubbleWidth(int audioLength) {
		int length = 0;
		if (audioLength <= 10) {
			length = (int) (audioLength * density);
		} else {
			// Clips longer than 10 seconds use audioLength/5 + audioLength%10 units instead. With
			// density 2, 15 s gives 3+5=8 units and 60 px, while 20 s gives 4+0=4 units and 44 px.
			final int unit = audioLength / 5 + audioLength % 10;
			length = (int) (unit * density);
		}
		// The fixed 14 dp is added after doubling, so a zero-length clip still gets 14*density
		// pixels of padding.
		return length * 2 + (int) (14 * density);
	}

	/**
	 * Returning true tells SimpleCursorAdapter that the view is fully bound, so it skips its
	 * default text or image binding for every mapped view.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		bindItemView(view, cursor, columnIndex);
		return true;
	}

	/**
	 * Parses the "qa" JSON into "title" and the chosen option's text. It returns null for blank
	 * input. The map stays empty when any field is missing or answerId is out of range, because
	 * both puts run only after all reads succeed.
	 */
	private Map<String, String> parseQaOption(String option) {
		Map<String, String> map = null;

		if (!Utils.isBlank(option)) {
			map = new HashMap<String, String>();
			try {
				JSONObject jsonObj = new JSONObject(option);
				String title = jsonObj.getString("title");
				int ansInx = jsonObj.getInt("answerId");
				// answerId is 1-based; for example, answerId 2 selects options[1]. An answerId of
				// 0 or above the array length throws JSONException and leaves the map empty.
				String ansContent = jsonObj.getJSONArray("options").getString(ansInx - 1);
				map.put("title", title);
				map.put("option", ansContent);
			}
			catch (JSONException e) {
			}
		}
		return map;
	}

	/**
	 * Routes by the target view's id rather than by columnIndex. Views not listed here are left
	 * untouched, even though setViewValue still reports them as bound.
	 */
	private void bindItemView(View view, Cursor cursor, int columnIndex) {
        switch (view.getId()) {
        case R.id.conversation_avatar:
			bindAvatar(view, cursor, columnIndex);
			break;
        case R.id.time_text:
			bindShowTime(view, cursor);
			break;
        case R.id.content_text:
			bindContent(view, cursor, columnIndex);
			break;
        case R.id.conversation_status_icon:
			bindStatusIcon(view, cursor, columnIndex);
			break;
        case R.id.send_status:
			bindSendStatus(view, cursor);
			break;
        case R.id.qa_icon:
			bindQa(view, cursor, columnIndex);
			break;
        case R.id.content_trend:
			bindTrend(view, cursor, columnIndex);
			break;
        case R.id.content_topic:
			bindTopic(view, cursor, columnIndex);
			break;
        case R.id.share_send_status:
            bindPeachLetter(view, cursor);
            break;
		}
	}

	/**
	 * The timestamp header appears only when show_time is exactly "true" and create_time is
	 * present; otherwise the view is hidden.
	 */
	private void bindShowTime(View view, Cursor cursor) {
		String isShowTime = cursor.getString(cursor.getColumnIndex("show_time"));
		String message_time = cursor.getString(cursor.getColumnIndex("create_time"));
		if (!"true".equals(isShowTime) || message_time == null) {
			view.setVisibility(View.GONE);
			return;
		}
		long time;
		try {
			time = Long.parseLong(message_time);
		} catch (Exception e) {
			time = System.currentTimeMillis();
		}
		String text = MessageTimeFormatter.formatTime(time);
		view.setVisibility(View.VISIBLE);
		((TextView) view).setText(text);

	}

    /**
     * Starts with both the button and its parent layout hidden and with drawables and listeners
     * cleared. This is needed because views are recycled, and each branch below re-enables only
     * what it needs.
     */
    private void bindPeachLetter(View view, Cursor cursor) {
        view.setVisibility(View.GONE);
        String mType = cursor.getString(cursor.getColumnIndex("type"));
        String conString = cursor.getString(cursor.getColumnIndex("content"));
        String last = cursor.getString(cursor.getColumnIndex("last_peach_letter"));
        String psotion = cursor.getString(cursor.getColumnIndex("securityInfo"));
        boolean lastPeachletter = false;
        if (Utils.isStringEqualSafe(last, "true")) {
            lastPeachletter = true;
        }
        else {
            lastPeachletter = false;
        }
        L.debug(null, "peach letter2 ,last=" + last + " ,lastpeachletter= " + lastPeachletter + ",conString=" + conString + ",securyInfo=" + psotion);
        // The button's parent RelativeLayout is shown and hidden together with the button, so the
        // whole status row collapses when nothing applies.
        RelativeLayout layout = (RelativeLayout) ((Button) view).getParent();
        layout.setVisibility(View.GONE);
        ((Button) view).setCompoundDrawables(null, null, null, null);
        ((Button) view).setOnClickListener(null);

        // A type "0" row flagged as the last peach letter shows the "no more" text centered with
        // no click action. This check comes first, so securityInfo is ignored for such rows.
        if (mType.equals("0") && lastPeachletter) {
            ((Button) view).setText(R.string.nomore_read);
            ((Button) view).setGravity(Gravity.CENTER);
            layout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(null);
        }

        else if (Utils.isNotBlank(psotion)) {
            L.debug(VoiceHelper.class, "xie messageInfo.mType+messagetype" + mType);
            // When securityInfo holds text, it becomes the button label. Only the text equal to
            // the peach_letter_read_tipc string gets the icon and the PeachLetterClickListener.
            layout.setVisibility(View.VISIBLE);

            if (psotion.equals(context.getString(R.string.peach_letter_read_tipc))) {
                ((Button) view).setGravity(Gravity.CENTER);
                Drawable nomore = context.getResources().getDrawable(R.drawable.peach_letter_buy_more_bg);
                // setCompoundDrawables needs explicit bounds; 80x80 here is in raw pixels, not dp.
                nomore.setBounds(0, 0, 80, 80);
                ((Button) view).setCompoundDrawables(nomore, null, null, null);
                ((Button) view).setOnClickListener(new PeachLetterClickListener(this));

            }
            else {
                ((Button) view).setGravity(Gravity.LEFT);
            }
            ((Button) view).setText(psotion);
            view.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The send_status view holds a sending spinner and a status image. The image is a resend
	 * button, a check mark or a "new" marker, depending on the "comfirmed" value for own messages
	 * and on voice_state for received voice messages.
	 */
	private void bindSendStatus(View view, Cursor cursor) {
		final String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
		final String messageType = cursor.getString(cursor.getColumnIndex("type"));
		// Quiz game rows (type "31") show no send status at all.
		if ("31".equals(messageType)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		int voiceState = cursor.getInt(cursor.getColumnIndex("voice_state"));
		View sendingView = view.findViewById(R.id.sending_view);
		// 初始去掉发送中, 防止getView导致显示
		sendingView.setVisibility(View.GONE);
		View failView = view.findViewById(R.id.send_status_fail);
		// The fail view's listener is cleared first, so only the "fail" branch leaves a working
		// resend click on a recycled view.
		if ("true".equals(fromMe)) {
			failView.setOnClickListener(null);
			final String confirmed = cursor.getString(cursor.getColumnIndex("comfirmed"));
			// 发送失败
			if ("fail".equals(confirmed)) {
				failView.setBackgroundResource(R.drawable.button_refresh_select);
				failView.setVisibility(View.VISIBLE);
				sendingView.setVisibility(View.GONE);

				// bind listener
				final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
				// The resend listener carries a SendingMessage rebuilt from the current cursor
				// row. The cursor must still be positioned on this row when createSendingMessage
				// runs.
				SendingMessage sendingMessage = messageSender.createSendingMessage(friendId, cursor);
				failView.setOnClickListener(new ResendClickListener(this, sendingMessage));
				// 显示发送中
			} else if ("send".equals(confirmed)) {
				failView.setVisibility(View.GONE);
				sendingView.setVisibility(View.VISIBLE);
			}
			// 发送成功
			else if ("success".equals(confirmed)) {
				failView.setBackgroundResource(R.drawable.imageview_right);
				failView.setVisibility(View.VISIBLE);
				sendingView.setVisibility(View.GONE);
			} else {
				failView.setBackgroundResource(R.drawable.chat_icon_new_message);
				failView.setVisibility(View.VISIBLE);
				sendingView.setVisibility(View.GONE);
			}
		} else {
			// For received messages, the "new" marker appears only for voice rows (type "8") whose
			// voice_state is 0 or -1.
			View statusView = view.findViewById(R.id.send_status_icon);
			// 语音消息显示「新」，点击播放后显示灰色
			if (((voiceState == 0) || (voiceState == -1)) && "8".equals(messageType)) {
				statusView.setVisibility(View.VISIBLE);
			} else {
				statusView.setVisibility(View.GONE);
			}
		}
		// 语音开始下载,显示菊花
		if ((voiceState == 1 || voiceState == -2) && "8".equals(messageType)) {
			// This runs after the from_me branches, so a downloading voice row (voice_state 1 or
			// -2) shows the spinner even for own messages or a "success" state.
			sendingView.setVisibility(View.VISIBLE);
			if (failView != null) {
				failView.setVisibility(View.GONE);
			}
		}
		// location and picture messages never show the sending indicator here
		if ("7".equals(messageType) || "9".equals(messageType)) {
			sendingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the shared-trend block in one of four arrangements: a date card (types "21"/"22"), a
	 * photo alone, text alone, or text with a photo. A row with neither photo JSON nor trend text
	 * hides the block.
	 */
	private void bindTrend(View view, Cursor cursor, int columnIndex) {
		final String messageType = cursor.getString(cursor.getColumnIndex("type"));
		final String trendId = cursor.getString(columnIndex);
		view.setVisibility(View.VISIBLE);
		RelativeLayout textParent = (RelativeLayout) view.findViewById(R.id.trend_parent);
		TextView text = (TextView) view.findViewById(R.id.trend_text);
		TextView text2 = (TextView) view.findViewById(R.id.trend_text2);
		ImageView image = (ImageView) view.findViewById(R.id.trend_image);
		ImageView trendImage = (ImageView) view.findViewById(R.id.trend_image2);

		final String trendConverson = cursor.getString(cursor.getColumnIndex("trend_content"));
		final String photoListJson = getPhotoList(cursor, messageType);
		boolean hasPhotoJson = true;

		// Null, empty and "[]" all count as having no photo.
		if (photoListJson == null || "".equals(photoListJson) || "[]".equals(photoListJson)) {
			hasPhotoJson = false;
		}
		boolean isDate = messageType.equals("21") || messageType.equals("22");
		if (isDate) {
			textParent.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			trendImage.setVisibility(View.GONE);
		} else if (hasPhotoJson && Utils.isBlank(trendConverson)) {
			textParent.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			trendImage.setVisibility(View.VISIBLE);
			// In the photo-only case, the local image variable is repointed to trend_image2. Later
			// loading then targets the visible view rather than trend_image.
			image = trendImage;
		} else if (!hasPhotoJson && !Utils.isBlank(trendConverson)) {
			textParent.setVisibility(View.GONE);
			text2.setVisibility(View.VISIBLE);
			trendImage.setVisibility(View.GONE);
			// In the text-only case, text is repointed to trend_text2 for the same reason.
			text = text2;
		} else if (hasPhotoJson && !Utils.isBlank(trendConverson)) {
			textParent.setVisibility(View.VISIBLE);
			text2.setVisibility(View.GONE);
			trendImage.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.GONE);
			return;
		}
		L.debug(this, "xie msgType" + messageType);
		if (isDate) {
			text.setVisibility(View.VISIBLE);
			final int dateType = cursor.getInt(cursor.getColumnIndex("datingType"));
			final int timeType = cursor.getInt(cursor.getColumnIndex("datingTimeType"));
			final String address = cursor.getString(cursor.getColumnIndex("datingAddress"));
			// The dating address goes through the emoticon formatter, so emoticon tags in it
			// render as images inside the composed sentence.
			SpannableString spannableString = EmoticonFormatter.getInstance(context).format(address, view);

			long specialTime = 0;
			String timeDesc;
			// datingTimeType 2 means a specific timestamp from datingSpecialTime. Other values
			// index R.array.array_dating_time_type directly, so they must stay within that array.
			if (timeType == 2) {
				specialTime = cursor.getLong(cursor.getColumnIndex("datingSpecialTime"));
				timeDesc = DatingTimeUtils.formatSpecialTime(specialTime);
			} else {
				timeDesc = context.getResources().getStringArray(R.array.array_dating_time_type)[timeType];
			}
			text.setText(context.getResources().getString(R.string.dating_message_content_format, context.getResources().getStringArray(R.array.array_dating_address_type)[dateType], spannableString, timeDesc));
			L.debug(this, "xie done" + messageType);
		} else if (!TextUtils.isEmpty(trendId)) {
			L.debug(this, "xie trendContent  " + trendConverson + "msgtype" + messageType);
			text.setText(emoticonFormatter.format(trendConverson, view));
		}

		// The bitmap is cleared before loading so a recycled view does not briefly show the
		// previous row's photo.
		image.setImageBitmap(null);
		if (photoListJson != null) {
			try {
				if (!"".equals(photoListJson) && !"[]".equals(photoListJson)) {
					final JSONArray array = new JSONArray(photoListJson);
					final int count = array.length();
					if (count > 0) {
						image.setVisibility(View.VISIBLE);
						// only show the first photo
						String url = array.getString(0);
						// Rows with trend text load through trendImageLoader; photo-only rows use
						// giftImageLoader.
						if (!Utils.isBlank(trendConverson)) {
							trendImageLoader.load(url, image);
						} else {
							giftImageLoader.load(url, image);
						}
					}
				}
			} catch (JSONException e) {
				// do nothing
			}
		}

	}

	/**
	 * Only topic message types "15", "16", "26" and "29" show the topic card. Types "15" and "16"
	 * get the new-style icon, and the card click opens the topic by topicId.
	 */
	private void bindTopic(View view, Cursor cursor, int columnIndex) {
		Context mContext = view.getContext();
		final String messageType = cursor.getString(cursor.getColumnIndex("type"));
		if(!messageType.equals("16")&&!messageType.equals("15")&&!messageType.equals("26")&&!messageType.equals("29")){
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		ImageView topicIcon = (ImageView)view.findViewById(R.id.icon_topic_card);
		TextView contentText = (TextView)view.findViewById(R.id.topic_card_text);
		String topicTitle = cursor.getString(cursor.getColumnIndex("topicTitle"));
		final String topicId = cursor.getString(cursor.getColumnIndex("topicId"));
		if(messageType.equals("16")||messageType.equals("15"))
			topicIcon.setImageResource(R.drawable.topic_card_new_icon);
		else
			topicIcon.setImageResource(R.drawable.topic_card_icon);
		contentText.setText(topicTitle);
		view.setOnClickListener(new TopicClickListener(this, topicId, mContext));
	}

	/**
	 * Plays a cached clip directly if the file exists. Otherwise it downloads to filePath and lets
	 * VoiceDownloadCallback continue. The method-level context is passed to the thread and
	 * callback, while the field context is used for URL building, state updates and the
	 * downloader.
	 */
	public void downloadVoice(Context context, VoiceMessage voiceMessage) {
		String filePath = voiceMessage.filePath;
		// The download URL is built before the cache check, from messageId and friendId.
		String url = VoiceHelper.getVoiceUrl(this.context, voiceMessage.messageId, voiceMessage.friendId);
		// read audio cache
        File file = new File(filePath);
        // An existing file at filePath counts as a finished download, and no size or content check
        // is made.
        if (file.exists()) {
            new VoiceDownloadThread(this, context, voiceMessage, filePath).start();
        } else if (TextUtils.isEmpty(voiceMessage.messageId)) {
            ToastUtils.show(context, R.string.voice_download_fail);
		} else {
			// State 1 marks the clip as downloading. After the list rebinds, bindSendStatus shows
			// the spinner for it.
			voiceMessage.state = 1;
			isPlaying = true;
			VoiceHelper.updateVoiceState(this.context, voiceMessage);
			downloader = new FileDownloader(this.context, filePath);
			downloader.download(url, new VoiceDownloadCallback(this, voiceMessage, context, filePath));
		}
	}

	/**
	 * Plays voiceMessage.filePath and records progress in voice_state: 2 while playing, 3 when
	 * preparation fails. VoicePlayCompletionListener handles what happens after playback ends.
	 */
	public void playVoice(Context context, VoiceMessage voiceMessage) {
		MediaManager.setAudioMode(this.context, AudioManager.MODE_NORMAL);
		mediaPlayer.reset();
		// The row's database id is used as the audio session id.
		mediaPlayer.setAudioSessionId(voiceMessage.id);

		try {
			// State 2 is written before preparation. If prepare throws, the catch block overwrites
			// it with 3, so a failed clip never stays marked as playing.
			voiceMessage.state = 2;
			VoiceHelper.updateVoiceState(this.context, voiceMessage);
			mediaPlayer.setDataSource(voiceMessage.filePath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
		} catch (Exception e) {
			// On any preparation error, the cached file is deleted. The next tap then downloads
			// the clip again instead of retrying the same file.
			FileUtil.deleteFile(voiceMessage.filePath);
			voiceMessage.state = 3;
			VoiceHelper.updateVoiceState(this.context, voiceMessage);
			ToastUtils.showError(this.context, R.string.error_play_voice);
			return;
		} finally {
			isPlaying = false;
		}

		// The completion listener is attached only after start. It is reached only when
		// preparation succeeded, because the catch block returns.
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new VoicePlayCompletionListener(this, voiceMessage, context));
	}

	/**
	 * 绑定头像
	 * 
	 * @param view
	 * @param cursor
	 * @param columnIndex
	 */
	public void bindAvatar(View view, Cursor cursor, int columnIndex) {
		ImageView avatar = (ImageView) view;
		String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
		// The user's own avatar URL comes from the profile table keyed by the session token, not
		// from the friend_avatar column.
		if ("true".equals(fromMe)) {
			// 自己的头像
			String avatarUrl = ProfileTableUtils.getNameValue(context, Utils.getSessionToken(context));
			// Placeholders are chosen by viewMode. With viewMode 1, the user's own avatar uses
			// default_male and the friend's uses default_female; any other value swaps them.
			if (viewMode == 1) {
				imageLoader.setPlaceholder(R.drawable.default_male);
			} else {
				imageLoader.setPlaceholder(R.drawable.default_female);
			}
			imageLoader.load(avatarUrl, avatar);
			avatar.setVisibility(View.VISIBLE);
		} else {
			String url = cursor.getString(columnIndex);
			avatar.setVisibility(View.VISIBLE);
			if (viewMode == 1) {
				imageLoader.setPlaceholder(R.drawable.default_female);
			} else {
				imageLoader.setPlaceholder(R.drawable.default_male);
			}
			// Only the friend's avatar gets a click listener; its name and id come from the same
			// row.
			imageLoader.load(url, avatar);
			String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
			String friendName = cursor.getString(cursor.getColumnIndex("friend_name"));
			// bind listener
			avatar.setOnClickListener(new AvatarClickListener(this, friendId, friendName));
		}
	}

	/**
	 * Shown only on received messages. The vipType column is parsed with a default of 0; values 7
	 * and 8 select a badge drawable, and every other value hides the icon.
	 */
	public void bindStatusIcon(View view, Cursor cursor, int columnIndex) {
		final String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
		if (Utils.isStringEqualSafe(fromMe, "false")) {
			String typeValue = cursor.getString(columnIndex);
			int type = NumberUtils.parseInt(typeValue, 0);
			if (type == 8 || type == 7) {
				ImageView statusIcon = (ImageView) view;
				statusIcon.setImageResource(type == 7 ? R.drawable.male : R.drawable.female);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the index of the first entry whose "url" equals url. It returns 0 both when the
	 * first entry matches and when none does. A null url throws.
	 */
	public int indexOfUrl(ArrayList<Map<String, Object>> list, String url) {
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			if (url.equals(list.get(i).get("url"))) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Clears the listener and hides every content sub-layout, then makes exactly one visible
	 * according to the message type. Views are recycled, so each branch must set all the state it
	 * relies on.
	 */
	public void bindContent(View view, Cursor cursor, int columnIndex) {
		view.setLongClickable(true);
		view.setOnClickListener(null);
		String content = cursor.getString(columnIndex);
		final int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
		final String messageType = cursor.getString(cursor.getColumnIndex("type"));
		final String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
		String friendName = cursor.getString(cursor.getColumnIndex("friend_name"));
		// Stored for onClick, which sends quiz answers to this friend.
		currentFriendId = cursor.getString(cursor.getColumnIndex("friend_id")); // 用于发送QA游戏题
		final String trendId = cursor.getString(cursor.getColumnIndex("trend_id"));
		L.info(this, "conversation content_text type: " + messageType);
		View contentView = view.findViewById(R.id.content_view_layout);
		View locationContent = view.findViewById(R.id.location_layout);
		View voiceContent = view.findViewById(R.id.voice_layout);
		View pictureContent = view.findViewById(R.id.picture_layout);
		View giftContent = view.findViewById(R.id.gift_layout);
		View emoticonContent = view.findViewById(R.id.emoticon_layout);
		View qaGameLayout = view.findViewById(R.id.qa_game_layout);
		View inviteShilianLayout = view.findViewById(R.id.conv_invite_layout);
		emoticonContent.setVisibility(View.GONE);
		giftContent.setVisibility(View.GONE);
		qaGameLayout.setVisibility(View.GONE);
		inviteShilianLayout.setVisibility(View.GONE);
		RelativeLayout dating = (RelativeLayout) view.findViewById(R.id.date_layout);
		dating.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		locationContent.setVisibility(View.GONE);
		voiceContent.setVisibility(View.GONE);
		pictureContent.setVisibility(View.GONE);
		// from_me is read again here as a boolean for the layout decisions. The string form in
		// fromMe is still used by the branches below.
		boolean isFromMe = "true".equals(cursor.getString(cursor.getColumnIndex("from_me")));
		// check trend
		boolean hasTrend = trendId != null && !"".equals(trendId);
		L.debug(this, "xie hastrend" + hasTrend);
		// check photo
		String content2 = cursor.getString(cursor.getColumnIndex("trend_content"));
		// The photo list depends on the message type (see getPhotoList). The resulting flag, along
		// with hasTrend, decides the bubble style, text color and maximum width further down.
		final String dmPhotoListJson = getPhotoList(cursor, messageType);
		boolean hasPhotoJson = true;

		if (dmPhotoListJson == null || "".equals(dmPhotoListJson) || "[]".equals(dmPhotoListJson)) {
			hasPhotoJson = false;
		}
		// The background is set before the type branches, so types "7" and "9" get no bubble while
		// their own image views draw the shape.
		setBubbleBackground(view, isFromMe, messageType, hasTrend, hasPhotoJson);
		// Location message: it shows a spinner instead of the address while sending, and a click
		// opens the location titled with the sender's name.
		if ("7".equals(messageType)) {
			locationContent.setVisibility(View.VISIBLE);
			final TextView addressView = (TextView) locationContent.findViewById(R.id.location_text);
			final BubbleImageView imageView = (BubbleImageView) locationContent.findViewById(R.id.location_icon);
			final View progressView = locationContent.findViewById(R.id.sending_view_location);
			if (isFromMe) {
				imageView.setIsleft(false);
			} else {
				imageView.setIsleft(true);
			}
			final String address = cursor.getString(cursor.getColumnIndex("address"));
			final String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			final String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			final String confirmed = cursor.getString(cursor.getColumnIndex("comfirmed"));
			// send status
			if ("send".equals(confirmed)) {
				addressView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			} else {
				addressView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}
			// address
			addressView.setText(address);
			// The title is "我" for own messages and the friend's name otherwise.
			String title = fromMe.equals("true") ? "我" : friendName;
			// bind listener
			view.setOnClickListener(new LocationClickListener(this, title, address, latitude, longitude));
		} else if ("8".equals(messageType)) {
			final String content_qiniu_audio = cursor.getString(cursor.getColumnIndex("content"));
			final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
			voiceContent.setVisibility(View.VISIBLE);
			View playBtn = voiceContent.findViewById(R.id.play_icon);
			View stopBtn = voiceContent.findViewById(R.id.stop_icon);
			TextView audioTime = (TextView) voiceContent.findViewById(R.id.audio_time);
			int audioLength = cursor.getInt(cursor.getColumnIndex("voice_time"));

			// Padding on the side away from the sender lengthens the bubble with clip duration.
			int padding = getVoiceBubbleWidth(audioLength);
			if (fromMe.equals("true")) {
				audioTime.setPadding(padding, 0, 0, 0);
			} else {
				audioTime.setPadding(0, 0, padding, 0);
			}

			String time = audioLength + "\"";
			L.debug(null, "audio " + content_qiniu_audio);
			L.debug(null, "audio " + time);
			// If the content already contains the duration text (for example 12 followed by a
			// double quote for a 12-second clip), the content is shown as is. Otherwise only the
			// duration is shown.
			if (Utils.isNotBlank(content_qiniu_audio) && content_qiniu_audio.contains(time)) {
				audioTime.setText(content_qiniu_audio);
			} else {
				audioTime.setText(time);
			}
			final int voiceState = cursor.getInt(cursor.getColumnIndex("voice_state"));
			// Only voice_state 2, playing, shows the stop icon.
			if (voiceState == 2) {
				playBtn.setVisibility(View.GONE);
				stopBtn.setVisibility(View.VISIBLE);
			} else {
				playBtn.setVisibility(View.VISIBLE);
				stopBtn.setVisibility(View.GONE);
			}
			VoiceMessage voiceMessage = new VoiceMessage();
			voiceMessage.id = messageId;
			voiceMessage.messageId = cursor.getString(cursor.getColumnIndex("message_id"));
			voiceMessage.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
			// A download is needed only for a received clip whose state is still 0.
			voiceMessage.needsDownload = ("false".equals(fromMe) && voiceState == 0);
			voiceMessage.friendId = friendId;
			// The voice_msg_id column is used as the local file path that downloadVoice and
			// playVoice read and write.
			voiceMessage.filePath = cursor.getString(cursor.getColumnIndex("voice_msg_id"));

			// bind listener
			view.setOnClickListener(new VoiceClickListener(this, voiceState, voiceMessage, messageId));
		} else if ("9".equals(messageType)) {
			pictureContent.setVisibility(View.VISIBLE);
			final String imageLocalPath = cursor.getString(cursor.getColumnIndex("image_path"));
			final BubbleImageView imageView = (BubbleImageView) pictureContent.findViewById(R.id.picture_icon);
			final ProgressBar progressBar = (ProgressBar) pictureContent.findViewById(R.id.sending_view_picture);
			final TextView progressText = (TextView) pictureContent.findViewById(R.id.picture_progress_text);
			String imagePath = "";
			final String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
			JSONArray imageUrls = JsonUtils.toJSONArray(imageUrl);
			final String confirmed = cursor.getString(cursor.getColumnIndex("comfirmed"));
			if (isFromMe) {
				imageView.setIsleft(false);
			} else {
				imageView.setIsleft(true);
			}
			// 发送中
			if ("send".equals(confirmed)) {
				progressBar.setVisibility(View.VISIBLE);
				// While sending, the upload percentage from image_progress is shown over a grayed
				// image.
				final int progress = cursor.getInt(cursor.getColumnIndex("image_progress"));
				progressText.setVisibility(View.VISIBLE);
				progressText.setText(progress + "%");
				imageView.setColorFilter(grayFilter);
			} else {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				imageView.setColorFilter(null);
			}
			// A local file that still exists takes priority over the first remote URL, so an own
			// picture shows without a network fetch. Both calls load at 161x114 dp.
			if (!TextUtils.isEmpty(imageLocalPath) && new File(imageLocalPath).exists()) {
				imagePath = imageLocalPath;
				ImageLoader.load(imageLocalPath, imageView, 2130839305, false, Utils.dipToPx(context, 161), Utils.dipToPx(context, 114));
			} else {
				imagePath = JsonUtils.getJSONObjectAt(imageUrls, 0);
				ImageLoader.load(imagePath, imageView, 2130839305, false, Utils.dipToPx(context, 161), Utils.dipToPx(context, 114));
			}
			// The preview opens whichever path or URL was actually displayed.
			view.setOnClickListener(new ImagePreviewClickListener(this, imagePath));
		} else if ("13".equals(messageType)) {
			giftContent.setVisibility(View.VISIBLE);
			// The sticker is sized to 230x230 raw pixels, and the bubble background is made
			// transparent.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(230, 230);
			GifImageView iconView = (GifImageView) giftContent.findViewById(R.id.gift_icon);
			view.setBackgroundColor(Color.TRANSPARENT);
			final String cont = cursor.getString(cursor.getColumnIndex("content"));
			final String tagUrl = cursor.getString(cursor.getColumnIndex("tag_url"));
			// filterText drops the first and last characters of content, so "[df_smile]" becomes
			// "df_smile". That string becomes the file name stem.
			String filterText = cont.substring(1, cont.length() - 1);
			String emoticonPath = "";
			// The loop does not stop at the first match, so when several patterns match, the last
			// one decides the directory and extension.
			for (int i = 0; i < EMOTICON_PATTERNS.length; i++) {
				Pattern pattern = Pattern.compile(EMOTICON_PATTERNS[i]);
				Matcher matcher = pattern.matcher(cont);
				if (matcher.find()) {
					// Pattern i maps to directory and format index i + 1 in MessageSender. The
					// path is ROOT/dir/dir/filterText plus "@2x.gif" or "@2x.png".
					String path = MessageSender.EMOTICON_DIRS[i + 1];
					String filepath = AppConfig.EMOTICON_ROOT + path + File.separator + path + File.separator + filterText;
					if (!MessageSender.EMOTICON_IS_PNG[i + 1]) {
						emoticonPath = filepath + "@2x.gif";
					} else {
						emoticonPath = filepath + "@2x.png";
					}
				}
			}
			iconView.setLayoutParams(param);
			iconView.setVisibility(View.VISIBLE);
			// When tag_url is present, a local file is preferred. Otherwise the URL is loaded, and
			// its ".png" or ".gif" substring decides whether GIF animation is turned off.
			if (!(tagUrl == null)) {
				File filepath = new File(emoticonPath);
				if (!filepath.exists()) {
					// 网络url
					if (tagUrl.contains(".png")) {
						iconView.setRunGif(false);
						gifUrlLoader.load(tagUrl, iconView);
					} else if (tagUrl.contains(".gif")) {
						gifUrlLoader.load(tagUrl, iconView);
					}
				} else {
					if (emoticonPath.contains(".png")) {
						iconView.setRunGif(false);
						pngLoader.load(emoticonPath, iconView);
					} else if (emoticonPath.contains(".gif")) {
						gifLoader.load(emoticonPath, null, filterText, iconView);
					}
				}
			} else {
				// Without tag_url, the sticker is shown only if the local file exists.
				File filepath = new File(emoticonPath);
				if (filepath.exists()) {
					if (emoticonPath.contains(".png")) {
						iconView.setRunGif(false);
						pngLoader.load(emoticonPath, iconView);
					} else if (emoticonPath.contains(".gif")) {
						gifLoader.load(emoticonPath, null, filterText, iconView);
					}
				}
			}
		} else if ("12".equals(messageType)) {
			emoticonContent.setVisibility(View.VISIBLE);
			ImageView iconView2 = (ImageView) emoticonContent.findViewById(R.id.mic_group_content_icon);
			TextView emoticonText = (TextView) emoticonContent.findViewById(R.id.mic_group_content_text);
			final String cont = cursor.getString(cursor.getColumnIndex("content"));
			final String tagCode = cursor.getString(cursor.getColumnIndex("tag_code"));
			// Tag codes are matched by substring in this order, and the first key found wins. Each
			// key selects a fixed index, 4 through 12, in MessageSender.TAG_DRAWABLES.
			if (!Utils.isBlank(tagCode)) {
				if (tagCode.contains("hmjz")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[4]);
				} else if (tagCode.contains("ajks")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[5]);
				} else if (tagCode.contains("ajdq")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[6]);
				} else if (tagCode.contains("xxyqx")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[7]);
				} else if (tagCode.contains("xxykx")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[8]);
				} else if (tagCode.contains("nn")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[9]);
				} else if (tagCode.contains("ajmd")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[10]);
				} else if (tagCode.contains("lt")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[11]);
				} else if (tagCode.contains("zdz")) {
					iconView2.setImageResource(MessageSender.TAG_DRAWABLES[12]);
				}
			}
			emoticonText.setText(cont);
		} else if ("14".equals(messageType)) {
			emoticonContent.setVisibility(View.VISIBLE);
			ImageView iconView2 = (ImageView) emoticonContent.findViewById(R.id.mic_group_content_icon);
			TextView emoticonText = (TextView) emoticonContent.findViewById(R.id.mic_group_content_text);
			final String cont = cursor.getString(cursor.getColumnIndex("content"));
			emoticonText.setText(cont);
			// The gift icon is loaded from giftImageUrl, and the text is the raw content.
			final String giftImageUrl = cursor.getString(cursor.getColumnIndex("giftImageUrl"));
			giftImageLoader.load(giftImageUrl, iconView2);
		}
		else if ("31".equals(messageType)) {
			// Quiz game: the config JSON is parsed with Gson. A parse exception hides the layout
			// and returns before anything else is bound.
			String gameJson = cursor.getString(cursor.getColumnIndex("config"));
			JSONQaGame jsonQaGame = null;
			try {
				Gson gson = new Gson();
				jsonQaGame = gson.fromJson(gameJson, JSONQaGame.class);
			}
			catch (Exception e) {
				qaGameLayout.setVisibility(View.GONE); // 如果解析失败不显示该类型消息
				return;
			}

			// Vertical padding of 10 dp is set here because this layout has no bubble background
			// of its own.
			qaGameLayout.setVisibility(View.VISIBLE);
			qaGameLayout
					.setPadding(0, Utils.dipToPx(context, 10), 0, Utils.dipToPx(context, 10));

			TextView questTv = (TextView) qaGameLayout.findViewById(R.id.qa_game_questionTv);
			TextView optionTv1 = (TextView) qaGameLayout.findViewById(R.id.qa_game_option1Tv);
			TextView optionTv2 = (TextView) qaGameLayout.findViewById(R.id.qa_game_option2Tv);
			TextView optionTv3 = (TextView) qaGameLayout.findViewById(R.id.qa_game_option3Tv);
			optionTv1.setVisibility(View.GONE);
			optionTv2.setVisibility(View.GONE);
			optionTv3.setVisibility(View.GONE);

			questTv.setText(jsonQaGame.title);
			// At most three answers are shown, one per option view. Entries after the third are
			// ignored, and slots with no answer stay hidden.
			for (int i = 0; i < jsonQaGame.answers.size(); i++) {
				String option = jsonQaGame.answers.get(i).name;

				if (i == 0) {
					optionTv1.setVisibility(View.VISIBLE);
					optionTv1.setText(option);
					// The option views share this binder as their listener. onClick sends the
					// tapped option's text.
					optionTv1.setOnClickListener(this);
				}
				if (i == 1) {
					optionTv2.setVisibility(View.VISIBLE);
					optionTv2.setText(option);
					optionTv2.setOnClickListener(this);
				}
				if (i == 2) {
					optionTv3.setVisibility(View.VISIBLE);
					optionTv3.setText(option);
					optionTv3.setOnClickListener(this);
				}
			}
        } else if ("1398972104992685069".equals(messageType)) {
			// Invite card: the config JSON is parsed with Gson. Both a parse exception and a null
			// result hide the whole content view.
			final String config = cursor.getString(cursor.getColumnIndex("config"));
			JSONInviteShilian jsonObj = null;
			try {
				Gson gson = new Gson();
				jsonObj = gson.fromJson(config, JSONInviteShilian.class);
			}
			catch (Exception e) {
				view.setVisibility(View.GONE);
				return;
			}
			if (jsonObj == null) {
				view.setVisibility(View.GONE);
			}
			else {
				inviteShilianLayout.setVisibility(View.VISIBLE);
				TextView title = (TextView) inviteShilianLayout.findViewById(R.id.invite_title);
				title.setText(jsonObj.title);
				TextView reasonText = (TextView) inviteShilianLayout
						.findViewById(R.id.invite_content);
				reasonText.setText(jsonObj.recommendReason);
				ImageView imageView = (ImageView) inviteShilianLayout
						.findViewById(R.id.invite_picture);

				// 维持宽高比1.87
				int actualW = SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 200);
				// The picture keeps a 1.87 width-to-height ratio within screen width minus 200 dp.
				// For example, a 1080 px screen at density 3 gives 1080-600=480 px wide and
				// 480/1.87=256 px tall.
				int actualH = (int) (actualW / 1.87f);
				// The layout params are changed in place and passed as the load size, so the view
				// is measured at the computed size.
				android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
				param.width = actualW;
				param.height = actualH;
				ImageLoader.load(jsonObj.imgUrl, imageView, 2130839214, false, actualW, actualH, true);
				view.setOnClickListener(new InviteClickListener(this));
			}
		} else if ("18".equals(messageType)) {
			dating.setVisibility(View.VISIBLE);
			// Dating invitation: it fills the pay status, address type, gift counter and time,
			// plus the accept or reject controls for received invitations. datingPayTyppe,
			// datingType and datingTimeType are used as indexes into resource arrays.
			final int dateStatus = cursor.getInt(cursor.getColumnIndex("datingPayTyppe"));
			final int dateType = cursor.getInt(cursor.getColumnIndex("datingType"));
			final int timeType = cursor.getInt(cursor.getColumnIndex("datingTimeType"));
			final String address = cursor.getString(cursor.getColumnIndex("datingAddress"));
			final String datingId = cursor.getString(cursor.getColumnIndex("datingId"));
			TextView textCount = (TextView) dating.findViewById(R.id.coounter_text_count);
			ImageView imgCount = (ImageView) dating.findViewById(R.id.coounter_image_count);

			int showCount = cursor.getInt(cursor.getColumnIndex("showGiftCount"));
			L.debug(this, "date message " + showCount);
			// The gift image has specific drawables for counts 1, 9 and 18. Any other positive
			// count falls back to a default resource.
			if (showCount > 0) {
				view.setVisibility(View.VISIBLE);
				int imgRes = 2130839513;
				if (showCount == 1) {
					imgRes = R.drawable.dating_gift_1;
				} else if (showCount == 9) {
					imgRes = R.drawable.dating_gift_9;
				} else if (showCount == 18) {
					imgRes = R.drawable.dating_gift_18;
				}

				imgCount.setVisibility(View.VISIBLE);
				imgCount.setImageResource(imgRes);
				imgCount.setVisibility(View.VISIBLE);
			} else {
				imgCount.setVisibility(View.GONE);
			}

			// The counter text covers counts 1, 9, 18, 50, 99 and 520; other positive counts use a
			// default string.
			if (showCount > 0) {
				view.setVisibility(View.VISIBLE);
				int countRes = 2131101274;
				if (showCount == 1) {
					countRes = R.string.coounter_gift_1;
				} else if (showCount == 9) {
					countRes = R.string.coounter_gift_9;
				} else if (showCount == 18) {
					countRes = R.string.coounter_gift_18;
				} else if (showCount == 50) {
					countRes = R.string.coounter_gift_50;
				} else if (showCount == 99) {
					countRes = R.string.coounter_gift_99;
				} else if (showCount == 520) {
					countRes = R.string.coounter_gift_520;
				}
				textCount.setText(countRes);
				textCount.setVisibility(View.VISIBLE);
			} else {
				textCount.setVisibility(View.GONE);
			}

			TextView statusText = (TextView) dating.findViewById(R.id.dating_pay_status);
			statusText.setText(context.getResources().getStringArray(R.array.dating_status)[dateStatus]);
			String[] datingAddress = context.getResources().getStringArray(R.array.array_dating_address_type);
			TextView location = (TextView) dating.findViewById(R.id.dating_location);
			location.setText(datingAddress[dateType]);

			final RelativeLayout operateLayout = (RelativeLayout) dating.findViewById(R.id.layout_dating_operate);
			final TextView operateText = (TextView) dating.findViewById(R.id.dating_operate);
			// Within this branch messageType is "18", so the choice rests on from_me: received
			// invitations get the status line or buttons, and own ones get a summary line.
			if (!fromMe.equals("true") && !"21".equals(messageType) && !"22".equals(messageType)) {
				View othersLayout = dating.findViewById(R.id.dating_to_others_layout);
				othersLayout.setVisibility(View.VISIBLE);

				final int datingStatus = cursor.getInt(cursor.getColumnIndex("datingStatus"));
				final int datingApplyStatus = cursor.getInt(cursor.getColumnIndex("datingApplyStatus"));
				TextView title_dating = (TextView) dating.findViewById(R.id.dating_notice);
				title_dating.setText(R.string.invite_you_hoho);
				operateLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);

				// Checks run in priority order. Apply status 1 shows "waiting" in red, 2 shows
				// "accepted" in gray, and datingStatus 0 shows "expired". Only otherwise are the
				// accept and reject buttons shown.
				if(datingApplyStatus == 1){
					operateText.setText(R.string.dating_waiting);
					operateText.setTextColor(0xffe5503c);
				}else if(datingApplyStatus == 2){
					operateText.setText(R.string.dating_have_accepted);
					operateText.setTextColor(0xff7b7d81);
				}else if(datingStatus == 0){
					operateText.setText(R.string.dating_will_expire);
					operateText.setTextColor(0xff7b7d81);
				}else{
					// The accept and reject listeners receive operateText and operateLayout so
					// they can swap the buttons for a status line after an answer.
					operateLayout.setVisibility(View.VISIBLE);
					operateText.setVisibility(View.GONE);

					TextView accept = (TextView)operateLayout.findViewById(R.id.dating_accept);
					TextView reject = (TextView)operateLayout.findViewById(R.id.dating_reject);
					accept.setTextColor(context.getResources().getColorStateList(R.drawable.selector_dating_operate_font));
					reject.setTextColor(context.getResources().getColorStateList(R.drawable.selector_dating_operate_font));
					View.OnClickListener accpetClickListener = new AcceptClickListener(this, operateText, operateLayout, messageId, datingId);
					View.OnClickListener rejectClickListener = new RejectClickListener(this, operateText, operateLayout, messageId, datingId);
					accept.setOnClickListener(accpetClickListener);
					reject.setOnClickListener(rejectClickListener);
				}
			} else {
				// Own invitations show a summary naming the friend and no controls.
				dating.findViewById(R.id.dating_to_others_layout).setVisibility(View.GONE);
				if (!"21".equals(messageType) && !"22".equals(messageType)) {
					TextView title_dating = (TextView) dating.findViewById(R.id.dating_notice);
					title_dating.setText(context.getResources().getString(R.string.date_mime_message, friendName));
				} else {
					String jsonApply = cursor.getString(cursor.getColumnIndex("content"));
					TextView title_dating = (TextView) dating.findViewById(R.id.dating_location);
					title_dating.setText(jsonApply);
				}
				operateLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.GONE);
			}

			RelativeLayout dating_notice_layout = (RelativeLayout) dating.findViewById(R.id.dating_notice_layout);
			dating_notice_layout.setVisibility(View.GONE);

			final View dating_info = dating.findViewById(R.id.layout_dating_information_NEW);
			dating_info.setVisibility(View.VISIBLE);
			// The bubble drawn around the dating info is cleared here, and 10 dp side padding is
			// set on its parent instead.
			RelativeLayout datingBorder = (RelativeLayout) dating_info.getParent();
			datingBorder.setBackgroundColor(Color.TRANSPARENT);
			datingBorder.setPadding(Utils.dipToPx(context, 10), 0, Utils.dipToPx(context, 10), 0);

			if (timeType == 2) {
				long specialTime = cursor.getLong(cursor.getColumnIndex("datingSpecialTime"));
				TextView timeText = (TextView) dating.findViewById(R.id.dating_hour_value_NEW);
				timeText.setText(DatingTimeUtils.formatTimeLabel(specialTime));
			} else {
				TextView timeText = (TextView) dating.findViewById(R.id.dating_hour_value_NEW);
				timeText.setText(context.getResources().getStringArray(R.array.array_dating_time_type)[timeType]);
			}

			// The address is formatted against the same TextView that displays it, so emoticon
			// images are sized for that view.
			SpannableString spannableString = EmoticonFormatter.getInstance(context).format(address, (TextView) dating.findViewById(R.id.dating_address_button_NEW));
			TextView addressView = (TextView) dating.findViewById(R.id.dating_address_button_NEW);
			addressView.setText(spannableString);

		} else {
			// Text and system-message fallback: every type not handled above lands here, including
			// "0", "1", "2", "3", "5", "15", "16", "21", "26" and "29".
			contentView.setVisibility(View.VISIBLE);
			TextView contentTextView = (TextView) contentView.findViewById(R.id.text_message_text);
			// Own plain text (type "0" with no trend or photo) uses light gray text; everything
			// else is white.
			if ("0".equals(messageType) && isFromMe && !hasTrend && !hasPhotoJson) {
				contentTextView.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
			} else {
				contentTextView.setTextColor(context.getResources().getColor(R.color.white));
			}
			// Max lines and ellipsizing are reset on every bind, because type "1" below limits
			// them to four and views are recycled.
			contentTextView.setMaxLines(Integer.MAX_VALUE);
			contentTextView.setEllipsize(null);  //取消甄言略号
			// 判断帖子消息是否可见
			RelativeLayout trendLayout = (RelativeLayout) view.findViewById(2131560027);
			// The trend area under the text stays visible for rows with a photo, trend text, a QA
			// type "5", or topic types "15", "16", "26" or "29".
			if (!hasPhotoJson && Utils.isBlank(content2) && !"5".equals(messageType) && !messageType.equals("16") && !messageType.equals("15") && !messageType.equals("26") && !messageType.equals("29"))
				trendLayout.setVisibility(View.GONE);
			else
				trendLayout.setVisibility(View.VISIBLE);
			String trendContent = cursor.getString(cursor.getColumnIndex("trend_content"));
			// Text width is capped at 153 dp beside a lone photo, at 182 dp beside a trend, and at
			// 205 dp otherwise.
			if (hasPhotoJson && Utils.isBlank(trendContent)) {
				contentTextView.setMaxWidth(Utils.dipToPx(context, 153));
			} else if (hasTrend) {
				contentTextView.setMaxWidth(Utils.dipToPx(context, 182));
			} else if (!"5".equals(messageType) && !messageType.equals("16") && !messageType.equals("15")
					&& !messageType.equals("26") && !messageType.equals("29")) {
				contentTextView.setMaxWidth(Utils.dipToPx(context, 205));
			} else {
				contentTextView.setMaxWidth(Utils.dipToPx(context, 205));
			}

			// Types "1", "2", "21" and "3" replace the stored content with a formatted system
			// sentence that names the friend. For type "1", the choice depends on who sent it.
			if ("1".equals(messageType)) {
				if ("true".equals(fromMe)) {
					String format = String.format(context.getString(2131099954), friendName);
					// The last character of the formatted sentence is removed.
					content = format.substring(0, format.length() - 1);
				} else {
					// Received type "1" messages keep their content after a fixed prefix and are
					// truncated at four lines.
					content = context.getString(2131099950) + content;
					contentTextView.setEllipsize(TextUtils.TruncateAt.END);
					// 最多显示四行
					contentTextView.setMaxLines(4);
				}
			} else if ("21".equals(messageType)) {
				if ("true".equals(fromMe)) {
					content = String.format(context.getString(2131099953), friendName);
				} else {
					content = context.getString(2131099949);
				}
				L.debug(this, "xie final" + content);
			} else if ("2".equals(messageType) && "true".equals(fromMe)) {
				content = String.format(context.getString(2131099951), friendName);
			} else if ("3".equals(messageType)) {
				if ("true".equals(fromMe)) {
					content = String.format(context.getString(2131099952), friendName);
				} else {
					content = String.format(context.getString(2131099948), friendName);
				}
			} else if ("0".equals(messageType)) {
				view.findViewById(R.id.qa_icon).setVisibility(View.GONE);
			} else if ("16".equals(messageType) || "26".equals(messageType)) {
				// For topic shares, the trailing topic title is stripped, because the topic card
				// already shows it.
				final String topicTitle = cursor.getString(cursor.getColumnIndex("topicTitle"));
				content = removeTopicTitle(content,topicTitle);
			}
			// insert a space before each [p_...] tag that is not at the start
			StringBuilder sb = new StringBuilder(content == null ? "" : content);
			// Before emoticon formatting, a space is inserted before every "[p_...]" tag that does
			// not start the text. For example, "hi[p_xx]" becomes "hi [p_xx]".
			if(!Utils.isBlank(content)){
				Pattern pattern = Pattern.compile("\\[p_[a-z]*\\]");
				Matcher matcher = pattern.matcher(sb);
				// Counts inserted spaces; match positions already include them.
				int spaceCount = 0;
				// Each search resumes from the end of the previous match. Because the insertion
				// happens at the match start, the positions reported already include the added
				// spaces.
				for(int startIndex = 0; matcher.find(startIndex); startIndex = matcher.end()) {
					int start = matcher.start();
					if(matcher.start() > 0) {
						sb.insert(start, ' ');
						spaceCount++;
					}
				}
			}else{
				// Blank content returns before setText, so the text view keeps whatever it showed
				// before.
				return;
			}

			long startTime = System.currentTimeMillis();
			SpannableString spannableContent = emoticonFormatter.format(sb.toString(), view);

			long endTime = System.currentTimeMillis();
			L.info(this, "conversation span time: " + (endTime - startTime));

			Pattern p = Pattern.compile("[http|https]+://[^\\s]*");
			String newcontent = spannableContent.toString();
			Matcher m = p.matcher(newcontent);
			// Only the first URL is checked against the profile, edit and view link kinds. If it
			// is one of them, it is replaced by a short action word and the method returns.
			if (m.find(0)) {
				String linkUrl = m.group();
				String replaceWord = "";
				// For edit and view links, the matching phrase already in the text is removed, so
				// the action word does not appear twice.
				if (LinkChecker.isProfileLink(linkUrl)) {
					replaceWord = "完善资料 >";
				} else if (LinkChecker.isEditLink(linkUrl)) {
					replaceWord = "请重新编辑 >";
					if (newcontent.contains("重新编辑")) {
						newcontent = newcontent.replace("重新编辑", "");
					}
				} else if (LinkChecker.isViewLink(linkUrl)) {
					replaceWord = "立即查看 >";
					if (newcontent.contains("立即查看")) {
						newcontent = newcontent.replace("立即查看", "");
					}
				}

				// An unrecognized first URL leaves replaceWord empty and falls through to plain
				// link spans.
				if (!TextUtils.isEmpty(replaceWord)) {
					contentTextView.setText(buildReplacedLinkText(isFromMe, newcontent, replaceWord, linkUrl));
					contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
					return;
				}
			}

			// Every URL gets a LinkSpan over its own range; each span ends at m.end() and starts
			// url.length() earlier. The isFromMe flag is passed to the span.
			int start = 0;
			while (m.find(start)) {
				start = m.end();
				String url = m.group();
				if (isFromMe) {
					spannableContent.setSpan(new LinkSpan(context, url, true), start - url.length(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannableContent.setSpan(new LinkSpan(context, url, false), start - url.length(), start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			contentTextView.setText(spannableContent);
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	// replaces the link with the given word and makes that word clickable
	private SpannableString buildReplacedLinkText(boolean isFromMe, String text, String replaceWord, String linkUrl) {
		// Every occurrence of linkUrl is replaced. The clickable span then covers the last
		// replaceWord.length() characters of the result.
		String replaced = text.replace(linkUrl, replaceWord);
		SpannableString spannable = new SpannableString(replaced);
		spannable.setSpan(isFromMe ? new LinkSpan(context, linkUrl, true) : new LinkSpan(context, linkUrl, false), replaced.length() - replaceWord.length(), replaced.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Removes a topic title that is wrapped by one character on each side at the end of content.
	 * For example, "hello #abc#" with title "abc" has length 11; substring(7,10) is "abc", so the
	 * result is substring(0,6), "hello ".
	 */
	private String removeTopicTitle(String content, String topicTitle) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(topicTitle)) {
			return content;
		}

		int contentLen = content.length();
		int topicLen = topicTitle.length();
		// The content must be longer than the title plus its two wrapping characters; otherwise it
		// is returned unchanged.
		if (topicLen + 2 < contentLen) {
			int titleStart = contentLen - topicLen - 1;
			int titleEnd = contentLen - 1;
			String subStr = content.substring(titleStart, titleEnd);
			if (TextUtils.equals(subStr, topicTitle)) {
				content = content.substring(0, contentLen - topicLen - 2);
			}
		}
		return content;
	}

	/**
	 * Picks the bubble drawable. It checks from_me first, then: plain text without trend or photo,
	 * or a voice clip, gets the full bubble; pictures and locations get none; everything else gets
	 * the smaller bubble.
	 */
	private void setBubbleBackground(View view, boolean isFromMe, final String messageType, boolean hasTrend, boolean hasPhotoJson) {
		if (isFromMe) {
			// Because && binds tighter than ||, voice rows ("8") get the full bubble regardless of
			// trend or photo flags.
			if ("0".equals(messageType) && !hasTrend && !hasPhotoJson || "8".equals(messageType)) {
				view.setBackgroundResource(R.drawable.bubble_blue);
			} else if ("9".equals(messageType) || "7".equals(messageType)) {
				view.setBackgroundResource(0);
			} else {
				view.setBackgroundResource(R.drawable.bubble_blue_little);
			}
		} else {
			if ("0".equals(messageType) && !hasTrend && !hasPhotoJson || "8".equals(messageType)) {
				view.setBackgroundResource(R.drawable.bubble_white_lefticon);
			} else if ("9".equals(messageType) || "7".equals(messageType)) {
				view.setBackgroundResource(0);
			} else {
				view.setBackgroundResource(R.drawable.bubble_white);
			}
		}
	}

	/**
	 * Returns the photo list as a JSON array string, from a column chosen by message type. Types
	 * "3" and "4" wrap a single URL, so "u" becomes ["u"]. Type "0" prefers trend_photos and falls
	 * back to dmPhotoList when that is empty.
	 */
	public String getPhotoList(Cursor cursor, String type) {
		String dmPhotoListJson = "";
		if ("0".equals(type)) {
			dmPhotoListJson = cursor.getString(cursor.getColumnIndex("trend_photos"));
			if (TextUtils.isEmpty(dmPhotoListJson)) {
				dmPhotoListJson = cursor.getString(cursor.getColumnIndex("dmPhotoList"));
			}
		} else if ("3".equals(type)) {
			String picInfoUrl = cursor.getString(cursor.getColumnIndex("pic_info_url"));
			dmPhotoListJson = "[\"" + picInfoUrl + "\"]";
		} else if (PHOTO_SOURCE_PHOTO.equals(type)) {
			String photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
			dmPhotoListJson = "[\"" + photoUrl + "\"]";
		} else {
			dmPhotoListJson = cursor.getString(cursor.getColumnIndex("photo_list"));
		}
		return dmPhotoListJson;
	}

	/**
	 * Shows the question-and-answer strip when the qaTrend column is "true" or the type is "5". In
	 * that case the sibling trend block is hidden, so the two never show together.
	 */
	public void bindQa(View view, Cursor cursor, int columnIndex) {
		String qaValue = cursor.getString(columnIndex);
		final String messageType = cursor.getString(cursor.getColumnIndex("type"));
		view.setVisibility(View.GONE);
		if (TextUtils.isEmpty(qaValue) && !("5".equals(messageType))) {
			return;
		}
		if (!("true".equals(qaValue)) && !("5".equals(messageType))) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		// 隐藏分享转贴消息
		View trendView = ((View) view.getParent()).findViewById(R.id.content_trend);
		trendView.setVisibility(View.GONE);

		// The QA text comes from the separate "qa" column, not from the qaTrend column bound to
		// this view.
		final String qa = cursor.getString(cursor.getColumnIndex("qa"));
		Map<String, String> qaMap = parseQaOption(qa);

		TextView textView = (TextView) view.findViewById(R.id.qa_title);
		TextView answerTextView = (TextView) view.findViewById(R.id.qa_text);

		String sFront = null;
		String sBack = null;
		String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
		// The sentence prefixes depend on the sender. Received rows use the request wording, and
		// own rows use wording chosen by viewMode.
		if (!"true".equals(fromMe)) {
			sFront = context.getString(R.string.request_question_request);
			sBack = context.getString(R.string.request_question_answer);
		} else {
			if (1 == viewMode) {
				sFront = context.getString(R.string.response_question_response_male);
				sBack = context.getString(R.string.response_question_answer_male);
			} else {
				sFront = context.getString(R.string.response_question_response_female);
				sBack = context.getString(R.string.response_question_answer_female);
			}
		}
		// An empty or null map from parseQaOption hides both lines but leaves the strip visible.
		if (qaMap != null && qaMap.size() > 0) {
			textView.setVisibility(View.VISIBLE);
			answerTextView.setVisibility(View.VISIBLE);
			textView.setText(sFront + " " + qaMap.get("title"));
			answerTextView.setText(sBack + " " + qaMap.get("option"));
		} else {
			textView.setVisibility(View.GONE);
			answerTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSendStart(HashMap<String, Object> args) {
		// DO NOTHING
	}

	@Override
	public void onSendSuccess(HashMap<String, Object> args) {
		// DO NOTHING
	}

	/**
	 * Handles the gift-send result. Statuses 1 and 3 set a per-user, per-product flag and show the
	 * not-enough-coins message. Status 2 hands off to PresendHandler on the main looper. Any code
	 * other than 1 also shows the API error message.
	 */
	@Override
	public void onSendPresend(HashMap<String, Object> args) {
		int status = HashMapUtils.getInt(args, "status", 0);
		int code = HashMapUtils.getInt(args, "code", -1);
		String productId = HashMapUtils.getString(args, "productId");
		String toUserId = HashMapUtils.getString(args, "toUserId");

		boolean presentState = false;
		// The flag key joins the session token, productId, "already_presend" and toUserId. A
		// missing status defaults to 0, which stores false.
		if (status == 1 || status == 3) {
			presentState = true;
		}
		// update local state
		PaySettings.putBoolean(context, Utils.getSessionToken(context) + productId + "already_presend" + toUserId, presentState);
		if (status == 1) {
			ToastUtils.show(context, R.string.presend_without_enough_coin);
		} else if (status == 2) {
			// The handler is created on the main looper, so its work runs on the UI thread even if
			// this callback arrives on another thread.
			Handler handler = new PresendHandler(this, context.getMainLooper(), args, productId, toUserId);
			handler.sendEmptyMessage(0);
		} else if (status == 3) {
			ToastUtils.show(context, R.string.presend_without_enough_coin);
		}

		// code defaults to -1, so a result without a code also shows the error message.
		if (code != 1) {
			ToastUtils.show(context, HashMapUtils.getString(args, "apiErrorMessage"));
		}
	}

	@Override
	public void onSendFailed(HashMap<String, Object> args) {
		// DO NOTHING
	}

	@Override
	public void onSendCanceled(HashMap<String, Object> args) {
		// DO NOTHING
	}

	@Override
	public void onResendStart(HashMap<String, Object> args) {
		// DO NOTHING
	}

	@Override
	public void onSendFinished(HashMap<String, Object> args) {
		// DO NOTHING
	}

	/**
	 * Returns content unchanged if it holds any "[p_...]" tag. Otherwise, if any emoticon pattern
	 * matches, the whole text is replaced by the unsupported-emoticon string; with a null context,
	 * the original text is returned.
	 */
	public static String replaceUnsupportedText(Context context, String content) {
		Pattern pattern = Pattern.compile("\\[p_\\w+\\]");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return content;
		}
		// The patterns are tried in array order; the first match ends the search.
		for (String p : EMOTICON_PATTERNS) {
			pattern = Pattern.compile(p);
			matcher = pattern.matcher(content);
			if (matcher.find()) {
				L.info("test", "find:" + p);
				if (context != null) {
					content = context.getString(R.string.unsurport_emotion);
				}
				return content;
			}
		}
		return content;
	}

    /**
     * Handles only the three quiz option views. Other ids fall through to the default case and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qa_game_option1Tv:
        case R.id.qa_game_option2Tv:
        case R.id.qa_game_option3Tv:
            if (messageSender != null) {
                    SendingMessage sendingMessage = new SendingMessage();
                    // Without a stored friend id the tap is dropped and nothing is sent.
                    if (!Utils.isBlank(currentFriendId)) {
                        sendingMessage.friendId = currentFriendId;
                    }
                    else {
                        return;
                    }
                    sendingMessage.type = "qagame";
                    // The option's displayed text is sent as a "qagame" message, so what was shown
                    // is exactly what gets sent.
                    sendingMessage.text = ((TextView) v).getText().toString();
                    messageSender.send(sendingMessage);
                }
            break;

        default:
            break;
        }

    }

}
