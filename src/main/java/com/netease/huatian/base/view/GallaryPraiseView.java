/*
 * A horizontal pill with an icon and optional text that stays invisible until setContent first
 * runs. A null or empty message shows the unpraised icon at 46x46 dp and makes the view clickable.
 * Any other message shows the praised icon with the text beside it at 94x46 dp, and the view is
 * not clickable.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

public class GallaryPraiseView extends LinearLayout {

	private ImageView icon;
	private TextView label;
	
	public GallaryPraiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	 
	private void initViews(Context context){
		// INVISIBLE rather than GONE, so the view keeps its space in the layout before content is
		// set.
		setVisibility(View.INVISIBLE);
		setBackgroundResource(R.drawable.gallary_praise_bg);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		icon=new ImageView(context);
		// The icon takes its pressed and selected state from this layout, so state-based drawables
		// follow the container.
		icon.setDuplicateParentStateEnabled(true);
		addView(icon);
		
		label=new TextView(context);
		// The 10 dp padding each side separates the text from the icon and the pill's right edge.
		label.setPadding(Utils.dipToPx(context,10.0F), 0, Utils.dipToPx(context,10.0F), 0);
		label.setTextColor(0xfff82e2e);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		label.setVisibility(View.GONE);
		addView(label);
	}
	
	public void setContent(String message){
		setVisibility(View.VISIBLE);
		// Needs existing layout params, so the view must be inflated or added to a parent before
		// setContent is called.
		ViewGroup.LayoutParams params=getLayoutParams();
		Context context = getContext();
		if(TextUtils.isEmpty(message)){
			icon.setImageResource(R.drawable.gallary_unpraise_img);
			params.width=Utils.dipToPx(context,46.0F);
			label.setVisibility(View.GONE);
			setClickable(true);
		}
		else{
			icon.setImageResource(R.drawable.gallary_praised);
			params.width=Utils.dipToPx(context,94.0F);
			label.setVisibility(View.VISIBLE);
			label.setText(message);
			// Once a message is shown, clicks are not accepted.
			setClickable(false);
		}
		params.height=Utils.dipToPx(context,46.0F);
		// The width and height were changed directly on the params object, so a layout request is
		// needed for them to take effect.
		requestLayout();
	}
}
