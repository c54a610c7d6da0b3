/*
 * Builds one child per adapter item in a horizontal row and treats each child as a screen,
 * switched with scrollTo. Adapter data changes rebuild every child and return to screen 0. A swipe
 * wider than the system touch slop moves one screen on finger up, while taps reach the children,
 * whose click listeners report position and item id. The screen listener hears drags, index
 * changes, and a settle after each setCurScreen that has children.
 */
package com.netease.vshow.android.sdk.component.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向一排的小部件：每个子视图是一屏，左右滑动换屏，点击子视图回调所在位置
 */
public class WidgetScrollGroup extends LinearLayout {

	public interface OnScrollItemClickListener {
		void onScrollItemClick(WidgetScrollGroup wsg, View v, int position, long id);
	}

	public interface OnScreenChangeListener {
		void onScreenScroll(WidgetScrollGroup wsg, int curScreen);

		void onScreenChanged(WidgetScrollGroup wsg, int curScreen);

		void onScreenSettled(WidgetScrollGroup wsg, int curScreen);
	}

	private ListAdapter adapter;
	private OnScrollItemClickListener itemClickListener;
	private OnScreenChangeListener screenListener;
	private int curScreen = 0;
	/**
	 * Set on every ACTION_DOWN by both touch methods, so a drag taken over from a child is
	 * measured from where it started.
	 */
	private float downX;
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public WidgetScrollGroup(Context context) {
		this(context, null);
	}

	public WidgetScrollGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Moves the observer from the old adapter to the new one before rebuilding, so the old adapter
	 * no longer triggers rebuilds; null leaves no children.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnScrollItemClickListener(OnScrollItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setEventListener(OnScreenChangeListener listener) {
		this.screenListener = listener;
	}

	public View getScreenView(int screen) {
		return screen >= 0 && screen < getChildCount() ? getChildAt(screen) : null;
	}

	public int getCurScreen() {
		return curScreen;
	}

	/** 滚到第 screen 屏 */
	public void setCurScreen(int screen) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamps to an existing child: with 3 children, 5 becomes 2 and -1 becomes 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		View child = getChildAt(screen);
		scrollTo(child.getLeft(), 0);
		if (screen != curScreen) {
			curScreen = screen;
			if (screenListener != null) {
				screenListener.onScreenChanged(this, screen);
			}
		}
		// Fires even when the index didn't change, such as after swiping past the last screen.
		if (screenListener != null) {
			screenListener.onScreenSettled(this, screen);
		}
	}

	private void populate() {
		removeAllViews();
		curScreen = 0;
		scrollTo(0, 0);
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			// Replaces any click listener the adapter set on the child; position is captured per
			// loop pass.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onScrollItemClick(WidgetScrollGroup.this, child, position,
								adapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Content doesn't follow the finger; the listener only hears the unchanged index, and
			// the screen moves on ACTION_UP.
			if (screenListener != null) {
				screenListener.onScreenScroll(this, curScreen);
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// Negative dx (finger moved left) goes to the next screen: on screen 1 with a slop
				// of 16, dx -50 gives screen 2; setCurScreen clamps at both ends.
				setCurScreen(dx < 0 ? curScreen + 1 : curScreen - 1);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
