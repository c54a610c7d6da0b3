/*
 * Shows a full-screen welcome pager with a page cursor and advances pages on a Handler timer. The
 * first page has a bottom bar whose buttons lead to the main screen, to login, or to a happy-event
 * show screen. initViews sets a preference flag, attaches the adapter, and adds a page listener
 * that updates mPageNo, the cursor and mLastTime. The handler reads mPageNo and mLastTime to
 * decide when to move on. onViewCreated starts the timer with a 5-second first delay, and
 * onDestroy removes any pending timer message.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.happyevent.view.FragmentHappyEventShow;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ViewPagerCursor;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.utils.AnchorUtil;

public class NewWelcomeFragment extends BaseFragment
{
	private ViewPager mViewPager;
    private ViewPagerCursor mCursor;
    /**
     * Shared between the page listener and the timer handler, so a manual swipe also shifts where
     * auto-advance continues from.
     */
    private int mPageNo = 0;
    /**
     * Time of the last page selection; it stays 0 until the first selection.
     */
    private long mLastTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so it applies to the whole activity, not
        // just this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.new_welcome_fragment_layout, container, false);
	    initViews(view);
	    
	    return view;
	}
	
	@Override
	public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
	    // Returning null gives this screen no action bar view.
	    return null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
	    super.onViewCreated(view, savedInstanceState);
	    mHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	
    // Advances to the next page every 5 seconds, waiting until 5 seconds have passed since the last page change
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // offset is the time left until 5 s after the last page change. If the change was 4500
            // ms ago, offset is 500, which is under 1000, so the pager advances now. If it was
            // 2000 ms ago, offset is 3000 and the check runs again after 3000 ms. While mLastTime
            // is 0, offset is far negative, so the pager advances.
            long offset = 5000 - System.currentTimeMillis() + mLastTime;
            if (offset < 1000) {
                mPageNo++;
                // With the one-page adapter here, the count is 1, so mPageNo always wraps back to
                // 0.
                mPageNo = mPageNo % mViewPager.getAdapter().getCount();
                // Wrapping back to page 0 jumps there without animation; moves to any other page
                // scroll smoothly.
                boolean smoothScroll = mPageNo != 0;
                mViewPager.setCurrentItem(mPageNo, smoothScroll);
                mHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                mHandler.sendEmptyMessageDelayed(0, offset);
            }
            
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the handler keeps rescheduling itself and touching mViewPager after the
        // fragment is gone.
        mHandler.removeMessages(0);
    }
	
	@Override
	public void initViews(View view)
	{
	    // The flag is written every time the views are built.
	    PrefHelper.putBoolean3("welcome_340", true);
		mViewPager = (ViewPager) view.findViewById(R.id.page_content);
        mViewPager.setAdapter(new GuidePageAdapter(getActivity()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                mPageNo = position;
                mCursor.setCurrentPage(position);
                // A manual swipe resets the timestamp, which pushes the next auto-advance about 5
                // s out.
                mLastTime = System.currentTimeMillis();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        mCursor = (ViewPagerCursor) view.findViewById(R.id.cursor_layout);
        mCursor.setPageCount(0);
        mCursor.setIndicatorResources(R.drawable.welcome_page_cursor_normal
                , R.drawable.welcome_page_cursor_selected);
        mCursor.setCurrentPage(0);
	}
	
	
    /**
     * Builds pages from two parallel arrays of drawable ids, one for the picture and one for the
     * text image.
     */
    public class GuidePageAdapter extends PagerAdapter
    {
        private int[] pictureIds;
        private int[] textIds;
        private LayoutInflater inflater;
        private int pageCount = 0;
       
        public GuidePageAdapter(Context context)
        {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pictureIds = new int[] {
                    R.drawable.welcome_pic0
            };
            textIds = new int[] {
                    R.drawable.welcome_text0
            };
            // Using the shorter array's length keeps every position a valid index into both
            // arrays; here that is 1.
            pageCount = pictureIds.length > textIds.length ? textIds.length : pictureIds.length;
        }
        
       
        @Override
        public int getCount()
        {
           return pageCount;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            View view = inflater.inflate(R.layout.new_welcome_pager_item_layout, null);
            ImageView picImage = (ImageView) view.findViewById(R.id.guide_image);
            // An id of -1 in either array leaves that image unset.
            if (pictureIds[position] != -1) {
                picImage.setImageResource(pictureIds[position]);
            }
            ImageView textImage = (ImageView) view.findViewById(R.id.guide_text);
            if (textIds[position] != -1) {
                textImage.setImageResource(textIds[position]);
                textImage.setVisibility(View.GONE);
            } else {
                textImage.setVisibility(View.GONE);
            }
            ((ViewPager) container).addView(view, 0);
            LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
            Button start_btn = (Button)view.findViewById(R.id.start_button);
            Button see_love = (Button)view.findViewById(R.id.see_love);
            // Only page 0 shows the bottom bar and wires up its buttons; every other page hides
            // it.
            if (position == 0) {
            	bottomLayout.setVisibility(View.VISIBLE);
                start_btn.setOnClickListener(clickListener);
                see_love.setOnClickListener(clickListener);
            }
            else{
            	bottomLayout.setVisibility(View.GONE);
            }
            return view;
        }
        
        /**
         * One listener serves both buttons and dispatches on the clicked view's id.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.start_button:
					Context context = v.getContext();
					// A user with an id goes to MainActivity after profile rows are ensured;
					// otherwise an event is reported and LoginFragment opens.
					if (Utils.hasUserId(context)) {
						Intent intent = new Intent(context,
								MainActivity.class);
						ProfileTableUtils.ensureProfileRows(context);
						startActivity(intent);
					} else {
						AnchorUtil.report(getActivity(), "new_user_guide","加入花田");
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
								LoginFragment.class.getName(),
								"LoginFragment", null, null,
								BaseFragmentActivity.class);
						startActivity(intent);
					}
					// Both paths finish the welcome activity, so Back does not return to it.
					getActivity().finish();
					break;
				case R.id.see_love:
					// Unlike the start button, this path leaves the welcome activity open.
					openHappyEventShow(v);
					break;
				default:
					break;
				}

			}
		};
        
      
        
        private void openHappyEventShow(View v) {
			Bundle mParams = new Bundle();
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
					FragmentHappyEventShow.class.getName(), "FragmentHappyEventShow", mParams,
					null, BaseFragmentActivity.class);
			startActivity(intent);
		}


		@Override
        public void destroyItem(View container, int position,
                Object object)
        {
             ((ViewPager) container).removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View container, Object object)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the page key.
            return container == object;
        }
    }

}
