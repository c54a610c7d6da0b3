/*
 * Song-request panel for a live room, shown as a two-page ViewPager kept in step with a
 * RadioGroup. Page 0 holds the orderable song list, or a forbid layout when the anchor disallows
 * requests, and page 1 holds the queue of pending orders. The fragment registers itself as a
 * ChatListener on the hosting RoomActivity and sends "songList" and "songOrderList" requests
 * through it. onMessage fills the two adapters when the replies arrive. A LiveSongInputFragment
 * owned by the activity is shown only while page 0 is selected, and refreshHandler lets other code
 * switch the view to the queue after a request.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.SongAction;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.SongAdapter;
import com.netease.vshow.android.sdk.adapter.SongOrderAdapter;
import com.netease.vshow.android.sdk.blur.LiveBlurListView;
import com.netease.vshow.android.sdk.entity.Song;
import com.netease.vshow.android.sdk.entity.SongOrder;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播点歌
 * 
 */
public class LiveSongFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener, ChatListener {
	private RadioGroup radioGroup;
	/**
	 * Last parsed song list; null until the first "songList" or "roomSongListUpdateMsg" reply, so
	 * every scroll checks it first.
	 */
	private List<Song> songs;
	/**
	 * Last parsed pending-order list; null until a "songOrderList" reply arrives.
	 */
	private List<SongOrder> songOrders;

	private RoomActivity roomActivity;

	/** 模糊点歌列表 **/
	private LiveBlurListView songListView;
	/** 模糊待唱列表 **/
	private LiveBlurListView orderListView;
	private SongAdapter songAdapter;
	private SongOrderAdapter songOrderAdapter;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Found in the activity's fragment manager rather than created here; this fragment only
	 * toggles its visibility and wires its handler.
	 */
	private LiveSongInputFragment inputFragment;

	private View songListLayout;
	private FrameLayout rootFrameLayout;

	/**
	 * 回调更新列表
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 is the only message handled: it jumps to the queue page, scrolls that list to
			// the top when it has entries, and empties the input box. The handler is given both to
			// SongAdapter and, through the input fragment, to the song dialog, so any of them can
			// post it.
			if (msg.what == 1) {
				viewPager.setCurrentItem(1, true);
				if (songOrders != null && songOrders.size() > 0) {
					orderListView.setSelection(0);
				}
				if (inputFragment != null) {
					inputFragment.clearInput();
				}
			}
		}
	};

	/**
	 * 输入框是否显示
	 */
	private boolean inputFragmentShowing = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a RoomActivity, and roomActivity has to be set here because onCreate
		// and initLists use it at once.
		roomActivity = (RoomActivity) activity;
		roomActivity.addListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are built in onCreate, before onCreateView, because the pager adapter adds
		// these already-built views as its pages.
		initLists();
		// Only the room owner requests the lists at creation; refreshUI also requests them.
		if (roomActivity.isRoomOwner()) {
			requestSongLists();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_song_fragment, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.live_song_radio_group);
		viewPager = (ViewPager) view.findViewById(R.id.live_song_view_pager);
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);

		// The adapter must exist before setAdapter, and it hands out the views made in initLists.
		initPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		rootFrameLayout = (FrameLayout) view
				.findViewById(R.id.live_song_framelayout);
		rootFrameLayout.setBackgroundResource(R.drawable.live_common_deep_bg);

		return view;
	}

	/**
	 * 初始化List
	 */
	private void initLists() {

		// 待唱模糊列表
		orderListView = new LiveBlurListView(roomActivity);
		orderListView.setPullLoadEnable(false);
		orderListView.setPullRefreshEnable(false);
		orderListView.setHeaderDividersEnabled(false);
		orderListView.setFooterDividersEnabled(false);
		orderListView.setBlurEnable(false);
		// The spacer header's height is the nav height plus the tab margin, so 48px plus 8px gives
		// a 56px blank first row. The same height is passed as the blur top height.
		int marginTop = roomActivity.getResources().getDimensionPixelSize(
				R.dimen.live_middle_radio_group_tab_margin_top);
		int headerHeight = roomActivity.getResources().getDimensionPixelSize(
				R.dimen.live_common_nav_height)
				+ marginTop;
		View headerTop = new View(roomActivity);
		headerTop.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		orderListView.addHeaderView(headerTop);

		orderListView.setBlurTopHeight(headerHeight);

		songOrderAdapter = new SongOrderAdapter(roomActivity);
		orderListView.setAdapter(songOrderAdapter);

		// 点歌模糊列表
		songListLayout = null;
		// The song list comes from its own layout, and page 0 shows songListLayout as a whole, not
		// just the list inside it.
		songListLayout = LayoutInflater.from(roomActivity).inflate(
				R.layout.live_song_normal_layout, null);
		songListView = (LiveBlurListView) songListLayout
				.findViewById(R.id.live_song_list_view);
		songListView.setBlurEnable(false);
		songListView.setPullLoadEnable(false);
		songListView.setPullRefreshEnable(false);
		songListView.setHeaderDividersEnabled(false);
		songListView.setFooterDividersEnabled(false);

		// A fresh header view is needed because one View can have only one parent list.
		headerTop = new View(roomActivity);
		headerTop.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		songListView.addHeaderView(headerTop);
		songListView.setBlurTopHeight(headerHeight);

		// SongAdapter receives refreshHandler so it can post the what-1 message that switches to
		// the queue.
		songAdapter = new SongAdapter(roomActivity, refreshHandler);
		songListView.setAdapter(songAdapter);

		// The input fragment must already be registered in the activity under
		// live_song_order_fragment, since setResultHandler is called on the result without a null
		// check.
		inputFragment = (LiveSongInputFragment) roomActivity
				.getSupportFragmentManager().findFragmentById(R.id.live_song_order_fragment);
		inputFragment.setResultHandler(refreshHandler);

		songListView.setBlurEnable(false);
		orderListView.setBlurEnable(false);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * 获取列表
	 * 
	 */
	private void requestSongLists() {
		// These are two separate requests, and their replies come back asynchronously in onMessage
		// under the types "songList" and "songOrderList".
		SongAction action = new SongAction("songList");
		roomActivity.sendMessage(action.toString());
		action = new SongAction("songOrderList");
		roomActivity.sendMessage(action.toString());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Hiding uses commitAllowingStateLoss because detach can happen after the activity has
		// saved its state. The step is skipped while the activity is finishing.
		if (inputFragment != null && roomActivity != null
				&& !roomActivity.isFinishing()) {
			roomActivity.getSupportFragmentManager().beginTransaction()
					.hide(inputFragment).commitAllowingStateLoss();
			roomActivity.removeListener(this);
		}
	}

	@Override
	public void onMessage(String type, int resultCode, int errorCode,
			JSONObject result, JSONObject response) throws JSONException {
		// Dispatches on the reply type. For the three request replies, a non-200 code shows
		// result's "error" string as a long toast, and getString throws JSONException to the
		// caller if that key is absent.
		if (type.equals("songList")) {
			// 点歌列表
			if (resultCode == 200) {
				songs = UserModelParser.parseSongs(result
						.getJSONArray("songList"));
				songAdapter.setSongs(songs);
				LogUtils.debug("songlog", "songs: " + songs);
			} else {
				Toast.makeText(roomActivity, result.getString("error"),
						Toast.LENGTH_LONG).show();
			}
		} else if (type.equals("songOrderList")) {
			// 待唱列表
			if (resultCode == 200) {
				// Pending orders are read from the same "songList" array key that the song list
				// reply uses.
				songOrders = UserModelParser.parseSongOrders(result
						.getJSONArray("songList"));
				songOrderAdapter.setSongOrders(songOrders);
				LogUtils.debug("songlog", "songOrders: " + songOrders);
			} else {
				Toast.makeText(roomActivity, result.getString("error"),
						Toast.LENGTH_LONG).show();
			}
		} else if (type.equals("requestSong")) {
			// 点歌回调
			if (resultCode == 200) {
				String toast = getResources().getString(
						R.string.live_toast_request_song_success);
				Toast.makeText(roomActivity, toast, Toast.LENGTH_SHORT).show();
				// After a successful request the queue is fetched again, so the new order appears
				// on page 1.
				SongAction action = new SongAction(
						"songOrderList");
				roomActivity.sendMessage(action.toString());
			} else {
				Toast.makeText(roomActivity, result.getString("error"),
						Toast.LENGTH_LONG).show();
			}
		} else if (type.equals("roomSongListUpdateMsg")) {
			// 列表更新回调
			if (resultCode == 200) {
				// A pushed update replaces only the song list, and non-200 codes are dropped
				// without a toast. The getString call still throws if "message" is missing.
				result.getString("message");
				songs = UserModelParser.parseSongs(result
						.getJSONArray("songList"));
				songAdapter.setSongs(songs);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The anchor button maps to page 0 and the order button to page 1. Each switch also
		// scrolls that page's list to its first item when it has data.
		if (checkedId == R.id.live_song_anchor_btn) {
			viewPager.setCurrentItem(0, true);
			if (songListView != null && songs != null && songs.size() > 0) {
				songListView.setSelection(0);
			}
		} else if (checkedId == R.id.live_song_order_btn) {
			viewPager.setCurrentItem(1, true);
			if (songOrders != null && songOrders.size() > 0) {
				orderListView.setSelection(0);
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
	 * Assumes the RadioGroup's children 0 and 1 are radio buttons in page order. Checking one
	 * fires onCheckedChanged, which asks for the same page again and then syncs the input bar's
	 * visibility.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		if (inputFragment != null) {
			// The input bar is shown on page 0 and hidden on page 1.
			if (position == 0) {
				setInputFragmentVisible(true);
			} else {
				setInputFragmentVisible(false);
			}
		}
	}

	private void setInputFragmentVisible(boolean isShow) {
		if (inputFragment != null) {
			// The state is stored even when hiding, so refreshUI can restore the same visibility
			// later.
			inputFragmentShowing = isShow;
			if (isShow) {
				roomActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.show(inputFragment)
						.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
						.commit();
			} else {
				roomActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.hide(inputFragment)
						.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
						.commit();
			}
		}
	}

	/**
	 * Requests both lists again and re-applies the remembered input visibility in a new
	 * transaction.
	 */
	public void refreshUI(RoomActivity roomActivity) {
		requestSongLists();
		LogUtils.debug("songlog", "refreshUI songs: " + songs);
		LogUtils.debug("songlog",
				"refreshUI mIsLiveSongInputFragmentShowing: "
						+ inputFragmentShowing);
		setInputFragmentVisible(inputFragmentShowing);
	}

	/**
	 * 初始化PagerAdapter
	 */
	private void initPagerAdapter() {
		// There are two fixed pages. Their views are built once in initLists and added back to the
		// container on each instantiation; only the forbid layout is inflated anew.
		pagerAdapter = new PagerAdapter() {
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
				Object layout = null;
				switch (position) {
				case 0:
					// The forbid check runs each time page 0 is instantiated, so it follows the
					// anchor's state at that moment.
					if (roomActivity.getAnchor() != null
							&& roomActivity.getAnchor().isForbidOrderSong()) {
						layout = LayoutInflater.from(roomActivity).inflate(
								R.layout.live_song_forbid_layout, null);
						container.addView((View) layout);
					} else {
						container.addView(songListLayout);
						layout = songListLayout;
					}
					break;
				case 1:
					container.addView(orderListView);
					layout = orderListView;
					break;
				default:
					layout = super.instantiateItem(container, position);
				}
				return layout;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeViewAt(position);
				super.destroyItem(container, position, object);
			}

		};
	}

}
