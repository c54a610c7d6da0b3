/*
 * Shows a panel where the room owner picks how many of a chosen gift to send, checks that the
 * sender can afford it, and sends it. onCreateView binds every view and restores the last custom
 * quantity from preferences. The host must call setGift to supply the gift before sending can
 * work. One onClick handler handles every view by id: preset buttons, the custom-number input with
 * its dropdown list and OK button, recharge, and send. Sending checks login, updates combo state,
 * applies a check that depends on the gift type, then sendGift builds a GiftAction and passes its
 * string to roomActivity.sendMessage.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GiftAction;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;

import java.text.NumberFormat;

public class LiveGiftNumberSendFragment extends Fragment implements OnClickListener, OnItemClickListener {

	/**
	 * Supplies the rows of the dropdown list under the custom input, top to bottom. The list
	 * position is used directly as the index into this array by both the adapter and onItemClick.
	 */
	public static final int[] PRESET_NUMBERS = new int[] { 88, 66, 33, 18, 10 };

	private RoomActivity roomActivity;
	private RelativeLayout returnLayout;
	private TextView balanceText;
	private TextView boquanText;
	private ImageView giftIconView;
	private TextView giftNameText2;
	private ImageView closeButton;
	private TextView unitText;
	private View dividerView;
	private TextView giftNameText;
	private TextView customNumberText;
	private Button num9999Button;
	private Button num3344Button;
	private Button num1314Button;
	private Button num520Button;
	private Button num365Button;
	private Button num100Button;
	private Button num99Button;
	private Button num50Button;
	private Button numOtherButton;
	private View editTextLayout;

	private Button carLeftButton;
	private Button chargeRightButton;

	private Button sendButton;
	private ListView giftListView;
	private EditText inputEditText;
	private Button inputOkButton;
	private RelativeLayout sendPanel;

	/**
	 * Set only by setGift. While it is null, the send button shows the "choose gift or number"
	 * toast instead of sending.
	 */
	private Gift selectedGift;
	/**
	 * Written by the preset buttons, by resetSelection and by the OK button. The send path parses
	 * customNumberText rather than reading this field.
	 */
	private long sendNumber;
	private boolean inputFocused;
	/**
	 * Supplied by setGift. It decides whether gifts of type 6 may be sent.
	 */
	private boolean mvFundingStarted;
	/**
	 * Bound to the activity's main looper. setInputFocus uses it to defer showSoftInput until
	 * after the focus request.
	 */
	private Handler mainHandler;
	private InputMethodManager inputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes are not resolved
		// against container.
		View v = inflater.inflate(R.layout.live_gift_number_send_fragment, null);
		// The cast requires the host to be a RoomActivity; any other host throws
		// ClassCastException here.
		roomActivity = (RoomActivity) getActivity();
		// Must run before resetSelection, which touches the buttons and text views that initViews
		// binds.
		initViews(v);
		resetSelection();
		return v;
	}

	/**
	 * Binds every view and registers this fragment as the click listener for all clickable views
	 * and as the list's item listener. It reads roomActivity, so it must run after that field is
	 * set.
	 */
	private void initViews(View v) {
		giftNameText = (TextView) v.findViewById(R.id.live_gift_send_name);
		inputOkButton = (Button) v.findViewById(R.id.live_gift_number_input_ok_btn);
		inputEditText = (EditText) v.findViewById(R.id.live_gift_edit_text);
		giftListView = (ListView) v.findViewById(R.id.live_gift_list);
		sendPanel = (RelativeLayout) v.findViewById(R.id.live_gift_send_ll);
		giftListView.setOnItemClickListener(this);
		giftListView.setAdapter(new GiftNumberAdapter());
		inputMethodManager = (InputMethodManager) roomActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputOkButton.setOnClickListener(this);
		inputEditText.setOnClickListener(this);
		mainHandler = new Handler(roomActivity.getMainLooper());
		returnLayout = (RelativeLayout) v.findViewById(R.id.live_gift_return_layout);
		returnLayout.setClickable(true);
		returnLayout.setOnClickListener(this);
		balanceText = (TextView) v.findViewById(R.id.live_gift_balance);
		boquanText = (TextView) v.findViewById(R.id.live_gift_boquan);
		giftIconView = (ImageView) v.findViewById(R.id.live_gift_send_icon);
		giftNameText2 = (TextView) v.findViewById(R.id.live_gift_send_name2);
		// Holds the quantity that the send button actually parses. It is updated only from
		// sendNumber, never typed into directly here.
		customNumberText = (EditText) v.findViewById(R.id.live_gift_edit_text2);
		// A clickable overlay on the quantity display. Tapping it behaves exactly like the "other"
		// button.
		editTextLayout = v.findViewById(R.id.live_gift_edit_text_layout_view);
		editTextLayout.setClickable(true);
		editTextLayout.setOnClickListener(this);
		num9999Button = (Button) v.findViewById(R.id.live_gift_number_9999);
		num3344Button = (Button) v.findViewById(R.id.live_gift_number_3344);
		num1314Button = (Button) v.findViewById(R.id.live_gift_number_1314);
		num520Button = (Button) v.findViewById(R.id.live_gift_number_520);
		num365Button = (Button) v.findViewById(R.id.live_gift_number_365);
		num100Button = (Button) v.findViewById(R.id.live_gift_number_100);
		num99Button = (Button) v.findViewById(R.id.live_gift_number_99);
		num50Button = (Button) v.findViewById(R.id.live_gift_number_50);
		numOtherButton = (Button) v.findViewById(R.id.live_gift_number_other);
		num9999Button.setOnClickListener(this);
		num3344Button.setOnClickListener(this);
		num1314Button.setOnClickListener(this);
		num520Button.setOnClickListener(this);
		num365Button.setOnClickListener(this);
		num100Button.setOnClickListener(this);
		num99Button.setOnClickListener(this);
		num50Button.setOnClickListener(this);
		numOtherButton.setOnClickListener(this);
		carLeftButton = (Button) v.findViewById(R.id.live_gift_car_left);
		chargeRightButton = (Button) v.findViewById(R.id.live_gift_charge_right);
		carLeftButton.setOnClickListener(this);
		chargeRightButton.setOnClickListener(this);
		sendButton = (Button) v.findViewById(R.id.live_gift_send_btn);
		sendButton.setOnClickListener(this);
		closeButton = (ImageView) v.findViewById(R.id.live_gift_number_send_x);
		unitText = (TextView) v.findViewById(R.id.live_gift_number_send_ge);
		dividerView = v.findViewById(R.id.live_gift_number_send_line);
		resetSelection();
	}

	/**
	 * Returns the panel to its starting state: "other" selected, the last persisted custom
	 * quantity (default 1) in sendNumber and both text fields, panel and list collapsed, input
	 * unfocused. It runs on view creation and from setGift, so each newly chosen gift starts from
	 * the last custom quantity.
	 */
	private void resetSelection() {
		num9999Button.setSelected(false);
		num3344Button.setSelected(false);
		num1314Button.setSelected(false);
		num520Button.setSelected(false);
		num365Button.setSelected(false);
		num100Button.setSelected(false);
		num99Button.setSelected(false);
		num50Button.setSelected(false);
		numOtherButton.setSelected(true);
		PreferenceHelper helper = new PreferenceHelper(roomActivity.getApplicationContext());
		// Same key that the OK handler writes with putLong. The default of 1 applies when nothing
		// has been stored yet.
		sendNumber = helper.getLong("last_input_gift_number", 1l);
		customNumberText.setText("" + sendNumber);
		updateNumberTextSize();
		inputEditText.setText("" + sendNumber);
		// Selecting all on focus lets a new number typed by the user replace the old one instead
		// of appending to it.
		inputEditText.setSelectAllOnFocus(true);
		sendPanel.setVisibility(View.GONE);
		giftListView.setVisibility(View.GONE);
		setInputFocus(false);
	}

	/**
	 * Switches to the smaller text dimension once the shown quantity has four or more characters.
	 * For example, "1314" and "9999" use the smaller size while "520" uses the normal size. Call
	 * it after every setText on customNumberText.
	 */
	private void updateNumberTextSize() {
		if (customNumberText.getText().toString().length() >= 4) {
			customNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.live_gift_number_text_size_smaller));
		} else {
			customNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.live_gift_number_text_size));
		}
	}

	/**
	 * Combo state for the send button. comboCount counts sends since the last reset, and lastGift
	 * and lastNumber hold the gift and parsed quantity of the previous send attempt.
	 */
	private int comboCount = 0;
	private Gift lastGift;
	private long lastNumber;
	/**
	 * Restores the send button's normal label. It is posted 3000 ms after a qualifying send and
	 * reposted on each later one.
	 */
	public class SendResetTask implements Runnable{
		@Override
		public void run() {
			sendButton.setText(getActivity().getResources().getString(R.string.gift_send));
		}
	};
	private final SendResetTask resetTask = new SendResetTask();
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the fragment.
	 */
	private final Handler resetHandler = new Handler();

	@Override
	public void onDestroyView() {
		// Cancels a pending label reset so it does not run against sendButton after the view is
		// torn down.
		resetHandler.removeCallbacks(resetTask);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored unless the user owns the room, including recharge, return and the
		// preset buttons.
		if(!roomActivity.isRoomOwner()) {
			return;
		}

		// Empty input does nothing. Text that Long.valueOf rejects returns early and leaves the
		// panel open. On success the quantity is shown, stored for resetSelection to restore
		// later, the panel collapses and the keyboard hides.
		if (v.getId() == R.id.live_gift_number_input_ok_btn) {
			String str = inputEditText.getText().toString();
			if (!TextUtils.isEmpty(str)) {
				try {
					sendNumber = Long.valueOf(str);
				} catch (NumberFormatException ex) {
					return;
				}
				customNumberText.setText(sendNumber + "");
				updateNumberTextSize();
				new PreferenceHelper(roomActivity.getApplicationContext()).putLong("last_input_gift_number", sendNumber);
				sendPanel.setVisibility(View.GONE);
				giftListView.setVisibility(View.GONE);
				KeyboardUtils.hideKeyboard(roomActivity, inputEditText);
			}
		} else if (v.getId() == R.id.live_gift_send_btn) {
			// Logged-out users get the login dialog instead of any send logic.
			if (LoginInfo.isLogin()) {
				String str = customNumberText.getText().toString();
				if (selectedGift != null && !TextUtils.isEmpty(str)) {
					// A parse failure leaves the quantity at 0, which then passes through the
					// combo and type checks.
					long thisNumber = 0;
					try {
						thisNumber = Long.valueOf(str);
					} catch (NumberFormatException ex) {
					}

					if (selectedGift != null) {
						// A send qualifies for combo when effect is 0 with a quantity of at least
						// 11, or effect is above 0 with a quantity of at least 1. On the first
						// qualifying send the label switches to the combo text and a reset is
						// scheduled after 3 s. For example, effect 0 with quantity 10 does not
						// qualify and sets comboCount back to 0.
						comboCount++;
						if (comboCount == 1) {
                            if (selectedGift.getEffect() == 0 && thisNumber >= 11
                                    || selectedGift.getEffect() > 0 && thisNumber >= 1) {
                            	sendButton.setText(getActivity().getResources().getString(R.string.gift_combo_send));
                                resetHandler.postDelayed(resetTask, 3000);
                            }
                            else {
                            	comboCount = 0;
                            }
                        } else {
                        	// On later sends, both branches cancel the pending reset, show the
                        	// combo label and restart the 3 s countdown. The label therefore
                        	// reverts only 3 s after the last qualifying send. A different gift or
                        	// quantity additionally zeroes comboCount.
                        	if (lastGift != null && lastNumber != 0) {
        						if (selectedGift.getEffect() == 0 && thisNumber >= 11
        								|| selectedGift.getEffect() > 0 && thisNumber >= 1) {
        							if (lastGift.getGiftId() == selectedGift.getGiftId() && lastNumber == thisNumber) {
        								resetHandler.removeCallbacks(resetTask);
        								sendButton.setText(getActivity().getResources().getString(R.string.gift_combo_send));
        								resetHandler.postDelayed(resetTask, 3000);
        							}
        							else {
        								comboCount = 0;
        								resetHandler.removeCallbacks(resetTask);
        								sendButton.setText(getActivity().getResources().getString(R.string.gift_combo_send));
        								resetHandler.postDelayed(resetTask, 3000);
        							}
        						}
        						else {
        							comboCount = 0;
        						}
                            }
                        }

						// Recorded before the type checks below, so a send later rejected for low
						// balance still counts as the previous attempt.
						lastGift = selectedGift;
						lastNumber = thisNumber;
					}

					// The check depends on the gift type. Type 2 compares the quantity against
					// getAmount: with an amount of 5 and a quantity of 10, the "not enough" toast
					// appears. Type 11 checks boquan, type 6 needs mvFundingStarted, and every
					// other type checks cCurrency in sendGiftIfBalanceEnough.
					if (selectedGift.getType() == 2) {
						if (selectedGift.getAmount() < thisNumber) {
							Toast.makeText(roomActivity, getResources().getString(R.string.not_enough_num),
									Toast.LENGTH_SHORT).show();
						} else {
							sendGift(selectedGift, thisNumber);

						}
					} else if (selectedGift.getType() == 11) {
						// The total cost is price times quantity. For example, price 2 and
						// quantity 50 needs a boquan of at least 100.
						if (roomActivity.getCurrentUser().getBoquan() < (selectedGift.getPrice() * thisNumber)) {
							Toast.makeText(roomActivity, getResources().getString(R.string.not_enough_bojuan),
									Toast.LENGTH_SHORT).show();
						} else {
							sendGift(selectedGift, thisNumber);
						}

					} else if (selectedGift.getType() == 6) {// MV应援道具
						if (!mvFundingStarted) {
							String message = getResources().getString(R.string.live_toast_anchor_mv_funding_not_start);
							Toast.makeText(roomActivity, message, Toast.LENGTH_LONG).show();
						} else {
							sendGift(selectedGift, thisNumber);
						}
					} else {
						sendGiftIfBalanceEnough(selectedGift, thisNumber);
					}
				} else {
					String message = getResources().getString(R.string.live_toast_please_choose_gift_or_num);
					Toast.makeText(roomActivity, message, Toast.LENGTH_SHORT).show();
				}
			} else {
				new LoginWindowDialogFragment().show(roomActivity.getSupportFragmentManager(),
						"loginWindowDialogFragment");
			}
		} else if (v.getId() == R.id.live_gift_edit_text) {
			// Tapping the custom input opens the preset dropdown list.
			giftListView.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.live_gift_return_layout) {
			// Hides the room info and collapses both the input panel and the list.
			roomActivity.hideRoomInfo();
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.live_gift_car_left) {

		} else if (v.getId() == R.id.live_gift_charge_right) {
			// Recharge requires login first, the same as the positive button of the not-enough
			// dialog.
			if (!LoginInfo.isLogin()) {
				new LoginWindowDialogFragment().show(roomActivity.getSupportFragmentManager(),
						"loginWindowDialogFragment");
			} else {
				Intent intent = new Intent(roomActivity, RechargeActivity.class);
				roomActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.live_gift_number_9999) {
			// Each preset button sets the quantity, collapses the input panel and drops focus. The
			// persisted custom quantity is left unchanged, so a later resetSelection brings back
			// the last typed value.
			selectPresetNumber(9999);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_3344) {
			selectPresetNumber(3344);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_1314) {
			selectPresetNumber(1314);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_520) {
			selectPresetNumber(520);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_365) {
			selectPresetNumber(365);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_100) {
			selectPresetNumber(100);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_99) {
			selectPresetNumber(99);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_50) {
			selectPresetNumber(50);
			sendPanel.setVisibility(View.GONE);
			giftListView.setVisibility(View.GONE);
			setInputFocus(false);
		} else if (v.getId() == R.id.live_gift_number_other) {
			// Marks "other" selected, opens the panel and list, and focuses the input with the
			// keyboard. The shown quantity stays the same until OK is pressed.
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(true);
			sendPanel.setVisibility(View.VISIBLE);
			giftListView.setVisibility(View.VISIBLE);
			setInputFocus(true);
		} else if (v.getId() == R.id.live_gift_edit_text_layout_view) {

			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(true);
			sendPanel.setVisibility(View.VISIBLE);
			giftListView.setVisibility(View.VISIBLE);
			setInputFocus(true);
		}
	}

	/**
	 * Stores the value and selects exactly one button: the matching preset, or "other" for any
	 * value not listed. It then shows the value and resizes the text.
	 */
	private void selectPresetNumber(int i) {
		sendNumber = i;
		switch (i) {
		case 9999:
			num9999Button.setSelected(true);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 3344:
			num9999Button.setSelected(false);
			num3344Button.setSelected(true);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 1314:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(true);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 520:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(true);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 365:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(true);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 100:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(true);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 99:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(true);
			num50Button.setSelected(false);
			numOtherButton.setSelected(false);
			break;
		case 50:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(true);
			numOtherButton.setSelected(false);
			break;
		default:
			num9999Button.setSelected(false);
			num3344Button.setSelected(false);
			num1314Button.setSelected(false);
			num520Button.setSelected(false);
			num365Button.setSelected(false);
			num100Button.setSelected(false);
			num99Button.setSelected(false);
			num50Button.setSelected(false);
			numOtherButton.setSelected(true);
			break;
		}

		customNumberText.setText(sendNumber + "");
		updateNumberTextSize();
	}

	/**
	 * With true, the input becomes focusable, takes focus and marks inputFocused. showSoftInput is
	 * posted to mainHandler so it runs after the focus request has been handled. With false, the
	 * input clears focus and becomes unfocusable.
	 */
	private void setInputFocus(boolean flag) {
		// Guards calls made before initViews has bound the input.
		if (inputEditText != null) {
			if (flag) {
				inputEditText.setFocusable(true);
				inputEditText.setFocusableInTouchMode(true);
				inputEditText.requestFocus();
				inputFocused = true;
				mainHandler.post(new Runnable() {
					public void run() {
						inputMethodManager.showSoftInput(inputEditText, 0);
					}
				});
			} else {
				inputEditText.clearFocus();
				inputEditText.setFocusable(false);
				inputEditText.setFocusableInTouchMode(false);
				inputFocused = false;
			}
		}
	}

	/**
	 * Resets the quantity selection first, then stores the gift and the funding flag. It shows the
	 * gift's name in both labels and loads the icon through ImageLoader when the URL is non-empty.
	 * A null gift clears the selection but leaves the previous name and icon on screen.
	 */
	public void setGift(Gift gift, boolean mvFundingStarted) {
		resetSelection();
		this.selectedGift = gift;
		this.mvFundingStarted = mvFundingStarted;
		if (selectedGift != null) {
			giftNameText.setText(selectedGift.getName());
			giftNameText2.setText(selectedGift.getName());
			if (selectedGift.getImageUrl() != null && !TextUtils.isEmpty(selectedGift.getImageUrl())) {

				ImageLoader.getInstance().displayImage(gift.getImageUrl(), giftIconView);
			}
		}
	}

	/**
	 * Rejects with the same toast when price times quantity reaches 100000000, or when the
	 * quantity exceeds 9999. For example, price 20000 with quantity 5000 gives exactly 100000000
	 * and is rejected, even though 5000 is within 9999.
	 */
	private void sendGift(Gift gift, long number) {
		if (gift.getPrice() * number >= 100000000) {
			String str = getResources().getString(R.string.live_toast_9999_is_most_per_time);
			Toast.makeText(roomActivity, str, Toast.LENGTH_LONG).show();
			return;
		} else if (number > 9999) {
			String str = getResources().getString(R.string.live_toast_9999_is_most_per_time);
			Toast.makeText(roomActivity, str, Toast.LENGTH_LONG).show();
			return;
		}
		GiftAction action = new GiftAction();
		action.setFrom(roomActivity.getCurrentUser().getUserId());
		action.setGiftId(gift.getGiftId());
		action.setNum(number);
		// The recipient is the room's anchor when present. Otherwise it is the viewing user when
		// that user is an anchor, and otherwise a fixed id chosen by AppConfig.isDebug.
		if (roomActivity.getAnchor() != null) {
			action.setTo(roomActivity.getAnchor().getUserId());
		} else {
			if (roomActivity.getUserInfo().isAnchor()) {
				action.setTo(roomActivity.getUserInfo().getUserId());
			} else {
				if (AppConfig.isDebug) {
					action.setTo("-2660883297686620");
				} else {
					action.setTo("-4967268709775686499");
				}
			}
		}
		// The action is sent as its toString form through the room's message channel.
		roomActivity.sendMessage(action.toString());
	}

	/**
	 * Sends only when cCurrency covers price times quantity, then hides the keyboard. Otherwise it
	 * shows the dialog that offers recharge or choosing another gift.
	 */
	private void sendGiftIfBalanceEnough(Gift gift, long number) {
		if (roomActivity.getCurrentUser().getcCurrency() >= selectedGift.getPrice() * number) {
			sendGift(gift, number);
			KeyboardUtils.hideKeyboard(roomActivity, inputEditText);
		} else {
			String titleString = roomActivity.getResources().getString(R.string.not_enough_bocoin_send_gift_failed);
			String positiveButtonString = roomActivity.getResources().getString(
					R.string.mall_prop_purchase_goto_charge);
			String negativeButtonString = roomActivity.getResources().getString(R.string.see_other_gift);
			showNotEnoughDialog(titleString, positiveButtonString, negativeButtonString);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (giftListView.isShown()) {
			giftListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets the host close the dropdown list. The list is changed only when it is currently shown.
	 */
	public void hideGiftList(int type) {
		if (giftListView.isShown()) {
			giftListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (position >= PRESET_NUMBERS.length) {
			inputEditText.setText("");
		} else {
			int item = PRESET_NUMBERS[position];
			if (item == 0) {
				inputEditText.setText("");
				giftListView.setVisibility(View.GONE);
				setInputFocus(true);
			} else {
				inputEditText.setText(item + "");
				inputEditText.setSelection((item + "").length());
				giftListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One row per PRESET_NUMBERS entry. getItem returns the value and getItemId returns the
	 * position; getView reuses convertView when it is supplied.
	 */
	class GiftNumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PRESET_NUMBERS.length;
		}

		@Override
		public Object getItem(int position) {
			return PRESET_NUMBERS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(roomActivity).inflate(R.layout.live_gift_select_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.live_gift_select_text_view);
			if (position >= PRESET_NUMBERS.length) {
				textView.setText("");
			} else {
				textView.setText(PRESET_NUMBERS[position] + "");
			}
			return convertView;
		}

	}
	
	/**
	 * Formats with the default locale, no grouping and at most two fraction digits. For example,
	 * 1234.567 becomes "1234.57".
	 */
	public void showBalance(double money) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
		balanceText.setText(format.format(money));
	}

	/**
	 * Same formatting as showBalance, applied to the boquan label.
	 */
	public void showBoquan(double money) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
		boquanText.setText(format.format(money));
	}

	/**
	 * Builds an untitled dialog from already-resolved strings. The positive button opens recharge,
	 * or the login dialog when logged out; both buttons dismiss the dialog.
	 */
	public void showNotEnoughDialog(String titleRes, String positiveRes, String negativeRes) {
		final Dialog dialog = new Dialog(roomActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the default window background so only the inflated layout's own background is
		// drawn.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		final View v = roomActivity.getLayoutInflater().inflate(R.layout.dialog_white_theme_layout, null);
		((TextView) v.findViewById(R.id.dialog_tv)).setText(titleRes + "");
		Button myButton = (Button) v.findViewById(R.id.positiveButton);
		myButton.setText(positiveRes);
		myButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginInfo.isLogin()) {
					new LoginWindowDialogFragment().show(roomActivity.getSupportFragmentManager(),
							"loginWindowDialogFragment");
				} else {
					Intent intent = new Intent(roomActivity, RechargeActivity.class);
					roomActivity.startActivity(intent);
				}
				dialog.dismiss();
			}
		});

		Button networkSettingsButton = (Button) v.findViewById(R.id.negativeButton);
		networkSettingsButton.setText(negativeRes);
		networkSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		// The window is sized after setContentView: full width, with a fixed height taken from a
		// dimension resource.
		dialog.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT,
						roomActivity.getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
		dialog.show();
	}

}
