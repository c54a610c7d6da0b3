/*
 * Shows two contribution rank lists, page 0 for the current live and page 1 for the week, in a
 * ViewPager kept in step with a radio group. Ranks are requested by sending actions through
 * RoomActivity. The replies come back through onMessage, where the parsed lists are kept and
 * pushed into the matching RankAdapter. A Timer clears the kept lists and requests both again
 * every minute. The starting page is 0 for a logged-in room owner and 1 otherwise; it is applied
 * in onCreateView and once more on the first message received.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.CurrentRankAction;
import com.netease.vshow.android.sdk.action.WeeklyRankAction;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.RankAdapter;
import com.netease.vshow.android.sdk.blur.LiveBlurListView;
import com.netease.vshow.android.sdk.entity.ContributeRank;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.utils.UserModelParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveContributeFragment extends Fragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ChatListener{
	private RoomActivity roomActivity;

	private List<ContributeRank> weeklyRanks; // 周贡献榜
    private List<ContributeRank> currentRanks; // 本场榜
    private ViewPager rankPager;
	private RadioGroup tabGroup;
	/**
	 * In both arrays, index 0 is the current-live list and index 1 the weekly list, matching the
	 * pager's page indices.
	 */
	private LiveBlurListView[] rankListViews;
	private RankAdapter[] rankAdapters;
	private FrameLayout listContainer;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	/**
	 * Set on the first onMessage call, so the starting page is re-applied only once.
	 */
	private boolean initialTabSet;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and removing in onDetach limits message delivery to the time the
		// fragment is attached.
		roomActivity = (RoomActivity) activity;
		roomActivity.addListener(this);
		roomActivity.setRoomStatus(12);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Requests the weekly ranks always, and the current-live ranks only when a room is known,
	 * because that request needs its live id; the replies arrive through onMessage. Any exception
	 * while building or sending a request is printed and not rethrown.
	 */
	public void loadRanks(){
		try{
			WeeklyRankAction weeklyRankAction = new WeeklyRankAction();
            roomActivity.sendMessage(weeklyRankAction.toString());
            if (roomActivity.getRoom() != null) {
                CurrentRankAction currentRankAction = new CurrentRankAction();
                currentRankAction.setLiveId(roomActivity.getRoom().getLiveId());
                roomActivity.sendMessage(currentRankAction.toString());
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, after onAttach has set roomActivity, because the list views and
		// adapters are built from it.
		setupListViews();
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				// Clearing the kept lists first means tab switches skip the scroll to the top
				// until fresh data arrives.
				weeklyRanks = null;
		    	currentRanks = null;
		    	loadRanks();
			}
		};
		// The first reload runs after 60 s and then every 60 s on the Timer's own thread, not the
		// UI thread, until onDestroy cancels the Timer.
		refreshTimer.scheduleAtFixedRate(refreshTask, 60 * 1000, 60 * 1000);
		initialTabSet = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_contribute_fragment, null);
		rankPager = (ViewPager) view.findViewById(R.id.live_contribute_pager);
		tabGroup = (RadioGroup) view.findViewById(R.id.live_contribute_radio_group);
		listContainer = (FrameLayout) view.findViewById(R.id.live_contribute_framelayout);
		listContainer.setBackgroundResource(R.drawable.live_common_deep_bg);
		tabGroup.setOnCheckedChangeListener(this);
		rankPager.setOnPageChangeListener(this);
	    // The pager shows the list views built in onCreate; with an offscreen limit of 2 and only
	    // two pages, both stay attached.
	    rankPager.setAdapter(pagerAdapter);
	    //setup pager
	    rankPager.setOffscreenPageLimit(2);
	    if(roomActivity.isRoomOwner() && roomActivity.isLoggedIn()){
	    	rankPager.setCurrentItem(0);
	    }else{
	    	rankPager.setCurrentItem(1);
	    }
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the minute refresh; a reload already running on the Timer thread may still finish.
		refreshTimer.cancel();
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        roomActivity.removeListener(this);
    }
	
	private void setupListViews(){
		// Tab margin plus nav bar height, used both for a blank header row and as the blur top
		// height, so the first entry starts below that space.
		int height =  roomActivity.getResources().getDimensionPixelSize(R.dimen.live_middle_radio_group_tab_margin_top) + roomActivity.getResources().getDimensionPixelSize(R.dimen.live_common_nav_height);
		rankListViews = new LiveBlurListView[2];
		rankAdapters = new RankAdapter[2];
		rankListViews[0] = new LiveBlurListView(roomActivity);
		rankListViews[0].setPullLoadEnable(false);
		rankListViews[0].setPullRefreshEnable(false);
		rankListViews[0].setHeaderDividersEnabled(false);
		rankListViews[0].setFooterDividersEnabled(false);
		View view = new View(roomActivity);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		rankListViews[0].addHeaderView(view);
		rankListViews[0].setBlurTopHeight(height);
		rankListViews[1] = new LiveBlurListView(roomActivity);
		rankListViews[1].setPullLoadEnable(false);
		rankListViews[1].setPullRefreshEnable(false);
		rankListViews[1].setHeaderDividersEnabled(false);
		rankListViews[1].setFooterDividersEnabled(false);
		view = new View(roomActivity);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		rankListViews[1].addHeaderView(view);
		rankListViews[1].setBlurTopHeight(height);
		rankListViews[0].setOnItemClickListener(this);
		rankListViews[1].setOnItemClickListener(this);
		rankListViews[0].setBlurEnable(false);
		rankListViews[1].setBlurEnable(false);
		rankListViews[0].setDividerHeight(0);
		rankListViews[1].setDividerHeight(0);

		// A list that is already loaded seeds its adapter; otherwise the adapter starts empty and
		// is filled later by setRanks in onMessage.
		if (weeklyRanks != null && weeklyRanks.size() > 0) {
			rankAdapters[1] = new RankAdapter(roomActivity, weeklyRanks);
		} else {
			rankAdapters[1] = new RankAdapter(roomActivity);
		}
		rankListViews[1].setAdapter(rankAdapters[1]);

		if (currentRanks != null && currentRanks.size() > 0) {
			rankAdapters[0] = new RankAdapter(roomActivity, currentRanks);
		} else {
			rankAdapters[0] = new RankAdapter(roomActivity);
		}
		rankListViews[0].setAdapter(rankAdapters[0]);
		
	}
	
	@Override
	public void onMessage(String type, int code, int count,
			JSONObject object, JSONObject messageObject) throws JSONException {
		// currentRank and currentRankMsg both read the currentRank array into page 0, and
		// weeklyRank fills page 1; any code other than 200 shows the message's error text instead.
		if (type.equals("currentRank")) {
            if (code == 200) {
                currentRanks = UserModelParser.parseContributeRanks(object.getJSONArray("currentRank"));
                rankAdapters[0].setRanks(currentRanks);
            } else {
                Toast.makeText(roomActivity, object.getString("error"), Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("weeklyRank")) {
            if (code == 200) {
                weeklyRanks = UserModelParser.parseContributeRanks(object.getJSONArray("weeklyRank"));
                rankAdapters[1].setRanks(weeklyRanks);
            } else {
                Toast.makeText(roomActivity, object.getString("error"), Toast.LENGTH_SHORT).show();
            }
        }else if(type.equals("currentRankMsg")){
        	if (code == 200) {
                currentRanks = UserModelParser.parseContributeRanks(object.getJSONArray("currentRank"));
                rankAdapters[0].setRanks(currentRanks);
            } else {
                Toast.makeText(roomActivity, object.getString("error"), Toast.LENGTH_SHORT).show();
            }
        }
		// Runs for any message type; the page switch is applied once here, and any exception it
		// throws is ignored.
		if(!initialTabSet){
			initialTabSet = true;
			try{
				if(roomActivity.isRoomOwner() && roomActivity.isLoggedIn()){
			    	rankPager.setCurrentItem(0);
			    }else{
			    	rankPager.setCurrentItem(1);
			    }
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * The pages are the two prebuilt list views themselves, so the object returned for a page is
	 * its view and isViewFromObject compares identity.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(rankListViews[position]);
			return rankListViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(rankListViews[position]);
			super.destroyItem(container, position, object);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Checks the radio child at the page's index, so the group's children must be in page order:
	 * current first, then weekly.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.live_contribute_current_btn) {// 当前
			rankPager.setCurrentItem(0, true);
			// Scrolls to the top only when the list has entries; while a minute refresh has
			// cleared the lists, the list keeps its position.
			if (currentRanks != null && currentRanks.size() > 0) {
				rankListViews[0].setSelection(0);
			}
		} else if (checkedId == R.id.live_contribute_weekly_btn) {// 周贡献
			rankPager.setCurrentItem(1, true);
			if (weeklyRanks != null && weeklyRanks.size() > 0) {
				rankListViews[1].setSelection(0);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position comes from the list's own adapter, which counts header rows; a row without a
		// ContributeRank gives null and opens nothing.
		ContributeRank rank = (ContributeRank) parent.getAdapter().getItem(position);
		if (rank != null) {
			ProfileNavigator.openProfile(roomActivity, rank.getUserId());
		}
	}
}
