/*
 * Builds a dialog without a title entirely in code. A padded vertical root holds a content area,
 * which at first contains a message text view, and below it a row aligned to the end with the
 * negative button and then the positive one. Both buttons start hidden, and each one shows only
 * once its text is set. Click listeners are attached separately; nothing here dismisses the dialog
 * on a click.
 */
package com.netease.vshow.android.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.utils.DensityUtils;

/**
 * 提示框：一段文字（或自定义内容）加确定、取消按钮。没有设置文字的按钮不显示
 */
public class MessageDialog extends Dialog {

	private final LinearLayout root;
	private final LinearLayout contentLayout;
	private final TextView messageView;
	private final Button positiveButton;
	private final Button negativeButton;

	public MessageDialog(Context context) {
		super(context);
		// This has to come before any content is set, because window features can't be requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = DensityUtils.dpToPx(context, 16);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(context);
		contentLayout.addView(messageView);
		root.addView(contentLayout);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		negativeButton = new Button(context);
		negativeButton.setVisibility(View.GONE);
		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		buttons.addView(negativeButton);
		buttons.addView(positiveButton);
		root.addView(buttons);
		// Super is used because the override below only swaps the content area and would never
		// make root the window's content.
		super.setContentView(root);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/** 换成自定义内容，按钮保留 */
	@Override
	public void setContentView(View view) {
		// Removing all views also drops the message text view, so after this call setMessage
		// changes nothing that is visible.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	public void setPositiveButtonText(int resId) {
		positiveButton.setText(resId);
		positiveButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButtonText(int resId) {
		negativeButton.setText(resId);
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeButtonListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
