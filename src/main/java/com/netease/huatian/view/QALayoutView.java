/*
 * Vertical layout, built in code, that shows one question with its answers. initViews creates a
 * title row with a hidden icon and the title text to its right, then a container for answers and a
 * hidden button below. showQa fills in the title and adds one text row per answer, highlighting
 * the chosen one. The icon and the button appear only after setImageView or setButtonListenner is
 * called.
 */
package com.netease.huatian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 包含标题和内容的布局
 * 
 */
public class QALayoutView extends LinearLayout {

	/**
	 * These hold the children made in initViews, which every constructor calls, so they are
	 * non-null once construction finishes.
	 */
	private TextView titleView;
	private LinearLayout contentLayout;
	private Button button;
	private ImageView imageView;
	private Context context;
	@SuppressLint("NewApi")
	public QALayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public QALayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public QALayoutView(Context context) {
		super(context);
		initViews(context);
	}

	public void initViews(Context cont) {
		context = cont;
		setOrientation(VERTICAL);
		RelativeLayout titleLayout = new RelativeLayout(context);
		imageView = new ImageView(context);
		RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgLp.bottomMargin = Utils.dipToPx(context, 1);
		imgLp.topMargin = Utils.dipToPx(context, 4);
		imgLp.rightMargin = Utils.dipToPx(context, 6);
		imageView.setLayoutParams(imgLp);
		imageView.setVisibility(View.GONE);
		imageView.setId(R.id.img);
		titleLayout.addView(imageView);


		titleView = new TextView(context);
		// A ColorStateList lets the title color follow the view's state; setTitleCorlor replaces
		// it with one fixed color.
		ColorStateList csl=context.getResources().getColorStateList(R.color.qa_title_color);
		titleView.setTextColor(csl);
		titleView.setId(R.id.title);
		titleView.setTextSize(16);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses the id set on the icon above, so setId has to come before this rule.
		lp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		lp.bottomMargin = Utils.dipToPx(context, 1);
		titleView.setLayoutParams(lp);
		titleLayout.addView(titleView);
		addView(titleLayout);


		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(VERTICAL);
		addView(contentLayout);

		button = new Button(context);
		button.setText(R.string.goto_qa_button);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(Utils.dipToPx(context, 94), Utils.dipToPx(context, 38));
		buttonLp.topMargin = Utils.dipToPx(context, 14);
		button.setVisibility(GONE);
		button.setBackgroundResource(R.drawable.skip_button);
		button.setTextColor(0xff7b7d81);
		button.setTextSize(18);
		addView(button, buttonLp);
	}

	public void showQa(String title, String result, int index) {
		L.log(QALayoutView.this, "setqaview " + title + "," +  result + "," + index);
		// An empty or null title leaves the view unchanged, including any previous answers.
		if(TextUtils.isEmpty(title))
			return;
		titleView.setText(title);
		contentLayout.removeAllViews();

		try {
			// result must be a JSON array of strings such as ["A","B"], one row per entry. If
			// parsing fails, the error is logged and the list stays empty because it was already
			// cleared. If a later entry fails, the rows added before it remain.
			JSONArray array = new JSONArray(result);
			// One LayoutParams object is shared by every row, so changing it affects all of them.
			LayoutParams tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvLp.topMargin = Utils.dipToPx(context, 2);
			for(int i = 0; i < array.length(); ++i) {
				// With index 2 the second row (i = 1) is highlighted. Index 0, or any index past
				// the last row, highlights none.
				TextView tv = new TextView(getContext());
				// index is 1-based; highlight the chosen answer
				if(i == index - 1)
					tv.setTextColor(0xff136eda);
				else
					tv.setTextColor(0xff7b7d81);
				tv.setTextSize(15);
				tv.setText(array.getString(i));
				contentLayout.addView(tv, tvLp);
			}
		} catch (JSONException e) {
			L.error(e);
		}
	}

	public void setButtonListenner(OnClickListener listener) {
		// A null listener is ignored, leaving the button in whatever state it already had.
		if(listener != null) {
			button.setVisibility(VISIBLE);
			button.setOnClickListener(listener);
		}
	}

	public void setImageView(int resid) {
		imageView.setVisibility(VISIBLE);
		imageView.setImageResource(resid);
	}

	public void setTitleCorlor(int color){
		titleView.setTextColor(color);
	}
}
