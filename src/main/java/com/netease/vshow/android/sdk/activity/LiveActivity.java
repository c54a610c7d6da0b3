/*
 * Runs one live room screen. The room id comes from saved state or the launch intent, and the
 * video area is sized to 4:3 of the screen width. A middle tab bar drives a four-page bottom pager
 * plus overlay fragments for typing, song requests, gifts, combos and an ad web page. Once
 * setRoomStatus has seen steps 2, 12 and 20, room info is fetched and the room is entered. Socket
 * responses go through handleResponse to a LiveMessageHandler, and onRoomInfoLoaded fills anchor,
 * user, counters and the ad badge. Tab codes 0, 12, 2 and 3 map to pager pages 0 to 3.
 */
package com.netease.vshow.android.sdk.activity;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.db.WatchHistoryDao;
import com.netease.vshow.android.sdk.action.BuyGuardAction;
import com.netease.vshow.android.sdk.action.FollowAction;
import com.netease.vshow.android.sdk.action.UnFollowAction;
import com.netease.vshow.android.sdk.adapter.LiveViewPagerAdapter;
import com.netease.vshow.android.sdk.c.LiveMessageHandler;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.GroupInfo;
import com.netease.vshow.android.sdk.entity.GuardInfoEntity;
import com.netease.vshow.android.sdk.entity.JoinGroupEntity;
import com.netease.vshow.android.sdk.entity.LiveAnchor;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.Room;
import com.netease.vshow.android.sdk.entity.SofaEntity;
import com.netease.vshow.android.sdk.entity.SpeaktoUser;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.entity.UserInfo;
import com.netease.vshow.android.sdk.entity.WatchHistory;
import com.netease.vshow.android.sdk.listener.LiveRoomProvider;
import com.netease.vshow.android.sdk.fragment.LiveAdWebViewFragment;
import com.netease.vshow.android.sdk.fragment.LiveAudienceFragment;
import com.netease.vshow.android.sdk.fragment.LiveComboAnimationFragment;
import com.netease.vshow.android.sdk.fragment.LiveContributeFragment;
import com.netease.vshow.android.sdk.fragment.LiveGiftAnimationFragment;
import com.netease.vshow.android.sdk.fragment.LiveGiftFragment;
import com.netease.vshow.android.sdk.fragment.LiveMoreFragment;
import com.netease.vshow.android.sdk.fragment.LivePlayerVideoFragment;
import com.netease.vshow.android.sdk.fragment.LivePrivateChatFragment;
import com.netease.vshow.android.sdk.fragment.LivePublicChatFragment;
import com.netease.vshow.android.sdk.fragment.LiveRepeatDialogFragment;
import com.netease.vshow.android.sdk.fragment.LiveSongFragment;
import com.netease.vshow.android.sdk.fragment.LiveSongInputFragment;
import com.netease.vshow.android.sdk.fragment.LiveSpeakFragment;
import com.netease.vshow.android.sdk.fragment.LoginWindowDialogFragment;
import com.netease.vshow.android.sdk.receiver.ConnectionChangeReceiver;
import com.netease.vshow.android.sdk.update.UpdateCallback;
import com.netease.vshow.android.sdk.update.UpdateController;
import com.netease.vshow.android.sdk.update.UpdateHelper;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.DensityUtils;
import com.netease.vshow.android.sdk.utils.DensityUtils2;
import com.netease.vshow.android.sdk.utils.ImageSpanUtils;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.RegionLookup;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.utils.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends RoomActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, LiveRoomProvider {

	/**
	 * Turns the anchor-messages reply into a JoinGroupEntity stored through setJoinGroup. Nothing
	 * happens unless both "isAnchor" and "hasGroup" are present. Every JSON read that can throw
	 * comes before setJoinGroup, so a malformed reply leaves the previously stored entity in
	 * place.
	 */
	public class JoinGroupCallback implements JsonResponseHandler {
		@Override
		public void onSuccess(String content, int statusCode, Header[] headers,
				JSONObject response) {
			if (response.has("isAnchor") && response.has("hasGroup")) {
				JoinGroupEntity group = new JoinGroupEntity();
				try {
					boolean hasGroup = response
							.getBoolean("hasGroup");
					boolean isAnchor = response.getBoolean("isAnchor");
					if (response.has("group")) {
						GroupInfo info = new GroupInfo();
						JSONObject groupJson = response.getJSONObject("group");
						info.setGroupId(groupJson.getString("id"));
						info.setGroupName(groupJson.getString("name"));
						info.setRoomId(groupJson.getString("roomId"));
						info.setOwnerId(groupJson.getString("ownerId"));
						group.setGroupInfo(info);
					}
					if (response.has("isRoomUser")) {
						group.setHasJoinedGroup(response
								.getBoolean("isRoomUser"));
					}
					// The entity is stored before its open-group status is set. Since the same
					// object is kept, the status written below is still visible through
					// getJoinGroup.
					setJoinGroup(group);

					// Only anchors get a status: 2 when they have no group and 1 when they have
					// one. For a non-anchor the entity keeps whatever default JoinGroupEntity
					// gives it.
					if (isAnchor && !hasGroup) {
						group.setOpenGroupStatus(2);
					} else if (isAnchor && hasGroup) {
						group.setOpenGroupStatus(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A failed request is ignored, so joinGroup keeps its previous value, which is null until
		 * a first successful reply.
		 */
		@Override
		public void onFailure(String content, int statusCode, Header[] headers,
				Throwable error, String message) {
		}
	}

	/**
	 * Keeps the overlay fragments and the tab highlight in step with the pager page the user
	 * swipes to.
	 */
	public class LiveViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The speak input shows only over page 0, the public chat, and the song input shows
			// only over page 3, the song list. Each visibility change is committed in its own
			// transaction.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (position == 0) {
				transaction.show(speakFragment);
			} else {
				transaction.hide(speakFragment);
			}
			transaction.commit();

			transaction = fragmentManager.beginTransaction();

			if (position == 3) {
				transaction.show(songInputFragment);
			} else {
				transaction.hide(songInputFragment);
			}
			transaction.commit();

			// Maps the page back to its tab code for selectBottomTab; only page 1 differs, using
			// code 12. chatVisible is true only for page 0, and isVideoPlaying and isSpeakAllowed
			// report it.
			switch (position) {
			case 0:
				chatVisible = true;
				selectBottomTab(0);
				break;
			case 1:
				chatVisible = false;
				selectBottomTab(12);
				break;
			case 2:
				chatVisible = false;
				selectBottomTab(2);
				break;
			case 3:
				chatVisible = false;
				selectBottomTab(3);
				break;
			default:
				break;
			}
		}

	}

	private static final String TAG = LiveActivity.class.getName();

	private LiveGiftFragment giftFragment;

	private LiveContributeFragment contributeFragment;

	private LiveComboAnimationFragment comboAnimationFragment;

	private RelativeLayout videoPartLayout;
	private ImageView videoBackImage;
	private ImageView specialEffectSwitcher;
	private ImageView closeImage;
	private LinearLayout roomIdLayout;
	private LinearLayout audienceLayout;
	private TextView roomIdText;
	private TextView audienceCountTopText;
	private RelativeLayout videoBottomBar;
	private TextView flowerCountText;
	private TextView audienceCountText;
	private TextView anchorNameText;
	private TextView anchorLocationText;
	private ImageView followImage;
	private RelativeLayout middleNavLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout keyboardClickLayout;

	private RelativeLayout publicChatNav;
	private RelativeLayout contributeNav;
	private RelativeLayout audienceNav;
	private RelativeLayout moreNav;

	private ImageView publicChatNavImage;
	private ImageView contributeNavImage;
	private ImageView audienceNavImage;
	private ImageView moreNavImage;

	private ImageView privateChatTipImage;
	private ImageView giftTipImage;

	private LiveGiftAnimationFragment giftAnimationFragment;

	/**
	 * Audience count from the room-info request; loadRoomInfo also builds roomTitle from it.
	 */
	private long userCount;

	private String nick;

	private String avatar;

	private User user;

	private LiveAnchor anchor;

	private int videoHeight;

	private Room room;

	/**
	 * Full wake lock, created in onCreate and held between onResume and onPause, so the screen
	 * stays on while the room is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Value of "guardPrince" from the room-info body in onRoomInfoLoaded; getRoomName returns it.
	 */
	private String guardPrince;

	/**
	 * Receives every socket response through handleResponse; it is built in onCreate with this
	 * activity.
	 */
	private LiveMessageHandler messageHandler;

	/**
	 * Last value given to setAudienceSortType, which also forwards it to the audience fragment.
	 */
	private int audienceSortType;

	/**
	 * Set twice in onRoomInfoLoaded: first to the raw "live" object when present, then to what
	 * UserModelParser.parseLiveInfo returns for the whole body.
	 */
	private JSONObject liveInfo;

	/**
	 * Taken from the room-info body in onRoomInfoLoaded; null until that reply has been handled.
	 */
	private JSONObject anchorLevelConfig;

	private GestureDetector gestureDetector;

	private ViewPager bottomViewPager;

	private FrameLayout bottomFragmentContainer;

	/**
	 * Pager pages in order; a page's index in this list is its pager position.
	 */
	private ArrayList<Fragment> fragments;

	private LivePublicChatFragment publicChatFragment;

	private LiveAudienceFragment audienceFragment;

	private LiveSpeakFragment speakFragment;

	private LiveSongInputFragment songInputFragment;

	private LiveSongFragment songFragment;

	/**
	 * Target chosen through setSpeakUser and read back by getSpeakUser.
	 */
	private SpeaktoUser speakToUser = null;
	/**
	 * Target stored by showSpeakUser and read back by getSpeakTarget.
	 */
	private SpeaktoUser privateChatUser = null;

	/**
	 * True when the loaded room's live id is not -1; isLoggedIn reports this flag.
	 */
	private boolean living = false;

	/**
	 * Set once onRoomInfoLoaded has parsed the current user; isRoomOwner reports this flag.
	 */
	private boolean infoLoaded = false;

	/**
	 * Replaced as a whole by setSofaList.
	 */
	private List<SofaEntity> sofaList = new ArrayList<SofaEntity>();

	/**
	 * Starting tab code and broadcast level used by initBottomPager; 0 selects the public chat
	 * page.
	 */
	private final int defaultState = 0;
	private final int defaultMode = 0;

	/**
	 * Time of the back press that showed the leave toast; a second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long lastBackPressTime = 0L;

	/**
	 * Starts true because the pager opens on the public chat page.
	 */
	private boolean chatVisible = true;

	/**
	 * Read from the "isFromLiveRemind" extra in onCreate and cleared when onNewIntent switches
	 * rooms.
	 */
	private boolean fromLiveRemind = false;

	/**
	 * Created the first time the video controls are shown and reused afterwards; when run, it
	 * hides the controls again.
	 */
	private Runnable hideControlsRunnable;

	/**
	 * Cleared the first time the auto-hide is posted and never set again. As a result, the 4000 ms
	 * auto-hide is scheduled at most once per activity instance.
	 */
	private boolean canScheduleHide = true;

	/**
	 * Bound to the looper of the thread that constructs the activity; used only to post and cancel
	 * hideControlsRunnable.
	 */
	private Handler handler = new Handler();

	// what == 0: soft keyboard hidden, what == 1: soft keyboard shown
	private final Handler layoutModeHandler = new Handler() {
		// Given to the speak fragment in initFragments. Both cases build one params object and
		// apply it to both contentLayout and keyboardClickLayout, so the two views always share
		// the same bounds.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// A top margin of videoHeight puts the content directly under the video; with a
				// 1080 px wide screen that margin is 810 px.
				params.setMargins(0, videoHeight, 0, 0);
				contentLayout.setLayoutParams(params);
				keyboardClickLayout.setLayoutParams(params);
				keyboardClickLayout.setVisibility(View.GONE);
				middleNavLayout.setVisibility(View.VISIBLE);
				if (getPublicChatFragment() != null) {
					getPublicChatFragment().showHeader();
					getPublicChatFragment().scrollToBottom();
				}
				bottomViewPager.setBackgroundResource(R.drawable.blur_bg);
				bottomFragmentContainer.setBackgroundResource(R.drawable.blur_bg);
				break;
			}
			case 1: {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// With the keyboard up, the content starts at the top of the window, and the
				// middle tabs become invisible but keep their space.
				params.setMargins(0, 0, 0, 0);
				contentLayout.setLayoutParams(params);
				middleNavLayout.setVisibility(View.INVISIBLE);
				keyboardClickLayout.setLayoutParams(params);
				// The click catcher now covers the content; its click listener from initViews
				// hides the keyboard.
				keyboardClickLayout.setVisibility(View.VISIBLE);
				if (getPublicChatFragment() != null) {
					getPublicChatFragment().hideHeader();
					getPublicChatFragment().scrollToBottom();
				}
				bottomViewPager.setBackgroundResource(R.drawable.blur_bg_alpha);
				bottomFragmentContainer.setBackgroundResource(R.drawable.blur_bg_alpha);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Used only to prefetch event badge icons. They are cached in memory and on disk and decoded
	 * in RGB_565 with an inSampleSize of 4 in the decoding options.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Last group state parsed by JoinGroupCallback; null until a reply carrying both keys arrives.
	 */
	private JoinGroupEntity joinGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call precedes
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		VersionUtils.setupWindow(getApplicationContext(), getWindow());
		super.onCreate(savedInstanceState);
		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Only created here; it is acquired in onResume.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"LiveRoom");

		// Restored values come first; an intent that carries a roomId overrides them below.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getInt("roomId");
			roomType = savedInstanceState.getInt("roomType");
		}
		try {
			// A value of -1 means the extra is absent. When the roomId is present, roomType falls
			// back to 0 if its own extra is missing.
			if (getIntent().getIntExtra("roomId", -1) != -1) {
				roomId = getIntent().getIntExtra("roomId", -1);
				roomType = getIntent().getIntExtra("roomType", 0);
				fromLiveRemind = getIntent().getBooleanExtra(
						"isFromLiveRemind", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Publishes the room id to shared application state; finish sets it back to -1.
		applicationUtils.setCurrentRoomId(roomId);
		setContentView(R.layout.live);

		fragmentManager = getSupportFragmentManager();

		// Order matters here. initBottomPager uses the pager and tab views found by initViews, and
		// the setBroadcastLevel call inside it needs the speak and song input fragments that
		// initFragments looks up.
		initViews();

		messageHandler = new LiveMessageHandler(this);

		initFragments();
		initBottomPager();

		// The listener list is static, so it keeps this activity reachable until finish (or a
		// destroy without finish) removes it again.
		ConnectionChangeReceiver.listeners.add(this);
		checkNetwork();

		gestureDetector = new GestureDetector(this, this);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 4;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).decodingOptions(opt).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Used by saveWatchHistory once room info has been loaded.
		watchHistoryManager = new WatchHistoryDao(LiveActivity.this);
		startLiveTimeReport();

		initUpdate();
	}

	/**
	 * Attaches this activity to the shared update controller, registers a callback and starts a
	 * check; finish and onDestroy release the controller.
	 */
	private void initUpdate() {

		updateManager = UpdateHelper.getController();
		updateManager.attach(this);
		updateManager.setCallback(new UpdateCallback(), true);
		updateManager.checkUpdate();
	}

	@Override
	public void setRoomStatus(int step) {
		switch (step) {
		case 1:
			stepOneDone = true;
			break;

		case 2:
			stepTwoDone = true;
			break;

		case 3:
			stepThreeDone = true;
			break;

		case 12:
			stepTwelveDone = true;
			break;

		case 20:
			stepTwentyDone = true;
			break;

		default:
			break;
		}
		if (stepTwentyDone && stepTwelveDone && stepTwoDone) {
			loadRoomInfo();
			enterRoom();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			if (intent.getBooleanExtra("success", false)) {
				user = null;
				disconnect();
				enterRoom();
				speakFragment.refreshUserCard();
				LogUtils.debug("devuser", "liveSpeakFragment.refresh()");
			} else {
				int tempRoomId = intent.getIntExtra("roomId", 0);
				if (tempRoomId == 0 || tempRoomId == roomId) {
					return;
				} else {
					roomId = tempRoomId;
					fromLiveRemind = false;
					// finish runs first, so this instance's room-id reset, disconnect, listener
					// removal, timer cancellation and player release happen before the new
					// activity is started. The new instance reads roomId from the extra; no
					// roomType is passed, so it starts with roomType 0.
					finish();
					Intent liveIntent = new Intent(this, LiveActivity.class);
					liveIntent.putExtra("roomId", tempRoomId);
					liveIntent.putExtra("isFromLiveRemind", true);
					startActivity(liveIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initBottomPager() {
		// List order fixes the page positions: 0 public chat, 1 contribute, 2 audience, 3 song.
		// onPageSelected and setBroadcastLevel rely on these positions.
		fragments = new ArrayList<Fragment>();

		publicChatFragment = new LivePublicChatFragment();
		contributeFragment = new LiveContributeFragment();
		audienceFragment = new LiveAudienceFragment();
		songFragment = new LiveSongFragment();

		fragments.add(publicChatFragment);
		fragments.add(contributeFragment);
		fragments.add(audienceFragment);
		fragments.add(songFragment);

		LiveViewPagerAdapter adapter = new LiveViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		bottomViewPager.setAdapter(adapter);

		// The initial tab and level are applied before the page listener is attached, so this
		// first selection does not pass through the listener.
		selectBottomTab(defaultState);
		setBroadcastLevel(defaultMode);
		bottomViewPager.setOnPageChangeListener(new LiveViewPagerListener());
		// An offscreen limit equal to the page count, 4, keeps every page's fragment alive while
		// swiping.
		bottomViewPager.setOffscreenPageLimit(fragments.size());
	}

	private void initFragments() {
		// The player, speak, gift animation, song input and combo fragments come from the layout
		// by id. The ad web and gift fragments are created here and added hidden into their
		// containers. Song input and combo start hidden, and the speak fragment gets
		// layoutModeHandler for keyboard layout changes.
		fragmentManager = getSupportFragmentManager();

		playerFragment = (LivePlayerVideoFragment) fragmentManager
				.findFragmentById(R.id.live_video_fragment);

		speakFragment = (LiveSpeakFragment) fragmentManager
				.findFragmentById(R.id.live_speak_fragment);
		speakFragment.setHandler(layoutModeHandler);

		giftAnimationFragment = (LiveGiftAnimationFragment) fragmentManager
				.findFragmentById(R.id.live_gift_fragment);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		songInputFragment = (LiveSongInputFragment) fragmentManager
				.findFragmentById(R.id.live_song_order_fragment);
		transaction.hide(songInputFragment);
		transaction.commit();
		

		adWebFragment = new LiveAdWebViewFragment();
		// The slide animations are set on the adding transaction; later show and hide calls set
		// the same animations on their own transactions.
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
				.add(R.id.live_ad_relativeLayout, adWebFragment,
						"liveAdWebViewFragment").hide(adWebFragment).commit();
		
		giftFragment = new LiveGiftFragment();
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
				.add(R.id.live_chat_gift_fragment, giftFragment,
						"liveGiftFragment").hide(giftFragment).commit();

		comboAnimationFragment = (LiveComboAnimationFragment) fragmentManager
				.findFragmentById(R.id.live_combo_animation_fragment);
		fragmentManager.beginTransaction().hide(comboAnimationFragment).commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finish, e.g. recreated on a configuration change: release what finish
		// releases, since the new instance sets all of it up again.
		if (!isFinishing()) {
			if (updateManager != null) {
				updateManager.release();
			}
			disconnect();
			ConnectionChangeReceiver.listeners.remove(this);
			if (adRefreshTimer != null) {
				adRefreshTimer.cancel();
			}
			if (leftTimer != null) {
				leftTimer.cancel();
			}
			if (playerFragment != null) {
				playerFragment.release();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PowerManager wake locks are reference-counted by default, so each acquire here must be
		// matched by the release in onPause.
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	public void finish() {
		// Every leaving of the room passes through here, so room id reset, disconnect, listener
		// removal, timer cancellation and player release live in finish; onDestroy repeats the
		// releases only for a destroy without finish.
		super.finish();
		applicationUtils.setCurrentRoomId(-1);
		// Applies the fade animations to the closing transition; the override takes effect when
		// called right after finish.
		overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
		if (updateManager != null) {
			updateManager.release();
		}
		disconnect();
		ConnectionChangeReceiver.listeners.remove(this);
		if (adRefreshTimer != null) {
			adRefreshTimer.cancel();
		}
		if (leftTimer != null) {
			leftTimer.cancel();
		}
		if (playerFragment != null) {
			playerFragment.release();
		}
	}

	private void initViews() {
		// Sizes the video to the screen width at a 4:3 ratio and places the middle tabs, ad area
		// and float layout from that height. It then looks up and wires the views. It reads
		// roomId, so it must run after onCreate has resolved the id.
		DisplayMetrics dm = new DisplayMetrics();
		KeyboardUtils.getDefaultDisplay(this).getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// 4:3
		videoHeight = screenWidth * 3 / 4;

		// The tabs and ad area start 5.5 dp above the bottom of the video, so they overlap it
		// slightly. With videoHeight 810 they start at 810 px minus 5.5 dp converted to pixels.
		chatTopOffset = videoHeight - DensityUtils.dpToPx(this, 5.5f);
		int middleOffsetTop = videoHeight;

		videoPartLayout = (RelativeLayout) findViewById(R.id.live_video_part_relativeLayout);
		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
				screenWidth, videoHeight);
		videoPartLayout.setLayoutParams(videoLayoutParams);
		videoPartLayout.setOnClickListener(this);
		// onTouch sees each touch first and returns false, so this click listener still fires and
		// toggles the controls.
		videoPartLayout.setOnTouchListener(this);

		videoBackImage = (ImageView) findViewById(R.id.live_video_back_imageview);
		specialEffectSwitcher = (ImageView) findViewById(R.id.live_special_effect_switcher_imageview);
		closeImage = (ImageView) findViewById(R.id.live_close_imageview);

		roomIdLayout = (LinearLayout) findViewById(R.id.live_video_left_top_room_id_layout);
		audienceLayout = (LinearLayout) findViewById(R.id.live_video_left_top_audience_layout);
		roomIdText = (TextView) findViewById(R.id.live_video_left_top_room_id);
		audienceCountTopText = (TextView) findViewById(R.id.live_video_left_top_audience_count);
		roomIdText.setText(roomId + "");

		videoBottomBar = (RelativeLayout) findViewById(R.id.live_video_bottom_bar);
		audienceCountText = (TextView) findViewById(R.id.live_video_audience_count);
		flowerCountText = (TextView) findViewById(R.id.live_video_flower_count);
		anchorNameText = (TextView) findViewById(R.id.live_anchor_name);
		anchorLocationText = (TextView) findViewById(R.id.live_anchor_location);

		videoBackImage.setOnClickListener(this);
		specialEffectSwitcher.setOnClickListener(this);
		closeImage.setOnClickListener(this);

		bottomViewPager = (ViewPager) findViewById(R.id.live_bottom_viewpager);

		bottomFragmentContainer = (FrameLayout) findViewById(R.id.live_bottom_fragment);
		middleNavLayout = (RelativeLayout) findViewById(R.id.live_middle_nav);
		contentLayout = (RelativeLayout) findViewById(R.id.live_content_layout);
		keyboardClickLayout = (RelativeLayout) findViewById(R.id.keyboard_show_click_layout);
		// Tapping the click catcher, which is shown while the keyboard is up, hides the keyboard.
		keyboardClickLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.info("devtester", "onClick---->");
				getSpeakFragment().hideKeyboardAndRefresh();
			}
		});
		LayoutParams middleNavParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.live_middle_tab_height));
		middleNavParams.setMargins(0, chatTopOffset, 0, 0);
		middleNavLayout.setLayoutParams(middleNavParams);

		int currentapiVersion = Build.VERSION.SDK_INT;
		LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adLayoutParams.setMargins(0, chatTopOffset, 0, 0);

		adLayout = (FrameLayout) findViewById(R.id.live_ad_relativeLayout);
		adLayout.setLayoutParams(adLayoutParams);

		adLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adLayoutParams.setMargins(0, middleOffsetTop, 0, 0);
		// The float layout starts exactly at the bottom of the video, without the 5.5 dp overlap.
		floatLayout = (FrameLayout) findViewById(R.id.live_float_layout);
		floatLayout.setLayoutParams(adLayoutParams);

		publicChatNav = (RelativeLayout) findViewById(R.id.live_middle_nav_public_chat);
		contributeNav = (RelativeLayout) findViewById(R.id.live_middle_nav_contribute);
		audienceNav = (RelativeLayout) findViewById(R.id.live_middle_nav_audience);
		moreNav = (RelativeLayout) findViewById(R.id.live_middle_nav_more);

		privateChatTipImage = (ImageView) findViewById(R.id.live_private_chat_msg_tip);
		giftTipImage = (ImageView) findViewById(R.id.live_gift_msg_tip);

		publicChatNavImage = (ImageView) findViewById(R.id.live_middle_nav_public_chat_image);
		contributeNavImage = (ImageView) findViewById(R.id.live_middle_nav_contribute_image);
		audienceNavImage = (ImageView) findViewById(R.id.live_middle_nav_audience_image);
		moreNavImage = (ImageView) findViewById(R.id.live_middle_nav_more_image);

		publicChatNav.setOnClickListener(this);
		contributeNav.setOnClickListener(this);
		audienceNav.setOnClickListener(this);
		moreNav.setOnClickListener(this);

		flowerImage = (ImageView) findViewById(R.id.live_video_flower_image);
		followImage = (ImageView) findViewById(R.id.live_middle_nav_follow_image);
		followImage.setOnClickListener(this);
		// The gift number panel gets a top margin of videoHeight plus live_gift_margin_height
		// minus the full screen height; for example, 810 + 100 - 1920 gives -1010. Any exception
		// here is swallowed, and the panel keeps its layout params.
		try {

			View giftNumberSendFragment = findViewById(R.id.live_gift_number_send_fragment);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			int top = getResources().getDimensionPixelSize(
					R.dimen.live_gift_margin_height);

			Point dis = KeyboardUtils.getScreenSize(this);

			int rawHeight = dis.y;

			layoutParams.setMargins(0, videoHeight + top - rawHeight, 0, 0);

			giftNumberSendFragment.setLayoutParams(layoutParams);
		} catch (Exception e) {
		}

		// Hidden here; initBottomPager makes it visible again through setBroadcastLevel and
		// showViewPager.
		bottomViewPager.setVisibility(View.GONE);

	}

	private void loadActivityAd() {
		// Requests the activity ad configuration for position 1 of this room. On respCode 200 the
		// whole reply is kept in adConfig, which onClick later reads for the ad's link. The
		// picture is loaded, set as the ad background and shown. The text style is then applied,
		// and the countdown text is fetched once or on a timer. refreshActivityAd repeats this
		// flow without looking up the views.
		final String interfaceUrl = AppConfig.apiHost + "/spe-data/api/activityAppLiveConf/getActivityAppLive.htm";
		adLeftLayout = (RelativeLayout) findViewById(R.id.live_ad_left_relativeLayout);
		adLeftText = (TextView) findViewById(R.id.live_ad_left_text);
		adLeftLayout.setOnClickListener(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("position", 1);
		requestParams.put("roomId", roomId);
		HttpClient.request(interfaceUrl, requestParams, new JsonResponseHandler() {
			@Override
			public void onSuccess(String content, int statusCode,
					Header[] headers, JSONObject response) {
				try {
					if (response.getInt("respCode") == 200) {
						adConfig = response;
						final JSONObject result = response
								.getJSONObject("result");
						String imageUrl = result.getString("picUrl");
						if (!imageUrl.contains("http://")) {
							imageUrl = "http://" + imageUrl;
						}

						if (!TextUtils.isEmpty(imageUrl)) {
							ImageLoader.getInstance().loadImage(imageUrl,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri,
												View view,
												Bitmap loadedImage) {
											// Everything below runs only after the picture has
											// loaded; a failed load leaves the ad hidden and
											// fetches no countdown text.
											adLeftLayout.setBackgroundDrawable(new BitmapDrawable(
													loadedImage));
											adLeftLayout
													.setVisibility(View.VISIBLE);
											try {
												int refreshRate = result
														.getInt("refreshRate");
												JSONObject fontStyle = adConfig
														.getJSONObject(
																"result")
														.getJSONObject(
																"fontStyle");
												// The text style is applied only when all four of
												// font_size, x, y and font_color exist; otherwise
												// none of them changes.
												if (fontStyle
														.has("font_size")
														&& fontStyle.has("y")
														&& fontStyle.has("x")
														&& fontStyle
																.has("font_color")) {
													int font_size = fontStyle
															.getInt("font_size");
													int x = fontStyle
															.getInt("x");
													int y = fontStyle
															.getInt("y");
													String font_color = fontStyle
															.getString("font_color");
													adLeftText
															.setTextColor(Color
																	.parseColor(font_color));
													RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
															LayoutParams.WRAP_CONTENT,
															LayoutParams.WRAP_CONTENT);
													// x and y are dip offsets turned into pixels for the
													// left and top margins; font_size goes to
													// setTextSize, which takes scaled pixels.
													layoutParams
															.setMargins(
																	DensityUtils2
																			.dip2px(LiveActivity.this,
																					x),
																	DensityUtils2
																			.dip2px(LiveActivity.this,
																					y),
																	0, 0);
													adLeftText
															.setLayoutParams(layoutParams);
													adLeftText.setTextSize(font_size);
												}

												final String leftTimerUrlInner = AppConfig.apiHost + "/spe-data/api/activityAppLiveConf/leftTimer.htm";

												// A refreshRate of 0 fetches the countdown text
												// once; a negative rate fetches nothing.
												if (refreshRate == 0) {
													String anchorUserIdInner = anchor.getUserId();
													String userIdInner = LoginInfo
															.getUserId();
													RequestParams requestParamsInner = new RequestParams();
													requestParamsInner
															.put("anchorUserId",
																	anchorUserIdInner);
													requestParamsInner.put(
															"userId",
															userIdInner);
													requestParamsInner
															.put("roomId",
																	roomId);
													HttpClient
															.request(leftTimerUrlInner,
																	requestParamsInner,
																	new JsonResponseHandler() {
																		@Override
																		public void onSuccess(
																				String content,
																				int statusCode,
																				Header[] headers,
																				JSONObject response) {
																			try {
																				String text = response
																						.getString("text");
																				adLeftText
																						.setText(text);
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}

																		}

																		@Override
																		public void onFailure(
																				String content,
																				int statusCode,
																				Header[] headers,
																				Throwable error,
																				String message) {

																		}
																	});
												}

												// A positive rate starts a timer that fires at once
												// and then every refreshRate seconds; for example,
												// 30 gives a 30000 ms period. Any earlier timer is
												// cancelled first, so only one ad timer runs at a
												// time.
												if (refreshRate > 0) {
													if (adRefreshTimer != null) {
														adRefreshTimer.cancel();
														adRefreshTimer = null;
													}
													adRefreshTimer = new Timer();
													adRefreshTimer
															.schedule(
																	new TimerTask() {
																		@Override
																		public void run() {
																			// Timer tasks run on the timer's own thread, so the
																			// request is built on the UI thread. The anchor is
																			// re-read on each tick, and the tick is skipped
																			// while it is null.
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					RequestParams requestParamsRun = new RequestParams();
																					LiveAnchor anchor = getAnchor();
																					if (anchor != null) {
																						String anchorUserIdRun = anchor
																								.getUserId();
																						String userIdRun = LoginInfo
																								.getUserId();

																						requestParamsRun
																								.put("anchorUserId",
																										anchorUserIdRun);
																						requestParamsRun
																								.put("userId",
																										userIdRun);
																						requestParamsRun
																								.put("roomId",
																										roomId);

																						HttpClient
																								.request(leftTimerUrlInner,
																										requestParamsRun,
																										new JsonResponseHandler() {
																											@Override
																											public void onSuccess(
																													String content,
																													int statusCode,
																													Header[] headers,
																													JSONObject response) {
																												try {
																													String text = response
																															.getString("text");
																													adLeftText
																															.setText(text);
																												} catch (JSONException e) {
																													e.printStackTrace();
																												}

																											}

																											@Override
																											public void onFailure(
																													String content,
																													int statusCode,
																													Header[] headers,
																													Throwable error,
																													String message) {

																											}
																										});
																					}
																				}
																			});

																		}
																	},
																	0,
																	refreshRate * 1000);
												}
											} catch (JSONException e) {
												// A missing refreshRate or fontStyle aborts the rest
												// after the ad picture is already shown.
												e.printStackTrace();
											}
										}
									});
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String content, int statusCode,
					Header[] headers, Throwable error, String message) {

			}
		});

	}

	private void loadRoomInfo() {
		// Without the player fragment no request is made. On respCode 200 the user count, nick and
		// avatar are cached. The video starts only when roomType is not 1 and familyRoomId is -1;
		// otherwise this reply plays nothing.
		if (playerFragment == null) {
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("roomId", roomId);
		HttpClient
				.request(AppConfig.apiHost
						+ "/spe-data/api/room/getAnchorAndRoomInfo.htm",
						requestParams, new JsonResponseHandler() {
							@Override
							public void onSuccess(String content,
									int statusCode, Header[] headers,
									JSONObject response) {
								try {
									if (response.getInt("respCode") == 200) {

										JSONObject result = response
												.getJSONObject("result");
										userCount = result.getLong("userNum");
										nick = result.getString("nick");
										avatar = result.getString("avatar");
										int familyRoomId = result
												.getInt("familyRoomId");

										if (result.getInt("roomType") != 1
												&& familyRoomId == -1) {
											// roomTitle, returned by getDomain, is webHost plus
											// "/redirect/video/" plus the user count; a count of
											// 1234 gives webHost + "/redirect/video/1234".
											roomTitle = AppConfig.webHost
													+ "/redirect/video/"
													+ userCount;
											long liveId = result
													.getLong("liveId");
											playerFragment.initVideo(liveId);
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String content,
									int statusCode, Header[] headers,
									Throwable error, String message) {
							}
						});
	}

	/** 账号在别处登录：本地退出登录 */
	private void onRepeatLogin() {
		LoginInfo.clear(this);
	}

	public void showRepeatDialog() {
		// Login state is cleared before the dialog is added; the dialog fragment is added by tag,
		// with no container and no back-stack entry.
		onRepeatLogin();

		LiveRepeatDialogFragment liveRepeatDialogFragment = new LiveRepeatDialogFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(liveRepeatDialogFragment, "liveRepeatDialogFragment");
		transaction.commit();
	}

	/**
	 * Nothing happens before the anchor is loaded. Logged-out users get the login dialog, and
	 * following oneself is refused with a toast. Otherwise a follow or unfollow action, chosen by
	 * the anchor's current flag, is sent over the socket. Neither the flag nor the icon changes
	 * here; updateFollowState handles both.
	 */
	private void onFollowClick() {
		if (anchor != null) {
			// check if the user has logged in, if not, pop up the LoginWindow.
			if (!LoginInfo.isLogin()) {
				LoginWindowDialogFragment dialogFragment = new LoginWindowDialogFragment();
				dialogFragment.show(fragmentManager,
						"loginWindowDialogFragment");
			} else {
				if (anchor != null) {
					if (anchor.getUserId().equals(user.getUserId())) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.toast_not_follow_self),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!anchor.isFollowed()) {
						FollowAction action = new FollowAction();
						// The anchor user id must be a numeric string; anything else makes
						// parseLong throw NumberFormatException.
						action.setFollowId(Long.parseLong(anchor.getUserId()));
						sendMessage(action.toString());
					} else {
						UnFollowAction action = new UnFollowAction();
						action.setFollowId(Long.parseLong(anchor.getUserId()));
						sendMessage(action.toString());
					}
				}
			}
		}
	}

	private void updateFollowIcon() {
		// Needs a loaded anchor; the icon shows the followed heart when the flag is set.
		boolean followed = anchor.isFollowed();
		if (followImage != null) {
			followImage
					.setImageResource(followed ? R.drawable.live_middle_nav_follow_heart_followed
							: R.drawable.live_middle_nav_follow_heart_unfollow);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any exception in a branch is printed and swallowed.
		try {
			int id = v.getId();
			if (id == R.id.live_video_part_relativeLayout) {
				// A tap on the video closes the keyboard and emoji window, then toggles the video
				// controls through onLeaveRoomSuccess.
				speakFragment.hideKeyboardAndRefresh();
				speakFragment.hideEmojiWindow();
				onLeaveRoomSuccess();
			} else if (id == R.id.live_video_back_imageview) {
				finish();
			} else if (id == R.id.live_special_effect_switcher_imageview) {
				// chatEnabled, flipped here, is what isAnchorOnline reports; the toast and icon
				// follow the new value.
				chatEnabled = !chatEnabled;
				String enable = getResources().getString(
						R.string.live_open_effect_success_toast);
				if (!chatEnabled) {
					enable = getResources().getString(
							R.string.live_close_effect_success_toast);
				}
				Toast.makeText(this, enable, Toast.LENGTH_SHORT).show();
				specialEffectSwitcher
						.setImageResource(chatEnabled ? R.drawable.live_special_effect_close_selector
								: R.drawable.live_special_effect_open_selector);
			} else if (id == R.id.live_zoom_imageview) {

			} else if (id == R.id.live_close_imageview) {
				finish();
			} else if (id == R.id.live_middle_nav_follow_image) {
				onFollowClick();
			} else if (id == R.id.live_middle_nav_public_chat) {
				// Each middle tab first collapses any back-stack pages so the pager is shown, then
				// selects its tab code: 0 public chat, 12 contribute, 2 audience, 3 more.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					onEnterRoomSuccess();
				}
				setBroadcastLevel(0);
				speakFragment.hideKeyboardAndRefresh();
				speakFragment.hideEmojiWindow();
				speakFragment.updateHintDeleteVisibility();
			} else if (id == R.id.live_middle_nav_contribute) {
				if (fragmentManager.getBackStackEntryCount() > 0) {
					onEnterRoomSuccess();
				}
				setBroadcastLevel(12);
				speakFragment.hideKeyboardAndRefresh();
				speakFragment.hideEmojiWindow();
			} else if (id == R.id.live_middle_nav_audience) {
				if (fragmentManager.getBackStackEntryCount() > 0) {
					onEnterRoomSuccess();
				}
				setBroadcastLevel(2);
				speakFragment.hideKeyboardAndRefresh();
				speakFragment.hideEmojiWindow();
			} else if (id == R.id.live_middle_nav_more) {
				if (fragmentManager.getBackStackEntryCount() > 0) {
					onEnterRoomSuccess();
				}
				setBroadcastLevel(3);
				speakFragment.hideKeyboardAndRefresh();
				speakFragment.hideEmojiWindow();
			} else if (id == R.id.live_ad_left_relativeLayout) {

				// The ad link gets userId, anchorUserId and roomId appended. They are joined with
				// "&" when the link already has a "?", and start with "?" otherwise; "p?a=1"
				// becomes "p?a=1&userId=U&anchorUserId=A&roomId=R". picLinkTargetType 0 slides up
				// the in-room web fragment, and 1 opens SpecialActivity with the link and
				// "activityTitle". Other values do nothing.
				if (adConfig != null) {
					if (adConfig.getInt("respCode") == 200) {
						JSONObject adJson = adConfig.getJSONObject("result");
						int picLinkTargetType = adJson
								.getInt("picLinkTargetType");
						String url = adJson.getString("picLink");
						if (url.contains("?")) {
							url = url + "&userId=" + LoginInfo.getUserId();
							url = url + "&anchorUserId=" + anchor.getUserId();
							url = url + "&roomId=" + roomId;
						} else {
							url = url + "?userId=" + LoginInfo.getUserId();
							url = url + "&anchorUserId=" + anchor.getUserId();
							url = url + "&roomId=" + roomId;
						}

						if (picLinkTargetType == 0) {
							adWebFragment.loadPage(url);
							fragmentManager.beginTransaction()
									.setCustomAnimations(R.anim.slide_in_bottom,
											R.anim.slide_out_bottom)
									.show(adWebFragment).commit();
						}

						if (picLinkTargetType == 1) {
							Intent intent = new Intent(this,
									SpecialActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title",
									adJson.getString("activityTitle"));
							startActivity(intent);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void refreshFollowIcon() {
		boolean followed = anchor.isFollowed();
		if (followImage != null) {
			followImage
					.setImageResource(followed ? R.drawable.live_middle_nav_follow_heart_followed
							: R.drawable.live_middle_nav_follow_heart_unfollow);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key pressed while the emoji window is open only closes the window and is
		// consumed; otherwise default handling leads to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEmojiWindowVisible()) {
				((RelativeLayout) speakFragment.getView().findViewById(
						R.id.live_emoji_window)).setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 10001 is handled, whatever the request code. Monthly purchases must be 1
		// to 11 and yearly ones 1 to 2, so unit "m" with quantity 12 fails with a toast. A
		// BuyGuardAction goes out over the socket only if three things hold. The returned user id
		// and token must match the current login, and the item id must be non-zero and match the
		// current guard info.
		LogUtils.info(TAG, "onActivityResult--Code-->" + requestCode + "sdfd"
				+ resultCode);
		if (resultCode == 10001) {
			LogUtils.info(TAG, "onActivityResult---->2");
			int itemId = data.getIntExtra("itemId", 0);
			data.getIntExtra("guardPriceMonth", 0);
			data.getIntExtra("guardPriceYear", 0);
			int number = data.getIntExtra("quantity", 0);
			String unit = data.getStringExtra("unit");
			String userIdReturn = data.getStringExtra("userId");
			String newTokenReturn = data.getStringExtra("newToken");

			if (unit.equals("m") && (number > 11 || number <= 0)) {
				Toast.makeText(this,
						getResources().getString(R.string.live_open_guard_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (unit.equals("y") && (number > 2 || number <= 0)) {
				Toast.makeText(this,
						getResources().getString(R.string.live_open_guard_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (userIdReturn != null && userIdReturn.equals(LoginInfo.getUserId())
					&& newTokenReturn != null
					&& newTokenReturn.equals(LoginInfo.getNewToken())
					&& itemId != 0 && itemId == getGuardInfo().getItemId()) {
				BuyGuardAction buyGuardAction = new BuyGuardAction();
				buyGuardAction.setItemId(itemId);
				buyGuardAction.setQuantity(number);
				buyGuardAction.setUnit(unit);
				sendMessage(buyGuardAction.toString());
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.live_open_guard_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	private boolean isEmojiWindowVisible() {
		// Reads the emoji window from the speak fragment's view, so that view must already exist.
		if (speakFragment != null) {
			RelativeLayout emojiWindow = (RelativeLayout) speakFragment
					.getView().findViewById(R.id.live_emoji_window);
			return emojiWindow.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	private void selectBottomTab(int i) {
		// Highlights one tab and its icon for codes 0 public chat, 12 contribute, 2 audience and 3
		// more; any other code leaves the highlight unchanged. Code 3 pairs with pager page 3, the
		// song page.
		switch (i) {
		case 0:
			publicChatNav.setSelected(true);
			contributeNav.setSelected(false);
			audienceNav.setSelected(false);
			moreNav.setSelected(false);

			publicChatNavImage.setSelected(true);
			contributeNavImage.setSelected(false);
			audienceNavImage.setSelected(false);
			moreNavImage.setSelected(false);
			break;
		case 2:
			publicChatNav.setSelected(false);
			contributeNav.setSelected(false);
			audienceNav.setSelected(true);
			moreNav.setSelected(false);

			publicChatNavImage.setSelected(false);
			contributeNavImage.setSelected(false);
			audienceNavImage.setSelected(true);
			moreNavImage.setSelected(false);
			break;
		case 3:
			publicChatNav.setSelected(false);
			contributeNav.setSelected(false);
			audienceNav.setSelected(false);
			moreNav.setSelected(true);

			publicChatNavImage.setSelected(false);
			contributeNavImage.setSelected(false);
			audienceNavImage.setSelected(false);
			moreNavImage.setSelected(true);
			break;
		case 12:
			publicChatNav.setSelected(false);
			contributeNav.setSelected(true);
			audienceNav.setSelected(false);
			moreNav.setSelected(false);

			publicChatNavImage.setSelected(false);
			contributeNavImage.setSelected(true);
			audienceNavImage.setSelected(false);
			moreNavImage.setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	public LiveAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(LiveAnchor anchor) {
		this.anchor = anchor;
	}

	@Override
	public Room getRoom() {
		return room;
	}

	@Override
	public SpeaktoUser getSpeakUser() {
		return speakToUser;
	}

	@Override
	public void setSpeakUser(SpeaktoUser user) {
		this.speakToUser = user;
	}

	@Override
	public SpeaktoUser getSpeakTarget() {
		return privateChatUser;
	}

	@Override
	public void showSpeakUser(SpeaktoUser user) {
		this.privateChatUser = user;
	}

	@Override
	public User getCurrentUser() {
		return user;
	}

	@Override
	public boolean isLoggedIn() {
		// Reports the living flag set in onRoomInfoLoaded.
		return living;
	}

	public void setLiving(boolean living) {
		this.living = living;

	}

	@Override
	public boolean isRoomOwner() {
		// Reports infoLoaded, which is true once onRoomInfoLoaded has parsed the current user.
		return infoLoaded;

	}

	@Override
	public void onNetworkChanged(int networkType, boolean isConnected) {
		if (!isConnected) {
			playerFragment.stopPlayer();
			disconnect();
			Toast.makeText(this,
					getResources().getString(R.string.toast_net_disconnect),
					Toast.LENGTH_LONG).show();
			return;
		}
		playerFragment.stopPlayer();
		disconnect();
		if (networkType == 0) {
			Toast.makeText(
					this,
					getResources().getString(R.string.toast_use_2g_3g_4g_net),
					Toast.LENGTH_LONG).show();
		}
		joinRoom();

	}

	@Override
	public String getRoomName() {
		// Returns the guardPrince value from room info.
		return guardPrince;
	}

	@Override
	public LivePlayerVideoFragment getPlayerFragment() {
		return playerFragment;
	}

	public LivePublicChatFragment getPublicChatFragment() {
		return publicChatFragment;
	}

	public LivePrivateChatFragment getPrivateChatFragment() {
		return null;
	}

	@Override
	public LiveSpeakFragment getSpeakFragment() {
		return speakFragment;
	}

	public LiveMoreFragment getMoreFragment() {
		return null;
	}

	@Override
	public LiveGiftFragment getGiftFragment() {
		return giftFragment;
	}

	@Override
	public LiveGiftAnimationFragment getGiftAnimationFragment() {
		return giftAnimationFragment;
	}

	@Override
	public int getRoomType() {
		// Returns roomId.
		return roomId;
	}

	@Override
	public String getDomain() {
		// Returns roomTitle, built in loadRoomInfo or set through setRedirectUrl.
		return roomTitle;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.roomTitle = redirectUrl;
	}

	public String getNick() {
		return nick;
	}

	public void setAudienceSortType(int audienceSortType) {
		// The sort type is passed on to the audience fragment's setAudienceCount when that
		// fragment exists.
		this.audienceSortType = audienceSortType;
		if (audienceFragment != null) {
			audienceFragment.setAudienceCount(audienceSortType);
		}
	}

	public void setLiveInfo(JSONObject liveInfo) {
		this.liveInfo = liveInfo;
	}

	public JSONObject getAnchorLevelConfig() {
		return anchorLevelConfig;
	}

	@Override
	public boolean isVideoPlaying() {
		// Reports chatVisible, which is true only while the public chat page is current.
		return chatVisible;
	}


	@Override
	public boolean isConnected() {
		return false;
	}

	public void updateAnchorLevel(int level, int score) {
		// Needs a loaded anchor; only the model changes, and no view is updated here.
		anchor.setAnchorLevel(level);
		anchor.setUpAnchorLevelScore(score);
	}

	public void updateFollowState(boolean followed) {
		// Adjusts the follower count by one in the given direction, sets the flag and redraws the
		// icon. It does not check the previous flag, so two calls with true raise a count of 10 to
		// 12.
		if (followed) {
			anchor.setFollowedCount(anchor.getFollowedCount() + 1);
			anchor.setFollowed(true);
		} else {
			anchor.setFollowedCount(anchor.getFollowedCount() - 1);
			anchor.setFollowed(false);
		}
		updateFollowIcon();
	}

	@Override
	public void onBackPressed() {

		if (!giftFragment.getNumberSendFragment().isVisible()) {
			if (!giftFragment.isVisible()) {
				if (getPrivateChatFragment() != null
						&& getPrivateChatFragment().isVisible()) {
					fragmentManager.beginTransaction().hide(speakFragment).commit();
					showViewPager();
				} else {
					if (!adWebFragment.isVisible()) {
						// forbidden is true while the video controls are shown, so this press only
						// hides them.
						if (forbidden) {
							onLeaveRoomSuccess();
						} else {
							if (!popBackStackIfNeeded()) {
								if (System.currentTimeMillis()
										- lastBackPressTime > 2000) {
									String toastText = getResources().getString(
											R.string.toast_leave_live_room_by_more_one_touch);
									Toast.makeText(getApplicationContext(),
											toastText, Toast.LENGTH_SHORT)
											.show();
									lastBackPressTime = System
											.currentTimeMillis();
								} else {
									finish();
								}
							}
						}
					} else {
						fragmentManager.beginTransaction()
								.setCustomAnimations(R.anim.slide_in_bottom,
										R.anim.slide_out_bottom)
								.hide(adWebFragment).commit();
					}
				}
			} else {
				// Closing the gift panel also restores adjust-resize input mode with the keyboard
				// hidden.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
						.hide(giftFragment).commit();
			}
		} else {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
					.hide(giftFragment.getNumberSendFragment()).commit();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

	}

	/**
	 * Returns true whenever the back stack had entries before the pop. The pager is restored only if
	 * the back stack is then empty.
	 */
	public boolean popBackStackIfNeeded() {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
			if (fragmentManager.getBackStackEntryCount() == 0) {
				showViewPager();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onEnterRoomSuccess() {
		// The loop repeats while the back stack has entries. The speak fragment and pager steps run only on
		// the pass where the entry count drops to zero, not when it was already zero.
		while (true) {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// popBackStackImmediate runs the pop at once, so the count read right after
				// already reflects it.
				fragmentManager.popBackStackImmediate();
				if (fragmentManager.getBackStackEntryCount() == 0) {
					fragmentManager.beginTransaction().hide(speakFragment).commit();
					showViewPager();
					break;
				}
			} else {
				break;
			}
		}
	}

	@Override
	public void setSpeakEnabled(boolean enabled) {
		// INVISIBLE rather than GONE keeps the tip dot's space in the tab layout.
		if (enabled) {
			privateChatTipImage.setVisibility(View.VISIBLE);
		} else {
			privateChatTipImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setGiftEnabled(boolean enabled) {
		if (enabled) {
			giftTipImage.setVisibility(View.VISIBLE);
		} else {
			giftTipImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the video closes the keyboard and emoji window. onDown returns false, so
		// the detector reports the down event as unhandled and this method returns false. The
		// view's own click handling then still runs.
		speakFragment.hideKeyboardAndRefresh();
		speakFragment.hideEmojiWindow();
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLeaveRoomSuccess() {
		if (hideControlsRunnable != null) {
			handler.removeCallbacks(hideControlsRunnable);
		}
		onControlsHidden();
		if (forbidden) {
			videoBackImage.setVisibility(View.INVISIBLE);
			specialEffectSwitcher.setVisibility(View.INVISIBLE);
			videoBottomBar.setVisibility(View.INVISIBLE);
			roomIdLayout.setVisibility(View.VISIBLE);
			audienceLayout.setVisibility(View.VISIBLE);
			forbidden = false;
		} else {
			videoBackImage.setVisibility(View.VISIBLE);
			specialEffectSwitcher.setVisibility(View.VISIBLE);
			videoBottomBar.setVisibility(View.VISIBLE);
			roomIdLayout.setVisibility(View.INVISIBLE);
			audienceLayout.setVisibility(View.INVISIBLE);
			forbidden = true;

			// The runnable repeats the hiding branch and also calls onLoginStateChecked when
			// logged in.
			if (hideControlsRunnable == null) {
				hideControlsRunnable = new Runnable() {
					@Override
					public void run() {
						onControlsHidden();
						videoBackImage.setVisibility(View.INVISIBLE);
						specialEffectSwitcher.setVisibility(View.INVISIBLE);
						videoBottomBar.setVisibility(View.INVISIBLE);
						roomIdLayout.setVisibility(View.VISIBLE);
						audienceLayout.setVisibility(View.VISIBLE);
						forbidden = false;
						if (LoginInfo.isLogin()) {
							onLoginStateChecked();
						}
					}
				};
			}
			if (canScheduleHide) {
				canScheduleHide = false;
				handler.postDelayed(hideControlsRunnable, 4000);
			}
		}
	}

	private void onLoginStateChecked() {
	}

	private void onControlsHidden() {
	}

	public void showBottomContainer() {
		// showBottomContainer and showViewPager are exclusive, so only one of the two bottom areas
		// is visible at a time.
		bottomFragmentContainer.setVisibility(View.VISIBLE);
		bottomViewPager.setVisibility(View.GONE);
	}

	public void showViewPager() {
		resetBottomPanel();
		bottomFragmentContainer.setVisibility(View.GONE);
		bottomViewPager.setVisibility(View.VISIBLE);
	}

	@Override
	public void setRoomMode(int roomMode) {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			onEnterRoomSuccess();
		}

		resetBottomPanel();
		showBottomContainer();
		selectBottomTab(3);
		chatVisible = false;

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (roomMode == 4) {
			transaction.show(speakFragment);
		} else {
			transaction.hide(speakFragment);
		}
		transaction.commit();
	}

	public void resetBottomPanel() {
	}

	@Override
	public void setBroadcastLevel(int level) {
		showViewPager();

		if (bottomViewPager.getCurrentItem() == 3 && level == 3) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(speakFragment);
			transaction.commit();
		} else {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(songInputFragment);
			transaction.commit();
		}

		switch (level) {
		case 0:
			bottomViewPager.setCurrentItem(0, true);
			chatVisible = true;
			this.speakFragment.updateHintText();
			this.speakFragment.focusGiftButton();
			this.publicChatFragment.scrollToBottom();
			break;
		case 2:
			bottomViewPager.setCurrentItem(2, true);
			chatVisible = false;
			break;
		case 3:
			bottomViewPager.setCurrentItem(3);
			chatVisible = false;
			// Only level 3 asks the song page to refresh, passing this activity.
			this.songFragment.refreshUI(this);
			break;
		case 12:
			bottomViewPager.setCurrentItem(1, true);
			chatVisible = false;
			break;

		default:
			break;
		}
	}

	private void showCarToast(final JSONObject respBody, JSONObject respHeader)
			throws JSONException {
		final JSONObject user = respBody.getJSONObject("user");

		JSONObject car = respBody.getJSONObject("car");
		String carImageUrl = car.getString("image");
		final String nickName = user.getString("nick");
		ImageLoader.getInstance().loadImage(carImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View targetView,
					Bitmap loadedImage) {
				Toast toast = new Toast(LiveActivity.this);
				toast.setDuration(Toast.LENGTH_SHORT);

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.toast, null);

				TextView tv = (TextView) view.findViewById(R.id.toast);
				tv.setBackgroundResource(R.drawable.toast_bg);
				tv.setTextColor(Color.WHITE);
				tv.setText(StringUtils.formatText((nickName)));

				String text = getResources().getString(R.string.drive);
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
						0, spannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(spannableString);

				text = " ";
				spannableString = new SpannableString(text);
				Drawable drawable = new BitmapDrawable(loadedImage);
				int naturalWidth = drawable.getIntrinsicWidth();
				int naturalHeight = drawable.getIntrinsicHeight();
				int requestedHeight = (int) getResources().getDimension(
						R.dimen.live_chat_chargegift_height);

				// Keeps the image's aspect ratio at the required height: a 200×100 image with a 40
				// px target becomes 80×40. Integer division rounds down.
				int requestedWidth = naturalWidth * requestedHeight
						/ naturalHeight;

				drawable.setBounds(0, 0, requestedWidth, requestedHeight);
				ImageSpan imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imageSpan, 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(spannableString);

				text = getResources().getString(R.string.come);
				spannableString = new SpannableString(text);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
						0, spannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(spannableString);
				toast.setView(view);
				if (isSpeakAllowed()) {
					toast.show();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	public boolean isTopActivity() {
		// Compares the class and package of the first running task's top activity with this one.
		// Since Android 5.0, getRunningTasks returns only the caller's own tasks, and an empty
		// list counts as not on top.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1); // the top activity
															// will in the first
															// index
		if (task.size() > 0) {
			ComponentName cn = task.get(0).topActivity;
			if (getComponentName().getClassName()
					.equals(cn.getClassName())
					&& getComponentName().getPackageName().equals(
							cn.getPackageName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void requestAnchorMessages(String anchorId,
			JsonResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("anchorId", anchorId);
		requestParams.put("userId", LoginInfo.getUserId());
		requestParams.put("token", LoginInfo.getNewToken());
		requestParams.put("timeStamp", LoginInfo.getTimestamp());
		requestParams.put("random", LoginInfo.getRandom());
		HttpClient.request(AppConfig.chatHost + "/chat/message/anchor.htm",
				requestParams, handler);
	}

	@Override
	public boolean isSpeakAllowed() {
		// Both conditions must hold: this activity is on top and the public chat page is current.
		return isTopActivity() && isVideoPlaying();
	}

	public JoinGroupEntity getJoinGroup() {
		return joinGroup;
	}

	public void setJoinGroup(JoinGroupEntity joinGroup) {
		this.joinGroup = joinGroup;
	}

	public void refreshActivityAd() {
		// Repeats loadActivityAd's request and handling but reuses adLeftLayout and adLeftText, so
		// loadActivityAd must have run first to look them up.
		final String interfaceUrl = AppConfig.apiHost + "/spe-data/api/activityAppLiveConf/getActivityAppLive.htm";
		RequestParams requestParams = new RequestParams();
		requestParams.put("position", 1);
		requestParams.put("roomId", roomId);
		HttpClient.request(interfaceUrl, requestParams, new JsonResponseHandler() {
			@Override
			public void onSuccess(String content, int statusCode,
					Header[] headers, JSONObject response) {
				try {
					if (response.getInt("respCode") == 200) {
						adConfig = response;
						final JSONObject result = response
								.getJSONObject("result");
						String imageUrl = result.getString("picUrl");
						if (!imageUrl.contains("http://")) {
							imageUrl = "http://" + imageUrl;
						}
						LogUtils.info("imageUrl", "left url=" + imageUrl);

						if (!TextUtils.isEmpty(imageUrl)) {
							ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									adLeftLayout.setBackgroundDrawable(new BitmapDrawable(
											loadedImage));
									adLeftLayout.setVisibility(View.VISIBLE);
									try {
										int refreshRate = result.getInt("refreshRate");
										JSONObject fontStyle = adConfig
												.getJSONObject("result")
												.getJSONObject("fontStyle");
										if (fontStyle.has("font_size")
												&& fontStyle.has("y")
												&& fontStyle.has("x")
												&& fontStyle.has("font_color")) {
											int font_size = fontStyle.getInt("font_size");
											int x = fontStyle.getInt("x");
											int y = fontStyle.getInt("y");
											String font_color = fontStyle
													.getString("font_color");
											adLeftText.setTextColor(Color
													.parseColor(font_color));
											RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
													LayoutParams.WRAP_CONTENT,
													LayoutParams.WRAP_CONTENT);
											layoutParams.setMargins(
													DensityUtils2.dip2px(LiveActivity.this, x),
													DensityUtils2.dip2px(LiveActivity.this, y),
													0, 0);
											adLeftText.setLayoutParams(layoutParams);
											adLeftText.setTextSize(font_size);
										}

										final String leftTimerUrlInner = AppConfig.apiHost + "/spe-data/api/activityAppLiveConf/leftTimer.htm";

										if (refreshRate == 0) {
											String anchorUserIdInner = anchor.getUserId();
											String userIdInner = LoginInfo.getUserId();
											RequestParams requestParamsInner = new RequestParams();
											requestParamsInner.put("anchorUserId",
													anchorUserIdInner);
											requestParamsInner.put("userId", userIdInner);
											requestParamsInner.put("roomId", roomId);
											HttpClient.request(leftTimerUrlInner,
													requestParamsInner,
													new JsonResponseHandler() {
														@Override
														public void onSuccess(
																String content,
																int statusCode,
																Header[] headers,
																JSONObject response) {
															try {
																String text = response
																		.getString("text");
																adLeftText.setText(text);
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}

														@Override
														public void onFailure(
																String content,
																int statusCode,
																Header[] headers,
																Throwable error,
																String message) {
														}
													});
										}

										if (refreshRate > 0) {
											if (adRefreshTimer != null) {
												adRefreshTimer.cancel();
												adRefreshTimer = null;
											}
											adRefreshTimer = new Timer();
											adRefreshTimer.schedule(new TimerTask() {
												@Override
												public void run() {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															RequestParams requestParamsRun = new RequestParams();
															LiveAnchor anchor = getAnchor();
															if (anchor != null) {
																String anchorUserIdRun = anchor
																		.getUserId();
																String userIdRun = LoginInfo
																		.getUserId();

																requestParamsRun.put("anchorUserId",
																		anchorUserIdRun);
																requestParamsRun.put("userId",
																		userIdRun);
																requestParamsRun.put("roomId",
																		roomId);

																HttpClient.request(leftTimerUrlInner,
																		requestParamsRun,
																		new JsonResponseHandler() {
																			@Override
																			public void onSuccess(
																					String content,
																					int statusCode,
																					Header[] headers,
																					JSONObject response) {
																				try {
																					String text = response
																							.getString("text");
																					adLeftText.setText(text);
																				} catch (JSONException e) {
																					e.printStackTrace();
																				}
																			}

																			@Override
																			public void onFailure(
																					String content,
																					int statusCode,
																					Header[] headers,
																					Throwable error,
																					String message) {
																			}
																		});
															}
														}
													});
												}
											}, 0, refreshRate * 1000);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String content, int statusCode,
					Header[] headers, Throwable error, String message) {
			}
		});
		// Runs as soon as the request is sent, not after the reply: a visible ad web fragment gets
		// loadPage(null).
		if (adWebFragment.isVisible()) {
			adWebFragment.loadPage(null);
		}
	}

	@Override
	public boolean isGuest() {
		return false;
	}

	@Override
	protected void handleResponse(JSONObject response) throws JSONException {
		messageHandler.handleMessage(response);
	}

	public void onAnchorMessageEmpty(JSONObject response) {

	}

	public void onRoomInfoLoaded(JSONObject response) {

		try {
			JSONObject respBody = response.getJSONObject("respBody");
			JSONObject roomInfo = respBody.getJSONObject("room");
			JSONObject user = respBody.getJSONObject("user");
			if (respBody.has("live")) {
				liveInfo = respBody.getJSONObject("live");
			}
			guardPrince = respBody.getString("guardPrince");
			room = UserModelParser.parseRoom(roomInfo);
			onAnchorMessage(roomInfo);
			setLiveInfo(UserModelParser.parseLiveInfo(respBody));
			// With the controls hidden, forbidden being false, this call shows them and schedules
			// the first auto-hide.
			onLeaveRoomSuccess();

			JSONObject anchorInfo = null;

			// A live id of -1 means no current show: the owner's data is parsed as the anchor,
			// living is false and the player shows its rest screen.
			if (room.getLiveId() != -1) {
				anchorInfo = respBody.getJSONObject("anchor");
				anchor = UserModelParser.parseAnchor(anchorInfo);
				living = true;
			} else {
				anchorInfo = respBody.getJSONObject("owner");
				anchor = UserModelParser.parseAnchor(anchorInfo);
				living = false;
				playerFragment.showRest();
			}
			// getUserInfo returns this same anchor object.
			userInfo = anchor;
			if (anchor!=null && anchor.getUserId()!=null) {
				requestAnchorMessages(anchor.getUserId(), new JoinGroupCallback());
			}
			saveWatchHistory();

			setAudienceCount(respBody.getInt("roomNum"));
			setFlowerCount(anchor.getFreeGiftTotal());
			anchorNameText.setText(StringUtils.formatText(anchor.getNick()));
			int levelImageId = -1;
            // The level icon is looked up by name, so a level of 5 gives "anchor5". A level of -1
            // or lower falls back to "wealth" plus the wealth level. getIdentifier returns 0 when
            // no such drawable exists, and then no icon is appended.
            if (anchor.getAnchorLevel() > -1) {
                levelImageId = getResources().getIdentifier(
                        "anchor" + anchor.getAnchorLevel(), "drawable",
                        this.getPackageName());
            } else {
                levelImageId = getResources().getIdentifier(
                        "wealth" + anchor.getWealthLevel(), "drawable",
                        this.getPackageName());
            }
			if (levelImageId != 0) {
				this.anchorNameText.append("  ");
				this.anchorNameText.append(ImageSpanUtils.getImageSpan(LiveActivity.this, levelImageId));
			}


			int provinceId = anchor.getProvinceId();
			int cityId = anchor.getCityId();
			String province = RegionLookup.getProvinceName(this, provinceId);
			String city = RegionLookup.getCityName(this, cityId);
			// The location text is the province and the city joined by one space.
			anchorLocationText.setText(province + " " + city);

			// The current user is parsed from the user object together with the anchor data.
			this.user = UserModelParser.parseUser(user, anchorInfo);
			infoLoaded = true;
			audienceFragment.requestLists();
			contributeFragment.loadRanks();

            // update the currency
            giftFragment.updateCurrencyDisplay(this.user.getcCurrency());
            giftFragment.updateBoquanDisplay(this.user.getBoquan());
            giftFragment.requestGiftListAll();

			this.anchorLevelConfig = respBody.getJSONObject("anchorLevelConfig");

			// Users with a type other than -1 and a wealth level of 1 or more get an entry
			// message. The reply is tagged with item_type 0 and added to the public chat, after a
			// car toast when the body has "car".
			if (this.user.getType() != -1 && this.user.getWealthLevel() >= 1) {
				response.put("item_type", 0);
				if (respBody.has("car")) {
					JSONObject header = response.getJSONObject("respHeader");
					showCarToast(respBody, header);
				}
				publicChatFragment.addMessage(response.toString());
			}

			refreshFollowIcon();
			JSONArray jsonArray = this.user.getEventBadgeList();

			// The ad loads after the anchor is set, because its countdown requests send the
			// anchor's user id.
			loadActivityAd();

			// Only badge icons with a non-empty URL that are missing from the disk cache are
			// fetched; the null listener means the load only fills the caches.
			if (jsonArray != null && jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject badgeIconObj = jsonArray.getJSONObject(i);
					String badgeIconUrl = badgeIconObj.getString("iconUrl");
					if (!StringUtils.isEmpty(badgeIconUrl)) {
						File cachedFile = ImageLoader.getInstance().getDiskCache().get(badgeIconUrl);
						if (cachedFile == null || !cachedFile.exists()) {
							ImageLoader.getInstance().loadImage(badgeIconUrl, imageOptions,null);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void onAnchorMessage(JSONObject response) {
	}

	public void onRoomMessage(JSONObject response) {
	}

	public void onUserMessage(JSONObject response) {

	}

	public void onGiftComboMessage(JSONObject response) {
		// Shows a combo animation for a gift another user sent, looking the gift up by id in the
		// giftList set by showGifts. If no gift matches, or giftList is still null, the image
		// request throws and the catch drops the message.
		try {
			JSONObject respBody = response.getJSONObject("respBody");

			if (!respBody.isNull("fromUser")) {
				LogUtils.info("devtester", "giftComboMsg------>");
				JSONObject fromUser = respBody.getJSONObject("fromUser");

				int giftId = respBody.getInt("giftId");
				int combo = respBody.getInt("combo");
				int quantity = respBody.getInt("quantity");

				Gift currentGift = null;

				// the last gift with a matching id wins
				for (int i = 0; i < giftList.size(); i++) {
					Gift gift = giftList.get(i);
					if (gift.getGiftId() == giftId) {
						currentGift = gift;
					}
				}

				final User sender = new User();

				if (!fromUser.isNull("nick")) {
					sender.setNick(StringUtils.formatText(fromUser.getString("nick"))
							.toString());
				}

				final Gift finalCurrentGift = currentGift;
				final int finalCombo = combo;
				final int finalQuantity = quantity;
				ImageLoader.getInstance().loadImage(
						currentGift.getImageUrl(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// Combos or quantities of 0 are not shown. The displayed combo is
								// one above the received value, so 2 displays as 3.
								if (sender != null && finalCurrentGift != null
										&& finalCombo != 0
										&& finalQuantity != 0) {
									comboAnimationFragment.showCombo(sender,
											finalCurrentGift, finalCombo + 1,
											finalQuantity, loadedImage);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});

			}
		} catch (Exception e) {

		}
	}

	public void onSoilRoomMessage(JSONObject response) {
		// Picks an animation key from the room's soilRoomSize, and a size of zero or less shows
		// nothing. After taking the size modulo 125, a remainder of 0 picks "huangjinwu", a
		// multiple of 25 "yinlingge", a multiple of 5 "tongquelou" and anything else "tufang". For
		// example, 250 gives "huangjinwu", 50 "yinlingge", 135 (remainder 10) "tongquelou" and 7
		// "tufang".
		try {
			JSONObject respBody = response.getJSONObject("respBody");

			if (!respBody.isNull("room")) {
				JSONObject roomObj = respBody.getJSONObject("room");
				int soilRoomSize = roomObj.getInt("soilRoomSize");
				LogUtils.info("devtester", "roomCount----->" + soilRoomSize);
				String gifKey = null;
				if (soilRoomSize > 0) {
					int gifCount = soilRoomSize % 125;
					if (gifCount % 125 == 0) {
						gifKey = "huangjinwu";
					} else if (gifCount % 25 == 0){
						gifKey = "yinlingge";
					} else if (gifCount % 5 == 0){
						gifKey = "tongquelou";
					} else {
						gifKey = "tufang";
					}
				}
				if (gifKey!=null) {
					// A gift with id 0 is passed with the key to the gift animation fragment, when
					// that fragment exists.
					Gift gift = new Gift();
					gift.setGiftId(0);
					if(getGiftAnimationFragment() != null) {
						getGiftAnimationFragment().showGift(gift, 0, gifKey);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public void setForbidden(boolean forbidden) {

	}

	public void setSofaList(List<SofaEntity> sofaList) {
		this.sofaList = sofaList;
	}

	@Override
	public void showRoomInfo() {
		// Slides the gift panel in, when the panel exists.
		if (giftFragment != null) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
					.show(this.giftFragment).commit();
		}
	}

	public GuardInfoEntity getGuardInfo() {
		return guardInfo;
	}

	@Override
	public void setGuardInfo(GuardInfoEntity guardInfo) {
		this.guardInfo = guardInfo;
	}

	@Override
	public void hideRoomInfo() {
		if (giftFragment != null) {
			// Hides the gift panel's number-send panel.
			giftFragment.hideNumberSendFragment();
		}
	}

	@Override
	public void showGiftPanel() {
		// Slides the gift panel out, but only when it is visible.
		if (giftFragment != null && giftFragment.isVisible()) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
					.hide(giftFragment).commit();
		}
	}

	@Override
	public void hideGiftPanel() {
		// Hides the combo animation layer with a leftward slide.
		if (comboAnimationFragment != null) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
					.hide(comboAnimationFragment).commit();
		}
	}

	@Override
	public void refreshRoom() {
		// Shows the combo animation layer.
		if (comboAnimationFragment != null) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
					.show(comboAnimationFragment).commit();
		}
	}

	@Override
	public boolean isAnchorOnline() {
		// Reports chatEnabled, which the effect switch flips.
		return chatEnabled;
	}

	@Override
	public boolean isMuted() {
		// Reports forbidden, which is true while the video controls are shown.
		return forbidden;
	}

	@Override
	public void showGifts(List<Gift> giftList) {
		// Replaces the list that onGiftComboMessage searches.
		this.giftList = giftList;
	}

	public void setAudienceCount(int count) {
		// Both audience labels show the same count: the bottom bar adds the R.string.ren suffix,
		// and the top badge shows the bare number. The add and reduce methods change the count by
		// the given amount, so 100 plus 5 shows 105.
		audienceCount = count;
		audienceCountText.setText(audienceCount
				+ getResources().getString(R.string.ren));

		audienceCountTopText.setText(audienceCount + "");
	}

	public void addAudienceCount(int increment) {
		audienceCount += increment;
		audienceCountText.setText(audienceCount
				+ getResources().getString(R.string.ren));

		audienceCountTopText.setText(audienceCount + "");
	}

	public void reduceAudienceCount(int decrement) {
		audienceCount -= decrement;
		audienceCountText.setText(audienceCount
				+ getResources().getString(R.string.ren));

		audienceCountTopText.setText(audienceCount + "");
	}

	public void setFlowerCount(int count) {
		flowerCountText.setText(String.valueOf(count));
	}

	public void addFlowerCount(int addFlowCount) {
		// Reads the number back from the label, so the label must hold only digits, as
		// setFlowerCount leaves it: "12" plus 3 shows "15".
		int count = Integer.valueOf((String) flowerCountText.getText());
		count = count + addFlowCount;
		flowerCountText.setText(String.valueOf(count));
	}

	private int audienceCount = 0;

	/**
	 * Steps reported to setRoomStatus; 20, 12 and 2 together trigger loading.
	 */
	private boolean stepTwentyDone = false;
	private boolean stepOneDone = false;
	private boolean stepTwelveDone = false;
	private boolean stepTwoDone = false;
	private boolean stepThreeDone = false;

	private RelativeLayout adLeftLayout;

	private TextView adLeftText;

	private FrameLayout adLayout;

	private FrameLayout floatLayout;

	private LiveAdWebViewFragment adWebFragment;

	private JSONObject adConfig;

	/**
	 * Replaced on each ad load and cancelled in finish and onDestroy.
	 */
	private Timer adRefreshTimer;

	/**
	 * Cancelled with adRefreshTimer in finish and onDestroy when non-null.
	 */
	private Timer leftTimer;

	private WatchHistoryDao watchHistoryManager;

	private ImageView flowerImage;

	/**
	 * Top offset of the middle tabs and ad area, computed in initViews.
	 */
	private int chatTopOffset;

	private UpdateController updateManager;

	private void saveWatchHistory() {
		// Saves a watch-history row for this room. It holds the anchor's user id, level, avatar,
		// audience number and nick, plus the current roomType. The user id is parsed as a long, so
		// it must be numeric.
		WatchHistory watchHistory = new WatchHistory();
		watchHistory.setRoomId(roomId);
		watchHistory.setUserId(Long.parseLong(anchor.getUserId()));
		watchHistory.setAnchorLevel(anchor.getAnchorLevel());
		watchHistory.setAvatar(anchor.getAvatar());
		watchHistory.setUserNum(anchor.getUserNum());
		watchHistory.setNick(anchor.getNick());
		watchHistory.setRoomType(roomType);
		watchHistoryManager.save(watchHistory);
	}

}
