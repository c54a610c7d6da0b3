/*
 * Shows a failed recharge: the amount from RechargeInfo with its coin count and the current time,
 * plus the user's balance fetched from the server. The retry button opens RechargeActivity so a
 * new item can be chosen. The pay button reuses the stored cashId and posts to alipayRechargeUrl;
 * onSuccess chains that reply into an alipayOrderUrl request and then opens the returned page in
 * RechargeWebviewActivity. Replies are routed by which configured URL occurs in the request URL,
 * and failed requests change nothing on screen.
 */
package com.netease.vshow.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.RechargeInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.DateUtils;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.StringUtils;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFailActivity extends BaseFragmentActivity implements OnClickListener, JsonResponseHandler {
    private Button backButton;
    private Button retryButton;
    private Button payButton;
    private TextView titleText;
    private TextView balanceText;
    private TextView moneyText;

    /**
     * Same balance request as in RechargeChannelActivity, but here the balance in the reply is
     * shown in balanceText.
     */
    private void getBalance() {
        RequestParams params = new RequestParams();
        params.put("userId", LoginInfo.getUserId());
        params.put("token", LoginInfo.getNewToken());
        params.put("timeStamp", LoginInfo.getTimestamp());
        params.put("random", LoginInfo.getRandom());
        HttpClient.post(AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm", params, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 获取余额
        getBalance();

        // Clears any pending order id kept in PreferenceManager as soon as this screen opens.
        PreferenceManager.getInstance(this).setOrderId(null);

        // Requested ahead of super.onCreate and setContentView, which window features require.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rechargefail);

        // 返回
        backButton = (Button) findViewById(R.id.mine_bt_back);
        backButton.setOnClickListener(this);

        // 标题
        titleText = (TextView) findViewById(R.id.login_title);
        titleText.setText(R.string.recharge);

        // 余额
        balanceText = (TextView) findViewById(R.id.rechargea_fail);
        moneyText = (TextView) findViewById(R.id.rechargefail_money);
        int money = RechargeInfo.getMoney();
        String yuan = getResources().getString(R.string.recharge_yuan);
        String bobi = getResources().getString(R.string.recharge_bocoin);
        String alipay = getResources().getString(R.string.alipay);
        // The coin count is money times 100: money 50 gives "50", then the yuan text, then
        // "(5000", the coin text and ")", followed by the alipay text and the time as yyyy-MM-dd
        // HH:mm.
        String moneyDes = money + yuan + "(" + money * 100 + bobi + ")" + alipay + "  " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
        moneyText.setText(moneyDes);

        // 重新充值
        retryButton = (Button) findViewById(R.id.buttonRechargeFail);
        retryButton.setOnClickListener(this);

        // 继续支付
        payButton = (Button) findViewById(R.id.buttonRechargeFail_topay);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a running instance receives a new intent, it rebuilds the same line and fetches the
        // balance again, so the screen shows current values.
        int money = RechargeInfo.getMoney();
        String yuan = getResources().getString(R.string.recharge_yuan);
        String bobi = getResources().getString(R.string.recharge_bocoin);
        String alipay = getResources().getString(R.string.alipay);
        String moneyDes = money + yuan + "(" + money * 100 + bobi + ")" + alipay + "  " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
        moneyText.setText(moneyDes);

        getBalance();
    }

    @Override
    public void onClick(View v) {

        try {
            int i = v.getId();
            if (i == R.id.buttonRechargeFail) {
                // Opens RechargeActivity without finishing this screen, so this screen stays below
                // it.
                startActivity(new Intent(this, RechargeActivity.class));

            } else if (i == R.id.buttonRechargeFail_topay) {
                createRechargeOrder(this);

            } else if (i == R.id.mine_bt_back) {
                finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same two checks as startPayment in RechargeChannelActivity, but a missing login
     * only raises a toast, the channel is AppConfig.defaultPayChannel rather than RechargeInfo's
     * value, and no progress dialog is shown.
     */
    private void createRechargeOrder(Activity aty) {

        String userId = LoginInfo.getUserId();
        String token = LoginInfo.getToken();
        if (RechargeInfo.getMoney() == 0 || StringUtils.isEmpty(RechargeInfo.getCashId())) {
            Toast.makeText(aty, getResources().getString(R.string.recharge_toast_please_choose_first), Toast.LENGTH_LONG).show();
        } else {
            if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token)) {
                String url = AppConfig.alipayRechargeUrl;
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("userId", userId);
                params.put("cashId", RechargeInfo.getCashId());
                params.put("payChannel", AppConfig.defaultPayChannel);

                HttpClient.post(url, params, this);

            } else {
                CharSequence text = getResources().getString(R.string.toast_login_first);
                Toast.makeText(aty, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSuccess(String url, int statusCode, Header[] headers, JSONObject jsonObject) {
        if (url.indexOf(AppConfig.alipayRechargeUrl) != -1) {
            try {
                // orderId is read before status, so a reply without orderId throws and skips the
                // next request whatever its status; this id is not written to PreferenceManager.
                String orderId = jsonObject.getString("orderId");

                String status = jsonObject.getString("status");
                if ("1".equals(status)) {
                    String urlOrder = AppConfig.alipayOrderUrl;
                    RequestParams params = new RequestParams();
                    params.put("userId", LoginInfo.getUserId());
                    params.put("token", LoginInfo.getToken());
                    params.put("orderId", orderId);

                    params.put("thirdlogin", LoginInfo.getThirdlogin());

                    HttpClient.post(urlOrder, params, this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.indexOf(AppConfig.alipayOrderUrl) != -1) {
            try {
                String status = jsonObject.getString("status");
                if ("1".equals(status)) {

                    final Intent intent = new Intent(this, RechargeWebviewActivity.class);
                    intent.putExtra("url", jsonObject.getString("url"));
                    // Uses startActivity, not startActivityForResult, so this screen stays below
                    // the page and gets no result back.
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.indexOf(AppConfig.baseUrl + "/spe-data/api/getUserBalance.htm") != -1) {
            try {
                int rescode = jsonObject.getInt("code");
                if (rescode == 200) {
                    // 余额
                    double balance = jsonObject.getDouble("balance");
                    // The cast drops the fraction, so a balance of 12.9 is shown as 12.
                    long balanceLong = (long) balance;
                    String balanceStr = String.format(getString(R.string.recharge_balance), balanceLong);
                    balanceText.setText(balanceStr);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_token_verify_fail_please_relogin), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are ignored and the screen shows no error.
     */
    @Override
    public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        if (throwable instanceof Exception) {
        }
    }
}
