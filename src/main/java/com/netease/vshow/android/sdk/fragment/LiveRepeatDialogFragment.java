/*
 * A dialog asking whether to continue in a live room. Cancel closes the dialog and finishes the
 * host RoomActivity; continue asks the activity to join the room and then closes the dialog. It
 * reuses a shared white-theme dialog layout, setting its button and tip texts in initViews. Each
 * time it resumes it stretches its window to full width at a fixed height.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;

public class LiveRepeatDialogFragment extends DialogFragment implements OnClickListener {
	
	private RoomActivity activity;
	private View contentView;
	private TextView tipText;
	private Button negativeButton;
	private Button positiveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (RoomActivity)getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the full-width, fixed-height size is reapplied whenever the
		// dialog comes back to the front.
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog gets its content, which is why
		// this comes first in onCreateView.
		this.getDialog().requestWindowFeature(STYLE_NO_TITLE);
		// An empty BitmapDrawable replaces the default window background, so only the inflated
		// layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
		contentView = inflater.inflate(R.layout.dialog_white_theme_layout, null, false);
		initViews();
		return contentView;
	}
	
	/**
	 * The layout is shared, so the button and tip texts are set here rather than in the layout.
	 */
	private void initViews() {
		negativeButton = (Button)contentView.findViewById(R.id.negativeButton);
		negativeButton.setText(R.string.live_repeat_cancel_text);
		positiveButton = (Button)contentView.findViewById(R.id.positiveButton);
		positiveButton.setText(R.string.live_repeat_continue_text);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		tipText = (TextView)contentView.findViewById(R.id.dialog_tv);
		tipText.setText(R.string.live_repeat_tip_text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.negativeButton) {
			// Cancel ends the whole room activity, not just the dialog.
			dismiss();
			activity.finish();
		}
		else if (id == R.id.positiveButton) {
			activity.joinRoom();
			dismiss();
		}
	}
	
	
}
