/*
 * Builds the home screen: a pull-to-refresh sticky scroll view holding a user header, a
 * follow-list fragment shown only while logged in, and a pager of anchor category pages. When
 * radio tabs are off, onCreate lets the tab layout deliver the category list, and that list
 * creates or refills the pager adapter. onCreate also starts independent background requests for
 * the update check, logo config, download link and recharge amounts, then runs SDK init. Retry,
 * pull-down and pull-up share the isLoading flag, which is cleared when a page reports its content
 * height or a load failure. Each onResume matches the follow fragment and the header to the
 * current login state.
 */
package com.netease.vshow.android.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.adapter.AnchorAdapter;
import com.netease.vshow.android.sdk.entity.AnchorTypeItem;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.RechargeInfo;
import com.netease.vshow.android.sdk.entity.UserModel;
import com.netease.vshow.android.sdk.fragment.MainAnchorIndicateView;
import com.netease.vshow.android.sdk.fragment.MainFollowFragment;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.listener.AnchorPageListener;
import com.netease.vshow.android.sdk.listener.LiveRoomProvider;
import com.netease.vshow.android.sdk.pulltorefresh.PullToRefreshBase;
import com.netease.vshow.android.sdk.receiver.ConnectionChangeReceiver;
import com.netease.vshow.android.sdk.update.UpdateCallback;
import com.netease.vshow.android.sdk.update.UpdateController;
import com.netease.vshow.android.sdk.update.UpdateHelper;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.NetworkUtil;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.PrefsStore;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.LoadView;
import com.netease.vshow.android.sdk.view.PullToRefreshStickyScrollView;
import com.netease.vshow.android.sdk.view.StickyScrollView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class VshowMainActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener,
		LiveRoomProvider, AnchorPageListener, MainFollowFragment.FollowListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Index of the page last reported by onPageSelected. It picks which page to refresh or pause,
	 * and onContentHeightChanged uses it to ignore height reports from pages that are not shown.
	 */
	private int currentPage = 0;

	/**
	 * Set when a refresh starts. It is cleared by a height report, a load failure, an offline
	 * retry, or a second pull that arrives while a load is still running.
	 */
	private boolean isLoading = false;
	private View titleBar;
	private StickyScrollView scrollView;
	private PullToRefreshStickyScrollView refreshScrollView;
	private ImageView logoImage;
	private ViewPager anchorPager;
	private AnchorAdapter anchorAdapter;
	private List<RadioButton> radioButtons;
	private View placeholderView;
	private UpdateController updateController;
	/**
	 * The two sizes below are applied only by onCheckedChanged, for the radio-tab layout.
	 */
	private float selectedTextSize;
	private float unselectedTextSize;
	/**
	 * Created on the main thread, so posted runnables resize the pager on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Time in milliseconds of the last follow reload in onResume. It starts at 0, so the
	 * five-minute test passes until a reload stamps it.
	 */
	private long lastRefreshTime;
	private Button moreButton;
	// 用户信息
	private View welcomeLayout, loginedLayout, unloginLayout;
	private TextView nickText, moneyText;
	private UserModel userModel;
	/**
	 * Alias of this, used inside anonymous callbacks that need a Context.
	 */
	private Activity activity;
	// 关注
	private ViewGroup followContainer;
	private MainFollowFragment followFragment;
	/**
	 * Last height applied to the pager. A repeated report of the same height skips the resize.
	 */
	private int lastFollowHeight;
	private ViewGroup anchorIndicator;
	private MainAnchorIndicateView anchorTabLayout;
	private LoadView loadView;
	/**
	 * One-shot flag. onPageLoading reads it once and always resets it to false.
	 */
	private boolean suppressScrollRestore = false;

	// 判断当前窗口是否可见
	public static boolean isForeground = false;
	/**
	 * Set on the first onStart and never cleared in this class. Because it is static, it outlives
	 * this instance.
	 */
	public static boolean isStarted = false;

	/**
	 * Wires views and listeners, sets the initial load state, then starts the background requests.
	 * requestWindowFeature must run before setContentView, or the framework throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Drops the window background, so only the layout draws behind the content.
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vshow_main);
		this.activity = this;
		titleBar = findViewById(R.id.layout_main_title_bar);
		moreButton = (Button) findViewById(R.id.main_more_button);
		logoImage = (ImageView) findViewById(R.id.main_logo_image);
		// The title button reads "login" or "recharge" by login state. onResume sets it again,
		// because login can change while another screen is on top.
		if (!LoginInfo.isLogin()) {
			moreButton.setText("登录");
		} else {
			moreButton.setText("充值");
		}
		refreshScrollView = (PullToRefreshStickyScrollView) findViewById(R.id.main_scroll_view_bobo);
		refreshScrollView.setOnRefreshListener(this);
		// Inner scroll view, used for direct scrollTo calls by the title-bar tap and by
		// onPageLoading.
		scrollView = (StickyScrollView) refreshScrollView.getRefreshableView();
		scrollView.setSmoothScrollingEnabled(true);
		refreshScrollView.getFooter().setPullLabel(
				getResources().getString(
						R.string.pull_refresh_listview_pull_up_refresh_label));
		// 用户信息
		welcomeLayout = findViewById(R.id.main_welcome_layout);
		loginedLayout = findViewById(R.id.main_logined_layout);
		unloginLayout = findViewById(R.id.main_unlogin_layout);
		nickText = (TextView) findViewById(R.id.main_nick_text);
		moneyText = (TextView) findViewById(R.id.main_money_text);
		// 主播页面
		anchorPager = (ViewPager) findViewById(R.id.main_anchor_pager);
		anchorPager.setOnPageChangeListener(this);
		// With radio tabs off, the tab layout supplies categories and tab clicks, and radioButtons
		// stays null. onPageSelected only touches radioButtons in the radio-tab branch.
		if (!AppConfig.useRadioTabs) {
			radioButtons = null;
			anchorTabLayout = (MainAnchorIndicateView) findViewById(R.id.main_anchor_tab_layout);
			anchorTabLayout.setVisibility(View.VISIBLE);
			anchorIndicator = (ViewGroup) findViewById(R.id.main_anchor_indicator);
			anchorPager.setOffscreenPageLimit(1);
			anchorTabLayout
					.setOnMainAnchorIndicateViewListener(new MainAnchorIndicateView.OnIndicatorListener() {
						// The first delivery creates and attaches the adapter. Later deliveries
						// swap the types on the same adapter. The offscreen limit is set to the
						// page count, so with 4 types every page stays alive. The view then
						// returns to tab 0. When the pager item changes, ViewPager calls
						// onPageSelected at once, which updates currentPage before the refresh
						// below.
						@Override
						public void onTypesLoaded(List<AnchorTypeItem> types) {
							if (anchorAdapter != null) {
								anchorAdapter.clearTypes();
								anchorAdapter.updateTypes(types);
								anchorAdapter.notifyDataSetChanged();
							} else {
								anchorAdapter = new AnchorAdapter(
										getSupportFragmentManager(),
										VshowMainActivity.this, types);
								anchorPager.setAdapter(anchorAdapter);
							}
							anchorPager.setOffscreenPageLimit(anchorAdapter
									.getCount());
							anchorTabLayout.setCurrentIndex(0);
							anchorPager.setCurrentItem(0);
							if (anchorAdapter != null) {
								anchorAdapter.refreshPage(currentPage);
							}
						}// END onTypeLoaded

						// Smooth-scrolls to the tapped tab. onPageSelected then syncs the
						// indicator and currentPage.
						@Override
						public void onTabClick(View item, int index) {
							anchorPager.setCurrentItem(index, true);
							item.setFocusable(false);
						}

						// Reloads only the page now shown.
						@Override
						public void onRefreshRequested() {
							if (anchorAdapter != null) {
								anchorAdapter.refreshPage(currentPage);
							}
						}
					});
		}

		followContainer = (ViewGroup) findViewById(R.id.main_follow_fragment);
		// Restores the page index under the same "currentItem" key that onSaveInstanceState
		// writes.
		if (savedInstanceState != null) {
			anchorPager.setCurrentItem(savedInstanceState.getInt("currentItem",
					0));
		} else {
			anchorPager.setCurrentItem(0);
		}
		// Adds this activity to a static listener list for network callbacks. onDestroy removes
		// it, and until then the list holds a reference to this activity.
		ConnectionChangeReceiver.listeners.add(this);

		loadView = (LoadView) findViewById(R.id.load_view);
		// When online with no load running, Retry starts the same refresh as pull-down, without
		// the user card. The loading view shows even if a load was already running. When offline,
		// it clears isLoading, shows a toast and keeps the retry view.
		loadView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isConnected(VshowMainActivity.this)) {
					if (!isLoading) {
						isLoading = true;
						if (!AppConfig.useRadioTabs) {
							anchorTabLayout.refresh();
						} else {
							if (anchorAdapter != null) {
								anchorAdapter.refreshPage(currentPage);
							}
						}

						if (followFragment != null) {
							followFragment.loadFollows();
						}
					}

					VshowMainActivity.this.loadView.showLoading();
				} else {
					isLoading = false;
					String netBad = getResources().getString(
							R.string.net_bad_toast);
					Toast.makeText(VshowMainActivity.this, netBad,
							Toast.LENGTH_SHORT).show();
					VshowMainActivity.this.loadView.showRetry();
				}

			}
		});
		// Sets the first load state. A height report later hides it, and onLoadFailed turns it
		// into retry.
		if (NetworkUtil.isConnected(this)) {
			loadView.showLoading();
		} else {
			Toast.makeText(VshowMainActivity.this,
					getResources().getString(R.string.net_bad_toast),
					Toast.LENGTH_SHORT).show();
			loadView.showRetry();
		}
		// None of these calls waits for another's result. Every request callback ignores failures.
		checkForUpdate();
		loadLogoConfig();
		loadDownloadUrl();
		loadCashList();
		initSdk();
	}

	/**
	 * Keeps the controller in a field so finish() can release it.
	 */
	private void checkForUpdate() {
		this.updateController = UpdateHelper.getController();
		updateController.attach(this);
		updateController.setCallback(new UpdateCallback(), true);
		updateController.checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 300000 ms is five minutes. Follows reload only when the last refresh time falls outside
		// that window.
		if (this.refreshScrollView == null
				|| System.currentTimeMillis() - this.lastRefreshTime > 300000) {
			// The timestamp only moves when a reload really happens. With no fragment yet, the
			// five-minute window stays open.
			if (followFragment != null) {
				followFragment.loadFollows();
				this.lastRefreshTime = System.currentTimeMillis();
			}
		}
		// When logged out, removes the follow fragment and forgets the cached user, so the next
		// login fetches a fresh user card.
		if (!LoginInfo.isLogin()) {
			followContainer.setVisibility(View.GONE);
			if (followFragment != null) {
				getSupportFragmentManager().beginTransaction()
						.remove(followFragment).commit();
				followFragment = null;
			}
			userModel = null;
			loginedLayout.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);

		} else {

			// When logged in, adds the fragment once under the tag "mainFollowFragment". The user
			// card is fetched only while no user is cached.
			if (followFragment == null) {
				followFragment = new MainFollowFragment();
				followFragment.setFollowListener(this);
				followContainer.setVisibility(View.VISIBLE);
				getSupportFragmentManager().beginTransaction().add(R.id.main_follow_fragment, followFragment,
						"mainFollowFragment").commit();
			}
			loginedLayout.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			if (userModel == null) {
				loadUserCard();
			}
		}
		if (!LoginInfo.isLogin()) {
			moreButton.setText("登录");
		} else {
			moreButton.setText("充值");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		if (updateController != null) {
			updateController.release();
		}
		overridePendingTransition(R.anim.normal_out,
				R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the listener add in onCreate.
		ConnectionChangeReceiver.listeners.remove(this);
	}

	@Override
	public void onNetworkChanged(int type, boolean available) {
		if (!available) {
			Toast.makeText(
					VshowMainActivity.this,
					this.getResources().getString(
							R.string.toast_net_disconnect), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the pager index that onCreate reads back.
		outState.putInt("currentItem", anchorPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Routes clicks by view id. The login paths first store "mainactivity" as the place to return
	 * after login. The four fixed tab ids map to pages 0 through 3. The search_button branch does
	 * nothing. The login and charge images act only in the matching login state.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.main_more_button) {
			if (!LoginInfo.isLogin()) {
				PreferenceManager.getInstance((Context) this).setLoginJumpActivity("mainactivity");
				startActivity(new Intent(VshowMainActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(VshowMainActivity.this,
						RechargeActivity.class));
			}
		} else if (v.getId() == R.id.layout_main_title_bar) {
			// A title-bar tap scrolls the page back to the top.
			scrollView.smoothScrollTo(0, 0);
		} else if (v.getId() == R.id.search_button) {

		} else if (v.getId() == R.id.main_anchor_selected_btn) {
			anchorPager.setCurrentItem(0, true);
			this.findViewById(R.id.main_anchor_selected_btn).setFocusable(false);
		} else if (v.getId() == R.id.main_anchor_actor_btn) {
			anchorPager.setCurrentItem(1, true);
			this.findViewById(R.id.main_anchor_actor_btn).setFocusable(false);
		} else if (v.getId() == R.id.main_anchor_risingstar_btn) {
			anchorPager.setCurrentItem(2, true);
			this.findViewById(R.id.main_anchor_risingstar_btn)
					.setFocusable(false);
		} else if (v.getId() == R.id.main_anchor_mainland_btn) {
			anchorPager.setCurrentItem(3, true);
			this.findViewById(R.id.main_anchor_mainland_btn)
					.setFocusable(false);
		} else if (v.getId() == R.id.main_unlogin_search_image
				|| v.getId() == R.id.main_logined_search_image) {
			startActivityWithFade(new Intent(VshowMainActivity.this,
					SearchActivity.class));
		} else if (v.getId() == R.id.main_login_image) {
			if (!LoginInfo.isLogin()) {
				Intent launchIntent = new Intent();
				PreferenceManager.getInstance((Context) this).setLoginJumpActivity("mainactivity");
				launchIntent.setClass(this, LoginActivity.class);
				startActivity(launchIntent);
			}
		} else if (v.getId() == R.id.main_quit_text) {
			showLogoutDialog();
		} else if (v.getId() == R.id.main_charge_image) {
			if (LoginInfo.isLogin()) {
				startActivity(new Intent(VshowMainActivity.this,
						RechargeActivity.class));
			}
		}

	}

	/**
	 * Starts the activity with a fade instead of the default transition.
	 */
	private void startActivityWithFade(Intent intent) {
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Keeps the indicator or radio button in step with the pager, records the page, and lets the
	 * adapter resume it.
	 */
	@Override
	public void onPageSelected(int position) {
		if (!AppConfig.useRadioTabs) {
			anchorTabLayout.setCurrentIndex(position);
		} else {
			radioButtons.get(position).setChecked(true);
		}

		currentPage = position;
		anchorAdapter.resumePage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Used for radio tabs: a checked button takes the selected size, an unchecked one the other
	 * size.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			buttonView.setTextSize(selectedTextSize);
		} else {
			buttonView.setTextSize(unselectedTextSize);
		}
	}

	/**
	 * A page reports its content height. Any report ends the pull animation, clears isLoading and
	 * hides the load view. The pager height changes only for a positive, new height from the
	 * current page. For example, page 1 reports 1800 while currentPage is 1 and the last height
	 * was 1500, so the pager becomes 1800 px tall after 200 ms.
	 */
	@Override
	public void onContentHeightChanged(int id, Fragment fragment, final int height) {
		refreshScrollView.onRefreshComplete();
		isLoading = false;
		if (id == currentPage && height > 0 && lastFollowHeight != height) {
			lastFollowHeight = height;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					ViewGroup.LayoutParams p = anchorPager.getLayoutParams();
					p.height = height;
					anchorPager.setLayoutParams(p);
				}
			}, 200);
		}

		loadView.hideAll();
	}

	/**
	 * Ends the pull animation, clears the flag and offers retry.
	 */
	@Override
	public void onLoadFailed(int id, Fragment fragment) {
		refreshScrollView.onRefreshComplete();
		isLoading = false;
		loadView.showRetry();
	}

	@Override
	public void onBackPressed() {
		finish();
		PreferenceManager.getInstance((Context) this).onExit();
	}

	/**
	 * Three cases. Offline: stop and show a toast. Already loading: stop the gesture and clear the
	 * flag without starting anything. Otherwise: refresh pages, reload follows and, when logged
	 * in, reload the user card.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!NetworkUtil.isConnected(this)) {
			refreshScrollView.onRefreshComplete();
			isLoading = false;
			Toast.makeText(VshowMainActivity.this,
					getResources().getString(R.string.net_bad_toast),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (isLoading) {
			refreshScrollView.onRefreshComplete();
			isLoading = false;
			return;
		} else {
			isLoading = true;
			if (!AppConfig.useRadioTabs) {
				anchorTabLayout.refresh();
			} else {
				if (anchorAdapter != null) {
					anchorAdapter.refreshPage(currentPage);
				}
			}
			if (followFragment != null) {
				followFragment.loadFollows();
			}
			if (LoginInfo.isLogin()) {
				loadUserCard();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		if (!NetworkUtil.isConnected(this)) {
			refreshScrollView.onRefreshComplete();
			isLoading = false;
			Toast.makeText(VshowMainActivity.this,
					getResources().getString(R.string.net_bad_toast),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (isLoading) {
			refreshScrollView.onRefreshComplete();
			isLoading = false;
			return;
		} else {
			isLoading = true;
			if (anchorAdapter != null) {
				// Set before loading more so the next onPageLoading call leaves the scroll
				// where it is and appended rows stay in view.
				suppressScrollRestore = true;
				anchorAdapter.pausePage(currentPage);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isForeground = true;
		isStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground = false;
	}

	@Override
	public void onPageLoading(int index, Fragment list, int firsPos) {
		if (!suppressScrollRestore) {
			int top = 0;
			if (anchorTabLayout != null) {
				top = anchorTabLayout.getTop();
			} else if (placeholderView != null) {
				top = placeholderView.getTop();
			}

			if (Math.abs(scrollView.getScrollY()) < top) {
				scrollView.scrollTo(0, scrollView.getScrollY());
			} else {
				scrollView.scrollTo(0, top);
			}
		}

		suppressScrollRestore = false;
	}

	@Override
	public void onFollowLoaded() {

	}

	@Override
	public void onFollowFailed() {

	}

	/**
	 * 加载Logo配置
	 */
	private void loadLogoConfig() {
		// Stores three optional fields. A missing or null key keeps the earlier stored value, so
		// the logo may come from an earlier response, with "" as the default.
		RequestParams params = new RequestParams();
		HttpClient.request(
				AppConfig.apiBaseUrl
						+ "/spe-data/sdk/download_link.js",
				params, new JsonResponseHandler() {
					@Override
					public void onFailure(String url, int statusCode,
							Header[] headers, Throwable throwable, String errorResponse) {
					}

					@Override
					public void onSuccess(String url, int statusCode,
							Header[] headers, JSONObject response) {
						if (response != null) {
							try {
								PrefsStore prefStore = new PrefsStore(
										VshowMainActivity.this);
								if (!response.isNull("logo_url_android")) {
									prefStore.putString("logo_url_android",
											response.getString("logo_url_android"));
								}
								if (!response.isNull("text_head")) {
									prefStore.putString("text_head",
											response.getString("text_head"));
								}
								if (!response.isNull("text_middle")) {
									prefStore.putString("text_middle",
											response.getString("text_middle"));
								}

								if (logoImage != null) {
									ImageLoader.getInstance()
											.displayImage(prefStore.getString(
													"logo_url_android", ""),
													logoImage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Saves the link only when status is 1 and info is present. download_url and md5 are both read
	 * before anything is written, so if either is missing the exception skips both writes.
	 */
	private void loadDownloadUrl() {
		RequestParams params = new RequestParams();
		params.put("packageName", "com.netease.newsreader.activity");
		params.put("sdkType", 1);
		params.put("sdkVersion", 1);
		HttpClient.request(
				AppConfig.apiBaseUrl
						+ "/spe-data/api/sdk/get_download_url.htm",
				params, new JsonResponseHandler() {
					@Override
					public void onFailure(String url, int statusCode,
							Header[] headers, Throwable throwable, String errorResponse) {
					}

					@Override
					public void onSuccess(String url, int statusCode,
							Header[] headers, JSONObject response) {
						LogUtils.log("testuser", "url: " + url);
						LogUtils.log("testuser", "responseObject: "
								+ response);
						if (response != null) {
							try {
								if (response.getInt("status") == 1) {
									if (!response.isNull("info")) {
										JSONObject infoObject = response
												.getJSONObject("info");
										String downloadUrl = infoObject
												.getString("download_url");
										String md5 = infoObject.getString("md5");
										PrefsStore prefStore = new PrefsStore(
												VshowMainActivity.this);
										prefStore.putString("apk_download_url",
												downloadUrl);
										prefStore.putString("apk_md5", md5);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void loadCashList() {
		// Parses the recharge amounts and publishes them through RechargeInfo for other screens.
		RequestParams params = new RequestParams();
		params.put("platType", 0);
		HttpClient.request(
				AppConfig.apiBaseUrl
						+ "/spe-data/api/recharge/cashList.htm",
				params, new JsonResponseHandler() {
					@Override
					public void onFailure(String url, int statusCode,
							Header[] headers, Throwable throwable, String errorResponse) {
					}

					@Override
					public void onSuccess(String url, int statusCode,
							Header[] headers, JSONObject response) {
						List getCashList = UserModelParser
								.parseCashList(response);
						LogUtils.log("testuser", "getCashList: "
								+ getCashList);
						RechargeInfo.setList(getCashList);
						LogUtils.log("login", getCashList.size() + "");
					}
				});
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserCard() {
		// Sends the session values from LoginInfo. userModel is stored even when the nick is
		// empty, which stops onResume from fetching again, but the header text then stays
		// unchanged. Any exception is dropped.
		RequestParams params = new RequestParams();
		params.put("userId", LoginInfo.getUserId());
		params.put("token", LoginInfo.getNewToken());
		params.put("timeStamp", LoginInfo.getTimestamp());
		params.put("random", LoginInfo.getRandom());

		HttpClient.request(
				AppConfig.chatBaseUrl
						+ "/chat/member/userCard.htm", params,
				new JsonResponseHandler() {
					@Override
					public void onFailure(String url, int statusCode,
							Header[] headers, Throwable throwable, String errorResponse) {
					}

					@Override
					public void onSuccess(String url, int statusCode,
							Header[] headers, JSONObject response) {
						try {
							userModel = UserModelParser.parseUserModel(activity,
									response);
							if (userModel != null
									&& !StringUtils.isEmpty(userModel.getUser()
											.getNick())) {
								nickText.setText(userModel.getUser().getNick());
								// The currency value is shown as a whole number.
								moneyText.setText((int) userModel.getUser()
										.getcCurrency() + "");
							}

						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Asks before logging out. Confirming logs out through PreferenceManager, clears the cached
	 * user and switches the header and button to the logged-out state.
	 */
	protected void showLogoutDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty BitmapDrawable draws nothing, so only the inflated layout's own background
		// shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_white_theme_layout, null);
		TextView dialogContentTv = (TextView) view.findViewById(R.id.dialog_tv);
		dialogContentTv.setText(R.string.main_logout_content);
		Button positiveButton = (Button) view
				.findViewById(R.id.positiveButton);
		positiveButton.setText(R.string.ok);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager pm = PreferenceManager.getInstance((Context) activity);
				pm.logout(true);
				userModel = null;
				loginedLayout.setVisibility(View.GONE);
				unloginLayout.setVisibility(View.VISIBLE);
				moreButton.setText("登录");
				dialog.dismiss();
			}
		});
		Button negativeButton = (Button) view
				.findViewById(R.id.negativeButton);
		negativeButton.setText(R.string.cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Full width at a fixed height. This runs after setContentView, so the size applies to the
		// shown content.
		dialog.getWindow()
				.setLayout(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getResources()
								.getDimensionPixelSize(
										R.dimen.dialog_with_white_theme_layout_height));
		dialog.show();
	}

	/**
	 * Installs a fresh preference helper every time, but initializes the SDK only while
	 * AppInitHelper reports it has not been initialized.
	 */
	private void initSdk() {
		PreferenceHelper helper = new PreferenceHelper(getApplicationContext());
		AppInitHelper.setPreferenceHelper(helper);
		if (!AppInitHelper.isInitialized()) {
			AppInitHelper.initialize(this);
		}
	}

}
