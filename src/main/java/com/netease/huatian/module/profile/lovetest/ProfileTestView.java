/*
 * Test card shown on another user's profile, with a right-hand arrow. A click on either the arrow
 * or the row builds a result dialog from testBean. The dialog's title, text, avatar and completion
 * flag come from the bean, and the dialog starts the test through openTest only when its button
 * reports showResult. Nothing happens until testBean is set or if the context is not a
 * FragmentActivity.
 */
package com.netease.huatian.module.profile.lovetest;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.SealResultDialogFragment;

public class ProfileTestView extends AbstractSealTestView {

	private ImageView arrowView;

	public ProfileTestView(Context context) {
		super(context);
	}

	public ProfileTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProfileTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		arrowView = new ImageView(getContext());
		arrowView.setImageResource(R.drawable.profile_edit_icon_arrow);
		// The arrow uses the same listener as the row, so both clicks end in the dialog below.
		arrowView.setOnClickListener(this);
		int pad = dpToPx(12);
		arrowView.setPadding(pad, pad, pad, pad);
		addView(arrowView, createLayoutParams());
	}

	@Override
	public void onClick(View v) {
		// The dialog needs a support FragmentManager, so a plain Context or a non-FragmentActivity
		// host makes the click a no-op.
		if (testBean == null || !(getContext() instanceof FragmentActivity))
			return;
		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		// Self mode is true only when stored user page info exists and its sex string equals the
		// bean's. A null page info gives false.
		boolean isSelfMode = userPageInfo != null ? TextUtils.equals(userPageInfo.sex, testBean.sex) : false;
		SealResultDialogFragment.Builder builder = SealResultDialogFragment.Builder.create();
		builder.setAvatarUrl(testBean.getTargetAvator());
		// For example, type "A" and level "3" give the title "A(3)".
		builder.setTitle(testBean.getType() + "(" + testBean.getLevel() + ")");
		builder.setContent(testBean.getTypeDesc());
		builder.setShowResult(testBean.isCompleted());
		builder.setSelfMode(isSelfMode);
		builder.setOnDialogClickListener(new SealResultDialogFragment.OnDialogClickListener() {

			@Override
			public void onButtonClicked(boolean showResult) {
				if (showResult) {
					openTest();
				}
			}
		});
		builder.show(((FragmentActivity) getContext()).getSupportFragmentManager());
	}

}
