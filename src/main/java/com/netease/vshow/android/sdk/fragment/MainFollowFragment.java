/*
 * Loads the logged-in user's followed anchors into a horizontally paged WidgetScrollGroup. Each
 * view creation requests the list, and onSuccess parses it into Follow items and wraps them with a
 * head marker item, plus a foot item when there are more than 14. It then sets a FollowAdapter and
 * starts the auto scroll. Marker items have roomId 0 and carry a fixed avatar string, which
 * onScrollItemClick uses to tell them apart. onScreenChanged moves the current marker between
 * pages, and FollowListener is told when loading ends or fails.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.MineFollowActivity;
import com.netease.vshow.android.sdk.adapter.FollowAdapter;
import com.netease.vshow.android.sdk.component.view.WidgetScrollGroup;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.Follow;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFollowFragment extends Fragment implements WidgetScrollGroup.OnScrollItemClickListener, WidgetScrollGroup.OnScreenChangeListener, JsonResponseHandler {

	private WidgetScrollGroup scrollGroup;

	private FollowListener listener;
	private Activity activity;
	private FollowAdapter adapter;

	/**
	 * The server's "follow" flag; when it is false, no adapter is set, whatever dataList holds.
	 */
	private boolean following;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_follow_fragment, null);
		scrollGroup = (WidgetScrollGroup) view.findViewById(R.id.main_follow_scroll_view);
		scrollGroup.setEventListener(this);
		activity = getActivity();
		// A request is made on every view creation, so recreating the view reloads the list.
		loadFollows();
		return view;
	}

	public void loadFollows() {
		HttpClient.requestJsonObject(AppConfig.SERVER_URL + "/spe-data/api/user/following.htm?loginUserId=" + LoginInfo.getUserId(), null, this);
	}

	/**
	 * Every key is required; a missing one throws JSONException, and onSuccess then clears the
	 * adapter.
	 */
	private List<Follow> parseFollows(JSONArray json) throws JSONException {
		List<Follow> result = new ArrayList<Follow>();

		JSONObject temp = null;
		for (int i = 0; i < json.length(); i++) {
			Follow follow = new Follow();
			temp = json.getJSONObject(i);
			follow.setCover(temp.getString("cover"));
			follow.setAnchorLevel(temp.getInt("anchorLevel"));
			follow.setLive(temp.getBoolean("isLive"));
			follow.setLiveId(temp.getLong("liveId"));
			follow.setNick(StringUtils.parseText((temp.getString("nick"))).toString());
			follow.setRoomId(temp.getInt("roomId"));
			follow.setTimeInterval(temp.getInt("timeInterval"));
			follow.setUserId(temp.getLong("userId"));
			follow.setAvatar(temp.getString("avatar"));
			follow.setUserNum(temp.getLong("userNum"));
			follow.setCityId(temp.getInt("cityId"));
			follow.setProvinceId(temp.getInt("provinceId"));
			follow.setUserOnline(temp.getInt("online_user_count"));
			result.add(follow);
		}
		return result;
	}

	@Override
	public void onScrollItemClick(WidgetScrollGroup wsg, View v, int position, long id) {
		Intent intent = new Intent();
		Follow follow = (Follow) wsg.getAdapter().getItem(position);
		// Only real follows have a non-zero roomId; a click on the head item does nothing, and a
		// click on the foot item opens the full follow list.
		if (follow.getRoomId() != 0) {
			//关注列表的点击事件
			intent.setClass(activity, LiveActivity.class);
			intent.putExtra("roomId", follow.getRoomId());
			activity.startActivity(intent);
		} else { // 点击头部或尾部
			if(follow.getAvatar().equals("follow_adapter_head"))
			{}
			else if(follow.getAvatar().equals("follow_adapter_foot"))
			{
				activity.startActivity(new Intent(activity, MineFollowActivity.class));
			}
		}
	}

	@Override
	public void onScreenScroll(WidgetScrollGroup wsg, int curScreen) {

	}

	@Override
	public void onScreenChanged(WidgetScrollGroup wsg, int curScreen) {
		if (scrollGroup.getScreenView(currentScreen) != null) {
			View previousChild = scrollGroup.getScreenView(currentScreen);
			if (previousChild.getTag() instanceof FollowAdapter.FollowViewHolder) {
				FollowAdapter.FollowViewHolder previousHolder = (FollowAdapter.FollowViewHolder) previousChild.getTag();
				previousHolder.currentMarker.setVisibility(View.GONE);
			}
		}

		if (scrollGroup.getScreenView(curScreen) != null) {
			View curChild = scrollGroup.getScreenView(curScreen);
			if (curChild.getTag() instanceof FollowAdapter.FollowViewHolder) {
				FollowAdapter.FollowViewHolder curHolder = (FollowAdapter.FollowViewHolder) curChild.getTag();
				curHolder.currentMarker.setVisibility(View.VISIBLE);
				scrollGroup.indexOfChild(curChild);
			}
		}
		currentScreen = curScreen;
	}

	@Override
	public void onScreenSettled(WidgetScrollGroup wsg, int curScreen) {

	}

	@Override
	public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
		try {
			// A missing "follow" key throws here and ends in the catch, which clears the adapter.
			following = response.getBoolean("follow");
			JSONArray json = null;
			// Any error reading dataList is swallowed and leaves json null, which is handled the
			// same way as an empty list.
			try{
				if(!response.isNull("dataList"))
				{json = response.getJSONArray("dataList");}}
			catch(Exception e){}
			if(!following || json == null)
			{
				adapter = null;
				scrollGroup.setAdapter(adapter);
				
			}else {
				List<Follow> follows = parseFollows(json);
				if(follows == null)
				{
					follows = new ArrayList<Follow>();
				}
				if(!following || follows.size() <= 0) {
					adapter = null;
					scrollGroup.setAdapter(adapter);
				}else {
					// The foot item is added before the head is inserted; for example, 15 follows
					// become 17 items: head, 15 follows, foot.
					if(follows.size() > 14)
					{
						follows.add(createFootItem());
					}
					follows.add(0, createHeadItem());
					adapter = new FollowAdapter(activity, follows);
					scrollGroup.setAdapter(adapter);
					scrollGroup.setOnScrollItemClickListener(this);

					scheduleAutoScroll();
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			adapter = null;
			scrollGroup.setAdapter(adapter);
		}
		// The listener hears onFollowLoaded on every success path, including empty lists and parse
		// errors.
		if(listener!=null)
		listener.onFollowLoaded();
	}

	private Follow createHeadItem() {
		Follow item = new Follow();
		item.setAvatar("follow_adapter_head");
		return item;
	}

	private Follow createFootItem() {
		Follow item = new Follow();
		item.setAvatar("follow_adapter_foot");
		return item;
	}

	@Override
	public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		
		LogUtils.warn("onFailure", AppConfig.SERVER_URL + "/spe-data/api/getUserCardRightMyFollow.htm?loginUserId=" + LoginInfo.getUserId());
        if(listener!=null)
		listener.onFollowFailed();

	}

	/**
	 * With more than one page, the first page is selected and marked at once; with more than five,
	 * a single move to page 1 is posted 5000 ms later.
	 */
	private void scheduleAutoScroll() {

		if (scrollGroup != null && scrollGroup.getChildCount() > 1) {
			scrollGroup.setCurScreen(0);
			onScreenChanged(null, 0);

			if (scrollGroup.getChildCount() > 5) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollGroup.setCurScreen(1);
					}
				}, 5000);
			}
		}

	}

	/**
	 * -1 means no page has been marked yet.
	 */
	private int currentScreen = -1;

	public void setFollowListener(FollowListener listener) {
		this.listener = listener;
	}

	public interface FollowListener {
		public void onFollowLoaded();

		public void onFollowFailed();
	}
}
