/*
 * Button that opens the recharge service page in RechargeServiceWebviewActivity, passing the page
 * address as the "url" extra. On construction it requests the logged-in user's card using the
 * stored login values. A successful parse picks the VIP address when the wealth level is above 14,
 * and the standard address otherwise. serviceUrl and currentUser are static, so all instances
 * share them, and a click opens whichever address was set last.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.activity.RechargeServiceWebviewActivity;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.UserModel;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.UserModelParser;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeServiceButton extends Button implements JsonResponseHandler{
	private static String serviceUrl = "http://www.live.example/special/service/";
	private static UserModel currentUser;

	public RechargeServiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClick(context);
		
	}

	public RechargeServiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClick(context);
	}

	public RechargeServiceButton(Context context) {
		super(context);
		setupClick(context);
	}
	
	private void setupClick(final Context context)
	{
		// Every construction sends its own request, so each inflated button triggers one.
		loadUserInfo();
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RechargeServiceWebviewActivity.class);
				// serviceUrl is read when the click happens, so an address set after construction
				// is used.
				intent.putExtra("url", serviceUrl);
				context.startActivity(intent);
			}
		});
	}
	private void loadUserInfo() {
		//加载用户信息
		RequestParams params = new RequestParams();
		params.put("userId", LoginInfo.getUserId());
		params.put("token", LoginInfo.getNewToken());
		params.put("timeStamp", LoginInfo.getTimestamp());
		params.put("random", LoginInfo.getRandom());
		String url = AppConfig.apiHost+"/chat/member/userCard.htm";
		// This button receives the result through onSuccess or onFailure.
		HttpClient.request(url, params, RechargeServiceButton.this);
		
	}

	@Override
	public void onSuccess(String result, int statusCode, Header[] headers, JSONObject json) {
		try {
			// A null parse result, or any exception from parsing, leaves the current address
			// unchanged.
			currentUser = UserModelParser.parse(getContext(), json);
			if (currentUser != null) {
				updateServiceUrl();
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onFailure(String result, int statusCode, Header[] headers, Throwable throwable, String message) {
		// On failure only a toast is shown, and the address stays as it was.
		Toast.makeText(getContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
	}
	
	private void updateServiceUrl()
	{
		// For example, level 15 and above gets the VIP address, while level 14 gets the standard
		// one.
		if(currentUser.getWealthLevel()>14)
		{
			serviceUrl = "http://www.live.example/special/vipservice/";
		}
		else
		{
			serviceUrl = "http://www.live.example/special/service/";
		}
	}

}
