/*
 * Shows a grid of six report reasons the user can toggle. On submit it opens
 * LiveReportDialogFragment with the selected reason keys joined into a "type" parameter, plus the
 * reported and logged-in user ids. Each reason is a key and label pair stored in a SparseArray by
 * grid position; the label comes from string resources and the key is what goes into
 * selectedReasons. Tapping an item flips its check icon, text color and background through the
 * adapter's ViewHolder and adds or removes its key. Submit only acts for a room owner, and opens
 * the login dialog instead when nobody is logged in.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.ReportReasonAdapter;
import com.netease.vshow.android.sdk.adapter.ReportReasonAdapter.ViewHolder;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.StringUtils;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveReportFragment extends Fragment implements OnClickListener, OnItemClickListener {
	
	private RoomActivity activity;

	private ReportReasonAdapter adapter;
	/**
	 * Indices 0 to 5 match grid positions, so onItemClick can find a reason by position.
	 */
	private SparseArray<SimpleEntry<String , String>> reasons;
	private GridView gridView;
	private Button submitButton;
	/**
	 * Created on the first submit and reused afterwards, with fresh parameters set before each
	 * show.
	 */
	private LiveReportDialogFragment reportDialog;
	/**
	 * Holds the selected keys in the order they were tapped.
	 */
	private List<String> selectedReasons;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (RoomActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_report_fragment, null);
        // This has to run before the adapter is built, since the adapter receives the reasons. It
        // also resets selectedReasons to empty each time the view is created.
        initReasons();
        adapter = new ReportReasonAdapter(activity, reasons);
        gridView = (GridView)view.findViewById(R.id.live_report_grid_view);
        submitButton = (Button)view.findViewById(R.id.live_report_submit_button);
        submitButton.setOnClickListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
		return view;
	}
	
	private void initReasons() {
		reasons = new SparseArray<AbstractMap.SimpleEntry<String , String>>(6);
		reasons.put(0, new AbstractMap.SimpleEntry<String , String>("porn", getResources().getString(R.string.live_report_porn)));
		reasons.put(1, new AbstractMap.SimpleEntry<String , String>("ads", getResources().getString(R.string.live_report_ads)));
		reasons.put(2, new AbstractMap.SimpleEntry<String , String>("abuse", getResources().getString(R.string.live_report_abuse)));
		reasons.put(3, new AbstractMap.SimpleEntry<String , String>("sense", getResources().getString(R.string.live_report_sense)));
		reasons.put(4, new AbstractMap.SimpleEntry<String , String>("fake", getResources().getString(R.string.live_report_fake)));
		reasons.put(5, new AbstractMap.SimpleEntry<String , String>("other", getResources().getString(R.string.live_report_other)));
		selectedReasons = new ArrayList<String>();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored unless the activity reports the current user as room owner.
		if (v.getId() == R.id.live_report_submit_button && activity.isRoomOwner()) {
			if (!LoginInfo.isLogin()) {
				LoginWindowDialogFragment dialog = new LoginWindowDialogFragment();
				dialog.show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// When join returns null, the branch below shows a toast asking the user to choose
				// a type, and no dialog opens.
				String type = StringUtils.join(selectedReasons);
				if (type != null) {
					params.put("type", type);
					// The reported user is the anchor. If the anchor or its id is null, the id
					// from the activity's user info is used instead.
					String reportedUserId = (activity.getAnchor() == null || activity.getAnchor().getUserId() == null) ? activity.getUserInfo().getUserId() : activity.getAnchor().getUserId();
					params.put("reportedUserId", reportedUserId);
					params.put("loginUserId", activity.getCurrentUser().getUserId());
					if (reportDialog == null) {
						reportDialog = new LiveReportDialogFragment();
					}
					FragmentManager fm = activity.getSupportFragmentManager();
					reportDialog.setReportParams(params);
					reportDialog.show(fm, "reportDialog");
				} else {
					String text = getResources().getString(R.string.chat_report_toast_type_empty);
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewHolder vh = (ViewHolder)view.getTag();
		// Whether the item counts as selected is read from its check icon being shown, not from
		// selectedReasons. The icon and the list therefore need to stay in step.
		if (vh.checkIcon.isShown()) {
			vh.checkIcon.setVisibility(View.GONE);
			vh.titleView.setTextColor(activity.getResources().getColor(R.color.live_color_default));
			vh.itemLayout.setBackgroundResource(R.drawable.live_report_item_normal);
			// remove(Object) drops one matching key string. Because the icon state guards the add,
			// each key is added at most once.
			selectedReasons.remove(reasons.get(position).getKey());
		} else {
			vh.checkIcon.setVisibility(View.VISIBLE);
			vh.titleView.setTextColor(activity.getResources().getColor(R.color.bobo_main_color));
			vh.itemLayout.setBackgroundResource(R.drawable.live_report_item_checked);
			selectedReasons.add(reasons.get(position).getKey());
		}
	}
	
}
