package com.netease.huatian.module.message;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.listener.HeadViewListener;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.ContentUtils;
import com.netease.huatian.utils.TextHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cursor adapter for the conversation list. Row clicks and long clicks go to the
 * MessageActionListener, and any head view change redraws every row.
 */
public class ConversionListAdapter extends SimpleCursorAdapter implements
		HeadViewListener {
	private MessageActionListener listener;

	public static final String TAG = ConversionListAdapter.class
			.getSimpleName();

	public interface MessageActionListener {
		public void onItemClick(View view, int position);

		public boolean onItemLongClick(View view, int position);
	}

	/**
	 * If content holds a [p_...] code it is returned unchanged. Otherwise any one listed bracket
	 * code replaces the whole message with paper_replace, not just the code. Content must be
	 * non-null.
	 */
	public static String replaceEmojiCodes(Context ctx, String content) {
		Pattern APlus_regex = Pattern.compile("\\[p_\\w+\\]");
		Matcher APlus_match = APlus_regex.matcher(content);
		if (APlus_match.find()) {
			return content;
		}
		String[] emoji_regex = new String[] {
				"\\[xxy_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[df_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[chk_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[hmjz_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[yxxrks_([A-Za-z]*[\u4E00-\u9FA5]*？*！*)\\]",
				"\\[ajdq_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[xxykx_([A-Za-z]*[\u4E00-\u9FA5]*([A-Za-z]*|[0-9]*))\\]",
				"\\[XXYD_([A-Za-z]*[\u4E00-\u9FA5]*([A-Za-z]*|[0-9]*))\\]",
				"\\[nn_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[ajmd_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[lt_([A-Za-z]*[\u4E00-\u9FA5]*)\\]",
				"\\[zdz_([A-Za-z]*[\u4E00-\u9FA5]*)\\]" };
		// The first pattern that matches wins. Every match gives the same result, so the order of
		// the patterns does not matter.
		for (String str : emoji_regex) {
			Pattern pattern = Pattern.compile(str);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				L.info("test", "find:" + str);
				if (ctx != null) {
					return ctx.getString(R.string.paper_replace);
				}
				return content;
			}

		}
		return content;
	}

	@Override
	public void onChanged(HeadViewBean headViewBean, String text) {

		notifyDataSetChanged();
	}

	public void setListener(MessageActionListener listener) {
		this.listener = listener;
	}

	public ConversionListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, ListView listView) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(final View itemView, Context context, Cursor cursor) {
		L.info("conv", "bindView:" + cursor.getPosition());
		super.bindView(itemView, context, cursor);
		// A recycled row can keep a horizontal scroll offset from its last use, so it is reset
		// here.
		if (itemView.getScrollX() != 0) {
			itemView.scrollTo(0, 0);
		}
		final int position = cursor.getPosition();

		MessageListItemContent content = (MessageListItemContent) itemView
				.findViewById(R.id.content);

		final View messageLine = content.findViewById(R.id.message_line);
		// The first row has no divider line above it.
		if (position == 0) {
			messageLine.setVisibility(View.GONE);
		} else {
			messageLine.setVisibility(View.VISIBLE);
		}

		content.bindCursor(cursor);

		content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(itemView, position);
				}
			}

		});

		content.setLongClickable(true);

		content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					return listener.onItemLongClick(itemView, position);
				}
				// Returning false with no listener lets the default long-click handling continue.
				return false;
			}

		});

	}

	@Override
	public void setViewText(TextView v, String text) {
		L.debug(TAG, "setViewText text = " + text);

		// Only the message view gets special text. getCursor() is still on the row being bound at
		// this point.
		if (v.getId() == R.id.message) {
			int versionIndex = getCursor()
					.getColumnIndex("version");
			int version = getCursor().getInt(versionIndex);
			TextHelper textHelper = TextHelper.getInstance(mContext);
			L.debug(TAG, "setViewText version = " + version);
			if (version == 0) {
				int msgType = getCursor().getColumnIndex(
						"message_type");
				text = "13".equals(getCursor().getString(msgType)) ? replaceEmojiCodes(
						mContext, text) : text;
				v.setText(textHelper.formatText(text));
			} else {
				int unlockIndex = getCursor().getColumnIndex(
						"conversation_flag");
				int unlock = getCursor().getInt(unlockIndex);
				L.debug(TAG, "setViewText unlock = " + unlock);
				// Unlocked rows show the decoded lock_content instead of the bound text.
				if (unlock == 1) {
					int msgTypeIndex = getCursor().getColumnIndex(
							"message_type");
					String msgTypeStr = getCursor().getString(msgTypeIndex);

					int columns = getCursor().getColumnIndex(
							"lock_content");

					String content = ContentUtils.decodeLockContent(getCursor()
							.getString(columns));
					// message_type must be numeric here, or parseInt throws.
					int msgType = Integer.parseInt(msgTypeStr);
					// message types 7..9 are shown with a default text
					if (msgType >= 7
							&& msgType <= 9) {
						String[] array = mContext.getResources()
								.getStringArray(R.array.default_messages);
						// Type 8 maps to array[1], so default_messages needs at least three
						// entries.
						content = array[msgType - 7];
					} else if ("13".equals(msgTypeStr)) {
						content = replaceEmojiCodes(mContext, content);
					}
					v.setText(textHelper.formatText(content));

				} else {
					v.setText(textHelper.formatText(text));
				}

			}
		}else {
			v.setText(text);
		}



	}

	@Override
	public void setViewImage(ImageView v, String value) {

	}

}
