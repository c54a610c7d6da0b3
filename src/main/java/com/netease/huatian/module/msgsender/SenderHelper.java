/*
 * Provides send helpers: a whitespace-only check, a feedback upload run on a background thread,
 * and a device summary appended to messages for one fixed conversation id.
 */
package com.netease.huatian.module.msgsender;

import android.os.Build;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.prettylog.BaseHTELKLogStrategy;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.elk.UploadElkHelper;
import com.netease.huatian.jsonbean.BaseElkBean;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.Utils;

import java.util.regex.Pattern;

/**
 * 发送帮助类
 *
 */
public class SenderHelper {

	/**
	 * True when the value has no non-whitespace character, so "" and "  " are both blank.
	 */
	public static boolean isBlank(String value) {
		return !Pattern.compile("\\S").matcher(value).find();
	}

	/**
	 * The message is built on the calling thread. The worker thread records the statistic, then
	 * prepares the log and uploads it from the callback.
	 */
	public void sendFeedback(final String content) {
		final StringBuilder sb = new StringBuilder();
		sb.append("advice feed back-->content: ")
				.append(content);
		ThreadHelp
				.execute(new Runnable() {

					@Override
					public void run() {
						BaseElkBean elkBean = new BaseElkBean();
						elkBean.setExtra(sb.toString());
						SendStatistic.recordStatistic("admin_feedback", "admin_feedback", elkBean);
						
						BaseHTELKLogStrategy.prepareLog(new BaseHTELKLogStrategy.OnLogPrepared(){

							@Override
							public void onLogPrepared(long millis, String logStr) {
								UploadElkHelper.upload(logStr);
							}});
					}
				});
	}

	/**
	 * Content is returned unchanged when info is null or its conversation id differs from the
	 * fixed one.
	 */
	public String appendDeviceInfo(String content, MessageSender.MessageInfo info) {
		if (info != null
				&& "-4089704348097772254".equals(info.conversationId)) {
			DeviceInfo deviceInfo = new DeviceInfo();
			content += deviceInfo.toString();
		}
		return content;
	}
	
	/**
	 * Captures device, version, session and screen details once, at construction.
	 */
	static class DeviceInfo {
		private String model;
		private String osVersion;
		private String environment;
		private String userId;
		private String huatianId;
		private String screenSize;

		public DeviceInfo() {
			model = Build.MODEL;
			osVersion = Build.VERSION.RELEASE;
			environment = Env.getVersionString();
			// Height is written first, so a 1080 by 1920 portrait screen gives "1920x1080".
			screenSize = ResUtil.getResources().getDisplayMetrics().heightPixels + "x"
					+ ResUtil.getResources().getDisplayMetrics().widthPixels;
			userId = Utils.getSessionToken();
			JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
			// huatianId stays null when no user page info is loaded, and toString then prints
			// "null".
			if (userInfo != null)
				huatianId = userInfo.url;
		}

		@Override
		public String toString() {
			// Produces " ([Android] " + prefix + model, OS version and environment separated by
			// spaces, then the labelled user, id and screen fields and a closing parenthesis.
			final String paddedString = " ([Android] "
					+ ResUtil.getString(R.string.prefix_phone_info);

			return paddedString + model + " " + osVersion + " " + environment
					+ "  userId: " + userId + " huatianId: " + huatianId
					+ " screen:" + screenSize + ")";
		}
	}
}
