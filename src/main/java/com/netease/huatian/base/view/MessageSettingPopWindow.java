/*
 * Shows the message-setting filter panel as a popup over a dimmed backdrop. createContentView
 * stacks a tappable background view and the inflated settings layout in one FrameLayout, and hands
 * that layout to a MessageSettingFilter, which keeps a reference back to this window.
 * showWithAnimation fades the backdrop in, and a tap on the backdrop dismisses the window and
 * notifies the dismiss listener.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.jsonbean.JSONUserPageInfo;

public class MessageSettingPopWindow extends BaseCornerPopWindow implements View.OnClickListener{

	private MessageSettingFilter mFilter;
	private Activity mActivity;
	private BaseFragment mFragment;
	private View mContentView;
	private View mBgView;
	
	public MessageSettingPopWindow(Activity activity, BaseFragment fragment){
		super(activity);
		this.mActivity = activity;
		this.mFragment = fragment;
	}
	
	/**
	 * Runs inside createContentView. Until then mFilter stays null, so setFriendsCondition and
	 * refreshFilterValue do nothing if they are called before the content exists.
	 */
	private void initFilter(View root){
		mFilter = new MessageSettingFilter(mActivity, mFragment);
		mFilter.setPopWindow(this);
		mFilter.initViews(root);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		FrameLayout frameLayout = new FrameLayout(getContext());
		mBgView = new View(getContext());
		mBgView.setBackgroundColor(0x9A000000);
		mBgView.setOnClickListener(this);
		frameLayout.addView(mBgView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentView = inflater
				.inflate(R.layout.fragment_message_setting, null);
		initFilter(mContentView);
		frameLayout.addView(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return frameLayout;
	}
	
	@Override
	protected void configureWindow(PopupWindow popWindow){
		super.configureWindow(popWindow);
		// Style 0 turns off the window's own transition, so the backdrop fade is the only
		// animation. With outside touches off, the backdrop tap handled in onClick is the dismiss
		// path here.
		popWindow.setAnimationStyle(0);
		popWindow.setOutsideTouchable(false);
	}
	
	@Override
	public void showWithAnimation(View parent, int xOffset, int yOffset){
		super.showWithAnimation(parent, xOffset, yOffset);
		// Alpha is reset to 0 after the window is shown and then animated to 1 over 100 ms, so
		// every show replays the fade.
		ViewCompat.setAlpha(mBgView, 0f);
		ViewPropertyAnimatorCompat vpacBgView = ViewCompat.animate(mBgView);
		vpacBgView.alpha(1f);
		vpacBgView.setDuration(100);
		vpacBgView.start();
	}
	
	public void setFriendsCondition(JSONUserPageInfo data){
		if(mFilter != null){
			mFilter.changeFriendsCondition(data);
		}
	}
	
	public void refreshFilterValue(){
		if(mFilter != null){
			mFilter.updateValue();
		}
	}

	@Override
	public void onClick(View v) {
		// tapping the dimmed background dismisses the window
		if(v == mBgView && isShowing()){
			dismiss();
			if(dismissListener != null){
				dismissListener.onDismiss();
			}
		}
	}
	
}
