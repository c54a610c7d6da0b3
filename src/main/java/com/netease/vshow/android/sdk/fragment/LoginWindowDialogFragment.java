/*
 * Dialog asking the user to log in or register. The negativeButton is relabelled as login and
 * starts LoginActivity, passing reloadWebviewAfterLogin as an extra. The positiveButton is
 * relabelled as register and starts PhoneRegisterActivity unless AppConfig.disableRegister is set.
 * When the host is a LiveActivity, "liveactivity" is stored in PreferenceManager as the jump
 * target before either activity starts. onResume sizes the window to full width and a fixed
 * height.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.LoginActivity;
import com.netease.vshow.android.sdk.activity.PhoneRegisterActivity;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.AppConfig;

/**
 * Login layer
 * 
 */
public class LoginWindowDialogFragment extends DialogFragment implements View.OnClickListener {
	private Activity activity;
	private View rootView;

	private Button loginButton;
	private Button registerButton;
	private TextView messageView;
	
	/**
	 * login button intent should put this boolean value
	 */
	private boolean reloadWebviewAfterLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is captured once here, and onClick uses it for both intents and preferences.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Before the layout is inflated, the dialog requests no title and gets an empty
		// BitmapDrawable as its window background.
		getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
		rootView = inflater.inflate(R.layout.dialog_white_theme_layout, null, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		// The shared white-theme layout is reused: its negative button becomes login and its
		// positive button becomes register.
		loginButton = (Button) rootView.findViewById(R.id.negativeButton);
		loginButton.setText(R.string.login_window_login_text);
		registerButton = (Button) rootView.findViewById(R.id.positiveButton);
		registerButton.setText(R.string.login_window_register_text);
		messageView = (TextView) rootView.findViewById(R.id.dialog_tv);
		messageView.setText(R.string.login_window_tip_text);
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		PreferenceManager sp = PreferenceManager.getInstance(activity);
		int resId = v.getId();
		if (resId == R.id.negativeButton) {
			// login
			Intent intent = new Intent(activity, LoginActivity.class);
			// Only a LiveActivity host records "liveactivity" as the login jump target.
			if (activity instanceof LiveActivity) {
				PreferenceManager.getInstance(activity).setLoginJumpActivity(
						"liveactivity");
			}
			// if user login success, the webview of the activity should be
			// reloaded. pass the boolean to login activity
			intent.putExtra("login_is_need_reload_webview_after_login", reloadWebviewAfterLogin);
			startActivity(intent);
			dismiss();
		} else if (resId == R.id.positiveButton) {
			// register
			if (!AppConfig.disableRegister) {
				Intent intent = new Intent(activity, PhoneRegisterActivity.class);
				if (activity instanceof LiveActivity) {
					sp.setRegisterJumpActivity("liveactivity");
				} else {
					// On register, a host that is not a LiveActivity clears the login jump target
					// instead.
					sp.setLoginJumpActivity("");
				}
				startActivity(intent);
			}
			// The dialog is dismissed even when registration is disabled, so the click always
			// closes it.
			dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height comes from a dimension resource and is applied in onResume, once the dialog
		// window exists.
		int height = getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height); 
		getDialog().getWindow().setLayout(width, height);
	}

	public void setReloadWebviewAfterLogin(boolean reloadWebviewAfterLogin) {
		this.reloadWebviewAfterLogin = reloadWebviewAfterLogin;
	}

}
