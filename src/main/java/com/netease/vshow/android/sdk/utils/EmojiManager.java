/*
 * Lazily created singleton holding a public emoji-code map, which MessageTextUtils reads to count
 * message length, and paged emoji lists, plus a helper that turns one code into an image span for
 * the input box.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.netease.vshow.android.sdk.entity.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天表情：表情代码如 "[微笑]" 到图片的对应，以及按页分好的表情列表（每页最后一个是删除键）
 */
public class EmojiManager {

	private static EmojiManager instance;

	/** 表情代码到表情名 */
	public final Map<String, String> emojiMap = new HashMap<String, String>();
	/** 按页分好的表情 */
	public final List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/**
	 * Synchronized so concurrent first calls still create one instance; both collections start
	 * empty and nothing here fills them.
	 */
	public static synchronized EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	/** 把一个表情做成可插入输入框的图文，代码作为文字 */
	public SpannableString getEmojiSpannable(Context context, int resId, String character) {
		SpannableString span = new SpannableString(character);
		Drawable drawable = context.getResources().getDrawable(resId);
		// Every emoji is forced into a 20dp square whatever the drawable's own size, e.g. 60px at
		// density 3.
		int size = DensityUtils.dpToPx(context, 20);
		drawable.setBounds(0, 0, size, size);
		// The code text stays underneath the image, so the text read back still holds the code,
		// e.g. "[smile]", while the image is drawn over its whole length.
		span.setSpan(new ImageSpan(drawable), 0, character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
