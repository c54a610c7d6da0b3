/*
 * Binds a date-invitation message row from a Cursor into a DateViewHolder and handles the
 * receiver's accept or ignore action. bindContent hands the holder to bindDate. bindDate reads the
 * date fields, picks the rose image and text by gift count, and then shows one of three things:
 * the sender's view, a fixed status, or the two action buttons. A button click starts a
 * DateAgreeConfirm task that posts the choice to ApiUrls.DATE_APPLY_PASS. On success the task
 * updates the row's datingApplyStatus and inserts the returned message into the message table, so
 * the next bind of the same row reads the new status.
 */
package com.netease.huatian.module.conversation.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONDateMsgItem;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.profile.ProfileFragment;
import com.netease.huatian.provider.BaseContentProvider;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀约消息item
 * */
public class DateRequestItemView extends BaseItemViewWithUser {

	public DateRequestItemView(Context context) {
		super(context);
	}

	/**
	 * Reads every date field by column name from the current cursor row, so the cursor must
	 * already be positioned on a row of the message table that has these columns.
	 */
	private void bindDate(MsgViewHolder.DateViewHolder viewHolder, Cursor cursor) {
		int datingPayType = cursor.getInt(cursor
				.getColumnIndex("datingPayTyppe"));
		int datingType = cursor.getInt(cursor
				.getColumnIndex("datingType"));
		int datingTimeType = cursor.getInt(cursor
				.getColumnIndex("datingTimeType"));
		String datingAddress = cursor.getString(cursor
				.getColumnIndex("datingAddress"));
		final String datingId = cursor.getString(cursor
				.getColumnIndex("datingId"));
		int showGiftCount = cursor.getInt(cursor
				.getColumnIndex("showGiftCount"));
		L.debug(this, "date message " + showGiftCount);
		int resId = 0;
		// Counts 1, 9 and 18 have their own rose drawable, and any other positive count falls back
		// to rose_msg_4; for example, 50 gets rose_msg_4.
		if (showGiftCount > 0) {
			viewHolder.contentView.setVisibility(View.VISIBLE);
			resId = R.drawable.rose_msg_4;
			if (showGiftCount == 1) {
				resId = R.drawable.rose_msg_1;
			} else if (showGiftCount == 9) {
				resId = R.drawable.rose_msg_2;
			} else if (showGiftCount == 18) {
				resId = R.drawable.rose_msg_3;
			}
			viewHolder.roseImage.setVisibility(View.VISIBLE);
			viewHolder.roseImage.setImageResource(resId);
			viewHolder.roseImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.roseImage.setVisibility(View.GONE);
		}

		// The text table is wider than the image table: 1, 9, 18, 50, 99 and 520 each have a
		// string, and others get rose_msg_text7. So 50 shows rose_msg_4 with rose_msg_text4, and 7
		// shows rose_msg_4 with rose_msg_text7.
		if (showGiftCount > 0) {
			viewHolder.contentView.setVisibility(View.VISIBLE);
			resId = R.string.rose_msg_text7;
			if (showGiftCount == 1) {
				resId = R.string.rose_msg_text1;
			} else if (showGiftCount == 9) {
				resId = R.string.rose_msg_text2;
			} else if (showGiftCount == 18) {
				resId = R.string.rose_msg_text3;
			} else if (showGiftCount == 50) {
				resId = R.string.rose_msg_text4;
			} else if (showGiftCount == 99) {
				resId = R.string.rose_msg_text5;
			} else if (showGiftCount == 520) {
				resId = R.string.rose_msg_text6;
			}
			viewHolder.roseText.setText(resId);
			viewHolder.roseText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.roseText.setVisibility(View.GONE);
		}

		// datingPayType and datingType are used as indexes into the date_pay and date_type string
		// arrays, so stored values must lie within those arrays.
		viewHolder.payTypeText.setText(getContext().getResources().getStringArray(
				R.array.date_pay)[datingPayType]);
		String name = cursor.getString(cursor
				.getColumnIndex("friend_name"));
		// from_me is stored as text, and Boolean.valueOf gives true only for "true" in any case.
		// Null or any other text therefore counts as a received message.
		Boolean fromMe = Boolean.valueOf(cursor.getString(cursor
				.getColumnIndex("from_me")));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		// messageId is the local row _id used later to update this row, while datingId is the
		// server apply id sent with the answer.
		final int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
		viewHolder.dateTypeText.setText(getContext().getResources().getStringArray(
				R.array.date_type)[datingType]);
		
		// Types 21 and 22 are handled like the user's own messages, with no incoming layout,
		// buttons or status. Their stored content replaces the date type text set just above.
		if (fromMe || "21".equals(type) || "22".equals(type)) {
			viewHolder.incomingLayout.setVisibility(View.GONE);
			if("21".equals(type) || "22".equals(type))
			{
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				viewHolder.dateTypeText.setText(content);
			}
			else {
				viewHolder.titleText.setText(getContext().getResources()
						.getString(R.string.date_mmsg, name));
			}
			viewHolder.buttonsLayout.setVisibility(View.GONE);
			viewHolder.statusText.setVisibility(View.GONE);
		} else {
			viewHolder.incomingLayout.setVisibility(View.VISIBLE);
			int status = cursor.getInt(cursor
					.getColumnIndex("datingStatus"));
			int confirm = cursor.getInt(cursor
					.getColumnIndex("datingApplyStatus"));
			viewHolder.titleText.setText(R.string.date_ymsg);
			viewHolder.buttonsLayout.setVisibility(View.GONE);
			viewHolder.statusText.setVisibility(View.VISIBLE);
			// Apply status wins over dating status. A value of 1 shows confirmed and 2 shows
			// ignored; otherwise datingStatus 0 shows ended, and only then are the buttons
			// offered. For example, confirm 0 with status 1 shows the buttons.
			if (confirm == 1) {
				viewHolder.statusText.setText(R.string.date_msg_confirmed);
				viewHolder.statusText.setTextColor(0xffe5503c);
			} else if (confirm == 2) {
				viewHolder.statusText.setText(R.string.date_msg_ignored);
				viewHolder.statusText.setTextColor(0xff7b7d81);
			} else if(status == 0) {
				viewHolder.statusText.setText(R.string.date_status_end);
				viewHolder.statusText.setTextColor(0xff7b7d81);
			}else {
				viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
				viewHolder.statusText.setVisibility(View.GONE);
				TextView agreeText = (TextView) viewHolder.buttonsLayout
						.findViewById(R.id.date_msg_agree);
				TextView refuseText = (TextView) viewHolder.buttonsLayout
						.findViewById(R.id.date_msg_refuse);
				agreeText.setTextColor(getContext().getResources().getColor(
						R.color.conversation_dating_text_color));
				refuseText.setTextColor(getContext().getResources().getColor(
						R.color.conversation_dating_text_color));
				// Listeners are set on every bind, so a reused holder acts on the current row's
				// messageId and datingId. The argument "1" or "0" becomes the pass form value.
				agreeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DateAgreeConfirm(viewHolder.statusText,
								viewHolder.buttonsLayout, true, messageId, datingId)
								.execute("1");
					}
				});
				refuseText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DateAgreeConfirm(viewHolder.statusText,
								viewHolder.buttonsLayout, false, messageId, datingId)
								.execute("0");
					}
				});
			}
		}

		// Date messages hide the extra area and add 10dp horizontal padding to the parent of the
		// date info block, which must be a RelativeLayout for this cast.
		viewHolder.extraLayout.setVisibility(View.GONE);
		viewHolder.dateInfoLayout.setVisibility(View.VISIBLE);
		((RelativeLayout)viewHolder.dateInfoLayout.getParent()).setPadding(Utils.dipToPx(getContext(), 10), 0, Utils.dipToPx(getContext(), 10), 0);
		// datingTimeType 2 means a specific time held in datingSpecialTime and formatted by
		// ProfileFragment.formatTime; any other value indexes the date_time array.
		if (datingTimeType == 2) {
			long time = cursor.getLong(cursor
					.getColumnIndex("datingSpecialTime"));
			viewHolder.timeText.setText(ProfileFragment.formatTime(time));
		} else {
			viewHolder.timeText.setText(getContext().getResources().getStringArray(
					R.array.date_time)[datingTimeType]);
		}

		// The address goes through TextSpanEngine to become a spannable built for the address
		// view, rather than being set as plain text.
		SpannableStringBuilder builder = TextSpanEngine.getInstance(getContext())
				.toSpannableForView(datingAddress, viewHolder.addressText);
		viewHolder.addressText.setText(builder);
	}

	@Override
	void bindContent(MsgViewHolder.BaseViewHolder viewHolder, Cursor cursor) {
		bindDate((MsgViewHolder.DateViewHolder)viewHolder, cursor);
	}

	/**
	 * Sends the receiver's answer to one date invitation off the main thread and shows the outcome
	 * in the given status and button views. Call execute with "1" to agree or "0" to ignore,
	 * matching the agree flag.
	 */
	public class DateAgreeConfirm extends
			AsyncTask<Object, Integer, JSONDateMsgItem> {

		private TextView statusView;
		private RelativeLayout buttonsLayout;
		private boolean agree;
		private int messageId;
		private String applyId;

		/**
		 * Holds the numeric pass value parsed in doInBackground, which onPostExecute reads to
		 * choose the event it reports.
		 */
		private int resultCode;

		public DateAgreeConfirm(View statusView, View buttonsLayout,
				boolean agree, int messageId, String applyId) {
			this.statusView = (TextView) statusView;
			this.buttonsLayout = (RelativeLayout) buttonsLayout;
			this.agree = agree;
			this.messageId = messageId;
			this.applyId = applyId;
		}

		@Override
		protected JSONDateMsgItem doInBackground(Object... params) {
			// params[0] must be a numeric string, because it is parsed for resultCode and also
			// sent unchanged as pass.
			resultCode = Integer.parseInt((String) params[0]);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("pass", (String) params[0]));
			pairs.add(new BasicNameValuePair("applyId", applyId));
			pairs.add(new BasicNameValuePair("access_token", Utils
					.getUserId(getContext())));
			String result = HttpUtils.postFormLegacy(getContext(),
					ApiUrls.DATE_APPLY_PASS, pairs);
			JSONDateMsgItem json = null;
			// An empty or null response yields null, and onPostExecute then does nothing.
			if (!TextUtils.isEmpty(result)) {
				json = GsonUtil.fromJson(result,JSONDateMsgItem.class);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONDateMsgItem result) {
			if (result != null) {
				// code is parsed before the success check, so result.code must be numeric even
				// when the call succeeds.
				int code = Integer.parseInt(result.code);
				if (result.isSuccess()) {
					if(resultCode == 1){
						AnchorUtil.report(
								getContext(), "MANAGE_DATE", "点同意");
					}else{
						AnchorUtil.report(
								getContext(), "MANAGE_DATE", "点忽略");
					}
					statusView.setVisibility(View.VISIBLE);
					buttonsLayout.setVisibility(View.GONE);
					// Uses the same texts and colours as bindDate's confirmed and ignored cases,
					// so the row looks the same before and after a rebind.
					if (agree) {
						statusView.setText(R.string.date_msg_confirmed);
						statusView.setTextColor(0xffe5503c);
					} else {
						statusView.setText(R.string.date_msg_ignored);
						statusView.setTextColor(0xff7b7d81);
					}
					// Stores 1 for agree and 2 for ignore, the values bindDate checks in
					// datingApplyStatus, so a later bind keeps the buttons hidden.
					ContentValues values = new ContentValues();
					values.put("datingApplyStatus",
							agree ? 1 : 2);
					getContext()
							.getContentResolver()
							.update(HuatianContentProvider.MessageTableColumns.messageListUri,
									values,
									"_id=?",
									new String[] { "" + messageId });
					saveMessage(result);
				} else {
					// Codes 547 and 573 get their own toasts and leave the status text unchanged.
					// Any other failure sets date_msg_pass and shows the server's error message.
					if (code == 547) {
						CustomToast.showThrottledShortText(getContext(),
								"\u8bf7\u8ba4\u8bc1\u5934\u50cf");
					} else if (code == 573) {
						CustomToast.showThrottledShortToast(getContext(),
								R.string.date_black);
					} else {
						statusView.setText(R.string.date_msg_pass);
						CustomToast.showThrottledShortText(getContext(), result.apiErrorMessage);
					}
				}
			}
		}

		/**
		 * Builds a new message table row from the response and inserts it. The message fields
		 * describe the message itself, marked from_me; toUser becomes the friend and fromUser the
		 * local user. Any exception, such as a missing message or user object, is logged and the
		 * insert is skipped.
		 */
		private void saveMessage(JSONDateMsgItem result) {
			try {
				ContentValues bodyValues = new ContentValues();
				bodyValues.put("securityInfo",
						result.message.securityInfo);
				JSONMessage message = result.message;
				String messageId = message.id;
				String sessionId = message.sessionId;
				String content = message.richContent;
				String time = message.createdTime;
				String type = message.type;
				String payType = message.payType;
				int payTypeValue = 0;
				// payType falls back to 0 when it is absent or not a number, through
				// NumberUtils.parseInt's default.
				if (payType != null && payType != "") {
					payTypeValue = NumberUtils.parseInt(payType, 0);
				}

				BaseContentProvider.putValues(bodyValues,
						new String[] { "message_id",
								"session_id",
								"from_me",
								"content",
								"create_time",
								"type",
								"payType" },
						new String[] { messageId, sessionId,
								String.valueOf(true), content, time, type,
								String.valueOf(payTypeValue) });

				JSONUser toUser = result.toUser;
				String friendId = toUser.id;
				String friendAvatar = toUser.avatar;
				String friendName = toUser.name;
				BaseContentProvider.putValues(bodyValues, new String[] {
						"friend_id",
						"friend_avatar",
						"friend_age",
						"friend_name" }, new String[] {
						friendId, friendAvatar, String.valueOf(toUser.age), friendName });
				bodyValues.put("tag_url", "");

				JSONUser from = result.fromUser;
				String myId = from.id;
				String myAvatar = from.avatar;
				// The new row starts with an empty photo_list and comfirmed set to unread.
				BaseContentProvider.putValues(bodyValues, new String[] {
						"my_id",
						"my_avatar",
						"photo_list",
						"comfirmed" }, new String[] { myId,
						myAvatar, "", "unread" });
				String lastTime = MessageHelper.latestMessageCreateTime(getContext(), friendId);
				// Example: lastTime 1000000 and time 1200000 gives 1200000 <= 1300000, so
				// show_time is false. With no earlier message, lastTime is null and show_time is
				// true. A time that fails to parse gives false.
				try {
					// 与上一条消息间隔不超过5分钟时不显示时间
					if (lastTime != null
							&& Long.parseLong(time) <= Long.parseLong(lastTime)
									+ 300000L) {
						bodyValues.put("show_time", "false");
					} else {
						bodyValues.put("show_time", "true");
					}
				} catch (Exception e) {
					bodyValues.put("show_time", "false");
					L.error(e);
				} 
				// The insert has its own catch, so a failed insert is logged while the status
				// update made earlier stays in place.
				try {
					getContext()
							.getContentResolver()
							.insert(HuatianContentProvider.MessageTableColumns.messageListUri,
									bodyValues);
				} catch (Exception e) {
					L.error(e);
				}

			} catch (Exception e) {
				L.error(e);
			}
		}
	}

}
