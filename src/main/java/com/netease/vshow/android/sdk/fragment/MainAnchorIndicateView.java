/*
 * Builds a scrollable strip of anchor category tabs, with a local "hot" tab always first. On
 * construction it adds a placeholder hot tab and asks the server for the type list. onSuccess
 * rebuilds all tabs only when the response text differs from the last one it applied, giving each
 * tab one fifth of the free width, and passes the parsed types to OnIndicatorListener. An
 * unchanged response calls onRefreshRequested instead. Tab clicks report the tab's index,
 * setCurrentIndex swaps the selected look and scrolls the strip to the chosen tab, and scroll
 * callbacks show or hide the more button.
 */
package com.netease.vshow.android.sdk.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.ApiResponseListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.entity.AnchorTypeItem;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.view.BaseHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面指示器View
 */
public class MainAnchorIndicateView extends LinearLayout implements ApiResponseListener, BaseHorizontalScrollView.OnBaseHorizontalScrollListener {

	private BaseHorizontalScrollView scrollView;

	private final Context context;

	private ViewGroup indicatorContainer;
	private View moreButton;

	private OnIndicatorListener listener;

	/**
	 * previousIndex starts at -1, and getChildAt returns null for it, so the first setCurrentIndex
	 * only styles the new tab.
	 */
	private int currentIndex = 0;
	private int previousIndex = -1;

	/**
	 * String form of the last response that was applied, compared in onSuccess to skip rebuilding
	 * identical tabs.
	 */
	private String lastTypesJson;

	/**
	 * True from the start of a request until onSuccess or onFailure; refresh does nothing while it
	 * is set.
	 */
	private boolean loadingTypes = false;

	/**
	 * Positions count the hot tab as 0, so the i-th item passed to onTypesLoaded is the tab at
	 * position i+1.
	 */
	public interface OnIndicatorListener {
		public void onTabClick(View v, int position);

		public void onTypesLoaded(List<AnchorTypeItem> types);

		public void onRefreshRequested();
	}

	public MainAnchorIndicateView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MainAnchorIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.main_anchor_tab_layout, this);
		indicatorContainer = (ViewGroup) findViewById(R.id.main_anchor_indicator);
		moreButton = findViewById(R.id.main_anchor_indicator_more);
		scrollView = (BaseHorizontalScrollView) findViewById(R.id.main_anchor_indicator_scroll);
		scrollView.setOnBaseHorizontalScrollListener(this);
		currentIndex = 0;
		// The request starts inside the constructor; until setOnMainAnchorIndicateViewListener is
		// called, listener callbacks are skipped.
		loadTypes();
	}

	public void refresh() {
		if (!loadingTypes) {
			loadTypes();
		}
	}

	private void loadTypes() {
		loadingTypes = true;
		// Only an empty strip gets the placeholder hot tab, sized to its content and selected at
		// once; later refreshes keep the existing tabs until the response arrives.
		if (indicatorContainer.getChildCount() <= 0) {
			LinearLayout hotIndicator = createTab(context.getResources().getString(R.string.hot), "hot");
			LayoutParams hotIndicatorLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			indicatorContainer.addView(hotIndicator, hotIndicatorLp);
			setCurrentIndex(0);
		}
		HttpClient.requestJsonArray(AppConfig.SERVER_URL + "/spe-data/api/index/sdk-typelist.htm", null, this);
	}

	@Override
	public void onSuccess(String url, int reqId, Header[] headers, JSONArray response) {
		LogUtils.debug("chenbingdong", "url----->" + url);
		try {
			// A null response, like an unchanged one, falls through to onRefreshRequested.
			if (response != null && !response.toString().equals(lastTypesJson)) {
				lastTypesJson = response.toString();
				indicatorContainer.removeAllViews();

				// 计算tab的宽度 = (容器的宽度 - moreView的宽度 - 左右边距) / 5
				int width = (int) ((getWidth() - moreButton.getWidth() - getResources().getDimension(R.dimen.main_anchor_indicate_text_margin_right) - getResources()
						.getDimension(R.dimen.main_anchor_indicate_text_margin_left)) / 5.0f);
				// One LayoutParams instance is shared by every tab. With a width of 1080, a more
				// button of 120 and margins of 20 and 20, each tab is (1080-120-40)/5 = 184 pixels
				// wide.
				LayoutParams indicatorVlayoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);

				LinearLayout hotIndicator = createTab(context.getResources().getString(R.string.hot), "hot");
				indicatorContainer.addView(hotIndicator, indicatorVlayoutParams);
				List<AnchorTypeItem> result = parseTypes(response);
				if(result!=null && result.size()>0)
				{
				for (AnchorTypeItem item : result) {
					LinearLayout indicator = createTab(item.name, item.typeId);
					indicatorContainer.addView(indicator, indicatorVlayoutParams);
				}
				}
				// More than five tabs do not fit at one fifth of the width each, so the more
				// button appears; the hot tab counts toward the five.
				if (indicatorContainer.getChildCount() > 5) {
					moreButton.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.INVISIBLE);
				}
				if (listener != null) {
					listener.onTypesLoaded(result);
				}
			} else {
				if (listener != null) {
					listener.onRefreshRequested();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cleared after a parse error as well, so a later refresh can still request.
		loadingTypes = false;
	}

	@Override
	public void onFailure(String url, int reqId, Header[] headers, Throwable e, String errorMsg) {
		loadingTypes = false;
	}

	/**
	 * typeId and name are read as required strings; if either is missing, the whole parse throws
	 * and no types are reported.
	 */
	private List<AnchorTypeItem> parseTypes(JSONArray json) throws JSONException {
		List<AnchorTypeItem> result = new ArrayList<AnchorTypeItem>();

		JSONObject temp = null;
		for (int i = 0; i < json.length(); i++) {
			temp = json.getJSONObject(i);
			AnchorTypeItem item = new AnchorTypeItem();
			item.typeId = temp.getString("typeId");
			item.name = temp.getString("name");
			result.add(item);
		}
		return result;
	}

	/**
	 * Each tab holds a normal label and a selected label with the same text, and setCurrentIndex
	 * shows one and hides the other. The position is read from the parent at click time, so it
	 * stays correct after the strip is rebuilt.
	 */
	private LinearLayout createTab(final String name, final String typeId) {
		LinearLayout indicator = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.main_anchor_tab_radiobutton, null);
		indicator.setTag("home_cat_" + typeId);
		TextView tabText = (TextView) indicator.findViewById(R.id.main_anchor_radio_btn);
		tabText.setText(name);
		TextView tabTextSelected = (TextView) indicator.findViewById(R.id.main_anchor_radio_btn_selected);
		tabTextSelected.setText(name);
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getParent() != null) {
					int position = ((ViewGroup) v.getParent()).indexOfChild(v);
					if (listener != null) {
						listener.onTabClick(v, position);
					}
				}
			}
		});
		indicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getParent() != null) {
					int position = ((ViewGroup) v.getParent()).indexOfChild(v);
					if (listener != null) {
						listener.onTabClick(v, position);
					}
				}
			}
		});
		return indicator;
	}

	/**
	 * Indices with no tab are skipped, since getChildAt returns null for them.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.previousIndex = this.currentIndex;
		this.currentIndex = currentIndex;
		if (indicatorContainer != null && indicatorContainer.getChildAt(previousIndex) != null) {

			LinearLayout previousIndicator = (LinearLayout) indicatorContainer.getChildAt(previousIndex);
			TextView previousIndicatorBlue = (TextView) previousIndicator.findViewById(R.id.main_anchor_radio_btn);
			previousIndicatorBlue.setVisibility(View.VISIBLE);
			TextView previousIndicatorWhite = (TextView) previousIndicator.findViewById(R.id.main_anchor_radio_btn_selected);
			previousIndicatorWhite.setVisibility(View.GONE);
		}

		if (indicatorContainer != null && indicatorContainer.getChildAt(currentIndex) != null) {

			LinearLayout currentIndicator = (LinearLayout) indicatorContainer.getChildAt(currentIndex);
			TextView currentIndicatorBlue = (TextView) currentIndicator.findViewById(R.id.main_anchor_radio_btn);
			currentIndicatorBlue.setVisibility(View.GONE);
			TextView currentIndicatorWhite = (TextView) currentIndicator.findViewById(R.id.main_anchor_radio_btn_selected);
			currentIndicatorWhite.setVisibility(View.VISIBLE);

			// The visible screen rect of the selected tab is compared with the scroll view's
			// bounds in three cases.
			Rect rect = new Rect();
			currentIndicator.getGlobalVisibleRect(rect);

			// The tab's right edge passes the scroll view's right, so the strip scrolls forward by
			// the overflow.
			if (rect.left + currentIndicator.getWidth() > scrollView.getRight()) {
				int distance = rect.left + currentIndicator.getWidth() - scrollView.getWidth();
				scrollView.smoothScrollBy(distance, 0);
			} else if (rect.right - currentIndicator.getWidth() < scrollView.getLeft()) {
				int distance = rect.right - currentIndicator.getWidth() - scrollView.getLeft();
				scrollView.smoothScrollBy(distance, 0);
			} else if (rect.right - currentIndicator.getWidth() < scrollView.getLeft() + currentIndicator.getWidth()) {
				int distance = rect.right - currentIndicator.getWidth() - (scrollView.getLeft() + currentIndicator.getWidth());
				scrollView.smoothScrollBy(distance, 0);
			}

		}
	}

	public void setOnMainAnchorIndicateViewListener(OnIndicatorListener listener) {
		this.listener = listener;
	}

	@Override
	public void onHorizontalScroll(int l, int t, int oldl, int oldt) {
		if (indicatorContainer.getChildCount() > 5) {
			Rect indicatorContainerRect = new Rect();
			int lastIndex = indicatorContainer.getChildCount() - 1;
			View lastChild = indicatorContainer.getChildAt(lastIndex);
			lastChild.getGlobalVisibleRect(indicatorContainerRect);

			Rect moreRect = new Rect();
			moreButton.getGlobalVisibleRect(moreRect);

			if (indicatorContainerRect.left + lastChild.getWidth() > moreRect.left) {
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
