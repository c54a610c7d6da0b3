/*
 * Shows a room's users in an XListView backed by UserListAdapter, with pull-to-refresh and
 * load-more turned off. Tapping a row opens that user's profile through ProfileNavigator, but only
 * if the row's item is a UserInfo with a non-null user id.
 */
package com.netease.vshow.android.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.UserListAdapter;
import com.netease.vshow.android.sdk.entity.UserInfo;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LiveMicroFragment extends Fragment {
	private UserListAdapter adapter;
	private XListView listView;
	private RoomActivity activity;
	private List<UserInfo> userList = new ArrayList<UserInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adapter = new UserListAdapter(getActivity());
		// The host must be a RoomActivity or this cast fails; the field is kept for the click
		// handler.
		this.activity = (RoomActivity) getActivity();
		View v = inflater.inflate(R.layout.live_micro_fragment, null);
		listView = (XListView) v.findViewById(R.id.live_micro_list_view);
		// With both pull gestures off, the list never asks to refresh or page by itself.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list header, so the item is read through the parent.
				// Entries without a user id open nothing.
				Object item = parent.getItemAtPosition(position);
				// Any row whose item is not a UserInfo is handled as having no user.
				UserInfo user = item instanceof UserInfo ? (UserInfo) item : null;
				if (user != null && user.getUserId() != null) {
					ProfileNavigator.openProfile(LiveMicroFragment.this.activity , user.getUserId());
				}
			}
		});
		return v;
	}
}
