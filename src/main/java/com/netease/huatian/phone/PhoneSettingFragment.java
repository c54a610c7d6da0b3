/*
 * Shows one checkbox for a call-message notice setting. When the views are set up, it requests the
 * current value over the socket, with mIsGettingInfo marking the request as pending and
 * mSettingInfo holding the result. A click sends the checkbox's new state as the setting and flips
 * the box back if that request fails.
 */
package com.netease.huatian.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONPhoneSettingInfo;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.PhoneSettingParam;

public class PhoneSettingFragment extends BaseFragment {
	CheckBox mReceiveMessageCheckbox;
	/**
	 * Stays null until the first load succeeds; clicks are refused while it is null.
	 */
	JSONPhoneSettingInfo mSettingInfo;
	/**
	 * True only while the initial settings request is pending, so a click can tell "still loading"
	 * apart from "load failed".
	 */
	boolean mIsGettingInfo;
	@Override
	public void initViews(View root) {
		mReceiveMessageCheckbox = (CheckBox) root.findViewById(R.id.receive_call_message_checkbox);
		showLoading(true);
		mIsGettingInfo = true;
		SocketManager.getInstance().sendRequest((short) 4097, (short) 17, new SocketBase(), new SocketMessageCallback<JSONPhoneSettingInfo>(getActivity()) {

			@Override
			public void onSuccess(JSONPhoneSettingInfo result, int method, String reason) {
				showLoading(false);
				mIsGettingInfo = false;
				mSettingInfo = result;
				// Only notice == 1 checks the box; any other value leaves it unchecked.
				mReceiveMessageCheckbox.setChecked(result.notice == 1);
				if (result.notice == 1) {
					PhoneCallStatics.sendUnityStatistic("remind_setting_config_succ", null);
				} else {
					PhoneCallStatics.sendUnityStatistic("remind_setting_config_error", null);
				}
			}
			
			@Override
			public void onFailure(int method, int statusCode, String reason) {
				showLoading(false);
				mIsGettingInfo = false;
				// A status code of -1 or an empty reason falls back to a fixed message.
				if (statusCode != -1 && !TextUtils.isEmpty(reason)) {
					CustomToast.showShortText(reason);
				} else {
					CustomToast.showShortText("获取设置信息失败");
				}
			}
		});
		mReceiveMessageCheckbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked below
				// reads the newly wanted value.
				if (mSettingInfo == null && mIsGettingInfo) {
					CustomToast.showShortText("正在获取设置信息，请稍后");
					return;
				} else if (mSettingInfo == null) {
					CustomToast.showShortText("获取设置信息失败，请重新尝试");
					return;
				}
				PhoneSettingParam param = new PhoneSettingParam();
				param.notice = mReceiveMessageCheckbox.isChecked()?1:0;
				param.entrance = "setting";
				showLoading(true);
				SocketManager.getInstance().sendRequest((short) 4097, (short) 16, param, new SocketMessageCallback(getActivity()) {
					
					@Override
					public void onSuccess(Object result, int method, String reason) {
						// On success the toggled state is kept; mSettingInfo is not updated with
						// the new value.
						showLoading(false);
					}
					
					@Override
					public void onFailure(int method, int statusCode, String reason) {
						// revert the checkbox to its previous state
						mReceiveMessageCheckbox.setChecked(!mReceiveMessageCheckbox.isChecked());
						showLoading(false);
						if (statusCode != -1 && !TextUtils.isEmpty(reason)) {
							CustomToast.showShortText(reason);
						} else {
							CustomToast.showShortText("设置失败");
						}
					}
				});
			}
		});
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.phone_setting_fragment, null);
		initViews(root);
		return root;
	}

	@Override
	public String getFragmentTitle() {
		return ResUtil.getString(R.string.phone_setting);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
