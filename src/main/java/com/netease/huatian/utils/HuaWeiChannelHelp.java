/*
 * Reports whether the app's channel is in Constant.channelWhitelist and the device also passes a
 * device check: Env.isHuawei() together with Env.isEmui(), or a Build.MODEL match against a fixed
 * list. A whitelisted channel alone returns false.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.os.Build;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.Constant;
import com.netease.push.utils.DeviceInfo;

public class HuaWeiChannelHelp {

	/**
	 * @return 是否是属于HuaWei渠道
	 */
	public static boolean isHuaweiChannel(Context context) {
		//检查是否是白名单内的渠道
		//检查是否是华为的手机
		String channal = com.netease.huatian.base.Env.getChannel(context);
		for (int i = 0; i < Constant.channelWhitelist.length; i++) {
			if(Constant.channelWhitelist[i].equals(channal)) {
				if((com.netease.huatian.base.Env.isHuawei() && Env.isEmui()) || isHuaweiModel()) {
					return true;
				}
			}
		}

		return false;
	}

	/**是否华为
	 */
	public static boolean isHuawei(Context context) {
		if(DeviceInfo.isHuawei(context)){
			return true;
		}
		return false;
	}

	/**是否华为型号
	 */
	public static boolean isHuaweiModel(){
		String target = Build.MODEL;
		// The model must equal one of these names exactly, ignoring case; any other model fails
		// this check.
		String[] models = {"FTY-AL10", "ALP-AL00", "EML-AL00"};
		for(int i=0; i<models.length; i++){
			if(models[i].equalsIgnoreCase(target)){
				return true;
			}
		}
		return false;
	}
}
