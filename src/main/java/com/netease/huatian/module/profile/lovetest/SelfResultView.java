/*
 * Card for the viewer's own finished test, with a right-hand checkbox that shows or hides the
 * result to others. A click flips the checkbox at once, but the server request is debounced. Each
 * click cancels the pending CheckStatusRunnable and posts a new one for one second later. When it
 * runs, that runnable sends the state only if the checkbox still matches it, and otherwise follows
 * the newer state and checks again in 100 ms. Any other click on the row opens the test.
 */
package com.netease.huatian.module.profile.lovetest;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.netease.huatian.R;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelfResultView extends AbstractSealTestView {

	private CheckedImageView visibilityView;
	private CheckStatusRunnable statusRunnable;

	public SelfResultView(Context context) {
		super(context);
	}

	public SelfResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelfResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void scheduleStatusCheck(boolean visible) {
		// The old runnable is both flagged and removed, so it stays inert even if it is already
		// queued or re-posts itself.
		if (statusRunnable != null) {
			statusRunnable.setCancelled(true);
			ThreadHelp.removeCallbacks(statusRunnable);
		}
		// Example: a click at 0 s posts A(true). A second click at 0.4 s unchecks the box, cancels
		// A and posts B(false) for 1.4 s. At 1.4 s, B finds the box unchecked and submits status
		// "0" once.
		statusRunnable = new CheckStatusRunnable(visibilityView, visible);
		ThreadHelp.postDelayed(statusRunnable, 1000);
	}

	@Override
	protected void initViews() {
		super.initViews();
		visibilityView = new CheckedImageView(getContext());
		visibilityView.setImageResource(R.drawable.profile_seal_test_visibility);
		visibilityView.setOnClickListener(this);
		int pad = dpToPx(12);
		visibilityView.setPadding(pad, pad, pad, pad);
		addView(visibilityView, createLayoutParams());
	}

	@Override
	public void onClick(View v) {
		if (v == visibilityView) {
			// The new state is the inverse of the current check, and it is applied before the
			// delayed submission reads it back.
			boolean visible = !visibilityView.isChecked();
			visibilityView.setChecked(visible);
			scheduleStatusCheck(visible);
		} else {
			openTest();
		}
	}

	class CheckStatusRunnable implements Runnable {

		/**
		 * A weak reference keeps the pending task from holding the view. Once the view is
		 * collected, the task submits the last state it stored.
		 */
		WeakReference<Checkable> checkableRef;
		boolean visible;
		boolean cancelled;

		public CheckStatusRunnable(Checkable checkable, boolean visible) {
			checkableRef = new WeakReference<Checkable>(checkable);
			this.visible = visible;
		}

		@Override
		public void run() {
			if (cancelled)
				return;
			// submit only once the checked state has stopped changing
			if (checkableRef == null || checkableRef.get() == null || checkableRef.get().isChecked() == visible) {
				submitVisibility(visible);
			} else {
				visible = checkableRef.get().isChecked();
				ThreadHelp.postDelayed(this, 100);
			}
		}

		private void submitVisibility(boolean visible) {
			Context context = AppUtil.getApplication();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The request sends the user id from Utils.getUserId as access_token and the new state
			// as "1" or "0".
			pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
			pairs.add(new BasicNameValuePair("status", visible ? "1" : "0"));
			String response = HttpUtils.postFormLegacy(context, ApiUrls.SEAL_TEST_VISIBILITY, pairs);
			// An empty response shows no toast. A code of 1 shows the "changed" message filled
			// with the show or hide wording, and any other code shows the failure message.
			if (!TextUtils.isEmpty(response)) {
				if (Utils.getCodeFromJson(response) == 1) {
					String content = String.format(context.getString(R.string.profile_test_visibility_changed), context.getString(visible ? R.string.profile_test_visibility_show : R.string.profile_test_visibility_hide));
					CustomToast.showThrottledShortText(context, content);
				} else {
					CustomToast.showThrottledShortText(context, context.getString(R.string.profile_test_visibility_failed));
				}
			}
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}
}
