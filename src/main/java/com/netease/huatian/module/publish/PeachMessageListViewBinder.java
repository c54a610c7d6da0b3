/*
 * Binds chat message rows from a Cursor into views for a SimpleCursorAdapter and plays voice
 * messages. setViewValue dispatches on the view id to fill avatars, an incoming-only marker, the
 * content bubble, a send or read status area and a time label, and it hides a set of other ids.
 * All rows share one MediaPlayer, a busy flag and the current completion listener. A voice click
 * goes through playAudio, which reads a local file or downloads one, and then startPlayback. Each
 * step writes the message's audio state back through PeachDataApi.updateAudioInfoAsync: 1 while
 * loading, 2 while playing, and 3 when stopped or failed.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.AudioManager;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.io.File;

public class PeachMessageListViewBinder implements SimpleCursorAdapter.ViewBinder {

	private Context context;

	/**
	 * Read once, when the binder is built. bindAvatar compares it with 1 to decide which of two
	 * placeholder images goes to own messages and which to the other side.
	 */
	private int avatarType;
	/**
	 * A single player serves every row, so starting one voice message first stops whatever is
	 * playing.
	 */
	private MediaPlayer mediaPlayer;
	private MessageSender messageSender;

	private FileDownloader downloader;


	/**
	 * Set by startPlayback and cleared by the listener itself. The click handler calls it by hand
	 * after stop(), so the stopped message still gets state 3 written.
	 */
	private MediaPlayer.OnCompletionListener completionListener = null;
	private boolean isPaused = false;

	/**
	 * Paired by index with VIEW_IDS as the adapter's column-to-view mapping, so both arrays must
	 * keep the same length and order. The column paired with each view decides the index passed to
	 * setViewValue. "richContent" appears twice, so two views receive the same column.
	 */
	public static final String[] COLUMN_NAMES = new String[]{
		"friend_avatar",
		"type",
		"richContent",
		"richContent",
		"prettyTime",
		"voice_state",
		"length",
	};

	public static final int[] VIEW_IDS = new int[]{
		2131298359,
		2131298360,
		2131296845,
		2131298764,
		R.id.time,
		2131296413,
		2131299002,
	};

	/**
	 * Set while a voice file is being prepared or downloaded, and voice clicks are ignored while
	 * it is true. It is cleared in startPlayback's finally block and on download failure.
	 */
	private boolean busy = false;

	public PeachMessageListViewBinder(Context context,
									  MessageSender sender) {
		this.context = context;
		avatarType = ProfileTableUtils.getGenderByUser(this.context, Utils
			.getSessionToken(this.context));
		mediaPlayer = new MediaPlayer();
		messageSender = sender;
	}

	/**
	 * Always returns true, so the adapter never applies its own default binding, even for
	 * unmatched ids.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int index) {
		switch(view.getId()) {
			case 2131298359:
				bindAvatar(view, cursor, index);
				break;
			case 2131298360:
				// Own messages store the text "true". Comparing with "true".equals means a null
				// value counts as an incoming message.
				String isFromSelf = cursor.getString(cursor
					.getColumnIndex("isFromUserLoginUser"));
				if ("true".equals(isFromSelf)) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					view.bringToFront();
				}
				break;
			case 2131296845:
				bindContent(view, cursor, index);
				break;
			case 2131298764:
				String flag = cursor
					.getString(cursor
						.getColumnIndex("isFromUserLoginUser"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// voice_state is read once here and used both for the unread marker and for the
				// progress override below.
				final int voiceState = cursor.getInt(cursor.getColumnIndex("voice_state"));

				View can_time_pb = view.findViewById(2131298380);
				can_time_pb.setVisibility(View.GONE);

				View status_failed_tv = view
					.findViewById(2131298631);
				if ("true".equals(flag)) {
					// The old handler is cleared first, so a recycled view from a failed row does
					// not keep a stale resend action.
					status_failed_tv.setOnClickListener(null);
					String flagText = cursor.getString(cursor.getColumnIndex("comfirmed"));
					// For own messages, the "comfirmed" text picks the display: "fail" shows a
					// resend dialog, "send" shows progress, and "unread" and any other value show
					// one of two backgrounds.
					if ("fail".equals(flagText)) {
						status_failed_tv.setBackgroundResource(2131231875);
						status_failed_tv.setVisibility(View.VISIBLE);
						can_time_pb.setVisibility(View.GONE);

						cursor.getString(cursor.getColumnIndex("friend_id"));
						// All the fields are copied out of the cursor now, because the cursor
						// moves on to other rows after binding and the click handler only captures
						// this info.
						final MessageSender.MessageInfo info = new MessageSender.MessageInfo();
						info.conversationId = cursor
							.getString(cursor
								.getColumnIndex("sessionId"));
						info.messageType = cursor.getInt(cursor.getColumnIndex("type"));
						info.content = cursor.getString(cursor.getColumnIndex("richContent"));
						info.voiceMsgId = cursor.getString(cursor.getColumnIndex("voice_msg_id"));
						info.voiceTime = cursor.getInt(cursor.getColumnIndex("length"));
						info.localId = cursor.getInt(cursor.getColumnIndex("_id"));

						status_failed_tv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CustomDialog cd = new CustomDialog(
										context);
									cd.setDialogTitleRes(2131625787);
									cd.setMessageRes(2131625216);
									cd.setRightButton(
										2131625787,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
												DialogInterface dialog,
												int which) {
												// The sender field is read at click time, so a
												// sender set later through setMessageSender is used.
												if (messageSender != null) {
													messageSender.resendMessage(info);
												}
											}

										});
									cd.setLeftButton(
											2131625262,
											null).show();
								}

							});
					} else if ("send".equals(flagText)) {
						status_failed_tv.setVisibility(View.GONE);
						can_time_pb.setVisibility(View.VISIBLE);
					} else if("unread".equals(flagText)) {
						status_failed_tv.setBackgroundResource(2131231849);
						status_failed_tv.setVisibility(View.VISIBLE);
						can_time_pb.setVisibility(View.GONE);
					} else {
						status_failed_tv.setBackgroundResource(2131231848);
						status_failed_tv.setVisibility(View.VISIBLE);
						can_time_pb.setVisibility(View.GONE);
					}

				} else {
					View read_status_unread = view
						.findViewById(2131299139);
					// An incoming message of type "1" with voice_state 0 or -1 shows the unread
					// marker.
					if ((voiceState == 0 || voiceState == -1) && ("1".equals(type))) {
						read_status_unread.setVisibility(View.VISIBLE);
					} else {
						read_status_unread.setVisibility(View.GONE);
					}
				}
				// Applied after the branches above for both directions. For type "1" with state 1
				// or -2, it shows the progress bar and hides the status marker.
				if ((voiceState == 1 || voiceState == -2)&&("1".equals(type))) {
					can_time_pb.setVisibility(View.VISIBLE);
					if(status_failed_tv!=null)
					  status_failed_tv.setVisibility(View.GONE);
				}
				// Checked last, so types "7" and "9" never show the progress bar, whatever was set
				// above.
				if("7".equals(type)||"9".equals(type)){
					can_time_pb.setVisibility(View.GONE);
				}
				break;
			case R.id.time:// 时间
				String setTime = cursor.getString(cursor.getColumnIndex("show_time"));
				String unixtime = cursor
					.getString(cursor
						.getColumnIndex("createTime"));
				// The time shows only when show_time is "true" and createTime is non-null. An
				// unparsable value such as "abc" falls back to the current time.
				if ("true".equals(setTime) && unixtime != null) {
					long sourceTime;
					try {
						sourceTime = Long.parseLong(unixtime);
					} catch (Exception e) {
						sourceTime = System.currentTimeMillis();
					}
					String sendTime = MessageUtils.formatChatTime(sourceTime);
					view.setVisibility(View.VISIBLE);
					((TextView) view).setText(sendTime);
				} else {
					view.setVisibility(View.GONE);
				}
				break;
			// These ids are hidden whenever the adapter binds them directly; bindContent shows the
			// ones it needs inside the content view.
			case 2131297497:
			case 2131297784:
			case 2131298853:
			case 2131298857:
			case 2131299002:
			case 2131299006:
				view.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		return true;

	}

	/**
	 * Own messages use the my_avatar URL. Incoming messages use friend_avatar, and a click on them
	 * calls PeachUtil.showPeachTip with the session id. The two placeholders are swapped between
	 * the sides depending on whether avatarType is 1.
	 */
	public void bindAvatar(View view, Cursor cursor, int index) {
		ImageView imageView = (ImageView)view;
		final String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
		final String isFromSelf = cursor.getString(cursor
			.getColumnIndex("isFromUserLoginUser"));
		String url ;
		int defaultPic;
		if ("true".equals(isFromSelf)) {//自己发送的消息
			url = cursor
				.getString(cursor
					.getColumnIndex("my_avatar"));
			if (avatarType == 1) {
				defaultPic = 2131230901;
			} else {
				defaultPic = 2131230902;
			}
		} else {//对方发送的消息
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PeachUtil.showPeachTip(sessionId, 0);
				}
			});
			url = cursor
				.getString(cursor
					.getColumnIndex("friend_avatar"));
			if (avatarType == 1) {
				defaultPic = 2131230902;
			} else {
				defaultPic = 2131230901;
			}

		}

		// 50 dp converted to pixels, used for both sides of the request.
		int width = DpAndPxUtils.dpToPx(50.0F), height = width;
		ImageLoaderApi.Default.fromContext(context)
				.setPlaceholderId(defaultPic)
				.setSize(width, height)
				.setUrl(url)
				.into(imageView);
		imageView.setVisibility(View.VISIBLE);
	}


	/**
	 * Sets the bubble background by sender and hides every optional sub-view. It then shows either
	 * the audio layout, for type "15", or the rich-text layout for every other type.
	 */
	public void bindContent(View view, Cursor cursor, int index) {
		view.setLongClickable(true);
		String isFromSelf = cursor.getString(cursor
			.getColumnIndex("isFromUserLoginUser"));
		if (!"true".equals(isFromSelf)) {
			view.setBackgroundResource(2131231862);//对方发的消息内容背景
		} else {
			view.setBackgroundResource(2131231867);//自己发的消息内容背景

		}

		// The adapter passes the index of the column mapped to this view, which is "richContent"
		// in COLUMN_NAMES.
		final String content = cursor.getString(index);
		final int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String flag = cursor.getString(cursor
			.getColumnIndex("isFromUserLoginUser"));

		L.debug(this,"conversation content_text type: " + type);

		final View big_content = view.findViewById(2131298012);// 大号消息
		final View audio_layout = view.findViewById(2131296413);// 语音消息

		// Hidden up front, so a recycled view does not keep parts left over from a different
		// message type.
		view.findViewById(2131298857).setVisibility(View.GONE);
		view.findViewById(2131297784).setVisibility(View.GONE);
		view.findViewById(2131297497).setVisibility(View.GONE);
		view.findViewById(2131298853).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(2131298850)).setVisibility(View.GONE);


		big_content.setVisibility(View.GONE);
		audio_layout.setVisibility(View.GONE);

      //语音
		if (String.valueOf(15).equals(type)) {
			final String voiceId = cursor.getString(cursor.getColumnIndex("id"));
			final String friendId = cursor.getString(cursor
				.getColumnIndex("friend_id"));
			audio_layout.setVisibility(View.VISIBLE);
			final View play_anim = audio_layout
				.findViewById(2131296416);
			final View stop_anim = audio_layout
				.findViewById(2131296414);
			final TextView audio_length = (TextView) audio_layout
				.findViewById(2131299261);

			final int length = cursor.getInt(cursor.getColumnIndex("length"));
			int lastLength = getVoiceBubbleWidth(length);
			// The computed width goes to the left padding for own messages and to the right for
			// incoming ones.
			if (flag.equals("true")) {
				audio_length.setPadding(lastLength, 0, 0, 0);
			} else {
				audio_length.setPadding(0, 0, lastLength, 0);
			}

			// For example, a length of 8 shows as 8".
			audio_length.setText(length + "\"");
			final int voiceState = cursor.getInt(cursor.getColumnIndex("voice_state"));
			// State 2, playing, shows the stop animation, and every other state shows the play
			// animation.
			if (voiceState == 2) {
				play_anim.setVisibility(View.GONE);
				stop_anim.setVisibility(View.VISIBLE);
			} else {
				play_anim.setVisibility(View.VISIBLE);
				stop_anim.setVisibility(View.GONE);
			}
			final AudioManager.AudioInfo audioInfo = new AudioManager.AudioInfo();
			audioInfo.autoId = messageId;
			audioInfo.voiceMsgId = voiceId;
			audioInfo.createTime = cursor
				.getString(cursor
					.getColumnIndex("createTime"));
			// Only incoming messages with state 0 count as unread. A failed download uses this to
			// put state 0 back.
			audioInfo.unread = ("false".equals(flag) && voiceState == 0);
			audioInfo.friendId = friendId;
			audioInfo.path = cursor
				.getString(cursor.getColumnIndex("voice_msg_id"));
			// voiceState is captured at bind time. If this row was bound as playing and the player
			// is playing, the click stops it. Otherwise, unless the row is in state 1, the click
			// stops any other playback and then plays this one.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (busy)
						return;
					if (voiceState == 2 && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						if(completionListener != null) {
							completionListener.onCompletion(mediaPlayer);
						}
						MediaManager.setAudioFocusState(context, false);
						audioInfo.state = 3;
						PeachDataApi.updateAudioInfoAsync(context, audioInfo);
					} else if (!(voiceState == 1)) {
						// 其他音频播放
						if (mediaPlayer.isPlaying()) {
							audioInfo.autoId = mediaPlayer.getAudioSessionId();
							audioInfo.state = 3;
							mediaPlayer.stop();
							if(completionListener != null) {
								completionListener.onCompletion(mediaPlayer);
							}
							MediaManager.setAudioFocusState(context, false);
							// 刷新UI
							PeachDataApi.updateAudioInfoAsync(context, audioInfo);
						}
						// autoId is set back to this row's id because the stop branch above
						// overwrote it.
						audioInfo.autoId = messageId;
						L.info(this, "audio path " + audioInfo.path);
						L.info(this, "audio path " + audioInfo.autoId);
						playAudio(context, audioInfo);
					}
				}
			});
		} else {//其他消息一律设为字符串信息，统一解析
			// Every other type is shown as text: the content is turned into spans and made
			// clickable through LinkMovementMethod.
			big_content.setVisibility(View.VISIBLE);
			big_content.findViewById(2131299002).setVisibility(View.GONE);
			big_content.findViewById(2131299006).setVisibility(View.GONE);


			TextView content_tv = (TextView) big_content.findViewById(2131296861);

			// The text colour depends on the sender; the color resource names are used as they
			// stand.
			if ("true".equals(isFromSelf)) {
				content_tv.setTextColor(context
					.getResources()
					.getColor(
						com.netease.huatian.base.R.color.msg_right_big_content_text_color));
			} else {
				content_tv.setTextColor(context
					.getResources()
					.getColor(
						com.netease.huatian.base.R.color.msg_right_big_text_color));
			}

			content_tv.setMaxLines(Integer.MAX_VALUE);//该方法为Textview设置最大可显示的行数，将覆盖android:maxLines与android:singleLine属性。
			content_tv
				.setEllipsize(null);//通过一起使用这两个新属性，可以控制字串在View中显示的方式：EllipsizeTextUtils.TruncateAt枚举值，用来指定如何将长度大于View的字串压缩成可显示的字串。

			// 用SpanableStrint接受解析结果
			content_tv.setText(TextSpanEngine.getInstance(content_tv.getContext()).toSpannable(content));
			//主要是用在TextView和Button里高亮显示的标签里。内嵌HTML标签，响应a的href属性、组合CharaSequence与spans， 如EditText
			// 响应html的这些点就需要设置两个方面：一个是TextView内容的文字的EllipsizeMode的设置；还有就是响应点击事件——MovementMethodspan的设置。前者是字符串的压缩和省略的方式，后者是设置响应点击事件的span。
			content_tv.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	/**
	 * Extra padding in pixels for a voice bubble, computed from its length. Up to 10, the extra is
	 * the length itself, so 6 gives 6*2+14 = 26. Above 10, it is length%10 + length/5, so 23 gives
	 * 3+4 = 7, and 7*2+14 = 28.
	 */
	public int getVoiceBubbleWidth(int length) {
		int addWidth = 0;
		if (length <= 10) {
			addWidth = (int) (length * 1.0f);
		} else {
			addWidth = (int) ((length % 10 + length / 5) * 1.0f);
		}
		addWidth = addWidth * 2 + 14;
		return addWidth;
	}

	/**
	 * A local file's path is checked on a background thread, and it plays on the main thread.
	 * With no voiceId there is nothing to fetch, so only a toast appears. Otherwise the file is downloaded to the same path and then played.
	 */
	public void playAudio(final Context context, final AudioManager.AudioInfo audioInfo) {
		// The voice_msg_id column serves as the local file path. The download branch writes to
		// this same path.
		final String path = audioInfo.path;
		// The access URL is built from the voice message id and friend id, and only the download
		// branch uses it.
		final String accessToken = PeachUtil.buildSessionUrl(this.context, audioInfo.voiceMsgId, audioInfo.friendId);
		if (new File(path).exists()) {
			busy = true;
			ThreadHelp.execute(new Runnable() {

				@Override
				public void run() {
					audioInfo.state = 1;
					PeachDataApi.updateAudioInfoAsync(PeachMessageListViewBinder.this.context, audioInfo);
					final String filePath = MediaManager.checkAudioPath(path);
					// Posting to the main looper keeps every MediaPlayer call on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							audioInfo.path = filePath;
							startPlayback(audioInfo);
						}
					});
				}
			});
		} else if (TextUtils.isEmpty(audioInfo.voiceMsgId)) {
			// With no file and no id to fetch, busy is left unchanged and no state is written.
			CustomToast.showThrottledShortToast(context, 2131624981);
		} else {
			busy = true;
			audioInfo.state = 1;
			PeachDataApi.updateAudioInfoAsync(this.context, audioInfo);
			// Each download creates a new FileDownloader, which replaces the field.
			this.downloader = new FileDownloader(this.context, path);
			this.downloader.download(accessToken, new DownloadProgressListener() {

				@Override
				public void onDownloadProgress(long size) {

				}

				@Override
				public void onDownloadFailed(String errString) {
					// On failure, an unread message goes back to state 0 and any other goes to
					// state 3, and busy is released so the row can be clicked again.
					if (audioInfo.unread) {
						audioInfo.state = 0;
					} else {
						audioInfo.state = 3;
					}
					PeachMessageListViewBinder.this.busy = false;
					// 更新ui
					PeachDataApi.updateAudioInfoAsync(PeachMessageListViewBinder.this.context,
						audioInfo);
					CustomToast.showThrottledShortToast(context, 2131625264);
				}

				@Override
				public void onDownloadFinish() {
					String filePath = MediaManager.checkAudioPath(path);
					audioInfo.path = filePath;
					startPlayback(audioInfo);
				}
			});
		}
	}

	/**
	 * Stops and resets the shared player, writes state 2, sets the new source and starts playing
	 * once prepareAsync reports ready. Any exception goes to handlePlayError. busy is cleared in
	 * finally as soon as prepareAsync returns, before preparation finishes.
	 */
	private void startPlayback(final AudioManager.AudioInfo audioInfo) {
		MediaManager.setAudioFocusState(context, true);
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			audioInfo.state = 2;
			// 更改所有相关的数据状态
			PeachDataApi.updateAudioInfoAsync(context, audioInfo);
			mediaPlayer.setDataSource(audioInfo.path);
			mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();

				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					L.error("PeachMessageListViewBinder",
						"media player prepare error what : " + what
							+ " extra : " + extra);
					handlePlayError(audioInfo);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			completionListener = new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioInfo.state = 3;
					// 更改所有相关的数据状态
					PeachDataApi.updateAudioInfoAsync(context, audioInfo);
					// The listener detaches itself and clears the field, so a later manual call
					// from a click does not write state 3 twice.
					mp.setOnCompletionListener(null);
					completionListener = null;
				}
			};
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			L.logThrowable(e);
			handlePlayError(audioInfo);
		} finally {
			busy = false;
		}
	}


	/**
	 * Returns the one player shared by every row.
	 */
	public MediaPlayer getMediaPlayer(){
		return mediaPlayer;
	}

	public void setMessageSender(MessageSender sender){
		messageSender=sender;
	}

	/**
	 * Deletes the file at the checked path, writes state 3 and shows a throttled toast. If that
	 * path is the one playAudio tests, the next click takes the download branch.
	 */
	private void handlePlayError(final AudioManager.AudioInfo audioInfo) {
		FileUtil.deleteFile(audioInfo.path);
		audioInfo.state = 3;
		PeachDataApi.updateAudioInfoAsync(context, audioInfo);
		CustomToast.showThrottledShortToast(context, 2131624023);
	}

}
