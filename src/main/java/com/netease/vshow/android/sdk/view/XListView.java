/*
 * A list with pull-to-refresh and load-more. init adds a header and a footer of the same type,
 * both collapsed to zero height. Dragging at the top grows the header, and releasing past
 * triggerHeight starts a refresh and calls onRefresh; reaching the last row opens the footer and
 * calls onLoadMore. Each busy flag blocks a second trigger until the caller calls stopRefresh or
 * stopLoadMore. The list listens to its own scrolling and passes the events on to any listener set
 * from outside.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The drag distance is divided by this, so the header grows slower than the finger: 90 px of
	 * drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private XListViewHeader headerView;
	private XListViewHeader footerView;
	private XListViewListener listener;
	private OnScrollListener scrollListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * -1 means no drag is being tracked; otherwise it holds the raw Y of the previous touch event.
	 */
	private float lastY = -1;
	private int triggerHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels, e.g. 120 px at density 2. It is both the refresh threshold and the
		// height the header and footer keep while loading.
		triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new XListViewHeader(context);
		headerView.setVisiableHeight(0);
		addHeaderView(headerView, null, false);
		footerView = new XListViewHeader(context);
		footerView.setVisiableHeight(0);
		addFooterView(footerView, null, false);
		// Super is called because the override below only stores the outside listener and doesn't
		// register it.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerView.setVisiableHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			footerView.setVisiableHeight(0);
		}
	}

	public XListViewHeader getFooterView() {
		return footerView;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerView.setState(STATE_NORMAL);
			headerView.setVisiableHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(STATE_NORMAL);
			footerView.setVisiableHeight(0);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose down event never reached this method starts tracking from its first
		// move.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// E.g. a header at 40 px and a 36 px move give 20 + 40 = 60; above triggerHeight
				// the header shows the ready state.
				int height = (int) (deltaY / OFFSET_RADIO) + headerView.getVisiableHeight();
				headerView.setVisiableHeight(height);
				headerView.setState(height > triggerHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			}
			break;
		// Up, cancel and any other action end the drag and reset lastY.
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
				// When released past the threshold, the header settles at triggerHeight while
				// loading; otherwise it collapses to zero.
				if (headerView.getVisiableHeight() > triggerHeight) {
					refreshing = true;
					headerView.setState(STATE_LOADING);
					headerView.setVisiableHeight(triggerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					headerView.setVisiableHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count includes the header and footer, so totalItemCount > 2 needs at least one real
		// row. loadingMore stops this from firing again on every scroll at the bottom.
		if (pullLoadEnable && !loadingMore && totalItemCount > 2 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			footerView.setVisiableHeight(triggerHeight);
			footerView.setState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
