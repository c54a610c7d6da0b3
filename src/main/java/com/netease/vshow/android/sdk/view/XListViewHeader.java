/*
 * Pull-to-refresh header whose inflated child layout starts at zero height and is grown by the
 * caller through setVisiableHeight, while bottom gravity keeps its content pinned to the bottom
 * edge as it opens. setState moves between the integer states 0, 1 and 2, taking the hint text
 * from a table built once at construction and swapping the rotating arrow for the progress bar.
 * The previous state is remembered so each transition can pick the right arrow animation.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout headerLayout;
	private ImageView arrowView;
	private TextView hintView;
	private ProgressBar progressBar;

	/**
	 * Duration in milliseconds shared by both arrow rotations.
	 */
	private final int animDuration = 180;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	/**
	 * Keys 0, 1 and 2 are the same state values that setState switches on.
	 */
	private SparseArray<String> hintTexts; //提示文本，默认几种状态    更新中。。。下拉刷新。。松开刷新
	
	private int state = 0;  //当前状态，默认为正常状态

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Height 0 keeps the header collapsed until setVisiableHeight opens it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerLayout, params);
		setGravity(Gravity.BOTTOM);

		arrowView = (ImageView)findViewById(R.id.xlistview_header_arrow); //箭头
		hintView = (TextView)findViewById(R.id.xlistview_header_hint_textview);  //提示文本
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

		// Both rotations pivot on the arrow's centre, and fillAfter holds the final angle, so the
		// arrow stays at -180 degrees until rotateDownAnimation brings it back to 0.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setDuration(animDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setDuration(animDuration);
		rotateDownAnimation.setFillAfter(true);
		
		hintTexts = new SparseArray<String>(3);
		hintTexts.put(0, getResources().getString(R.string.xlistview_header_hint_normal));
		hintTexts.put(1, getResources().getString(R.string.xlistview_header_hint_ready));
		hintTexts.put(2, getResources().getString(R.string.xlistview_header_hint_loading));
	}

	public void setState(int state) {
		// A repeated state returns early, so a running arrow animation is not restarted.
		if (state == this.state) return ;
		
		// Clearing the animation drops the held rotation, so the arrow shows unrotated when it
		// becomes visible again.
		if (state == 2) {
			arrowView.clearAnimation();
			arrowView.setVisibility(INVISIBLE);
			progressBar.setVisibility(VISIBLE);
		} else {
			arrowView.setVisibility(VISIBLE);
			progressBar.setVisibility(INVISIBLE);
		}
		
		switch(state) {
		case 0:  //normal
			if (this.state == 1) {  //如果之前是松开刷新状态 则先位移箭头动画
				arrowView.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) { //之前是刷新状态 则清除箭头动画
				arrowView.clearAnimation();
			}
			hintView.setText(hintTexts.get(state));
			break;
		case 1:  //ready
			if (this.state != 1) {  //之前不是松开刷新状态 则先设置箭头动画
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				hintView.setText(hintTexts.get(state));
			}
			break;
		case 2:  //刷新
			hintView.setText(hintTexts.get(state));
			break;
		default:
		}
		
		// Any value is stored, including ones outside 0 to 2, and the next call compares against
		// it.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped, e.g. -20 becomes 0 and the header collapses fully.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams )headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// This is the laid-out height, so it can lag a new value from setVisiableHeight until the
		// next layout pass.
		return headerLayout.getHeight();
	}
	
	/**
	 * 设置文字颜色
	 * @param color
	 */
	public void setTextColor(int color) {
		hintView.setTextColor(color);
	}

}
