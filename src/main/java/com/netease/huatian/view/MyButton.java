package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.huatian.common.log.L;

public class MyButton extends Button {

	public MyButton(Context context, AttributeSet att) {
		super(context, att);
	}

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet att, int defstyle) {
		super(context, att, defstyle);
	}

	@Override
	public boolean performClick() {
		L.log(this, "share click 1111111111111");
		// Returns true when a click listener ran, so callers treat the click as handled.
		return super.performClick();
	}
}
