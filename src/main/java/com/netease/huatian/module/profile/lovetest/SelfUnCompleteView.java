/*
 * Card for a test the viewer started but has not finished. It replaces the result text with a blue
 * "uncompleted" label and adds a rounded blue "continue" button on the right. The button and the
 * whole row both go to openTest.
 */
package com.netease.huatian.module.profile.lovetest;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;

public class SelfUnCompleteView extends AbstractSealTestView {

	private TextView continueButton;

	public SelfUnCompleteView(Context context) {
		super(context);
	}

	public SelfUnCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelfUnCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// resultView is already set here because super.initViews has just inflated the layout and
		// looked it up.
		resultView.setText(getResources().getString(R.string.profile_test_uncompleted));
		// This opaque ARGB blue is also used below as the button fill, so the label and the button
		// match.
		resultView.setTextColor(0xFF5499F0);

		continueButton = new TextView(getContext());
		continueButton.setText(getResources().getString(R.string.profile_test_continue));
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		continueButton.setTextColor(getResources().getColor(R.color.white));
		continueButton.setGravity(Gravity.CENTER);
		int padX = dpToPx(15);
		int padY = dpToPx(8);
		continueButton.setPadding(padX, padY, padX, padY);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dpToPx(5));
		background.setColor(0xFF5499F0);
		continueButton.setBackground(background);
		RelativeLayout.LayoutParams params = createLayoutParams();
		// The shared right-aligned params are a fresh object, so this 12 dp margin applies only to
		// the button.
		params.rightMargin = dpToPx(12);
		addView(continueButton, params);
		continueButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		openTest();
	}
}
