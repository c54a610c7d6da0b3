/*
 * ImageView that carries a checked flag. When the flag changes, the view merges android's checked
 * state into its drawable state, so a state-list image can switch appearance, and then notifies
 * one optional listener. toggle and setChecked share the same path, and the listener is called
 * only when the value actually changes.
 */
package com.netease.huatian.module.profile.lovetest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of the view has changed.
		 * 
		 * @param buttonView
		 *            The view whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(CheckedImageView buttonView, boolean isChecked);
	}

	protected boolean checked;

	protected OnCheckedChangeListener checkedChangeListener;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChecked();
	}

	public CheckedImageView(Context context) {
		super(context);
		initChecked();
	}

	private void initChecked() {
		checked = false;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		Drawable d = getDrawable();
		if (d != null) {
			// The image drawable is given the new state array directly, so a selector image picks
			// its checked or unchecked variant.
			d.setState(getDrawableState());

			// Drawable has changed, invalidate
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {

		// One extra slot is reserved so that mergeDrawableStates has room to add state_checked
		// without resizing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the value it already has does nothing, with no redraw and no listener call.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(this, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
