/*
 * Shows the static "scan failed" page, titled "扫一扫", that MipcaActivityCapture opens when a
 * login-bind scan is rejected or gets no response.
 */
package com.netease.huatian.module.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;

public class QrFailFragment extends BaseFragment {

	@Override
	public void initViews(View v) {

	
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.qr_fail_lay, container, false);
		
		initViews(v);

		getActionBarHelper().setTitle("扫一扫");
		return v;
	}
}
