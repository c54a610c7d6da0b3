/*
 * Base row for a profile test card. It inflates a shared layout with a title and a result text,
 * and subclasses add one right-aligned control in their initViews override. Row clicks reach
 * onClick, which subclasses override. openTest adds a profile-entrance parameter to testBean's URL
 * and passes it to routeToTest, which navigates, sends a bridge message and logs an event named by
 * the source. testBean is read but never assigned here, so it must be set from outside before a
 * click can open anything.
 */
package com.netease.huatian.module.profile.lovetest;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONSealTestBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.sfmsg.SFBridgeManager;

public abstract class AbstractSealTestView extends RelativeLayout implements View.OnClickListener {

	protected JSONSealTestBean testBean;
	protected TextView resultView;

	public AbstractSealTestView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.white));
		// initViews runs inside the constructor, before subclass field initializers run, so a
		// subclass field assigned in an initViews override must have no initializer, or it would
		// be reset once this constructor returns.
		initViews();
	}

	public AbstractSealTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AbstractSealTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public static void routeToTest(Context context, String url, String from) {
		Postcard postcard = Router.build(url);
		postcard.setFrom(from);
		postcard.navigate(context);
		// The bridge message is sent only after navigate has been called, and the analytics event
		// reuses the same source string that was passed as the route's origin.
		SFBridgeManager.send(1055, true);
		AnchorUtil.onEvent(from);
	}

	@Override
	public void onClick(View v) {

	}

	protected int dpToPx(int dp) {
		// The result is truncated, not rounded: 12 dp at density 2.625 gives 31.5, which becomes
		// 31 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	protected <T extends View> T findView(int resId) {
		// The cast is unchecked, so a wrong view type fails with a ClassCastException where the
		// result is assigned, not here.
		return (T) findViewById(resId);
	}

	protected RelativeLayout.LayoutParams createLayoutParams() {
		// A new params object is built on every call, so a caller may change its margins without
		// affecting other views that use this helper.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		return params;
	}

	protected void openTest() {
		// Returns quietly when there is no bean or its target URL is empty, so a click on an
		// unloaded row does nothing.
		if (testBean == null || TextUtils.isEmpty(testBean.targetUrl()))
			return;
		String url = testBean.getTestUrl();
		// The parameter is appended with '&' if a query already exists: "t?a=1" becomes
		// "t?a=1&appentrance=profile", and "t" becomes "t?appentrance=profile".
		url = url.contains("?") ? url + "&appentrance=profile" : url + "?appentrance=profile";
		routeToTest(getContext(), url, "Psychological_test_fromotherspage");
	}

	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.new_profile_fragement_seal_layout, this, true);
		TextView titleView = findView(R.id.profile_test_title);
		resultView = findView(R.id.profile_test_result);
		setOnClickListener(this);
	}

}
