/*
 * Shows the page that confirms a desktop login after a successful login-bind scan. The token
 * passed by MipcaActivityCapture is read from the fragment arguments in onCreate. Tapping the
 * login button sends that token together with the user id to the QR login confirmation endpoint in
 * the background, then shows a success or failure toast.
 */
package com.netease.huatian.module.qrcode;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QrSuccessFragment extends BaseFragment {

	@Override
	public void initViews(View v) {

		Button login_butt = (Button) v.findViewById(R.id.login_third);
		login_butt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new request, so repeated taps send repeated confirmations.
				QRConfirmTask task = new QRConfirmTask();
				task.execute();
			}
		});
	}
	

/**
 * Holds the login token that the scanner's bind response provided.
 */
private String mTokenString;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getArguments();
    // Requires an arguments Bundle, which MipcaActivityCapture always supplies with "token".
    // Without arguments, getString is called on null.
    mTokenString = extras.getString("token");
}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.qr_success_lay, container, false);
		
		initViews(v);

		getActionBarHelper().setTitle("扫一扫");
		return v;
	}


	/**
	 * Posts the token and user id as form fields and parses the reply as JSONBase; an empty reply
	 * yields null.
	 */
	private class QRConfirmTask extends AsyncTask<Integer, Integer, JSONBase> {

		@Override
		protected JSONBase doInBackground(Integer... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", mTokenString));
			params.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
			String s = HttpUtils.postFormLegacy(getActivity(), ApiUrls.QR_LOGIN_CONFIRM, params);
			JSONBase base = null;
			if (!TextUtils.isEmpty(s)) {
				base = GsonUtil.fromJson(s, JSONBase.class);
			}
			return base;
		}

		@Override
		protected void onPostExecute(JSONBase base) {
			// Skips all UI work if the fragment was detached while the request was running.
			if (getActivity() == null) {
				return;
			}
			if (base != null) {
                int code = NumberUtils.parseInt(base.code, 0);
                // On success the host activity is closed. On failure only a toast is shown, so the
                // user can try again. A null reply shows nothing.
                if (base.isSuccess()) {
                  	CustomToast.showThrottledShortText(getActivity(), "登录成功");
                    getActivity().finish();
                }else {
                	
                	 CustomToast.showThrottledShortText(getActivity(), "登录失败");
                	
                	 
                }

			}
		}
	}

}
