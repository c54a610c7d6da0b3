/*
 * Runs a two-step phone-number registration screen. A picture code is fetched on a background task
 * into picVerifyCode and drawn locally as a bitmap. Two text watchers enable the SMS-code button
 * only while the typed picture code matches it (ignoring case) and the phone number fits the
 * 11-digit pattern. Step one asks the server to send an SMS code and, on success, locks the phone
 * field and runs a 60-second countdown on one shared Timer. Step two submits the SMS code and a
 * password value derived by CryptoUtils, then either opens login or stores the returned token in
 * LoginInfo. Both steps branch on the first three characters of the server's "result" string.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.fragment.RegisterClauseDialogFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.ChannelUtils;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.DensityUtils;
import com.netease.vshow.android.sdk.utils.ImageLoader;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册界面
 */
public class PhoneRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
  private EditText phoneEditText; // 手机号
  private EditText verifyCodeEditText; // 验证码
  private EditText passwordEditText; // 密码
  private CheckBox clauseCheckBox; // 协议
  private TextView clauseTextView; // 协议规则
  private Button verifyCodeButton; // 验证码按钮
  private Button registerButton; // 注册
  private Button backButton; // back button

  /* 倒计时效果 */
  private int countdownSeconds;
  /**
   * Task currently driving the countdown label; it is kept so a new countdown can cancel the
   * previous one before scheduling, and so the task can cancel itself once the count reaches zero.
   */
  private TimerTask countdownTask;
  /**
   * One Timer for the whole activity's lifetime; it is cancelled in onDestroy so no countdown tick
   * runs after the screen is gone.
   */
  private final Timer countdownTimer = new Timer();

  private EditText picVerifyCodeEditText;
  private ImageView picVerifyCodeImageView;
  private Button picVerifyCodeStateButton;
  /**
   * Plain-text picture code last returned by the server. It is written on the AsyncTask's
   * background thread and read by both text watchers and by sendVerifyCode. It stays null until
   * the first successful load, which keeps the SMS-code button disabled.
   */
  private String picVerifyCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this comes ahead of
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phone_register);

    // Views and listeners must exist before loadPicVerifyCode runs, because its result is drawn
    // into picVerifyCodeImageView.
    initViews();

    /* intent */
    this.getIntent().getStringExtra("register_entrance");

    // Starts the first picture-code fetch as soon as the screen opens. Until it finishes,
    // picVerifyCode is null and the SMS-code button cannot be enabled.
    loadPicVerifyCode();
  }

  /**
   * Looks up every view by id and builds the styled clause label. It then wires click handling to
   * this activity's onClick and adds the two watchers that gate the SMS-code button.
   */
  private void initViews() {
    backButton = (Button) findViewById(R.id.register_btn_back);
    verifyCodeButton = (Button) findViewById(R.id.verifyCode);
    phoneEditText = (EditText) findViewById(R.id.phoneEditText);
    registerButton = (Button) findViewById(R.id.registerButton);
    verifyCodeEditText = (EditText) findViewById(R.id.verifyCodeEidtText);
    passwordEditText = (EditText) findViewById(R.id.passwordEidtText);
    clauseCheckBox = (CheckBox) findViewById(R.id.clauseCheckBox);
    clauseTextView = (TextView) findViewById(R.id.clauseTextView);

    picVerifyCodeEditText = (EditText) findViewById(R.id.pic_verify_code_eidt_text);
    picVerifyCodeImageView = (ImageView) findViewById(R.id.pic_verify_code_image_view);
    picVerifyCodeStateButton = (Button) findViewById(R.id.pic_verify_code_state);

    // The state button lets the user ask for a fresh picture code; onClick clears the input and
    // reloads it.
    picVerifyCodeStateButton.setOnClickListener(this);

    // 点击协议
    String s1 = getResources().getString(R.string.phone_register_i_agree);

    // The label is built from three spans: the agree text plus an opening bracket in gray
    // (136,136,136), the terms title in orange-red (0xfd,0x35,0x01), and a closing bracket in gray
    // again.
    SpannableString ss1 = new SpannableString(s1 + "《");
    ss1.setSpan(new ForegroundColorSpan(Color.rgb(136, 136, 136)), 0, ss1.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    String s2 = getResources().getString(R.string.phone_register_terms_of_service);

    SpannableString ss2 = new SpannableString(s2);
    ss2.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x35, 0x01)), 0, ss2.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableString ss3 = new SpannableString("》");
    ss3.setSpan(new ForegroundColorSpan(Color.rgb(136, 136, 136)), 0, ss3.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Appending SpannableStrings keeps each piece's color span, so the finished label shows the
    // three colors side by side.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(ss1);
    ssb.append(ss2);
    ssb.append(ss3);

    clauseTextView.setText(ssb);

    /* Listeners */
    backButton.setOnClickListener(this);
    verifyCodeButton.setOnClickListener(this);
    registerButton.setOnClickListener(this);
    clauseTextView.setOnClickListener(this);

    // Re-checks both conditions whenever the phone text changes. The button is enabled only if the
    // picture code matches and the number matches the pattern, so a change in either field can
    // turn it on or off.
    phoneEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String code = picVerifyCodeEditText.getText().toString();
        // Tested first, so a wrong or not-yet-loaded picture code disables the button whatever the
        // phone number is.
        if (picVerifyCode == null || !picVerifyCode.equalsIgnoreCase(code)) {
          verifyCodeButton.setBackgroundColor(Color.rgb(0x88, 0x88, 0x88));
          verifyCodeButton.setEnabled(false);
          return;
        }

        String str = s.toString();
        // The number must be exactly 11 digits: a 1, then 3, 5 or 8, then nine more digits. For
        // example, "13912345678" enables the button, while "12912345678" and the 10-digit
        // "1391234567" do not.
        if (str.matches("[1][358]\\d{9}")) {
          verifyCodeButton.setBackgroundResource(R.drawable.activity_register_verifycode_selector);
          verifyCodeButton.setEnabled(true);
        } else {
          verifyCodeButton.setBackgroundColor(Color.rgb(136, 136, 136));
          verifyCodeButton.setEnabled(false);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Mirror of the phone watcher, triggered from the picture-code side. Clearing this field with
    // setText("") elsewhere also fires it, which disables the button again.
    picVerifyCodeEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The comparison ignores case, so typing "ab3d" matches a stored "AB3D".
        if (picVerifyCode == null || !picVerifyCode.equalsIgnoreCase(str)) {
          verifyCodeButton.setBackgroundColor(Color.rgb(0x88, 0x88, 0x88));
          verifyCodeButton.setEnabled(false);
          return;
        }

        String phone = phoneEditText.getText().toString();
        if (phone.matches("[1][358]\\d{9}")) {
          verifyCodeButton.setBackgroundResource(R.drawable.activity_register_verifycode_selector);
          verifyCodeButton.setEnabled(true);
        } else {
          verifyCodeButton.setBackgroundColor(Color.rgb(136, 136, 136));
          verifyCodeButton.setEnabled(false);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * First registration step: validates the phone number and picture code locally, then asks the
   * server to send an SMS code. Each local failure shows a toast and stops before any request is
   * made.
   */
  private void sendVerifyCode() {
    final String mobile = phoneEditText.getText().toString();
    final String picVerifyCodeStr = picVerifyCodeEditText.getText().toString();
    // -- Mobile
    if (TextUtils.isEmpty(mobile)) {
      Toast.makeText(this, getResources().getString(R.string.phone_register_toast_phone_number_empty),
          Toast.LENGTH_LONG).show();
      return;
    }

    // Same 11-digit pattern as the text watchers, repeated here because this method can be reached
    // only through the button, and the check still guards the request.
    if (mobile.matches("[1][358]\\d{9}") == false) {
      Toast.makeText(this, getResources().getString(R.string.phone_register_toast_phone_number_format_error),
          Toast.LENGTH_LONG).show();
      return;
    }

    // An empty input is rejected even when picVerifyCode is also null or empty; otherwise the
    // comparison ignores case, as in the watchers.
    if (TextUtils.isEmpty(picVerifyCodeStr) || !picVerifyCodeStr.equalsIgnoreCase(picVerifyCode)) {
      Toast.makeText(this, getResources().getString(R.string.phone_register_verfiy_code_error), Toast.LENGTH_LONG).show();
      return;
    }

    String url = AppConfig.serverUrl + "/spe-data/api/phoneRegister/newRegMobAccountStep1.htm";
    RequestParams params = new RequestParams();
    // The device id sent here comes from KeyboardUtils, while the picture-code request reads it
    // from TelephonyManager.
    params.put("device_id", KeyboardUtils.getDeviceId(this));
    params.put("code", picVerifyCodeStr);
    params.put("mobile", mobile);

    // Callbacks run through the shared HttpClient wrapper. Every failure branch below clears the
    // picture-code input and loads a new picture, so the user must re-enter a fresh code before
    // retrying.
    HttpClient.request(url, params, new JsonResponseHandler() {

      @Override
      public void onSuccess(String requestUrl, int statusCode, Header[] headers, JSONObject response) {
        LogUtils.debug("PhoneRegister", "onSuccess: url: " + requestUrl);
        LogUtils.debug("PhoneRegister", "onSuccess: response: " + response);
        try {
          // A present "status" of 0 is handled as failure, using the server's errorMsg if given or
          // a generic message otherwise. A missing status, or any other value, falls through to
          // the "result" check.
          if (!response.isNull("status")) {
            int status = response.getInt("status");
            if (status == 0) {
              String errorMsg = getResources().getString(R.string.get_verfiy_code_failed);
              if (!response.isNull("errorMsg")) {
                errorMsg = response.getString("errorMsg");
              }
              Toast.makeText(PhoneRegisterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
              picVerifyCodeEditText.setText("");
              loadPicVerifyCode();
              return;
            }
          }

          String s = response.getString("result");
          // Only the first three characters are compared, so a result such as "201 ok" is handled
          // as "201".
          String result = s.substring(0, 3);
          if (result.equals("421")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_has_register),
                Toast.LENGTH_LONG).show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("423")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_reserve_num),
                Toast.LENGTH_LONG).show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("500")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_server_error),
                Toast.LENGTH_LONG).show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("410")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_illegal_ip),
                Toast.LENGTH_LONG).show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("411") || result.equals("412")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_verfiy_code_more),
                Toast.LENGTH_LONG).show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("401")) {
            Toast.makeText(PhoneRegisterActivity.this,
                getResources().getString(R.string.phone_register_phone_num_or_password_format_error), Toast.LENGTH_LONG)
                .show();
            picVerifyCodeEditText.setText("");
            loadPicVerifyCode();
          } else if (result.equals("201")) {
            Toast
                .makeText(PhoneRegisterActivity.this,
                    getResources().getString(R.string.phone_register_verfiy_code_send_succeeded), Toast.LENGTH_LONG)
                .show();
            verifyCodeButton.setEnabled(false);
            verifyCodeButton.setBackgroundColor(Color.rgb(136, 136, 136));

            phoneEditText.setEnabled(false);

            // The counter is reset before scheduling; the first tick then shows 60 immediately.
            countdownSeconds = 60;
            // Cancelling any previous task keeps only one countdown writing to the button label at
            // a time.
            if (countdownTask != null) {
              countdownTask.cancel();
            }
            countdownTask = new TimerTask() {

              @Override
              public void run() {
                // TimerTask runs on the Timer's own thread, so the view updates are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    // Ticks show 60, 59 … 1 at one-second steps. On the tick where the counter
                    // reaches 0, the phone field is unlocked, the picture code is reset and the
                    // label restored. The button stays disabled until the watchers see a matching
                    // picture code again.
                    if (countdownSeconds <= 0) {
                      phoneEditText.setEnabled(true);
                      picVerifyCodeEditText.setText("");
                      loadPicVerifyCode();

                      verifyCodeButton.setText(getResources().getString(R.string.get_verfiy_code));
                      countdownTask.cancel();
                    } else {
                      verifyCodeButton.setText(countdownSeconds + getResources().getString(R.string.x_second_retry));
                    }

                    // The counter goes down after the label is updated, so the value shown is the
                    // one before the decrement.
                    countdownSeconds--;
                  }
                });
              }
            };
            // Zero delay and a 1000 ms period start the display at once and then tick once per
            // second.
            countdownTimer.schedule(countdownTask, 0, 1000);
          }
        } catch (JSONException e) {
          // Unparseable JSON or a missing "result" field resets the picture code and shows the
          // generic failure toast.
          e.printStackTrace();
          picVerifyCodeEditText.setText("");
          loadPicVerifyCode();
          Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.get_verfiy_code_failed),
              Toast.LENGTH_LONG).show();
        }
      }

      // Network or HTTP failures reset the picture code just like the server-side rejections
      // above.
      @Override
      public void onFailure(String requestUrl, int statusCode, Header[] headers, Throwable error, String responseString) {
        picVerifyCodeEditText.setText("");
        loadPicVerifyCode();

        String s = getResources().getString(R.string.get_verfiy_code_failed);
        Toast.makeText(PhoneRegisterActivity.this, s, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Second registration step: checks phone, SMS code, password and clause agreement in that order,
   * then submits. Each check shows its own toast and stops at the first failure.
   */
  private void submitRegistration() {
    final String mobile = phoneEditText.getText().toString();
    String smscode = verifyCodeEditText.getText().toString();
    final String password = passwordEditText.getText().toString();

    if (TextUtils.isEmpty(mobile)) {
      Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_num_null_toast), Toast.LENGTH_LONG)
          .show();
      return;
    }

    if (mobile.matches("[1][358]\\d{9}") == false) {
      Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_num_format_error_toast),
          Toast.LENGTH_LONG).show();
      return;
    }

    if (TextUtils.isEmpty(smscode)) {
      Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.verfiy_code_null_toast), Toast.LENGTH_LONG)
          .show();
      return;
    }

    if (TextUtils.isEmpty(password)) {
      Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.password_null_toast), Toast.LENGTH_LONG)
          .show();
      return;
    }

    // Registration is blocked until the clause checkbox is ticked; the label beside it only opens
    // the terms dialog.
    if (!clauseCheckBox.isChecked()) {
      Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.not_agree_toast), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // The "password" parameter carries the value CryptoUtils derives from the mobile number and
    // the password, not the text as typed.
    String token = CryptoUtils.encryptPassword(mobile, password);
    String url = AppConfig.serverUrl + "/spe-data/api/phoneRegister/newRegMobAccountStep2.htm";
    RequestParams params = new RequestParams();
    params.put("mobile", mobile);
    params.put("smscode", smscode);
    params.put("password", token);
    params.put("distChannel", ChannelUtils.getChannel(PhoneRegisterActivity.this));
    // AppConfig.testMode is sent as "1" or "0".
    if (AppConfig.testMode) {
      params.put("test", "1");
    } else {
      params.put("test", "0");
    }

    // None of the failure branches here reset the picture code or SMS code; the form stays as it
    // is, so the user can correct and resubmit.
    HttpClient.request(url, params, new JsonResponseHandler() {

      @Override
      public void onSuccess(String requestUrl, int statusCode, Header[] headers, JSONObject response) {
        try {
          String s = response.getString("result");
          // As in step one, only the first three characters of "result" select the branch.
          String result = s.substring(0, 3);
          if (result.equals("401")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_params_error),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("410")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_illegal_ip),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("412")) {
            Toast.makeText(PhoneRegisterActivity.this,
                getResources().getString(R.string.phone_register_short_text_error_more_times), Toast.LENGTH_LONG).show();
          } else if (result.equals("413")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_verfiy_code_error),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("421")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_has_register2),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("423")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_has_register2),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("500")) {
            Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.phone_register_server_error),
                Toast.LENGTH_LONG).show();
          } else if (result.equals("201")) {
            // On 201 the screen closes and LoginActivity is started, so the user signs in by hand.
            String msg = getResources().getString(R.string.register_succeeded);

            Toast.makeText(PhoneRegisterActivity.this, msg, Toast.LENGTH_LONG).show();
            PhoneRegisterActivity.this.finish();

            Intent intent = new Intent(PhoneRegisterActivity.this, LoginActivity.class);
            startActivity(intent);
          } else if (result.equals("200")) {
            // On 200 the reply must hold a tokenResult object with token and userId. If either is
            // missing, a JSONException is thrown and the catch block shows the register-failed
            // toast.
            String msg = getResources().getString(R.string.register_succeeded);
            JSONObject tokenResult = response.getJSONObject("tokenResult");
            String tokenStr = tokenResult.getString("token");
            String userIdStr = tokenResult.getString("userId");

            Toast.makeText(PhoneRegisterActivity.this, msg, Toast.LENGTH_LONG).show();

            // 注册成功直接登录
            LoginInfo.setToken(tokenStr);
            LoginInfo.setUserId(userIdStr);
            // A new token from CryptoUtils is stored next to the server token, and thirdlogin is
            // set to "0" for this phone-based login.
            LoginInfo.setNewToken(CryptoUtils.newToken());
            LoginInfo.setThirdlogin("0");

            PhoneRegisterActivity.this.finish();

            Map<String, String> map = new HashMap<String, String>();
            map.put("account", mobile + "@163.com");
          }
        } catch (JSONException e) {
          // Any parse failure, including a missing "result" field, ends with the generic
          // register-failed toast.
          e.printStackTrace();
          Toast.makeText(PhoneRegisterActivity.this, getResources().getString(R.string.register_failed),
              Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(String requestUrl, int statusCode, Header[] headers, Throwable error, String responseString) {
        String s = getResources().getString(R.string.register_failed);
        Toast.makeText(PhoneRegisterActivity.this, s, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Shows the terms as a dialog fragment added through a transaction under a fixed tag. No view
   * container is used, so the fragment appears only as a dialog.
   */
  private void showClauseDialog() {
    FragmentManager fm = getSupportFragmentManager();
    RegisterClauseDialogFragment f = new RegisterClauseDialogFragment();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.add(f, "RegisterClauseDialogFragment");
    transaction.commit();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.register_btn_back) {
      this.finish();
    } else if (id == R.id.verifyCode) { // 发送获取验证码
      sendVerifyCode();
    } else if (id == R.id.registerButton) {
      submitRegistration();
    } else if (id == R.id.clauseTextView) {
      showClauseDialog();
    } else if (id == R.id.pic_verify_code_state) {
      // The input is cleared first; the picture-code watcher then disables the SMS button before
      // the new code arrives.
      picVerifyCodeEditText.setText("");
      loadPicVerifyCode();
    }
  }

  /**
   * Cancels the shared Timer so no scheduled countdown tick touches views after destruction.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
  }

  /**
   * Reads the device id from TelephonyManager and starts a new PicVerifyCodeLoader with the URL
   * and device id. Each call starts its own task, so replies arrive in whatever order they finish.
   */
  private void loadPicVerifyCode() {
    String url = AppConfig.serverUrl + "/spe-data/api/phoneRegister/getVerifyCode.htm";
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = tm.getDeviceId();

    PicVerifyCodeLoader loader = new PicVerifyCodeLoader();
    loader.execute(url, deviceId);
  }

  /**
   * Fetches the picture code off the UI thread and renders it on the UI thread. It sets the outer
   * picVerifyCode field directly rather than returning it through a separate path.
   */
  class PicVerifyCodeLoader extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
      return requestCode(params);
    }

    @Override
    protected void onPostExecute(String code) {
      showPicVerifyCode(code);
    }

    /**
     * Posts the device id as a UTF-8 form field. On HTTP 200 it parses the body as JSON and stores
     * its "code" value in picVerifyCode. Any exception is printed, and the connection manager is
     * always shut down.
     */
    protected String requestCode(String... params) {
      DefaultHttpClient httpclient = new DefaultHttpClient();
      try {
        String serviceURL = params[0];
        HttpPost httpRequest = new HttpPost(serviceURL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", params[1]));
        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        HttpResponse response = httpclient.execute(httpRequest);

        // Non-200 replies leave picVerifyCode unchanged.
        if (response.getStatusLine().getStatusCode() == 200) {

          String strResult = EntityUtils.toString(response.getEntity());
          JSONObject result = new JSONObject(strResult);
          // The field is set here, on the background thread, before onPostExecute runs.
          picVerifyCode = result.getString("code");
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      } finally {
        httpclient.getConnectionManager().shutdown();
      }

      // The field value is returned rather than a local result, so after a failed request the
      // previous code, or null, is passed on to showPicVerifyCode.
      return picVerifyCode;
    }

    protected void showPicVerifyCode(String code) {
      super.onPostExecute(code);
      // A null or empty code leaves the current image unchanged.
      if (picVerifyCodeImageView == null || TextUtils.isEmpty(code)) {
        return;
      }

      ImageLoader imageLoader = ImageLoader.getInstance();
      // The code text is rendered locally by ImageLoader into a bitmap sized in dp (106 by 34,
      // plus two more dp values) converted to pixels for the current screen density.
      Bitmap bitmap = imageLoader.createCodeBitmap(code, DensityUtils.dpToPx(PhoneRegisterActivity.this, 106.0F),
          DensityUtils.dpToPx(PhoneRegisterActivity.this, 34.0F), DensityUtils.dpToPx(PhoneRegisterActivity.this, 15.0F),
          DensityUtils.dpToPx(PhoneRegisterActivity.this, 25.0F));
      picVerifyCodeImageView.setImageBitmap(bitmap);
    }
  }
}
