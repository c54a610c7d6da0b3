/*
 * Inside a room, requests a user's card from the chat host and, on success, shows it in a
 * LiveUserinfoDialogFragment whose flag depends on who is looking; also turns a Bitmap into an
 * appendable image span. The request is asynchronous and the handler runs later, so the activity
 * may be finishing by then.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.fragment.LiveUserinfoDialogFragment;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间里打开用户的资料卡：取用户卡片后弹出资料框。自己看到自己的卡片，房主看到管理卡片
 */
public class ProfileNavigator {

	public static void openProfile(final RoomActivity activity, final String userId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// userId is sent as a form parameter; on failure only a log line is written and nothing is
		// shown.
		HttpClient.request(AppConfig.chatHost + "/chat/member/userCard.htm", params, new JsonResponseHandler() {
			@Override
			public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
				// Returns early if the activity is closing or the card has no user, so no dialog
				// is shown over a closing screen.
				if (activity.isFinishing() || response == null || response.isNull("user")) {
					return;
				}
				String flag;
				// Viewing one's own card wins over ownership, so an owner opening their own card
				// gets "self"; a null userId never matches.
				if (userId != null && userId.equals(LoginInfo.getUserId())) {
					flag = "self";
				} else if (activity.isRoomOwner()) {
					flag = "admin";
				} else {
					flag = "normal";
				}
				try {
					JSONObject json = new JSONObject();
					// The dialog receives the whole response wrapped as {"respBody": ...} and
					// serialized, since the Bundle carries the JSON as text.
					json.put("respBody", response);
					Bundle args = new Bundle();
					args.putString("flag", flag);
					args.putString("json", json.toString());
					LiveUserinfoDialogFragment dialog = new LiveUserinfoDialogFragment();
					dialog.setArguments(args);
					// Shown under the "userInfo" tag in the activity's support fragment manager.
					dialog.show(activity.getSupportFragmentManager(), "userInfo");
				} catch (JSONException e) {
					LogUtils.error("ProfileNavigator", "user card: " + e);
				}
			}

			@Override
			public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable,
					String errorResponse) {
				LogUtils.error("ProfileNavigator", "user card failed: " + statusCode);
			}
		});
	}

	/** 把图片做成一个可追加到文字后的图标 */
	public static SpannableString toImageSpan(Context context, Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// A BitmapDrawable's intrinsic size depends on the bitmap density relative to the
		// resources' density, so the icon may be scaled.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		SpannableString span = new SpannableString(" ");
		span.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
