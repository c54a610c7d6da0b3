/*
 * Shows the edit dialogs for a user's profile during initial setup, picking one by an integer
 * field index, and writes each confirmed choice into the local profile table through
 * ProfileTableUtils. init must run first, because every dialog reads the static titles, user id
 * and application context it stores. showEditDialog routes an index to one builder. Each builder
 * reads the current stored value or keys to preselect its widget. On confirm it stores a display
 * text with one or two numeric keys, then calls onIndexChanged, and some builders also notify the
 * shared listener. initDefaultValues fills the age, area and one other requirement field from the
 * user's stored data. Two nested AsyncTask classes upload an image and submit user info.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.AgeRangeDialog;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.DatePickerDialog;
import com.netease.huatian.view.HeightRangeDialog;
import com.netease.huatian.view.IncomeRangeDialog;
import com.netease.huatian.view.PlacePickerDialog;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds only static state and methods, so every dialog shares the same context, user id, titles,
 * listener and pending nickname.
 */
public class InitProfileUtils {
	/**
	 * Application context set by init. The dialogs, toggleKeyboard and initDefaultValues use it
	 * for resources, system services and profile table access, so init must have run before any of
	 * them.
	 */
	private static Context appContext = null;
	/**
	 * User id captured by init and used by almost every profile write. The nickname check result
	 * is the exception, because it reads the user id again at the moment it is stored.
	 */
	private static String userId = null;
	/**
	 * Dialog titles indexed by the same field index that showEditDialog receives. They are loaded
	 * once and kept across later init calls.
	 */
	private static String[] titles;
	/**
	 * Optional progress callback that is checked for null before every use. Because it is static,
	 * only one listener is active at a time.
	 */
	private static InitInfoInterface listener;
	/**
	 * The last nickname the user confirmed. It outlives the dialog, so the async check reads it,
	 * and a reopened dialog can refill it after the stored value was cleared.
	 */
	private static String pendingInput;

	public static void setListener(InitInfoInterface listener) {
		InitProfileUtils.listener = listener;
	}

	/**
	 * Titles are read only on the first call, but the user id and application context are replaced
	 * on every call, so a later init for another user updates both.
	 */
	public static void init(Context context) {
		if (titles == null) {
			titles = context.getResources().getStringArray(2130903129);
		}
		userId = Utils.getUserId(context);
		appContext = AppUtil.toAppContext(context);
	}

	/**
	 * Gender picker made of two checkboxes that act as a radio pair. Male is stored with key 1 and
	 * female with key 2, and the matching resource string is stored as the text.
	 */
	private static void showGenderDialog(Context context, int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427940);
		final CheckBox maleBox = (CheckBox) dialog.findViewById(2131297928);
		final CheckBox femaleBox = (CheckBox) dialog
				.findViewById(2131297164);

		// The stored text is compared with the two gender strings to preselect a box. Any other
		// value, including empty, leaves both unchecked.
		String current = ProfileTableUtils.getProfileValueOrEmpty(appContext,
				index);
		if (appContext.getString(2131625136).equals(current)) {
			maleBox.setChecked(true);
		} else if (appContext.getString(2131624562).equals(current)) {
			femaleBox.setChecked(true);
		}

		// Checking one box unchecks the other, and unchecking one checks the other. The chain
		// stops on its own: setChecked on box B fires B's listener, which sets A to the state A
		// already has, so no further change event fires.
		maleBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				femaleBox.setChecked(!isChecked);
			}
		});
		femaleBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				maleBox.setChecked(!isChecked);

			}
		});
		// If neither box was ever touched, nothing is saved. The listener and onIndexChanged still
		// run in that case.
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (maleBox.isChecked()) {
					ProfileTableUtils.saveProfileValue(appContext, userId,
							index, appContext.getString(2131625136),
							1);
				} else if (femaleBox.isChecked()) {
					ProfileTableUtils.saveProfileValue(appContext, userId,
							index, appContext.getString(2131624562),
							2);
				}
				if (listener != null) {
					listener.onCompleteGender();
				}
				onIndexChanged(index);
			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Free-text dialog used for fields 7, 10 and 19. An empty entry is stored as a single space.
	 */
	private static void showTextInputDialog(Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427941);

		final EditText input = (EditText) dialog
				.findViewById(2131298135);
		String current = ProfileTableUtils.getProfileValueOrEmpty(appContext,
				index);
		// A single space is how an empty text is saved (see the confirm handler), so it is shown
		// as an empty field.
		if (" ".equals(current)) {
			current = "";
		}
		if (!TextUtils.isEmpty(current)) {
			input.setText(current);
			input.setSelection(current.length());
		} else if (index == 19) {
			input.setText("http://weibo.com/u/");
			input.setSelection("http://weibo.com/u/".length());
		}
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				// An empty entry becomes one space, which is the counterpart of the check made
				// when the dialog opens.
				if (value.equals("")) {
					value = " ";
				}
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, -1);
				onIndexChanged(index);

				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.setLeftButton(2131625262, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Numeric dialog used for field 14. It stores the typed digits as text with key -1.
	 */
	private static void showNumberInputDialog(Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427943);

		final EditText input = (EditText) dialog
				.findViewById(2131299283);
		String current = ProfileTableUtils.getProfileValueOrEmpty(appContext,
				index);
		// "0" is the stored form of "no value", so the field is shown empty instead.
		if ("0".equals(current)) {
			current = "";
		}
		if (!TextUtils.isEmpty(current)) {
			input.setText(current);
			input.setSelection(current.length());
		}

		// The confirm button does not close the dialog by itself. Invalid input can then return
		// early and leave the dialog open, and valid input dismisses it explicitly after saving.
		dialog.setRightNoAutoDismiss();
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				if (value.equals("")) {
					value = "0";
				}
				// A value that fails to parse leaves -1, which the range check rejects. Traces:
				// "abc" gives -1 and is rejected, "" becomes "0" and is saved, "24" is rejected,
				// "170" is saved.
				int age = -1;
				try {
					age = Integer.parseInt(value);
				} catch (Exception e) {
					L.error(e);
				}

				// 0 clears the value, other values must lie within 25..400
				if (age > 0 && (age > 400 || age < 25) || age < 0) {
					CustomToast.showThrottledShortToast(appContext, 2131626444);
					return;
				}
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, -1);
				onIndexChanged(index);
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.setLeftButton(2131625262, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Nickname dialog. The name is checked on the server asynchronously, and the field holds the
	 * marker string "检查中" until the result arrives.
	 */
	private static void showNickNameDialog(final Context context, final int index) {
		final String current = ProfileTableUtils.getProfileValueOrEmpty(
				appContext, index);
		// While the marker is stored, a check is still running, so no second dialog opens.
		if (current.equals("检查中")) {
			return;
		}

		toggleKeyboard();

		final CustomDialog dialog = new CustomDialog(context);
		// Outside-touch cancel is off and neither button closes the dialog automatically. Every
		// exit path hides the keyboard first and then dismisses.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427941);
		dialog.setRightNoAutoDismiss();
		dialog.setLeftNoAutoDismiss();

		final EditText text = (EditText) dialog
				.findViewById(2131298135);
		text.requestFocus();
		String str = current;
		if (" ".equals(str)) {
			str = "";
		}
		// When the stored name is empty, for example after a rejected check cleared it, the field
		// is refilled with the last confirmed input so the user can edit it.
		if (str.equals("检查中") || str.equals("")) {
			str = pendingInput;
		}
		if (!TextUtils.isEmpty(str)) {
			text.setText(str);
			text.setSelection(str.length());
		}
		// Shows the error view while the typed text fails HTUtils.isValidUsername and hides it
		// otherwise.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				View view = dialog
						.findViewById(2131297102);
				if (HTUtils.isValidUsername(s.toString())) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.setRightButton(2131625562,new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Stored in the static field so the async check and any later reopen of the dialog
				// see the same text.
				pendingInput = text.getText().toString();
				// Invalid or marker text shows the error and returns, and the dialog stays open
				// because of the no-auto-dismiss setting.
				if (pendingInput.equals("检查中") || pendingInput.equals("")
						|| !HTUtils.isValidUsername(pendingInput)) {
					View view = dialog
							.findViewById(2131297102);
					view.setVisibility(View.VISIBLE);
					return;
				}

				// The marker is written and the check started only when a network is available.
				// Without one, nothing is stored, but the listener still runs and the dialog
				// closes.
				if (NetworkUtils.isNetworkAvailable(appContext)
						&& !pendingInput.equals("")) {
					// The marker is written before the request so showNickNameDialog refuses to
					// reopen until the result replaces it.
					ProfileTableUtils.updateProfileValue(appContext, userId,
							index, "检查中", -1);
					// The callable given to ThreadHelp.async calls ProfileDataApi.checkNickName
					// with pendingInput, and the returned map goes to the Consumer below.
					ThreadHelp.async(new ThreadHelp.Fun() {

						@Override
						public Object call() {
							return fetchProfile();
						}

						public HashMap<String, Object> fetchProfile() {
							return ProfileDataApi.checkNickName(appContext,
									pendingInput);
						}
					}).subscribe(new Consumer<HashMap<String, Object>>() {
						@Override
						public void accept(HashMap<String, Object> map) throws Exception {
							// Code 1 stores the nickName returned in the response. Any other code
							// stores "" and shows the server's apiErrorMessage. Field index 1 is
							// written directly, which is the nickname case in showEditDialog.
							if (Utils.getCodeFromMap(map) == 1) {
								ProfileTableUtils
										.updateProfileValue(
												appContext,
												Utils.getUserId(appContext),
												1,
												HashMapUtils.getString(map,
														"nickName"),
												-1);
							} else {
								ProfileTableUtils.updateProfileValue(
										appContext, Utils.getUserId(appContext),
										1, "", -1);
								String message = HashMapUtils.getString(map,
										"apiErrorMessage");
								CustomToast.showThrottledShortText(appContext, message);
							}
							if (listener != null) {
								listener.onCompleteName();
							}
						}
					});
				}
				// The listener is told right away on close, and the async consumer tells it again
				// when the check finishes.
				if (listener != null) {
					listener.onCompleteName();
				}

				// The soft keyboard is hidden using both the window token and the application
				// window token of the field.
				InputMethodManager imm = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							text.getApplicationWindowToken(), 0);
				}
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							text.getApplicationWindowToken(), 0);
				}
				dialog.dismiss();
			}
		});

		dialog.setLeftButton(2131625262, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							text.getApplicationWindowToken(), 0);
				}
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Height picker with 61 entries covering 150 to 210 cm.
	 */
	private static void showHeightDialog(Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);
		final String[] heights = new String[61];
		for (int i = 0; i <= 60; i++) {
			// Java evaluates i + 150 first as integer addition and then appends the unit, so i = 0
			// gives "150cm" and i = 60 gives "210cm".
			heights[i] = i + 150 + "cm";

		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, heights);
		wheel.setViewAdapter(adapter);
		wheel.setViewWidth(100);

		int[] keys = ProfileTableUtils.getProfileKeys(appContext, index);
		// The stored key is in centimetres. A key below 150, including an unset one, preselects
		// item 20, which is 170cm.
		wheel.setCurrentItem(keys[0] >= 150 ? keys[0] - 150 : 20);

		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the label and item + 150 as the key, so item 25 stores "175cm" with key
				// 175.
				String value = heights[wheel.getCurrentItem()];
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, wheel.getCurrentItem() + 150);
				onIndexChanged(index);
				if (listener != null) {
					listener.onCompleteHeight();
				}
			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	private static void showBirthdayDialog(Context context, int index) {
		// The date picker is preset from the stored text. The chosen date is stored as
		// year-month-day without zero padding, so (1990, 5, 3) is stored as "1990-5-3" with key
		// -1.
		new DatePickerDialog(context, titles[index]) {

			@Override
			public String getDefaultDate() {
				return ProfileTableUtils.getProfileValueOrEmpty(appContext, index);
			}

			@Override
			public void onDateSet(int year, int month, int day) {
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						year + "-" + month + "-" + day, -1);
				onIndexChanged(index);
				if (listener != null) {
					listener.onCompleteBirthDay();
				}
			}
		}.show();
	}

	/**
	 * Marriage picker. Besides its own field, it changes the field at index + 1 when the last
	 * option is chosen or left.
	 */
	private static void showMarriageDialog(final Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);
		wheel.setViewWidth(200);
		final String[] options = appContext.getResources().getStringArray(
				2130903090);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, options);
		wheel.setViewAdapter(adapter);

		int[] keys = ProfileTableUtils.getAdjustedKeys(appContext, index,
				0, false);
		int key = keys[0];
		wheel.setCurrentItem(key);
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Keys are 1-based wheel positions, so item 0 stores options[0] with key 1.
				int key = wheel.getCurrentItem() + 1;
				String value = options[key - 1];
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, key);
				String str = appContext.getString(2131625563);

				// Choosing the last option first saves the current key of field index + 1 under
				// "last_post", then sets that field to a fixed text with key 5. The save must come
				// first, or the saved key would already be 5.
				if (key == options.length) {
					PrefHelper.putInt2("last_post",
							ProfileTableUtils.getWeight9Key(appContext));
					ProfileTableUtils.updateProfileValue(appContext, userId,
							index + 1, str, 5);
				} else {
					// Leaving the last option restores field index + 1 from "last_post" only if
					// that field still has key 5. The text comes from getPostText, and the default
					// is -1 if nothing was ever saved.
					if (ProfileTableUtils.getWeight9Key(appContext) == 5) {
						int key1 = PrefHelper.getInt2("last_post",
								-1);
						ProfileTableUtils
								.updateProfileValue(
										appContext,
										userId,
										index + 1,
										ProfileMapUtils.getPostText(
												appContext, key1), key1);
					}
				}
				onIndexChanged(index);

			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Children picker. It stores the 1-based wheel position as the key and the matching option as
	 * the text.
	 */
	private static void showChildrenDialog(final Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);
		final String[] options = appContext.getResources().getStringArray(
				2130903126);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, options);
		wheel.setViewAdapter(adapter);

		int[] keys = ProfileTableUtils.getAdjustedKeys(appContext, index,
				0, false);
		int key = keys[0];
		wheel.setCurrentItem(key);
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int key = wheel.getCurrentItem() + 1;
				String value = options[key - 1];
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, key);
				onIndexChanged(index);

			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Generic single-choice wheel for an option array resource. A width of 0 or less falls back to
	 * 130. Every field routed here triggers onCompleteDegree on confirm.
	 */
	private static void showOptionDialog(final Context context, final int index,
			final int resId, int width) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);
		if (width > 0) {
			wheel.setViewWidth(width);
		} else {
			wheel.setViewWidth(130);
		}
		final String[] options = appContext.getResources()
				.getStringArray(resId);

		L.log("setOtherValues", options[0]);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, options);
		wheel.setViewAdapter(adapter);

		// Preselection uses getAdjustedKeys with offset 2, while the marriage and children pickers
		// use 0.
		int[] keys = ProfileTableUtils.getAdjustedKeys(appContext, index,
				2, false);
		int key = keys[0];
		wheel.setCurrentItem(key);
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int key = wheel.getCurrentItem() + 1;
				String value = options[key - 1];
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, key);
				onIndexChanged(index);
				if (listener != null) {
					listener.onCompleteDegree();
				}

			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Income picker. A width of 0 or less keeps the wheel's own default width.
	 */
	private static void showIncomeDialog(Context context, final int index, final int resId,
			final int width) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);
		if (width > 0) {
			wheel.setViewWidth(width);
		}
		final String[] options = appContext.getResources()
				.getStringArray(resId);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, options);
		wheel.setViewAdapter(adapter);
		int[] keys = ProfileTableUtils.getAdjustedKeys(appContext, index,
				0, true);
		int key = keys[0];
		// The wheel is preselected three items after the adjusted key.
		wheel.setCurrentItem(key + 3);
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int key = wheel.getCurrentItem() + 1;
				String value = options[key - 1];
				// The stored key equals the wheel item index, except that item 0 stores -1. Item 0
				// gives key -1, and item 4 gives options[4] with key 4.
				if (key - 1 == 0) {
					key = -1;
				} else {
					key = key - 1;
				}
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, key);
				onIndexChanged(index);
				if (listener != null) {
					listener.onCompleteIncoming();
				}
			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Residence picker for fields 3 and 16. It stores the text with the province and city keys,
	 * and copies both keys into the loaded user page info, if any, as reqProvince and reqCity.
	 */
	private static void showPlaceDialog(Context context, final int index) {
		new PlacePickerDialog(context, titles[index]) {

			@Override
			public int[] getInitialIndexes() {
				return ProfileTableUtils.getProfileKeys(appContext, index);
			}

			@Override
			public void onPlaceSelected(String text, int provinceKey,
					int cityKey) {
				ProfileTableUtils.updateProfileValue(context, userId,
						index, text, provinceKey, cityKey);
				if (UserInfoManager.getManager().getUserPageInfo() != null) {
					UserInfoManager.getManager().getUserPageInfo().reqProvince = String
							.valueOf(provinceKey);
					UserInfoManager.getManager().getUserPageInfo().reqCity = String
							.valueOf(cityKey);
				}
				onIndexChanged(index);
				if (listener != null) {
					listener.onCompletePlace();
				}
			}
		}.show();
	}

	/**
	 * Income range picker. The stored keys are converted with toSpinnerIndex to preselect the
	 * picker. The chosen indexes are stored as-is and copied into reqSalaryStart and reqSalaryEnd
	 * when user page info is loaded.
	 */
	private static void showIncomeRangeDialog(Context context, final int index) {
		new IncomeRangeDialog(context, titles[index]) {
			@Override
			public int[] getInitialIndexes() {
				int[] keys = ProfileTableUtils.getProfileKeys(appContext, index);
				return new int[] { ProfileMapUtils.toSpinnerIndex(keys[0]),
						ProfileMapUtils.toSpinnerIndex(keys[1]) };
			}

			@Override
			public void onRangeSelected(String text, int minIndex, int maxIndex) {
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						text, minIndex, maxIndex);
				if (UserInfoManager.getManager().getUserPageInfo() != null) {
					UserInfoManager.getManager().getUserPageInfo().reqSalaryStart = String
							.valueOf(minIndex);
					UserInfoManager.getManager().getUserPageInfo().reqSalaryEnd = String
							.valueOf(maxIndex);
				}
				onIndexChanged(index);
			}
		}.show();
	}

	private static void showHeightRangeDialog(Context context, final int index) {
		new HeightRangeDialog(context, titles[index]) {
			@Override
			public int[] getCurrentRange() {
				return ProfileTableUtils.getProfileKeys(appContext, index);
			}

			@Override
			public void onSelected(String text, int minIndex, int maxIndex) {
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						text, minIndex, maxIndex);
				onIndexChanged(index);
			}
		}.show();
	}

	/**
	 * Education requirement picker. Unlike the other wheels, it stores the 0-based item index as
	 * the key.
	 */
	private static void showEducationRequirementDialog(Context context, final int index) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setDialogTitle(titles[index]);
		dialog.setCustomViewRes(2131427983);

		final WheelView wheel = (WheelView) dialog
				.findViewById(2131298773);

		final String[] options = appContext.getResources().getStringArray(
				2130903069);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, options);
		wheel.setViewAdapter(adapter);

		int[] keys = ProfileTableUtils.getAdjustedKeys(appContext, index,
				-1, false);
		int key = keys[0];
		// The stored key is shifted by one for preselection, and the confirm handler stores the
		// item index unshifted. Item 0 stores options[0] with key 0.
		wheel.setCurrentItem(key + 1);
		dialog.setRightButton(2131625562, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int key = wheel.getCurrentItem() + 0;
				String value = options[key];
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						value, key);
				if (UserInfoManager.getManager().getUserPageInfo() != null) {
					UserInfoManager.getManager().getUserPageInfo().reqEducation = String
							.valueOf(key);
				}
				onIndexChanged(index);
			}
		});

		dialog.setLeftButton(2131625262, null).show();
	}

	/**
	 * Area requirement picker. It adds a leading "whole province" entry to each city list and
	 * handles provinces that have no city list.
	 */
	private static void showAreaRequirementDialog(Context context, final int index) {
		new PlacePickerDialog(context, titles[index]) {

			@Override
			public int[] getInitialIndexes() {
				return ProfileTableUtils.getProfileKeys(appContext, index);
			}

			// provinces that are offered without a separate city list
			public boolean isSpecialCity(int provinceIndex) {
				return (0 <= provinceIndex && provinceIndex <= 3)
						|| (31 <= provinceIndex && provinceIndex <= 33)
						|| (provinceIndex == 35);
			}

			@Override
			public void selectIndex(WheelView wheel, int current) {
				// Moves the selection one item down to account for the leading entry, so a stored
				// index 0 selects item 1 and a negative index selects item 0.
				wheel.setCurrentItem(current >= 0 ? current + 1
						: 0);
			}

			@Override
			public void updateCities(WheelView wheel,
					WheelView cityWheel) {
				int index = wheel.getCurrentItem();
				// For the provinces listed in isSpecialCity, the city list holds only the province
				// name. Other provinces get CityTableUtils.getCities with the flag true.
				if (isSpecialCity(index)) {
					cities = new String[]{provinces[index]};
				} else {
					cities = CityTableUtils.getCities(context,
							wheel.getCurrentItem(), true);
				}

				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						context, cities);
				cityWheel.setViewAdapter(adapter);
				cityWheel.setCurrentItem(0);
			}

			@Override
			public void confirmSelection(WheelView wheel,
					WheelView cityWheel) {
				int provinceKeyIndex = wheel.getCurrentItem();
				int cityKeyIndex = cityWheel.getCurrentItem();
				String targetCity = null;
				// A special province, or city item 0, stores just the province name with a city
				// index of -1. Otherwise the stored text is the province and city names joined
				// with no separator.
				if (isSpecialCity(provinceKeyIndex) || cityKeyIndex == 0) {
					targetCity = provinces[provinceKeyIndex];
					cityKeyIndex = -1;
				} else {
					targetCity = provinces[provinceKeyIndex]
							+ cities[cityKeyIndex];
				}
				int provinceKey = CityTableUtils.getProvinceKey(context,
						provinceKeyIndex);
				// Passes cityKeyIndex - 1 to undo the leading entry, so city item 3 asks for city
				// 2. The whole-province case passes -2.
				int cityKey = CityTableUtils.getCityKey(context,
						provinceKeyIndex, cityKeyIndex - 1);

				onPlaceSelected(targetCity, provinceKey, cityKey);
			}

			@Override
			public void onPlaceSelected(String city, int provinceKey, int cityKey) {
				ProfileTableUtils.updateProfileValue(context, userId,
						index, city, provinceKey, cityKey);
				onIndexChanged(index);
			}
		}.show();
	}

	/**
	 * Age range picker. It is preset from the stored keys and stores the chosen text with both
	 * range indexes.
	 */
	private static void showAgeRangeDialog(Context context, final int index) {
		new AgeRangeDialog(context, titles[index]) {

			@Override
			public int[] getSelectedRange() {
				return ProfileTableUtils.getProfileKeys(appContext, index);
			}

			@Override
			public void onConfirm(String text, int minIndex, int maxIndex) {
				ProfileTableUtils.updateProfileValue(appContext, userId, index,
						text, minIndex, maxIndex);
				onIndexChanged(index);
			}
		}.show();
	}

	/**
	 * Any index without a case, such as 20, 26 or anything above 35, does nothing. The text and
	 * number fields toggle the keyboard before their dialog opens. Only cases 0 to 6 and 16 report
	 * an event, and each reports after its dialog call returns.
	 */
	public static void showEditDialog(Context context, final int index) {
		L.log("", "index=" + index);
		switch (index) {
		case 0:
			showGenderDialog(context, index);
			SimpleStatics.reportEventTag(appContext, "register", "gender");
			break;
		case 1:
			showNickNameDialog(context, index);
			SimpleStatics.reportEventTag(appContext, "register", "name");
			break;
		case 2:
			showBirthdayDialog(context, index);
			SimpleStatics.reportEventTag(appContext, "register", "birth");
			break;
		case 3:
		case 16:
			showPlaceDialog(context, index);
			SimpleStatics.reportEventTag(appContext, "register", "residence");
			break;
		case 4:
			showHeightDialog(context, index);
			SimpleStatics.reportEventTag(appContext, "register", "height");
			break;
		case 5:
			showIncomeDialog(context, index, 2130903087, 130);
			SimpleStatics.reportEventTag(appContext, "register", "salary");
			break;
		case 6:
			showOptionDialog(context, index, 2130903069, 100);
			SimpleStatics.reportEventTag(appContext, "register", "education");
			break;
		case 7:
		case 10:
		case 19:
			toggleKeyboard();
			showTextInputDialog(context, index);
			break;
		case 8:
			showMarriageDialog(context, index);
			break;
		case 9:
			showChildrenDialog(context, index);
			break;
		case 11:
			showOptionDialog(context, index, 2130903099, 160);
			break;
		case 12:
			showOptionDialog(context, index, 2130903085, 140);
			break;
		case 13:
			showOptionDialog(context, index, 2130903051, 0);
			break;
		case 14:
			toggleKeyboard();
			showNumberInputDialog(context, index);
			break;
		case 15:
			showOptionDialog(context, index, 2130903115, 100);
			break;
		case 17:
			showOptionDialog(context, index, 2130903055, 0);
			break;
		case 18:
			showOptionDialog(context, index, 2130903049, 0);
			break;
		case 21:
			showAgeRangeDialog(context, index);
			break;
		case 22:
			showAreaRequirementDialog(context, index);
			break;
		case 23:
			showHeightRangeDialog(context, index);
			break;
		case 24:
			showEducationRequirementDialog(context, index);
			break;
		case 25:
			showIncomeRangeDialog(context, index);
			break;
		case 27:
			showOptionDialog(context, index, 2130903162, 0);
			break;
		case 28:
			showOptionDialog(context, index, 2130903151, 0);
			break;
		case 29:
			showOptionDialog(context, index, 2130903071, 0);
			break;
		case 30:
			showOptionDialog(context, index, 2130903100, 0);
			break;
		case 31:
			showOptionDialog(context, index, 2130903052, 0);
			break;
		case 32:
			showOptionDialog(context, index, 2130903161, 0);
			break;
		case 33:
			showOptionDialog(context, index, 2130903086, 200);
			break;
		case 34:
			showOptionDialog(context, index, 2130903073, 0);
			break;
		case 35:
			showOptionDialog(context, index, 2130903056, 200);
			break;
		default:
			break;
		}
	}

	/**
	 * toggleSoftInput with these flags shows the keyboard when it is hidden and hides it when it
	 * is shown. It needs appContext from init.
	 */
	public static void toggleKeyboard() {
		InputMethodManager manager = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * The first block sets requirement defaults by the gender key. Gender 1 sets the height
	 * requirement (23); any other value sets the income requirement (25). Both are set to the same
	 * resource text with keys 0, 0, and an age range is chosen around the value returned by
	 * getMappedRow2.
	 */
	public static void initDefaultValues() {
		{
			int[] dateKeys = new int[2];
			int age = ProfileTableUtils.getMappedRow2(appContext,userId);
			int gender = ProfileTableUtils.getGenderByUser(appContext, userId);
			if (gender == 1) {
				ProfileTableUtils.setMatchHeight(appContext.getString(2131625320));
				ProfileTableUtils.updateProfileValue(appContext, userId, 23, appContext.getString(2131625320), 0, 0);
				// Traces for gender 1: a value of 30 gives the range 23 to 33, 25 gives 18 to 28,
				// and 60 gives 53 to 60.
				dateKeys[0] = age > 25 ? age - 7 : 18;
				dateKeys[1] = age < 57 ? age + 3 : 60;
			}else{
				ProfileTableUtils.updateProfileValue(appContext, userId, 25, appContext.getString(2131625320), 0, 0);
				// Traces for other genders: a value of 20 gives the range 18 to 27, 30 gives 27 to
				// 37, and 55 gives 52 to 60.
				dateKeys[0] = age > 21 ? age - 3 : 18;
				dateKeys[1] = age < 53 ? age + 7 : 60;
			}

			String ageText = ProfileMapUtils.getAgeRangeText(appContext, dateKeys[0],
					dateKeys[1]);
			ProfileTableUtils.setMatchAge(ageText);
			ProfileTableUtils.updateProfileValue(appContext, userId,
					21, ageText, dateKeys);
		}

		{
			// The area requirement (22) is derived from the first two keys of getRow3Keys, which
			// CityTableUtils.getAreaKeys turns into an area range.
			int[] keys = ProfileTableUtils.getRow3Keys(appContext, userId);
			int[] dateKeys = CityTableUtils.getAreaKeys(appContext, keys[0], keys[1]);
			String value = ProfileMapUtils.getPlaceRangeText(appContext, dateKeys[0],
					dateKeys[1]);
			ProfileTableUtils.updateProfileValue(appContext, userId,
					22, value, dateKeys);
		}

		// Message 1074 goes through SFBridgeManager only after both default blocks have been
		// stored.
		SFBridgeManager.send(1074);
	}

	/**
	 * Has no body, so the calls made from the confirm handlers currently do nothing.
	 */
	public static void onIndexChanged(int index) {

	}

	/**
	 * Uploads one image. execute must receive at least one String, because the arguments are
	 * copied into a String[] and only the first is used as the image URI.
	 */
	public static class UploadImageTask extends
			AsyncTask {
		private Context context;

		public UploadImageTask(Context context) {
			this.context = context;

		}

		@Override
		protected Object doInBackground(Object[] args) {
			return requestProfile(Arrays.copyOf(args, args.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			onProfileResult((HashMap<String, Object>) result);
		}

		protected HashMap<String, Object> requestProfile(String... uri) {
			return ProfileDataApi.uploadImage(context, uri[0]);
		}

		/**
		 * Any exception thrown while dismissing the static pop-up dialog is logged and ignored.
		 * The toast shows for every code except 522, including a missing code, which defaults to
		 * -1.
		 */
		protected void onProfileResult(HashMap<String, Object> map) {
			try {
				ProfilePopUpDialog.dialog.dismiss();
			} catch (Exception e) {
				L.error(e);
			}
			if (HashMapUtils.getInt(map, "code", -1) != 522) {
				CustomToast.showShortToast(2131626256);
			}
		}
	}

	/**
	 * Submits the user info with the id and code given to the constructor and ignores any execute
	 * arguments. setCallback must be called before the result arrives, because onSubmitResult uses
	 * the callback without a null check.
	 */
	public static class SubmmitInfo extends AsyncTask {
		Context context;
		String userId;
		String code;
		InitInfoInterface callback;

		public void setCallback(InitInfoInterface callback) {
			this.callback = callback;
		}

		public SubmmitInfo(Context context, String userId, String code) {
			this.context = context;
			this.userId = userId;
			this.code = code;
		}

		@Override
		protected Object doInBackground(Object[] args) {
			return requestSubmit();
		}

		@Override
		protected void onPostExecute(Object result) {
			onSubmitResult((HashMap<String, Object>) result);
		}

		protected HashMap<String, Object> requestSubmit(String... uri) {
			return ProfileDataApi.submitUserInfo(context, userId, code);
		}

		protected void onSubmitResult(HashMap<String, Object> map) {
			callback.onCompleteAddUserInfo(map);
		}
	}
}
