/*
 * Keeps the caller's full text in fullText and shows it either as given or one character per line;
 * the setText override stores and renders for the current mode, and setNormal re-renders what is
 * stored.
 */
package com.netease.vshow.android.sdk.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可竖排的文字：setNormal(false) 时每行一个字（收起的选项），setNormal(true) 时正常横排（展开的选项）
 */
public class SingleColumnTextView extends TextView {

	private boolean normal;
	private CharSequence fullText;

	public SingleColumnTextView(Context context) {
		super(context);
		normal = true;
		// Passes the stored text back through the override now that normal is true, so it is laid
		// out normally; a null is stored as an empty string.
		setText(fullText);
	}

	public SingleColumnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normal = true;
		setText(fullText);
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
		applyText();
	}

	public boolean isNormal() {
		return normal;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		fullText = text == null ? "" : text;
		super.setText(normal ? fullText : toColumn(fullText), type);
	}

	private void applyText() {
		super.setText(normal ? fullText : toColumn(fullText), BufferType.NORMAL);
	}

	/**
	 * Puts a newline between characters: "abc" becomes "a\nb\nc", and empty text stays empty.
	 */
	private static CharSequence toColumn(CharSequence text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}
}
