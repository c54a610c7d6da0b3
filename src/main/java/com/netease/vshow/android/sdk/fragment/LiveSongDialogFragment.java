/*
 * A confirmation dialog for ordering a song. It reads the aslId and song name from its arguments
 * and shows a price chosen from the anchor's level. On confirm it sends an OrderAction through the
 * host RoomActivity and posts message 1 to the caller's handler. setHandler has to be called
 * before confirm, because onClick posts to that handler.
 */
package com.netease.vshow.android.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.OrderAction;
import com.netease.vshow.android.sdk.activity.RoomActivity;

public class LiveSongDialogFragment extends DialogFragment implements OnClickListener {
	
	private RoomActivity activity;
	private long aslId;
	private String songName;
	/**
	 * The default price. onCreateView raises it by anchor level: 1000 from level 6 and 1500 from
	 * level 11, so a level-8 anchor shows 1000.
	 */
	private int price = 500;
	private Handler handler;
	private TextView priceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (RoomActivity)getActivity();
		// Arguments are required here. A missing aslId reads as 0.
		aslId = getArguments().getLong("aslId", 0);
		songName = getArguments().getString("songName");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature is requested before the dialog gets its content.
		getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		View view = inflater.inflate(R.layout.live_song_dialog_fragment, null);
		priceView = (TextView)view.findViewById(R.id.live_song_dialog_price);
		if (activity.getAnchor().getAnchorLevel() >= 11) {
			price = 1500;
		} else if (activity.getAnchor().getAnchorLevel() >= 6) {
			price = 1000;
		}
		// The price is only displayed; the order sends only the aslId and song name.
		priceView.setText(price + "");
		view.findViewById(R.id.live_song_dialog_sure_btn).setOnClickListener(this);
		view.findViewById(R.id.live_song_dialog_cancel_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.live_song_dialog_cancel_btn) {
			getDialog().dismiss();
		} else if (id == R.id.live_song_dialog_sure_btn) {
			OrderAction action = new OrderAction();
			action.setAslId(aslId);
			action.setSongName(songName);
			// The action's string form is what sendMessage receives.
			activity.sendMessage(action.toString());
			getDialog().dismiss();
			// Message what=1 tells the caller's handler that the order was sent. It is posted
			// after the dialog is dismissed.
			Message message = handler.obtainMessage();
			message.what = 1;
			message.sendToTarget();
		}
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
