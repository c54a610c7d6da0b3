/*
 * Runs the recharge screen, which shows a grid of recharge amounts and, while a promotion is on
 * and the user has not yet recharged, a first-recharge gift block with four selectable tiers.
 * onCreate clears RechargeInfo, sends the global-status and balance requests, and builds the grid
 * from the list cached in RechargeInfo or requests that list. Responses come back through
 * onSuccess and onFailure, which pick a branch by matching the request URL. The chain global
 * status → hasRecharged → updateRechargeView reveals the page and chooses between the filtered
 * grid (refreshGiftList) and the sorted grid (sortAndRefreshAdapter). A tapped grid cell passes
 * its ChargeItem tag to the channel screen, and a successful payment result closes this page and
 * opens the success page.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.component.view.SingleColumnTextView;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.http.StringResponseHandler;
import com.netease.vshow.android.sdk.entity.Bank;
import com.netease.vshow.android.sdk.entity.ChargeItem;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.RechargeInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, JsonResponseHandler,
		StringResponseHandler {

	/**
	 * Static, so it is shared by every instance of this activity. It is read from RechargeInfo in
	 * onCreate and again in loadCashList. It is the source for both grid builders and for the
	 * empty-list guard in onClick.
	 */
	private static List<HashMap> cashList;
	private TextView titleView;
	private GridView grid;
	private ProgressBar loadingBar;
	private ImageView bankCardIcon;
	private TextView bankCardText;
	private View firstGiftView;
	private SingleColumnTextView giftOption10To50;
	private SingleColumnTextView giftOption50To100;
	private SingleColumnTextView giftOption100To500;
	private SingleColumnTextView giftOption500Up;
	private View moreItem;
	/**
	 * Filled from the result of request code 0 in onActivityResult and shown in the bank card icon
	 * and text.
	 */
	private Bank fromBank;
	private RechargeItemAdapter rechargeAdapter;
	private Button bpback;
	/**
	 * Set only by the global-status response. loadHasRecharged sends its request only while this
	 * is true.
	 */
	private boolean activity_ongoing;
	private boolean receiverRegistered;

	/**
	 * Sends the user id, token, timestamp and random value. Its response branch in onSuccess only
	 * checks "code" and shows a re-login toast when it is not 200. It is called from onCreate,
	 * onNewIntent and rechargeReceiver.
	 */
	private void loadUserBalance() {

		String path = AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm";
		RequestParams pt = new RequestParams();
		pt.put("userId", LoginInfo.getUserId());
		pt.put("token", LoginInfo.getNewToken());
		pt.put("timeStamp", LoginInfo.getTimestamp());
		pt.put("random", LoginInfo.getRandom());
		HttpClient.get(path, pt, (JsonResponseHandler) this);
	}
	
	/**
	 * Sends no parameters. A response "status" of 1 marks the promotion as ongoing and triggers
	 * loadHasRecharged.
	 */
	private void loadGlobalRechargeStatus() {
		
		String path = AppConfig.baseUrl + "/spe-data/api/recharge/getGlobalRechargeStatus.htm";
		HttpClient.get(path, (RequestParams) null, (JsonResponseHandler) this);
	}

	/**
	 * Does nothing until the global-status response has set activity_ongoing. Any call made before
	 * that response arrives is dropped.
	 */
	private void loadHasRecharged() {
		
		if (activity_ongoing) {
			
			String path = AppConfig.baseUrl + "/spe-data/api/user/hasRecharged.htm";
			RequestParams pt = new RequestParams();
			pt.put("userId", LoginInfo.getUserId());
			pt.put("random", LoginInfo.getRandom());
			pt.put("timeStamp", LoginInfo.getTimestamp());
			// This request sends the token under "encryptToken", while the balance request sends
			// it under "token".
			pt.put("encryptToken", LoginInfo.getNewToken());
			HttpClient.get(path, pt, (JsonResponseHandler) this);
		}
	}

	/**
	 * 广播接收方收到充值成功的广播后，刷新账户余额
	 */
	private final BroadcastReceiver rechargeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in onCreate admits only this action, so this test only passes
			// for the recharge-succeeded broadcast.
			if (action.equals("com.netease.vshow.android.sdk.RECHARGE_SUCCEEDED")) {
				loadUserBalance();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Clears the selected amount, cash id and coin count kept in RechargeInfo, so no choice
		// from an earlier visit carries over.
		RechargeInfo.setMoney(0);
		RechargeInfo.setCashId("");
		RechargeInfo.setBoCoin("0");
		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		loadGlobalRechargeStatus();
		loadUserBalance();

		// 页面标题
		titleView = (TextView) findViewById(R.id.login_title);
		titleView.setText(R.string.recharge);
		// 是否显示首冲礼包
		firstGiftView = findViewById(R.id.recharge_gift_first);

		giftOption10To50 = (SingleColumnTextView) findViewById(R.id.recharge_gift_10_50);
		giftOption10To50.setOnClickListener(this);
		giftOption50To100 = (SingleColumnTextView) findViewById(R.id.recharge_gift_50_100);
		giftOption50To100.setOnClickListener(this);
		giftOption100To500 = (SingleColumnTextView) findViewById(R.id.recharge_gift_100_500);
		giftOption100To500.setOnClickListener(this);
		giftOption500Up = (SingleColumnTextView) findViewById(R.id.recharge_gift_500_up);
		giftOption500Up.setOnClickListener(this);
		
		// The 100-500 tier starts as the highlighted one, and selectedGiftView matches it. A first
		// tap on that tier therefore does not animate.
		giftOption10To50.setNormal(false);
		giftOption50To100.setNormal(false);
		giftOption100To500.setNormal(true);
		giftOption500Up.setNormal(false);
		
		selectedGiftView = giftOption100To500;

		moreItem = findViewById(R.id.recharge_more_item);
		moreItem.setOnClickListener(this);

		grid = (GridView) findViewById(R.id.charge_gridView);
		grid.setOnItemClickListener(this);
		grid.setSelector(R.drawable.charge_content_grid_selector);

		loadingBar = (ProgressBar) findViewById(R.id.main_banner_progress_bar);

		// May be empty when no list has been loaded yet, and the branch below then requests it.
		cashList = RechargeInfo.getList();
		
		// These resource arrays fill the grid until the server list arrives. The cashId array is
		// sized from cashList and holds no ids.
		String[] bobi = getResources().getStringArray(
				R.array.recharge_items_bobi_array);
		String[] rmb = getResources().getStringArray(
				R.array.recharge_items_rmb_array);
		String[] cashId = new String[cashList.size()];

		// 获取充值列表：如果缓存中有列表，则直接用；如果没有，则发请求
		if (cashList == null || cashList.size() == 0) {
			// This adapter is kept in rechargeAdapter. When the list response arrives,
			// refreshGiftList updates it in place instead of creating a new one.
			rechargeAdapter = new RechargeItemAdapter(this, bobi, rmb, cashId);
			String url = AppConfig.baseUrl + "/spe-data/api/recharge/cashList.htm";
			RequestParams para = new RequestParams();
			para.put("platType", 0);
			HttpClient.get(url, para, (JsonResponseHandler) this);
		} else {
			// With rechargeAdapter still null, refreshGiftList creates the adapter, stores it in
			// the field and returns it.
			rechargeAdapter = refreshGiftList(false);
		}
		grid.setAdapter(rechargeAdapter);

		// -1 is ignored by updateRechargeView, so the page keeps its loading state. A
		// hasRecharged success or failure switches it, as does a global status response that
		// reports no ongoing activity or a failed global status request.
		updateRechargeView(-1);

		bankCardIcon = (ImageView) findViewById(R.id.recharge_bank_card_iv);
		bankCardText = (TextView) findViewById(R.id.recharge_bank_card_tv);
		
		// The back button also goes through onClick, so the empty-list guard applies to it too.
		bpback = (Button) findViewById(R.id.mine_bt_back);
		bpback.setOnClickListener(this);
		
		// The receiver is registered on every visit, and receiverRegistered records this so
		// onDestroy unregisters only a registered receiver.
		/** 注册广播，在充值成功的时候刷新当前页用户余额 */
		IntentFilter filter = new IntentFilter("com.netease.vshow.android.sdk.RECHARGE_SUCCEEDED");
		registerReceiver(rechargeReceiver, filter);
		receiverRegistered = true;
		

	}

	/**
	 * Set to true when a tier's scale animation starts and back to false when it ends. Tier taps
	 * are ignored while it is true.
	 */
	private boolean isAnimating = false;

	/**
	 * The tier that is currently expanded. A tap on this same tier updates the layout again but
	 * posts no new animation.
	 */
	private View selectedGiftView;

	@Override
	public void onClick(View v) {
		try {
			// Runs before the id switch, so while no recharge list is loaded, every click
			// (including back and "more") only shows the network error toast.
			if (cashList == null || cashList.size() == 0) {
				Toast.makeText(
						RechargeActivity.this,
						getResources().getString(
								R.string.toast_net_request_error),
						Toast.LENGTH_LONG).show();
				return ;
			}
			
			int id = v.getId();
			if (id == R.id.mine_bt_back) {
				finish();
			} else if (id == R.id.recharge_more_item) {
				// Here v is the "more" view itself. It is hidden, and the grid is rebuilt with all
				// entries, because showFirstOnly is false.
				v.setVisibility(View.GONE);
				refreshGiftList(false);
				moreItem.setVisibility(View.GONE);
			} else if (id == R.id.recharge_gift_10_50) {// 点击加大10-50面额
				// Each tier branch follows the same steps. It gives the tapped tier the "current"
				// width and the others the "other" width. It then sets the open or closed
				// backgrounds and texts and the normal flags, and animates only when the selection
				// changes.
				if (!isAnimating) {
					giftOption10To50
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_current_width);
					giftOption50To100
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption100To500
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption500Up
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption10To50
							.setBackgroundResource(R.drawable.recharge_gift_10_50_open);
					giftOption50To100
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption100To500
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption500Up
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption10To50
							.setText(R.string.charge_layout_gift_1_open);
					giftOption50To100.setText(R.string.charge_layout_gift_2);
					giftOption100To500.setText(R.string.charge_layout_gift_3);
					giftOption500Up.setText(R.string.charge_layout_gift_4);
					
					giftOption10To50.setNormal(true);
					giftOption50To100.setNormal(false);
					giftOption100To500.setNormal(false);
					giftOption500Up.setNormal(false);

					if (selectedGiftView != giftOption10To50) {
						// Posted to firstGiftView's queue, so it runs after this click handler
						// returns. Every tier's running animation is cleared first, so only the
						// new tier scales.
						firstGiftView.post(new Runnable() {
							@Override
							public void run() {
								giftOption10To50.clearAnimation();
								giftOption50To100.clearAnimation();
								giftOption100To500.clearAnimation();
								giftOption500Up.clearAnimation();
								animateSelection(giftOption10To50);
							}
						});
					}

					// Updated even when no animation was posted, so the next tap compares against
					// the tier now shown as open.
					selectedGiftView = giftOption10To50;
				}
			} else if (id == R.id.recharge_gift_50_100) { // 点击加大50-100面额
				// Same steps as the 10-50 branch, with the 50-100 tier as the open one.
				if (!isAnimating) {

					giftOption10To50
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption50To100
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_current_width);
					giftOption100To500
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption500Up
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption50To100
							.setBackgroundResource(R.drawable.recharge_gift_50_100_open);
					giftOption100To500
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption500Up
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption10To50
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption50To100
							.setBackgroundResource(R.drawable.recharge_gift_50_100_open);
					giftOption100To500
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption500Up
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption10To50.setText(R.string.charge_layout_gift_1);
					giftOption50To100
							.setText(R.string.charge_layout_gift_2_open);
					giftOption100To500.setText(R.string.charge_layout_gift_3);
					giftOption500Up.setText(R.string.charge_layout_gift_4);
					
					giftOption10To50.setNormal(false);
					giftOption50To100.setNormal(true);
					giftOption100To500.setNormal(false);
					giftOption500Up.setNormal(false);

					if (selectedGiftView != giftOption50To100) {
						firstGiftView.post(new Runnable() {
							@Override
							public void run() {

								giftOption10To50.clearAnimation();
								giftOption50To100.clearAnimation();
								giftOption100To500.clearAnimation();
								giftOption500Up.clearAnimation();
								animateSelection(giftOption50To100);
							}
						});
					}

					selectedGiftView = giftOption50To100;
				}

			} else if (id == R.id.recharge_gift_100_500) { // 点击加大100-500面额
				// Same steps, with the 100-500 tier (the initial selection) as the open one.
				if (!isAnimating) {
					giftOption10To50
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption50To100
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption100To500
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_current_width);
					giftOption500Up
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption10To50
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption50To100
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption100To500
							.setBackgroundResource(R.drawable.recharge_gift_100_500_open);
					giftOption500Up
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption10To50.setText(R.string.charge_layout_gift_1);
					giftOption50To100.setText(R.string.charge_layout_gift_2);
					giftOption100To500
							.setText(R.string.charge_layout_gift_3_open);
					giftOption500Up.setText(R.string.charge_layout_gift_4);
					
					giftOption10To50.setNormal(false);
					giftOption50To100.setNormal(false);
					giftOption100To500.setNormal(true);
					giftOption500Up.setNormal(false);

					if (selectedGiftView != giftOption100To500) {
						firstGiftView.post(new Runnable() {
							@Override
							public void run() {

								giftOption10To50.clearAnimation();
								giftOption50To100.clearAnimation();
								giftOption100To500.clearAnimation();
								giftOption500Up.clearAnimation();
								animateSelection(giftOption100To500);
							}
						});
					}

					selectedGiftView = giftOption100To500;
				}

			} else if (id == R.id.recharge_gift_500_up) { // 点击加大500以上面额
				// Same steps, with the 500-and-up tier as the open one.
				if (!isAnimating) {
					giftOption10To50
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption50To100
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption100To500
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_other_width);
					giftOption500Up
							.getLayoutParams()
							.width = getResources()
							.getDimensionPixelOffset(
									R.dimen.charge_layout_gift_current_width);
					giftOption10To50
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption50To100
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption100To500
							.setBackgroundResource(R.drawable.recharge_gift_close);
					giftOption500Up
							.setBackgroundResource(R.drawable.recharge_gift_500_up_open);
					giftOption10To50.setText(R.string.charge_layout_gift_1);
					giftOption50To100.setText(R.string.charge_layout_gift_2);
					giftOption100To500.setText(R.string.charge_layout_gift_3);
					giftOption500Up
							.setText(R.string.charge_layout_gift_4_open);
					
					giftOption10To50.setNormal(false);
					giftOption50To100.setNormal(false);
					giftOption100To500.setNormal(false);
					giftOption500Up.setNormal(true);

					if (selectedGiftView != giftOption500Up) {
						firstGiftView.post(new Runnable() {
							@Override
							public void run() {

								giftOption10To50.clearAnimation();
								giftOption50To100.clearAnimation();
								giftOption100To500.clearAnimation();
								giftOption500Up.clearAnimation();
								animateSelection(giftOption500Up);
							}
						});

					}
					selectedGiftView = giftOption500Up;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Re-fetches the promotion status and the balance when the running activity receives a new
		// intent. The grid and RechargeInfo are left as they are.
		super.onNewIntent(intent);
		try {
			loadGlobalRechargeStatus();
			loadUserBalance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String url, int statusCode, Header[] headers,
			JSONObject response) {
		// Each response is routed by checking whether the request URL contains one of the four
		// endpoint URLs. The four paths are distinct, so at most one branch matches.
		if (url.indexOf(AppConfig.baseUrl
				+ "/spe-data/api/recharge/cashList.htm") != -1) { // 获取充值面额列表的请求

			loadCashList(response);
		} else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm") != -1) {
			try {
				// A missing "code" key throws JSONException, which is only printed, so no toast is
				// shown.
				if (response.getInt("code") != 200) {
					Toast.makeText(
							this,
							getResources().getString(R.string.toast_token_verify_fail_please_relogin),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/user/hasRecharged.htm") != -1) { // 获取有无首冲过
			try {
				// A respCode other than 200 changes nothing, so the page stays in its loading
				// state. A result of 1 or 0 is stored as isEverRecharge; any other result is not
				// stored, and updateRechargeView ignores it.
				if (response.getInt("respCode") == 200) {
					
					int status = response.getInt("result");
					if (status == 1){
						
						putBoolean("isEverRecharge", true);
					} else if (status == 0) {
						
						putBoolean("isEverRecharge", false);
					}
					
					updateRechargeView(status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/recharge/getGlobalRechargeStatus.htm") != -1) {
			try {
				// activity_ongoing is set before loadHasRecharged runs, because that method checks
				// the flag. With any status other than 1, the page is shown without the gift
				// block. The flag is stored in both cases.
				if (response.getInt("status") == 1) {
					activity_ongoing = true;
					loadHasRecharged();
				} else {
					activity_ongoing = false;
					updateRechargeView(1);
				}
				putBoolean("activity_ongoing", activity_ongoing);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the parsed list in RechargeInfo and re-reads it, so the static field and RechargeInfo
	 * hold the same list. The grid is then rebuilt with all entries, reversed. Whichever of this
	 * response and the hasRecharged or status response is handled last decides what the grid
	 * shows.
	 */
	private void loadCashList(JSONObject response) {
		RechargeInfo.setList(UserModelParser.parse(response));
		cashList = RechargeInfo.getList();
		refreshGiftList(false);
		moreItem.setVisibility(View.GONE);
	}

	/**
	 * http请求失败时，根据请求地址进行回调
	 * 
	 * @param url
	 *            请求地址
	 * @param statusCode
	 *            请求状态码
	 * @param headers
	 *            响应头
	 * @param throwable
	 *            异常
	 * @param errorResponse
	 *            响应内容
	 */
	@Override
	public void onFailure(String url, int statusCode, Header[] headers,
			Throwable throwable, String errorResponse) {
		// If hasRecharged fails, the last stored isEverRecharge value is used instead. It defaults
		// to false, which shows the first-recharge block. A failed global status shows the page
		// without that block, and a failed list request shows an error toast.
		if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/user/hasRecharged.htm") != -1) {
			// Reads the value stored by an earlier successful hasRecharged response.
			if (getBoolean("isEverRecharge", false)) {
				updateRechargeView(1);
			} else {
				updateRechargeView(0);
			}
		} else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/recharge/getGlobalRechargeStatus.htm") != -1) {
			updateRechargeView(1);
		} else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/recharge/cashList.htm") != -1) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_net_request_error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds three parallel arrays to grid cells. getItem and getItemId both return the position,
	 * and each cell's data travels in its ChargeItem tag, which onItemClick reads.
	 */
	public class RechargeItemAdapter extends BaseAdapter {

		private final Context context;
		private String[] currencies;
		private String[] cashAmounts;
		private String[] cashIds;

		public RechargeItemAdapter(Context context, String[] currency,
				String[] cashAmount, String[] cashId) {
			this.context = context;
			this.currencies = currency;
			this.cashAmounts = cashAmount;
			this.cashIds = cashId;
		}

		public void setCurrencies(String[] c) {
			currencies = c;
		}

		public void setCashAmounts(String[] c) {
			cashAmounts = c;
		}

		public void setCashIds(String[] c) {
			cashIds = c;
		}

		@Override
		public int getCount() {
			// The shorter of the currency and amount arrays sets the count; cashIds is not
			// counted. For example, 5 currencies and 4 amounts give 4 cells.
			return currencies.length <= cashAmounts.length ? currencies.length
					: cashAmounts.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.recharge_item, null);

			TextView bocoin = (TextView) convertView
					.findViewById(R.id.recharge_item_bocoin_count);
			TextView rmb = (TextView) convertView
					.findViewById(R.id.recharge_item_rmb);

			ChargeItem chargeItem = null;

			// A recycled cell keeps its ChargeItem tag, and every field is overwritten below, so
			// no value from the cell's earlier position remains.
			if (convertView.getTag() == null
					|| !(convertView.getTag() instanceof ChargeItem)) {
				chargeItem = new ChargeItem();
			} else {
				chargeItem = (ChargeItem) convertView.getTag();
			}

			String c = currencies[position];
			String a = cashAmounts[position];
			String id = cashIds[position];
			// The tag gets the same addComma-formatted strings that are shown, so the channel
			// screen receives the formatted values, not the raw ones.
			bocoin.setText(ChargeItem.addComma(c));
			rmb.setText(ChargeItem.addComma(a));
			chargeItem.bobi = ChargeItem.addComma(c);
			chargeItem.rmb = ChargeItem.addComma(a);
			chargeItem.cashId = id;
			convertView.setTag(chargeItem);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(rechargeReceiver);
		}
	}

	/**
	 * Used as a request code, not as a result code. onItemClick starts the channel screen with it,
	 * and onActivityResult matches it.
	 */
	private static final int RESULT_PAY_SUCCESSED = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 0:
			if (data == null) {
				return;
			}

			// 从银行选择回调中获取选择的银行信息
			try {
				fromBank = data.getParcelableExtra("bank");
			} catch (Exception e) {
				e.printStackTrace();
			}

			int resId = getResources().getIdentifier(fromBank.getIconName(),
					"drawable", getPackageName());
			ImageLoader.getInstance().displayImage("drawable://" + resId, bankCardIcon);
			bankCardText.setText(fromBank.getBankName());
			break;
		case RESULT_PAY_SUCCESSED:// 充值渠道页面返回
			// finish only marks the activity to close, so the success page below is still started.
			finish();
			LogUtils.log("dev_user", "跳转到充值成功页面");
			this.startActivity(new Intent(this,
					RechargeSuccessActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (view.getTag() == null && !(view.getTag() instanceof ChargeItem)) {
			return;
		}

		// The tag is the ChargeItem that getView attached to this cell.
		ChargeItem chargeItem = (ChargeItem) view.getTag();
		
		 Intent intent = new Intent(RechargeActivity.this, RechargeChannelActivity.class);
		 intent.putExtra("recharge_channel_item", chargeItem);
		 // Started for result, so an OK result from the channel screen reaches the
		 // RESULT_PAY_SUCCESSED case in onActivityResult.
		 startActivityForResult(intent, RESULT_PAY_SUCCESSED);
	}

	@Override
	public void onSuccess2(String url, int statusCode, Header[] headers,
			String responseString) {
		if (responseString != null && responseString.startsWith("100|")) {
			responseString.replace("100|", "");
		}
	}

	/**
	 * Builds the grid arrays from the filled entries in reverse list order, so a list of
	 * 10, 50, 100 shows as 100, 50, 10. When showFirstOnly is true, only entries whose m_show_first is "1"
	 * are filled; entries with "0" are counted as invalid, and other values are skipped without
	 * being counted. If there is no list, the existing adapter is returned unchanged and may be
	 * null.
	 */
	private RechargeItemAdapter refreshGiftList(boolean showFirstOnly) {

		// Counts entries whose m_show_first is "0" when filtering. A count above zero keeps the
		// "more" item visible.
		int invalid = 0;
		if (cashList != null && cashList.size() != 0) {
			String[] bobi = new String[cashList.size()];
			String[] rmb = new String[cashList.size()];
			String[] cashId = new String[cashList.size()];
			// Filled entries are written from the end of the arrays backward, which reverses their
			// order. Example with showFirstOnly true and flags A=1, B=0, C=1: A goes to index 2, B
			// is counted as invalid, C goes to index 1, and next ends at 0.
			int next = cashList.size() - 1;

			for (int i = 0; i < cashList.size(); i++) {
				// showFirstOnly 为 true 时只填入 m_show_first 为 1 的项目
				if (showFirstOnly && !cashList.get(i).get("m_show_first").equals("1")) {
					if (cashList.get(i).get("m_show_first").equals("0")) {
						invalid++; // 记录无效的项目数
					}
				} else { // 刷新这些项目
					bobi[next] = (String) cashList.get(i)
							.get("c_currency");
					rmb[next] = (String) cashList.get(i)
							.get("cash");
					cashId[next] = (String) cashList.get(i)
							.get("cashId");
					next--;
				}
			}
			// Drops the unused leading slots. In the example, copying from index 1 gives [C, A].
			bobi = Arrays.copyOfRange(bobi, next + 1, bobi.length);
			rmb = Arrays.copyOfRange(rmb, next + 1, rmb.length);
			cashId = Arrays.copyOfRange(cashId, next + 1, cashId.length);

			if (rechargeAdapter != null) {
				rechargeAdapter.setCurrencies(bobi);
				rechargeAdapter.setCashAmounts(rmb);
				rechargeAdapter.setCashIds(cashId);

				// The adapter's arrays are replaced in place, so the grid is notified to rebind
				// its cells.
				rechargeAdapter.notifyDataSetInvalidated();
				rechargeAdapter.notifyDataSetChanged();
			} else {
				rechargeAdapter = new RechargeItemAdapter(RechargeActivity.this,
						bobi, rmb, cashId);
			}

		}
		// Outside the list check, so the "more" item is hidden even when there is no list, because
		// invalid stays 0.
		if (invalid <= 0)
			moreItem.setVisibility(View.GONE);
		return rechargeAdapter;
	}

	/**
	 * Copies the list, then moves the first entry with each cash value "10", "50", "100" and "500"
	 * to the front, in that order. Example: cash 100, 10, 30, 500, 50 becomes 500, 100, 50, 10,
	 * 30; unmatched entries keep their relative order at the end. It then fills the adapter from
	 * the first size-minus-invalid entries. The only call in this class passes 0.
	 */
	private RechargeItemAdapter sortAndRefreshAdapter(int invalid) {

		// 依次把10,50,100,500移到最前，最终顺序为500,100,50,10
		List<HashMap> temp = new ArrayList<HashMap>(cashList);
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).get("cash").equals("10")) {
				HashMap t = temp.get(i);
				temp.remove(t);
				temp.add(0, t);
				break;
			}
		}
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).get("cash").equals("50")) {
				HashMap t = temp.get(i);
				temp.remove(t);
				temp.add(0, t);
				break;
			}
		}
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).get("cash").equals("100")) {
				HashMap t = temp.get(i);
				temp.remove(t);
				temp.add(0, t);
				break;
			}
		}
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).get("cash").equals("500")) {
				HashMap t = temp.get(i);
				temp.remove(t);
				temp.add(0, t);
				break;
			}
		}

		// The arrays are sized to leave out the last invalid entries of the sorted copy.
		if (temp != null && temp.size() != 0) {
			String[] bobi = new String[temp.size() - invalid];
			String[] rmb = new String[temp.size() - invalid];
			String[] cashId = new String[temp.size() - invalid];

			for (int i = 0; i < temp.size() - invalid; i++) {
				bobi[i] = (String) temp.get(i).get("c_currency");
				rmb[i] = (String) temp.get(i).get("cash");
				cashId[i] = (String) temp.get(i).get("cashId");

			}

			// Like refreshGiftList, this updates the existing adapter in place, or creates it when
			// there is none yet.
			if (rechargeAdapter != null) {
				rechargeAdapter.setCurrencies(bobi);
				rechargeAdapter.setCashAmounts(rmb);
				rechargeAdapter.setCashIds(cashId);

				rechargeAdapter.notifyDataSetInvalidated();
				rechargeAdapter.notifyDataSetChanged();
			} else {
				rechargeAdapter = new RechargeItemAdapter(RechargeActivity.this,
						bobi, rmb, cashId);
			}

		}

		return rechargeAdapter;
	}

	/**
	 * 根据是否充值过切换首冲礼包与普通面额列表
	 * 
	 * @param status
	 *            1 表示充值过，0 表示未充值过，其他值不做处理
	 */
	private void updateRechargeView(int status) {
		// Status 1 shows the page without the gift block and with the "more" item.
		// refreshGiftList(true) then shows only the entries flagged "1", and hides "more" again
		// when no entry is flagged "0".
		if (status == 1) {
			loadingBar.setVisibility(View.INVISIBLE);
			findViewById(R.id.recharge_main).setVisibility(View.VISIBLE);
			firstGiftView.setVisibility(View.GONE);
			moreItem.setVisibility(View.VISIBLE);

			refreshGiftList(true);
		} else if (status == 0) {
			loadingBar.setVisibility(View.INVISIBLE);
			findViewById(R.id.recharge_main).setVisibility(View.VISIBLE);
			firstGiftView.setVisibility(View.VISIBLE);
			moreItem.setVisibility(View.GONE);
			sortAndRefreshAdapter(0);
		}
	}

	private void animateSelection(View view) {
		// Scales only horizontally, from 0 to full width, around a pivot given in absolute pixels
		// at the view's centre. The width and height are read when the posted runnable runs, and
		// the integer division drops any half pixel.
		Animation animation = new ScaleAnimation(0f, 1.0f, 1.0f, 1.0f,
				view.getWidth() / 2, view.getHeight() / 2);
		animation.setDuration(300L);
		// This listener is the only place that changes isAnimating, so tier taps are blocked for
		// the 300 ms the scale takes.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
			}
		});
		view.startAnimation(animation);
	}

}
