/*
 * Input bar for typing a song name and submitting a request. A button click and the keyboard's
 * Done action both call sendSongRequest, which checks room ownership, live state, login, user type
 * and coin balance. If all pass, it opens LiveSongDialogFragment with the name and the handler
 * supplied by LiveSongFragment. On a short balance, canOrder becomes false and the text is
 * cleared. The text watcher then turns the button into a recharge button, whose click opens the
 * login dialog or RechargeActivity until the user types again.
 */
package com.netease.vshow.android.sdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.DensityUtils;

/**
 * 录入对话匡
 * 
 */
public class LiveSongInputFragment extends Fragment implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText inputEditText;
	private Button orderButton;
	private LinearLayout inputLayout;
	private Handler resultHandler;

	private RoomActivity roomActivity;
	/**
	 * True while the button acts as a recharge button; only the text watcher sets it.
	 */
	private boolean needRecharge;
	/**
	 * Cleared when the balance check fails; while it is false, empty input switches the button to
	 * recharge mode.
	 */
	private boolean canOrder = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_song_input_fragment, null);
		roomActivity = (RoomActivity) getActivity();
		inputEditText = (EditText) view.findViewById(R.id.live_song_input_edit);
		orderButton = (Button) view.findViewById(R.id.live_song_input_btn);
		orderButton.setOnClickListener(this);
		orderButton.setText(R.string.song_order);
		// 44 pixels are converted to sp through DensityUtils. The watcher uses the same size for
		// the order label and 36 for the recharge label.
		orderButton.setTextSize(DensityUtils.px2sp(roomActivity, 44.0F));
		inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		inputEditText.setOnEditorActionListener(this);
		inputEditText.addTextChangedListener(textWatcher);

		inputLayout = (LinearLayout) view
				.findViewById(R.id.live_song_input_ll);

		return view;
	}

	@Override
	public void onClick(View button) {
		// In recharge mode, a logged-out user gets the login dialog and a logged-in user is sent
		// to RechargeActivity.
		if (button.getId() == R.id.live_song_input_btn) {
			if (!needRecharge) {
				sendSongRequest(inputEditText.getText().toString());
			} else {
				if (!LoginInfo.isLogin()) {
					LoginWindowDialogFragment dialogFragment = new LoginWindowDialogFragment();
					dialogFragment.show(roomActivity.getSupportFragmentManager(),
							"loginWindowDialogFragment");
				} else {
					Intent intent = new Intent(roomActivity,
							RechargeActivity.class);
					roomActivity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 发送点歌
	 */
	private void sendSongRequest(String songName) {
		// Empty input does nothing, and the nested checks run only for the room owner. When
		// isLoggedIn() is false a not-live toast appears, and when LoginInfo reports no login the
		// login dialog opens.
		if (!StringUtils.isEmpty(songName)) {// 发送点歌消息
			if (roomActivity.isRoomOwner()) {
				if (roomActivity.isLoggedIn()) {
					if (LoginInfo.isLogin()) {

						// Users of type 6 get the not-allowed toast instead of a request.
						if (roomActivity.getCurrentUser().getType() != 6) {
							long aslId = 0;
							// The coin price depends on anchor level: 500 below level 6, 1000 from
							// level 6 and 1500 from level 11. A level-8 anchor therefore needs
							// 1000, so a balance of 800 fails.
							int coinNeed = 500;
							if (roomActivity.getAnchor().getAnchorLevel() >= 11) {
								coinNeed = 1500;
							} else if (roomActivity.getAnchor()
									.getAnchorLevel() >= 6) {
								coinNeed = 1000;
							}

							if (roomActivity.getCurrentUser().getcCurrency() >= coinNeed) {
								LiveSongDialogFragment songDialogFragment = new LiveSongDialogFragment();
								Bundle bundle = new Bundle();
								bundle.putString("songName", songName);
								// aslId is always 0 on this path.
								bundle.putLong("aslId", aslId);
								songDialogFragment.setArguments(bundle);
								songDialogFragment.setHandler(resultHandler);
								songDialogFragment.show(roomActivity
										.getSupportFragmentManager(),
										"liveSongDialogFragment");
								// The keyboard is hidden once the confirmation dialog is up.
								KeyboardUtils.hideSoftInput(roomActivity, inputEditText);
							} else {
								// canOrder is set before the text is cleared because setText("")
								// fires the watcher with empty text, and the watcher reads
								// canOrder to switch the button to recharge mode.
								canOrder = false;
								inputEditText.setText("");
								inputEditText.setHint(getResources().getString(
										R.string.not_enough_bocoin));
							}

						} else {
							String result = getResources()
									.getString(R.string.live_toast_not_allow);
							Toast.makeText(roomActivity, result,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						LoginWindowDialogFragment dialogFragment = new LoginWindowDialogFragment();
						dialogFragment.show(roomActivity.getSupportFragmentManager(),
								"loginWindowDialogFragment");
					}
				} else {
					String result = getResources().getString(
							R.string.live_toast_not_live);
					Toast.makeText(roomActivity, result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is consumed; returning false leaves other actions to default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			sendSongRequest(inputEditText.getText().toString());
			return true;
		}
		return false;
	}

	/**
	 * LiveSongFragment calls this from its onCreate, and the handler is passed on to each song
	 * dialog.
	 */
	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * 清除输入框内容
	 */
	public void clearInput() {
		if (inputEditText != null) {
			inputEditText.setText("");
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any text restores the normal order button. Empty text takes its label from canOrder,
			// uses the pressed background, and picks one of two text colours by isGuest().
			if (s.length() > 0) {
				needRecharge = false;
				orderButton.setText(R.string.song_order);
				orderButton.setTextSize(DensityUtils.px2sp(roomActivity, 44.0F));
				orderButton.setBackgroundResource(R.drawable.live_song_order_normal);
				orderButton.setTextColor(Color.WHITE);
			} else {
				if (!canOrder) {
					needRecharge = true;
					orderButton.setText(R.string.mall_prop_purchase_goto_charge);
					orderButton.setTextSize(DensityUtils.px2sp(roomActivity, 36.0F));
				} else {
					needRecharge = false;
					orderButton.setText(R.string.song_order);
					orderButton.setTextSize(DensityUtils.px2sp(roomActivity, 44.0F));
				}
				orderButton.setBackgroundResource(R.drawable.live_song_order_pressed);
				if (roomActivity.isGuest()) {
					orderButton.setTextColor(0xffce7472);
				} else {
					orderButton.setTextColor(0xff856aa6);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
