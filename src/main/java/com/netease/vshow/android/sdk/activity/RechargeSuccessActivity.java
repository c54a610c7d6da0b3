/*
 * Shows the result of a finished top-up and refreshes the user's coin balance. On creation it
 * shows the recharged amount from RechargeInfo and sends a recharge-succeeded broadcast. When the
 * "activity_ongoing" flag is set, it also reports the stored order id to the activity reward
 * endpoint. Every resume or new intent schedules a balance request. Both HTTP replies come back to
 * this activity's own onSuccess and onFailure, which tell them apart by URL. A balance reply
 * updates the text and plays the coin animation, while a reward reply clears the stored order id
 * and may open a rewards dialog or a login prompt.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.ChargeItem;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.RechargeInfo;
import com.netease.vshow.android.sdk.fragment.GlobalRewardsResultDialogFragment;
import com.netease.vshow.android.sdk.fragment.LoginWindowDialogFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值成功页面
 */
public class RechargeSuccessActivity extends BaseFragmentActivity implements
		View.OnClickListener, JsonResponseHandler {

	private Button rechargeSuccessButton;
	private Button rechargeBackButton;
	private TextView titleText;
	private TextView balanceText;
	private ImageView moneyImage;
	private Button backButton;

	private TextView resultText;

	/**
	 * Posts the balance request 500 ms later on a Handler bound to the calling thread, which is
	 * the main thread when called from onResume or onNewIntent. The reply is routed back to
	 * onSuccess, which recognises it by the getUserBalance path in the URL.
	 */
	private void requestBalance() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("userId", LoginInfo.getUserId());
				params.put("token", LoginInfo.getNewToken());
				params.put("timeStamp", LoginInfo.getTimestamp());
				params.put("random", LoginInfo.getRandom());
				HttpClient.request(
						AppConfig.speDataHost + "/spe-data/api/getUserBalance.htm",
						params, RechargeSuccessActivity.this);
			}
		}, 500);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rechargesuccess);
		backButton = (Button) findViewById(R.id.mine_bt_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.login_title);
		titleText.setText("");
		balanceText = (TextView) findViewById(R.id.rechargea_success);

		moneyImage = (ImageView) findViewById(R.id.rechargesuccess_money);
		resultText = (TextView) findViewById(R.id.rechargesuccess_result);
		// With a recharged amount of 100, the text becomes "100", then the bocoin string, a line
		// break and the bag tip string.
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(RechargeInfo.getBoCoin())).append(
				getResources().getString(R.string.bocoin));
		sb.append("\n").append(
				getResources().getString(R.string.recharge_sucess_bag_tip));
		resultText.setText(sb.toString());
		
		rechargeSuccessButton = (Button) this
				.findViewById(R.id.buttonRechargeSuccess);
		rechargeSuccessButton.setOnClickListener(this);

		rechargeBackButton = (Button) this
				.findViewById(R.id.buttonRechargeBack);
		rechargeBackButton.setOnClickListener(this);
		
		// Sent on every onCreate, so a recreated activity broadcasts the success again.
		Intent intent = new Intent("com.netease.vshow.android.sdk.RECHARGE_SUCCEEDED");
		sendBroadcast(intent);
		
		// 充值结果回调
		boolean applicationCtoB = getBoolean("activity_ongoing", false);
		// The reward report is only made when the flag read through getBoolean is true; the
		// default is false. The order id it sends is cleared again by any reply or failure of this
		// activity's requests.
		if (applicationCtoB) {
			RequestParams params = new RequestParams();
			params.put("orderId",
					PreferenceManager.getInstance(RechargeSuccessActivity.this).getOrderId());
			params.put("userId", LoginInfo.getUserId());
			params.put("encryptToken", LoginInfo.getNewToken());
			params.put("timestamp", LoginInfo.getTimestamp());
			params.put("random", LoginInfo.getRandom());

			HttpClient.request(AppConfig.activityRewardUrl, params, this);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// This button closes this screen and opens RechargeActivity for another top-up, while
			// both back buttons only return RESULT_OK and close. Any exception from these calls is
			// printed and ignored.
			if (id == R.id.buttonRechargeSuccess) {
				finish();
				setResult(RESULT_OK);
				Intent intent = new Intent(RechargeSuccessActivity.this,
						RechargeActivity.class);
				startActivity(intent);
			} else if (id == R.id.buttonRechargeBack) {
				setResult(RESULT_OK);
				finish();
			} else if (id == R.id.mine_bt_back) {
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first balance request is made as soon as
		// the screen is shown.
		super.onResume();
		requestBalance();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		requestBalance();
	}

	@Override
	public void onSuccess(String url, int statusCode, Header[] headers,
			JSONObject jsonObject) {

		// Replies are matched by substring containment of the endpoint URL; a URL that matches
		// neither endpoint is ignored.
		if (url.indexOf(AppConfig.speDataHost
				+ "/spe-data/api/getUserBalance.htm") != -1) {
			try {
				int code = jsonObject.getInt("code");
				if (code == 200) {
					// The balance is read as a long, passed through ChargeItem.deleteComma and
					// then ChargeItem.addComma, and the result is shown.
					long userMoney = jsonObject.getLong("balance");
					userMoney = Long.valueOf(ChargeItem
							.deleteComma(String.valueOf(userMoney)));
					String text = String.valueOf(userMoney);
					text = ChargeItem.addComma(text);
					balanceText.setText(text);
					playMoneyAnimation();
				} else {
					// Any code other than 200 leaves the old balance text in place and tells the
					// user to log in again.
					Toast.makeText(
							this,
							getResources().getString(
									R.string.toast_token_verify_fail_please_relogin),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (url.indexOf(AppConfig.activityRewardUrl) != -1) {
			// Cleared before parsing, so even a malformed reward reply removes the order id.
			PreferenceManager.getInstance(RechargeSuccessActivity.this).setOrderId(null);
			int status = 1;
			try {
				// If "status" is missing, getInt throws, the exception is printed and no dialog
				// appears; the default of 1 is always overwritten otherwise.
				status = jsonObject.getInt("status");
				if (status == 1) {
					int type = jsonObject.getInt("type");
					// Only reward types 1, 2 and 3 open the dialog, which receives the type under
					// the key "type".
					if (type == 3 || type == 2 || type == 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", type);
						GlobalRewardsResultDialogFragment reFragment = new GlobalRewardsResultDialogFragment();
						reFragment.setArguments(bundle);
						reFragment.show(getSupportFragmentManager(),
								"globalRewardsResultDialogFragment");
					}
				} else if (status == 509) {
					// Status 509 makes the user log in again.
					showLoginDialog();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, int statusCode, Header[] headers,
			Throwable throwable, String s) {
		// Runs for a failure of either request, so a failed balance fetch also clears the stored
		// order id; no message is shown.
		PreferenceManager.getInstance(RechargeSuccessActivity.this).setOrderId(null);
		boolean boo = throwable instanceof Exception;
	}

	/**
	 * 
	 * 弹出登录框
	 * 
	 */
	private void showLoginDialog() {
		Toast.makeText(
				RechargeSuccessActivity.this,
				RechargeSuccessActivity.this
						.getResources()
						.getString(R.string.toast_login_token_fail_relogin),
				Toast.LENGTH_LONG).show();
		LoginWindowDialogFragment fragment = new LoginWindowDialogFragment();
		fragment.show(getSupportFragmentManager(), "loginWindowDialogFragment");
	}

	private void playMoneyAnimation() {
		// The image's drawable must be an AnimationDrawable, or this cast throws. Stopping first
		// makes start run the frames again from the beginning, and one-shot mode plays them once
		// per balance reply.
		AnimationDrawable drawanimation = (AnimationDrawable) moneyImage
				.getDrawable();
		drawanimation.setOneShot(true);
		drawanimation.stop();
		drawanimation.start();
	}

}
