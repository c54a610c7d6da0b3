/*
 * Lets the user enter a phone number and a verification code, request the code, and bind the
 * number to the account. initViews wires text and focus listeners that keep the error labels, the
 * get-code button and the action-bar button in step with the input. startGetVC and onActionClick
 * start loaders whose results arrive in onLoadFinished, which shows toasts or dialogs and
 * dismisses the shared progress dialog. After a successful code request, a Timer counts down on a
 * background thread and posts each tick to mHandler, which updates the get-code button. onCreate
 * needs a TASK_TYPE argument, or it finishes the host activity.
 */
package com.netease.huatian.module.welcome;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationFragment extends BaseLoaderFragment {
	/**
	 * CHECK_PHONE_TYPE and GET_COIN_TYPE are values of the TASK_TYPE argument; only
	 * CHECK_PHONE_TYPE changes behavior here, by relaxing the number check in checkFullPhoneNum.
	 */
	public static final int CHECK_PHONE_TYPE = 2;

	/**
	 * Loader id for binding the number, next to GET_VC_LOADER for requesting the code;
	 * onCreateLoader builds loaders and onLoadFinished dispatches results by these ids.
	 */
	private static final int ADD_MOBILE_LOADER = 3; // 绑定

	public static final int GET_COIN_TYPE = 1;
	private static final int GET_VC_LOADER = 1;
	private static final String FLAG = "flag";
	/**
	 * The what value for countdown messages; mHandler reacts to no other value.
	 */
	private static final int TIMER_MSG = 0;
    /**
     * Result code of the get-code request that makes onLoadFinished show the server message in a
     * dialog with a copy button.
     */
    public static final int SUSPICIOUS_DEVICES = 411;

	private static final String PASSWORD = "password";
	public static final String PHONENUM = "phonenum";
	public static final String VCODE = "vcode";
	public static final String TASK_TYPE = "task_type";
	private static final String VC_SOUCE_PHONE_NUBMER = "106500000000000";
	/**
	 * Replaced on each startTimer call and cancelled in onDestroyView; it stays null until the
	 * first successful code request.
	 */
	public Timer mTimer;

	protected TextView mErrorTextA;
	protected TextView mErrorTextB;
	protected TextView mErrorTextC;

	public Button mGetVCButton;

	public EditText mPhoneNumText;
	public EditText mVCText;
	private EditText mPasswordText;

	private Button mActionButton;

	private View mDeclareView;

	protected TextView mPhonenumTextErrorTv;

	public CustomProgressDialog mProgressDialog;

	// 这两个view是手机号和验证码的叉号
	private ImageView mRemovePhoneNumberIv;
	private ImageView mRemoveVcTextIv;
	/**
	 * Overwritten from the TASK_TYPE argument in onCreate.
	 */
	private int mTaskType = 0;

	/**
	 * The Timer runs on its own thread, so its ticks reach the button only through this handler.
	 * msg.obj holds the remaining seconds: 0 re-enables the button and restores its label, and any
	 * other value shows a label such as "42s". That trailing "s" is what setVCButtonState checks
	 * to keep the button disabled during the countdown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case TIMER_MSG:
					if ((Integer) msg.obj == 0) {
						mGetVCButton.setEnabled(true);
						mGetVCButton.setText(R.string.get_verification_code_button);
					} else {
						mGetVCButton.setText(msg.obj + "s");
					}
					break;
			}
		}
	};

	/**
	 * Enables the action-bar button only when the number passes checkFullPhoneNum and the code
	 * passes HTUtils.isShortNumeric. The catch also covers calls that arrive before setActionBar
	 * has created mActionButton, which would otherwise throw.
	 */
	private void checkCompleted() {
		try {
			String phoneNum = mPhoneNumText.getText().toString();
			String vcText = mVCText.getText().toString();
			final String password = mPasswordText.getText().toString();

			boolean isEnabled = checkFullPhoneNum(phoneNum)
					&& HTUtils.isShortNumeric(vcText);
			mActionButton.setEnabled(isEnabled);
		} catch (Exception e) {
			L.error(e);
		}
	}

	/**
	 * For CHECK_PHONE_TYPE any non-empty text counts as a full number; for every other task type
	 * the text must satisfy HTUtils.isPhoneNumber.
	 */
	private boolean checkFullPhoneNum(String phoneNum) {
		if (mTaskType == CHECK_PHONE_TYPE) {
			return !TextUtils.isEmpty(phoneNum);
		}
		return HTUtils.isPhoneNumber(phoneNum);
	}

	/**
	 * Returns the first run that starts and ends with a digit and holds only digits, whitespace or
	 * '|' in between, or "" when there is none. For example, "reply to 1065 0000 please" yields
	 * "1065 0000", and "code 7" yields "" because at least two digits are needed.
	 */
	private String getPhoneNumber(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		String regEx="[\\d|\\s]";
		Pattern pattern=Pattern.compile("\\d" + regEx + "*\\d");
		Matcher matcher=pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group();
		}
		return "";
	}

	/**
	 * The text argument is ignored: whatever was typed, the clear icon ends up INVISIBLE, and
	 * visibility is set only when it differs.
	 */
	private void showOrHideRemoveView(CharSequence charSequence, View removeView) {
		if (removeView.getVisibility() != View.INVISIBLE) {
			removeView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Colors characters 9 to 12 of the existing text (the span end 13 is exclusive) and sets a
	 * fixed base color. A tap opens ApiUrls.DECLARE_URL in a SimpleWebFragment hosted by
	 * BaseFragmentActivity. The text must be at least 13 characters long, or setSpan throws.
	 */
	public void initDeclare(TextView itemView) {
		SpannableString ss = new SpannableString(itemView.getText());
		ss.setSpan(new ForegroundColorSpan(0xff497ab4), 9, 13, 0);
		itemView.setText(ss);
		itemView.setTextColor(0xff7b7d81);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("bundle_url", ApiUrls.DECLARE_URL);
				args.putString("key_from", "verification");
				Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), SimpleWebFragment.class.getName(), "SimpleWebFragment", args, null, BaseFragmentActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void initViews(View view) {
		mDeclareView = view.findViewById(R.id.declare);
		initDeclare((TextView)view.findViewById(R.id.declare_item));

		mProgressDialog = new CustomProgressDialog(getActivity());
		mRemovePhoneNumberIv = (ImageView) view.findViewById(R.id.remove_phone_number);
		mRemoveVcTextIv = (ImageView) view.findViewById(R.id.remove_vc_text);

		mPhonenumTextErrorTv = (TextView) view
				.findViewById(R.id.phonenum_text_error_tv);
		mErrorTextA = (TextView) view.findViewById(R.id.textview_1);
		mPhoneNumText = (EditText) view.findViewById(R.id.phonenum_text);
		// Any edit to the number hides its error label and re-evaluates both buttons and the clear
		// icon.
		mPhoneNumText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setViewVisibility(mErrorTextA, false);
				setVCButtonState();
				checkCompleted();
				showOrHideRemoveView(s, mRemovePhoneNumberIv);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		mPhoneNumText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setViewVisibility(mErrorTextA, false);
			}
		});
		mErrorTextB = (TextView) view.findViewById(R.id.textview_2);
		mVCText = (EditText) view.findViewById(R.id.vc_text);
		// While the user types, the code's error label is shown whenever the text is not short and
		// numeric. setVcTextBg runs after that change because the background follows the label's
		// visibility.
		mVCText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setViewVisibility(mErrorTextB, !HTUtils.isShortNumeric(s.toString()));
				checkCompleted();
				setVcTextBg();
				showOrHideRemoveView(s, mRemoveVcTextIv);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// When the field loses focus, the error shows unless the code has exactly six characters.
		// When it gains focus, the same numeric check used while typing applies.
		mVCText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String vcodeStr = mVCText.getText().toString();
				if (!hasFocus) {
					//失去焦点
					setViewVisibility(mErrorTextB, vcodeStr.length() != 6);
				} else {
					setViewVisibility(mErrorTextB, !HTUtils.isShortNumeric(vcodeStr));
				}
				setVcTextBg();
			}
		});
		mErrorTextC = (TextView) view.findViewById(R.id.textview_3);
		mPasswordText = (EditText) view.findViewById(R.id.set_password_text);
		//隐藏设置密码
		view.findViewById(R.id.linearlayout_3).setVisibility(View.GONE);
		mGetVCButton = (Button) view.findViewById(R.id.get_vc_button);
		mGetVCButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleStatics.b(getActivity(), "register", "getCode");
				startGetVC();
			}
		});
		// Sets the starting states before anything is typed; the get-code button starts disabled
		// unless empty text passes checkFullPhoneNum.
		setVCButtonState();
		setVcTextBg();
	}

	/**
	 * Sends the typed number and code to ADD_MOBILE_LOADER; the progress dialog shown here is
	 * dismissed in onLoadFinished.
	 */
	@Override
	public void onActionClick(int id, int menuResId) {
		KeyBoardUtil.hideKeyBoard(getActivity());
		Bundle args = new Bundle();
		args.putString(PHONENUM, mPhoneNumText.getText().toString());
		args.putString(VCODE, mVCText.getText().toString());
		mProgressDialog.a(R.string.processsing);
		startMapLoader(ADD_MOBILE_LOADER, args);
		mProgressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing bundle and a missing TASK_TYPE both give -1, which finishes the host activity.
		mTaskType = (args != null) ? args.getInt(TASK_TYPE, -1) : -1;
		if (mTaskType == -1) {
			L.error(TAG, "method->onCreate mTaskType is illegal: " + mTaskType);
			getActivity().finish();
		}
	}

	/**
	 * Builds the loader for the id passed to startMapLoader, and returns null for any other id.
	 * GET_VC_LOADER uses only the phone number; ADD_MOBILE_LOADER uses the number and the code.
	 */
	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		Loader<HashMap<String, Object>> loader = null;
		String phonenumStr = args.getString(PHONENUM);
		String password = args.getString(PASSWORD);
		String vCode = args.getString(VCODE);
		int flag = args.getInt(FLAG);
		switch (id) {
			case GET_VC_LOADER:
				loader = new WelcomeLoaderSet.GetVCLoader(getActivity(),
						phonenumStr, false);
				break;
			case ADD_MOBILE_LOADER:
				loader = new WelcomeLoaderSet.AddMobileLoader(getActivity(), phonenumStr, vCode);
				break;
		}
		return loader;
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ADJUST_PAN keeps the layout size fixed and pans the window, so the focused field stays
		// visible above the keyboard.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View rootView = inflater.inflate(R.layout.new_register_fragment_layout,
				container, false);

		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops further ticks from being posted to mHandler once the view is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * This runs after onCreateViewNR has called initViews, so setActionBar can read the edit
	 * texts. The stored "pref_key_mobile_text" value goes to DialogUtil only when it is non-empty,
	 * "params_from_my_welfare" is not set, and an action-bar helper exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setActionBar();
		mDeclareView.setVisibility(View.GONE);
		mPhoneNumText.requestFocus();
		KeyBoardUtil.toggleKeyBoard(getActivity());

		String pref_mobile = PrefHelper.getString2("pref_key_mobile_text", null);
		boolean isFromMyWelfare = false;
		if (getArguments() != null) {
			isFromMyWelfare = getArguments().getBoolean("params_from_my_welfare");
		}

		if (!TextUtils.isEmpty(pref_mobile) && !isFromMyWelfare && getActionBarHelper() != null) {

			DialogUtil.l(getActionBarHelper().s(), pref_mobile);
		}
	}

	/**
	 * The action button did not exist while initViews ran, so it starts disabled and
	 * checkCompleted then sets its state from the current input.
	 */
	protected void setActionBar() {
		ActionBarHelper helper = getActionBarHelper();
		LayoutInflater inflat = LayoutInflater.from(getActivity());
		mActionButton = (Button) inflat.inflate(R.layout.action_button, null);
		mActionButton.setEnabled(false);
		helper.H(true);
		helper.G(R.drawable.actionbar_logo2);
		helper.h(1, mActionButton);
		helper.K(R.string.verification_fragment_title);
		helper.Q(true);
		helper.R(false);
		mActionButton.setText(R.string.step_complete);
		checkCompleted();
	}

	/**
	 * Enabled only when the number passes checkFullPhoneNum and the label does not end in "s". A
	 * running countdown ("37s") therefore keeps the button disabled even while the number changes.
	 */
	protected void setVCButtonState() {
		boolean isEnable = checkFullPhoneNum(mPhoneNumText.getText().toString())
				&& !mGetVCButton.getText().toString().endsWith("s");
		mGetVCButton.setEnabled(isEnable);
	}

	/**
	 * The background depends on whether the code's error label is GONE. The 10 dp left padding is
	 * set afterwards because changing the background can replace the view's padding.
	 */
	public void setVcTextBg() {
		if (mErrorTextB.getVisibility() == View.GONE) {
			mVCText.setBackgroundResource(R.drawable.register_edit_bottom);
		} else {
			mVCText.setBackgroundResource(R.drawable.register_edit_middle);
		}
		mVCText.setPadding(Utils.dipToPx(getActivity(), 10.0F), 0, 0, 0);
	}

	/**
	 * Uses GONE rather than INVISIBLE so a hidden label frees its space, and returns the flag it
	 * was given.
	 */
	public boolean setViewVisibility(View view, boolean visibility) {
		view.setVisibility(visibility ? View.VISIBLE : View.GONE);
		return visibility;
	}

	/**
	 * mActionBarView comes from the base class and must contain a view with id middle_image.
	 */
	public void showStepIcon(int resId) {
		ImageView img = (ImageView) mActionBarView
				.findViewById(R.id.middle_image);
		img.setVisibility(View.VISIBLE);
		img.setImageResource(resId);
	}

	/**
	 * Also saves the number in preferences under PHONENUM. The countdown does not start here; it
	 * starts only after onLoadFinished sees code 1.
	 */
	public void startGetVC() {
		String phoneNum = mPhoneNumText.getText().toString();
		PrefHelper.putString3(PHONENUM, phoneNum);
		mProgressDialog.a(R.string.requseting);
		mProgressDialog.show();
		Bundle args = new Bundle();
		args.putString(PHONENUM, phoneNum);
		startMapLoader(GET_VC_LOADER, args);
	}

	/**
	 * Ticks at once and then every second, sending 60, 59 and so on down to 0. On the tick where
	 * the counter is 0 the timer cancels itself but still sends 0, so 61 messages span 60 seconds
	 * and the last one re-enables the button.
	 */
	public void startTimer() {
		mTimer = new Timer();
		mGetVCButton.setEnabled(false);
		mTimer.schedule(new TimerTask() {
			int i = 60;

			@Override
			public void run() {
				if (i <= 0) {
					mTimer.cancel();
				}
				Message msg = new Message();
				msg.obj = i--;
				msg.what = TIMER_MSG;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		if (getActivity() == null) {
			// 出现仍然回调的情况,这里的activity是null
			return;
		}
		// The code that Utils.getCodeFromMap reads from the result picks the branch; for both
		// loaders, 1 means success.
		int healthCode = Utils.getCodeFromMap(data);
		int loaderId = loader.getId();
		String message;
		switch (loaderId) {
			case GET_VC_LOADER:
				L.info("frobid", String.valueOf(healthCode));
				if (healthCode == 1) {
					startTimer();
					CustomToast.b(getActivity(), R.string.get_vc_succeeded);
				} else if (ForbidenUtil.isForbidenCode(healthCode)) {
                    ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
                } else if (healthCode == 569) {
					// Code 569 shows a fixed message in a dialog instead of a toast.
					CustomDialog dialog = new CustomDialog(getActivity());
					dialog.N(R.string.verification_fragment_title);
					dialog.d0(R.string.bind_phone_unavailable);
					dialog.v0(R.string.confirm, null);
					dialog.show();
				} else if (SUSPICIOUS_DEVICES == healthCode) { // 设备异常

					CustomDialog dialog = new CustomDialog(getActivity());
					dialog.N(R.string.verification_fragment_title);
					// Falls back to get_vc_failed when the server sent no apiErrorMessage. The
					// copy button puts on the clipboard only the digit run that getPhoneNumber
					// extracts from that text, or an empty string if there is none.
					String msg = Utils.getStringValue(data, "apiErrorMessage");
					if (TextUtils.isEmpty(msg)) {
						msg = getString(R.string.get_vc_failed);
					}
					final String finalMsg = msg;
					dialog.e0(msg);
					dialog.q0(R.string.confirm, null);

                    dialog.show();
					dialog.y0(R.string.copy_to_board, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("simple text", getPhoneNumber(finalMsg));//将msg中的号码存入剪切板
							clipboard.setPrimaryClip(clip);
						}
					});

                } else {
					message = Utils.getStringValue(data, "apiErrorMessage");
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.get_vc_failed);
					}
					CustomToast.c(getActivity(), message);
				}
				break;
			case ADD_MOBILE_LOADER:
				if (healthCode == 1) {
					Intent data2 = new Intent();
					String msg = (String) data.get("taskFinishDesc");
					data2.putExtra("msg", msg);

					//通知绑定完成
					SFBridgeManager.send(1033);

					// 如果有awardTips, 则优先awardTips的弹窗
					Object obj = HashMapUtils.getObject(data, "prompts", null);
					// On success, SFBridgeManager has already been sent 1033. awardTips wins over
					// prompts. If getString throws a JSONException, the title and subtitle stay
					// empty, except that the title keeps its value when only subTitle is missing.
					JSONObject taskGroup = (JSONObject) HashMapUtils.getObject(data, "awardTips", null);
					if(taskGroup != null) {
						String title = "";
						String subTitle = "";
						try {
							title = taskGroup.getString("title");
							subTitle = taskGroup.getString("subTitle");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mProgressDialog.dismiss();
						DialogUtil.showGetAwardDialog(title, subTitle);
						// This return and the one below skip finish(), so each dismisses the
						// progress dialog itself before showing its dialog.
						return;
					} else if (obj != null) {
						List prompts = (List) obj;
						mProgressDialog.dismiss();
						DialogUtil.showTaskCompleteDialog(getActivity(), prompts, true);
						return;
					} else {
						// The success toast appears only when the server sent no taskFinishDesc;
						// in both cases the result intent carries that text under "msg".
						if (TextUtils.isEmpty(msg)) {
							CustomToast.b(getActivity(), R.string.mobile_auth_success);
						}
						getActivity().setResult(Activity.RESULT_OK, data2);
						getActivity().finish();
					}

				} else if (ForbidenUtil.isForbidenCode(healthCode)) {
                    ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
                } else {
					message = Utils.getStringValue(data, "apiErrorMessage");
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.add_mobile_fail);
					}
					CustomToast.c(getActivity(), message);
				}
				break;
		}
		// Reached by every path except the two award or prompt returns, which dismiss above.
		mProgressDialog.dismiss();
	}
}
