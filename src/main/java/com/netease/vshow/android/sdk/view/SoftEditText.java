/*
 * An edit text that tells an optional listener when the back key is released, since the key
 * reaches it before the input method does.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入框：按返回键收起软键盘时通知监听
 */
public class SoftEditText extends EditText {

	public interface HideKeyboardListener {
		void onHideKeyboard();
	}

	private HideKeyboardListener hideKeyboardListener;

	public SoftEditText(Context context) {
		super(context);
	}

	public SoftEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHideKeyBoardListener(HideKeyboardListener listener) {
		this.hideKeyboardListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release calls the listener, so each press is reported once; the event is still
		// passed on, so the keyboard closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& hideKeyboardListener != null) {
			hideKeyboardListener.onHideKeyboard();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
