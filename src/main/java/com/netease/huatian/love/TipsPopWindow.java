/*
 * Shows a tip text in a rounded popup window. The content view is inflated in createContentView:
 * clicking the tip runs the caller's listener and then closes the popup, and clicking anywhere
 * else in the content only closes it. configureWindow makes the window focusable and lets touches
 * outside it dismiss it.
 */
package com.netease.huatian.love;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.BaseCornerPopWindow;

public class TipsPopWindow extends BaseCornerPopWindow {
	public TipsPopWindow(Context context) {
		super(context);
	}

	private View.OnClickListener clickListener;
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.love_tips_popup, null);
		// tipText is assigned only here, so setTipText works only after createContentView has run;
		// before that tipText is null.
		tipText = (TextView) view.findViewById(R.id.tips);
		tipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != clickListener) {
					clickListener.onClick(v);
				}
				// Dismissal comes after the listener call, so the popup closes even when no
				// listener is set.
				dismiss();
			}
		});
		if(backgroundRes != 0){
			tipText.setBackgroundResource(backgroundRes);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	@Override
	protected void configureWindow(PopupWindow popupWindow) {
		super.configureWindow(popupWindow);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
	}

	private TextView tipText;
	public void setTipText(String tip) {
		tipText.setText(tip);
	}

	@DrawableRes
	private int backgroundRes;
}
