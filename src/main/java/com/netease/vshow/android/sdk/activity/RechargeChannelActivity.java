/*
 * Lets the user pay for a chosen recharge item, either with the "0072" channel code (set by the
 * alipayLayout row) or with an empty channel (set by the bankCardLayout row), and follows each
 * server reply to the next step. onCreate copies the item from the intent into the static
 * RechargeInfo, and startPayment posts the first order request. onSuccess then routes each JSON
 * reply by its request URL. With an empty channel the chain is rechargeUrl, then submitOrder, then
 * orderUrl, then a RechargeWebviewActivity opened for result; with "0072" it is alipayRechargeUrl,
 * then confirmOrder, then alipayOrderUrl, then a post to the returned page URL. The order id is
 * kept in PreferenceManager between steps, and progressDialog stays up across the chain until a
 * branch dismisses or hides it.
 */
package com.netease.vshow.android.sdk.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.http.StringResponseHandler;
import com.netease.vshow.android.sdk.entity.ChargeItem;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.RechargeInfo;
import com.netease.vshow.android.sdk.fragment.GlobalRewardsResultDialogFragment;
import com.netease.vshow.android.sdk.fragment.LoginWindowDialogFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.ChannelUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both the JSON and the string response handler, so each
 * HttpClient.post here picks the callback through the cast it passes.
 */
public class RechargeChannelActivity extends BaseFragmentActivity implements OnClickListener, JsonResponseHandler,
        StringResponseHandler {

    /**
     * Created in onCreate and shown just before the order request; it can be cancelled with back
     * or an outside touch, so a request may still be running after it is gone.
     */
    private ProgressDialog progressDialog;
    private Button backButton;
    private TextView titleText;
    private TextView coinText;
    private TextView moneyText;
    private View alipayLayout;
    private View bankCardLayout;
    /**
     * Mirrors the last getGlobalRechargeStatus reply: true only when its status is 1, and also
     * written through putBoolean under "activity_ongoing".
     */
    private boolean activityOngoing;
    /**
     * Page URL from the latest order reply; onFailure compares failing request URLs against it, so
     * it stays set after use.
     */
    private String serviceUrl;
    /**
     * Holds the pending order id: submitOrder and confirmOrder set it, and onFailure and the
     * global rewards reply clear it.
     */
    private PreferenceManager sessionManager;

    /**
     * Posts userId, token, timestamp and random values from LoginInfo; in this screen the reply is
     * only acted on when its code is not 200, which raises a re-login toast.
     */
    private void getBalance() {
        RequestParams params = new RequestParams();
        params.put("userId", LoginInfo.getUserId());
        params.put("token", LoginInfo.getNewToken());
        params.put("timeStamp", LoginInfo.getTimestamp());
        params.put("random", LoginInfo.getRandom());
        HttpClient.post(AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm", params, (JsonResponseHandler) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, which is why this runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        sessionManager = PreferenceManager.getInstance(this);

        // The reply arrives later through onSuccess and only ever shows a toast, so the request
        // can go out before the views exist.
        getBalance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setTitle(getResources().getString(R.string.recharge_please_wait_operation));

        setContentView(R.layout.recharge_channel);

        // 返回
        backButton = (Button) findViewById(R.id.mine_bt_back);
        backButton.setOnClickListener(this);

        // 标题
        titleText = (TextView) findViewById(R.id.login_title);
        titleText.setText(R.string.recharge_channel_order_title);

        // 币数
        coinText = (TextView) findViewById(R.id.recharge_coin);
        moneyText = (TextView) findViewById(R.id.recharge_monney);
        // Without this extra, RechargeInfo keeps whatever values it already held, and the checks
        // in startPayment and the tip below run on those.
        ChargeItem chargeItem = getIntent().getParcelableExtra("recharge_channel_item");
        if (chargeItem != null) {
            coinText.setText(chargeItem.bobi);
            // 人民币
            moneyText.setText(chargeItem.rmb);
            // 人民币
            RechargeInfo.setMoney(Integer.parseInt(ChargeItem.deleteComma(chargeItem.rmb)));
            // cashId
            RechargeInfo.setCashId(chargeItem.cashId);
            // 支付方式
            RechargeInfo.setPayChannel("0072");
            // 魔币
            RechargeInfo.setBoCoin(chargeItem.bobi);
        }

        // 支付宝
        alipayLayout = findViewById(R.id.recharge_alipay_ll);
        alipayLayout.setOnClickListener(this);
        // 银行卡
        bankCardLayout = findViewById(R.id.recharge_bank_card_ll);
        bankCardLayout.setOnClickListener(this);

        // 提示建议使用银行卡
        if (RechargeInfo.getMoney() > 2000) {
            findViewById(R.id.recharge_channel_order_tip_2000).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recharge_channel_order_tip_2000).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while starting a payment is printed and swallowed, so the screen
        // stays open with no message.
        try {
            int i = v.getId();
            if (i == R.id.recharge_alipay_ll) {
                RechargeInfo.setPayChannel("0072");
                startPayment(this);

            } else if (i == R.id.recharge_bank_card_ll) {
                // An empty channel sends startPayment to AppConfig.rechargeUrl and to the web page
                // flow instead of the alipay URLs.
                RechargeInfo.setPayChannel("");
                startPayment(this);

            } else if (i == R.id.mine_bt_back) {
                finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the re-login toast first and then the login dialog; an exception from showing the
     * dialog, such as after the activity state is saved, is ignored, so only the toast remains.
     */
    private void showLoginPrompt(RechargeChannelActivity aty) {
        CharSequence text = getResources().getString(R.string.toast_login_token_fail_relogin);
        Toast toast = Toast.makeText(aty, text, Toast.LENGTH_LONG);
        toast.show();
        try {
            LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();
            loginWindowDialogFragment.show(aty.getSupportFragmentManager(), "loginWindowDialogFragment");
        } catch (Exception e) {
        }
    }

    /**
     * Checks that an item is chosen (money not zero and cashId not empty) and then that userId and
     * token are present; only when both pass does it show progress and post, and otherwise it
     * shows the choose-first toast or the login prompt.
     */
    private void startPayment(RechargeChannelActivity aty) {
        LogUtils.log("jdoe", "recharge2");
        String userId = LoginInfo.getUserId();
        String token = LoginInfo.getToken();
        if (RechargeInfo.getMoney() == 0 || StringUtils.isEmpty(RechargeInfo.getCashId())) {
            Toast.makeText(aty, getResources().getString(R.string.recharge_toast_please_choose_first), Toast.LENGTH_LONG).show();
        } else {
            if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token)) {
                String channel = ChannelUtils.getChannel(this);
                String url = AppConfig.rechargeUrl;
                RequestParams params = new RequestParams();
                params.put("ursToken", LoginInfo.getUrsToken());
                params.put("id", AppInitHelper.getDeviceId()); // deviceid
                params.put("token", LoginInfo.getToken());
                params.put("userId", userId);
                params.put("cashId", RechargeInfo.getCashId());
                params.put("payChannel", RechargeInfo.getPayChannel());
                // platform is sent as 2 here and in submitOrder.
                params.put("platform", 2);
                params.put("distChannel", channel); // 渠道号
                params.put("pay", "new");
                // The dialog shows before the post and stays up until a reply branch calls
                // dismissProgress or onFailure hides it.
                progressDialog.show();
                // For "0072" the same params go to alipayRechargeUrl with thirdlogin added, and
                // the reply is then handled by confirmOrder rather than submitOrder.
                if (RechargeInfo.getPayChannel().equals("0072")) {
                    params.put("thirdlogin", LoginInfo.getThirdlogin());
                    url = AppConfig.alipayRechargeUrl;
                }

                HttpClient.post(url, params, (JsonResponseHandler) this);

                LogUtils.log("jdoe", "recharge2 url: " + url);
            } else {
                showLoginPrompt(this);
            }
        }
    }

    @Override
    public void onSuccess(String url, int statusCode, Header[] headers, JSONObject jsonObject) {
        // Each reply goes to the first branch whose configured URL occurs in the request URL, so
        // the branch order decides the handler if one configured URL contains another.
        if (url.indexOf(AppConfig.rechargeUrl) != -1) {
            LogUtils.log("jdoe", "" + AppConfig.rechargeUrl + " 回调：" + jsonObject.toString());
            try {
                // status is read as an int here; submitOrder reads the same field again as a
                // string.
                int status = jsonObject.getInt("status");
                // 提交订单
                if (status == 1) {
                    submitOrder(jsonObject);

                } else if (status == 611) {
                    // 显示登录提示
                    dismissProgress();
                    showLoginPrompt(this);

                } else {
                    // 显示登录提示
                    dismissProgress();
                    showLoginPrompt(this);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.indexOf(AppConfig.orderUrl) != -1) {
            try {
                // Kept in the field so that onFailure can recognise a failing request to this page
                // URL.
                serviceUrl = jsonObject.getString("url");
                LogUtils.log("jdoe", "" + AppConfig.orderUrl + " 回调：" + jsonObject.toString());
                // The "0072" channel posts to the page URL with the string handler, whose
                // onSuccess2 does nothing; any other channel opens the URL in
                // RechargeWebviewActivity with request code 1001, which onActivityResult answers.
                if (RechargeInfo.getPayChannel().equals("0072")) {
                    HttpClient.post(serviceUrl, (RequestParams) null, (StringResponseHandler) this);
                } else {
                    // webview
                    dismissProgress();
                    Intent intent = new Intent();
                    intent.putExtra("url", serviceUrl);
                    intent.setComponent(new ComponentName(this, RechargeWebviewActivity.class));
                    startActivityForResult(intent, 1001);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.indexOf(AppConfig.alipayRechargeUrl) != -1) {
            // confirmOrder checks the status itself; a status other than 1 sends no further
            // request.
            confirmOrder(jsonObject);

        } else if (url.indexOf(AppConfig.alipayOrderUrl) != -1) {
            try {
                serviceUrl = jsonObject.getString("url");
                LogUtils.log("jdoe", "" + AppConfig.alipayOrderUrl + " 回调：" + jsonObject.toString());
                if (RechargeInfo.getPayChannel().equals("0072")) {
                    HttpClient.post(serviceUrl, (RequestParams) null, (StringResponseHandler) this);
                } else {
                    // webview
                    dismissProgress();
                    Intent intent = new Intent();
                    intent.putExtra("url", serviceUrl);
                    intent.setComponent(new ComponentName(this, RechargeWebviewActivity.class));
                    startActivityForResult(intent, 1001);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm") != -1) {
            try {
                int rescode = jsonObject.getInt("code");
                // Only a code other than 200 is acted on; a good reply is ignored because this
                // screen shows no balance.
                if (rescode != 200) {
                    Toast.makeText(this, getResources().getString(R.string.toast_token_verify_fail_please_relogin), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.indexOf(AppConfig.globalRewardsUrl) != -1) {
            // The stored order id is cleared before the status is read, so it is dropped even when
            // the reply cannot be parsed.
            sessionManager.setOrderId(null);
            try {
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // Types 1, 2 and 3 each open the same result dialog with the type in its
                    // arguments; any other type shows nothing.
                    int type = jsonObject.getInt("type");
                    if (type == 1) {
                        Bundle argu = new Bundle();
                        argu.putInt("type", type);
                        GlobalRewardsResultDialogFragment grrdf = new GlobalRewardsResultDialogFragment();
                        grrdf.setArguments(argu);
                        grrdf.show(getSupportFragmentManager(), "globalRewardsResultDialogFragment");
                    } else if (type == 2) {
                        Bundle argu = new Bundle();
                        argu.putInt("type", type);
                        GlobalRewardsResultDialogFragment grrdf = new GlobalRewardsResultDialogFragment();
                        grrdf.setArguments(argu);
                        grrdf.show(getSupportFragmentManager(), "globalRewardsResultDialogFragment");
                    } else if (type == 3) {
                        Bundle argu = new Bundle();
                        argu.putInt("type", type);
                        GlobalRewardsResultDialogFragment grrdf = new GlobalRewardsResultDialogFragment();
                        grrdf.setArguments(argu);
                        grrdf.show(getSupportFragmentManager(), "globalRewardsResultDialogFragment");
                    }
                } else if (status == 0) {
                } else if (status == 509) {
                    // 显示登录提示
                    showLoginPrompt(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/recharge/getGlobalRechargeStatus.htm") != -1) {
            try {
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // activity is ongoing
                    activityOngoing = true;
                } else {
                    // activity is not ongoing
                    activityOngoing = false;
                }
                // store
                putBoolean("activity_ongoing", activityOngoing);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess2(String url, int statusCode, Header[] headers, String string) {
    }

    @Override
    public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        // Every failed request clears the stored order id before the URL is examined.
        sessionManager.setOrderId(null);
        LogUtils.log("jdoe", "onFailure url: " + url);
        LogUtils.log("jdoe", "onFailure errorResponse: " + errorResponse);
        // Only the two order-creating calls also show the login prompt; the order URL calls just
        // hide the progress, and a failing page URL call gets a recharge-failed toast.
        if (url.indexOf(AppConfig.rechargeUrl) != -1) {
            progressDialog.hide();
            showLoginPrompt(this);

        } else if (url.indexOf(AppConfig.alipayRechargeUrl) != -1) {
            progressDialog.hide();
            showLoginPrompt(this);

        } else if (url.indexOf(AppConfig.orderUrl) != -1) {
            progressDialog.hide();

        } else if (url.indexOf(AppConfig.alipayOrderUrl) != -1) {
            progressDialog.hide();
        } else if (!TextUtils.isEmpty(serviceUrl) && url.indexOf(serviceUrl) != -1) {
            Toast.makeText(this, getResources().getString(R.string.recharge_toast_recharge_fail), Toast.LENGTH_LONG).show();
            progressDialog.hide();
        }
    }

    /**
     * Dismisses only while the dialog is showing, so a second call, or a call after a hide, has no
     * further effect.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the dialog so it does not outlive the activity's window.
        progressDialog.cancel();
    }

    /**
     * Reads status as a string; JSONObject.getString turns a numeric 1 into "1", so an int status
     * still matches. On success it stores the orderId and posts to orderUrl, or for "0072" to
     * alipayOrderUrl with thirdlogin and sdk=1 added.
     */
    private void submitOrder(JSONObject jsonObject) {
        LogUtils.log("jdoe", "submitOrder2");
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                String orderId = jsonObject.getString("orderId");
                String url = AppConfig.orderUrl;
                sessionManager.setOrderId(orderId);
                RequestParams params = new RequestParams();
                params.put("ursToken", LoginInfo.getUrsToken());
                params.put("id", AppInitHelper.getDeviceId()); // deviceid
                params.put("token", LoginInfo.getToken());
                params.put("userId", LoginInfo.getUserId());
                params.put("orderId", orderId);
                params.put("platform", 2);
                if (RechargeInfo.getPayChannel().equals("0072")) {
                    params.put("thirdlogin", LoginInfo.getThirdlogin());
                    params.put("sdk", 1);
                    url = AppConfig.alipayOrderUrl;
                }
                HttpClient.post(url, params, (JsonResponseHandler) this);

                LogUtils.log("jdoe", "url: " + url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // alipay
    private void confirmOrder(JSONObject jsonObject) {
        // Always posts to alipayOrderUrl whatever the channel, and only the sdk flag depends on
        // the "0072" check; unlike submitOrder it sends no ursToken, device id or platform.
        String url = AppConfig.alipayOrderUrl;
        try {
            String status = jsonObject.getString("status");
            if ("1".equals(status)) {
                String orderId = jsonObject.getString("orderId");
                sessionManager.setOrderId(orderId);
                RequestParams params = new RequestParams();
                params.put("token", LoginInfo.getToken());
                params.put("userId", LoginInfo.getUserId());
                params.put("orderId", orderId);
                params.put("thirdlogin", LoginInfo.getThirdlogin());
                if (RechargeInfo.getPayChannel().equals("0072")) {
                    params.put("sdk", 1);
                }

                HttpClient.post(url, params, (JsonResponseHandler) this);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 1001 closes this screen and passes RESULT_OK on to its
        // caller; a page closed without that result leaves this screen open for another try.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // webview页面中返回，直接关闭当前activity
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
