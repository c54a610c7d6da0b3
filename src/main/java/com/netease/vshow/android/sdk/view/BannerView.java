/*
 * Banner carousel that fetches banner entries over HTTP, shows them in a ViewPager sized to the
 * screen width, and advances pages automatically. Construction inflates the layout, sizes the
 * pager, starts the request and creates the timer. The success callback parses the JSON array,
 * builds one dot indicator per banner when there are two or more, fills the adapter and starts
 * auto-scrolling. A timer task picks the next page on a background thread and posts it through a
 * handler made on the constructing thread, where the pager is changed. Detaching cancels the timer
 * and pending messages, and reattaching makes a new timer and resumes scrolling.
 */
package com.netease.vshow.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.adapter.BannerViewAdapter;
import com.netease.vshow.android.sdk.http.ApiResponseListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.entity.Banner;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, ApiResponseListener {

	private final Context context;
	private ViewPager pager;
	private LinearLayout indicatorContainer;
	private ProgressBar progressBar;
	
	private BannerViewAdapter adapter;

	/** 记录滑动的图片数 **/
	private int pageCount;
	
	/* 自动轮播 */
	private Timer timer;
	private AutoScrollTask scrollTask;
	private Handler handler;
	private List<Banner> banners;

    private final List<ImageView> indicators = new ArrayList<ImageView>();

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_banner, this);
		
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.view_pager_content);
		pager = (ViewPager) findViewById(R.id.viewPager1);
		indicatorContainer = (LinearLayout) findViewById(R.id.iv_image);
		progressBar = (ProgressBar) findViewById(R.id.main_banner_progress_bar);
		
		final int DESIGN_BANNER_WIDTH = 720;
        final int DESIGN_BANNER_HEIGHT = 150;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		// Keeps the 720:150 design ratio; on a 1080-pixel-wide screen the height is 1080 / 720 *
		// 150 = 225 pixels.
		lp.height = (int) (screenWidth / (float) DESIGN_BANNER_WIDTH * DESIGN_BANNER_HEIGHT);
		contentLayout.setLayoutParams(lp);

		adapter = new BannerViewAdapter(context);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

        loadBanners();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pager.setCurrentItem(msg.what);
				super.handleMessage(msg);
			}
		};
		timer = new Timer();
	}

	/** * 当新的页面被选中时调用 */
	@Override
	public void onPageSelected(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
            if (position != i) {
                indicators.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}


	/**
	 * 广告条定时轮播task
	 */
	class AutoScrollTask extends TimerTask {
		/**
		 * Runs on the Timer thread, so it only works out the next index, wrapping from the last
		 * page to 0 (with 3 banners: 0, 1, 2, 0). It then sends that index to the handler, which
		 * changes the pager.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			if (banners.size() > 1) {
				int curPos = pager.getCurrentItem();
				if (curPos == banners.size() - 1) {
					msg.what = 0;
				} else {
					msg.what = curPos + 1;
				}
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Needs more than one page and a live timer. Any earlier task is cancelled first, so repeated
	 * calls leave a single schedule on the timer.
	 */
	public void startAutoScroll() {
		if (pageCount > 1 && timer != null) {
			if (scrollTask != null) {
				scrollTask.cancel();
			}
			scrollTask = new AutoScrollTask();
			// start after 1s, slide every 5s
			timer.schedule(scrollTask, 1000, 5000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A cancelled Timer cannot be reused, so it is dropped here and recreated on the next
		// attach; clearing the handler also drops any page change the task already queued.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

    @Override
    public void onSuccess(String url, int statusCode, Header[] headers, JSONArray response) {
        try {
			if (response != null) {
				banners = parseBanners(response);
				// An empty list hides the whole banner view.
				if (banners == null || banners.size() == 0) {
					setVisibility(View.GONE);
					return;
				}
				
				// Old dots are removed first so that a repeated response does not pile up
				// indicators.
				indicators.clear();
				indicatorContainer.removeAllViews();
				
				pageCount = banners.size();
	    		if (pageCount > 1) {// 多于一张时创建指示器
	    			for (int i = 0; i < pageCount; i++) {
	                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                    // A 10dp left margin separates each 5dp dot from the previous one.
	                    params.setMargins(DensityUtils.dpToPx(getContext(), 10.0F), 0, 0, 0);
	        			ImageView imageView = new ImageView(context);
	        			//设置图片的属性  
	        			imageView.setLayoutParams(
	        					new RelativeLayout.LayoutParams(
	        							DensityUtils.dpToPx(getContext(), 5.0F), 
	        							DensityUtils.dpToPx(getContext(), 5.0F)));
	        			imageView.setSelected(true);
	        			if (i == 0) {
	        				imageView.setBackgroundResource(R.drawable.page_indicator_focused);
	        			} else {
	        				imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
	        			}
	        			indicators.add(imageView);
	        			indicatorContainer.addView(imageView, params);
	        		}
	    		}
	    		
	    		adapter.setBanners(banners);
	    		loaded = true;
	    		progressBar.setVisibility(View.INVISIBLE);
	    		startAutoScroll();
			} else {
				setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaded = true;
    		progressBar.setVisibility(View.INVISIBLE);
    		setVisibility(View.GONE);
		}
    }
    
    /**
     * title, link and img1 are required, and getString throws when one is missing, which fails the
     * whole list; dataType and roomId are optional and are skipped when absent or JSON null.
     */
    private List<Banner> parseBanners(JSONArray banners) throws JSONException {
    	List<Banner> lists = new ArrayList<Banner>();
        for (int i = 0; i < banners.length(); i++) {
            JSONObject object = banners.getJSONObject(i);
            Banner banner = new Banner();
            banner.setTitle(object.getString("title"));
            banner.setLink(object.getString("link"));
            banner.setImg(object.getString("img1"));
            if(!object.isNull("dataType")){
				banner.setDataType(object.getInt("dataType"));
			}if(!object.isNull("roomId")){
				banner.setRoomId(object.getInt("roomId"));
			}
            lists.add(banner);
        }
        return lists;
    }
    
    private boolean loaded = false;
    
    private void loadBanners() {
        // The spinner and the view are shown while the request runs; the result comes back through
        // onSuccess or onFailure.
        progressBar.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        HttpClient.get(AppConfig.baseUrl + "/spe-data/api/banner.htm", null, this);
    }

	@Override
	public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		loaded = true;
		progressBar.setVisibility(View.INVISIBLE);
	}
}
