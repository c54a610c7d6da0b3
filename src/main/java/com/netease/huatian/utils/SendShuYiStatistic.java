/*
 * Sends a named statistics event as a form POST to ApiUrls.SHU_YI_STATISTIC, attaching a fixed set
 * of device, network, app and session fields to every event. sendEvent is the no-extras form of
 * sendEventWithParams, which builds the name-value list and passes it to
 * HttpUtils.postFormIgnoreResult, so the caller gets no response or error back.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.os.Build;

import com.netease.LDNetDiagnoUtils.LDNetUtil;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description 数译上报
 */
public class SendShuYiStatistic {
    
    /**
     * 上报事件
     * @param event 事件名称
     */
    public static void sendEvent(Context context,String event) {
    	// Passing null for params means only the fixed fields and the event name are sent.
    	sendEventWithParams(context,event, null);
    }
    /** 上报事件
     * @param event 事件名称
     * @param params  附加参数
     */
    public static void sendEventWithParams(Context context,String event,Map<String,String> params){
		// Converted to the application context before being passed to the helpers below.
		context =  AppUtil.toAppContext(context);
    	String ip = NetworkUtils.getIpAddress();
    	// Order matters only within the form: fixed fields first, then "event", then any extras.
    	List requestParams = new ArrayList(); 
    	requestParams.add(new BasicNameValuePair("ip", ip));
    	requestParams.add(new BasicNameValuePair("device_model", Build.MODEL));
    	requestParams.add(new BasicNameValuePair("device_height", SystemUtils.getScreenHeight()+""));
    	requestParams.add(new BasicNameValuePair("device_width",  SystemUtils.getScreenWidth()+""));
    	requestParams.add(new BasicNameValuePair("os_name", "android"));
    	requestParams.add(new BasicNameValuePair("os_ver", Build.VERSION.RELEASE));
    	// The "mac_addr" field is filled from Env.getAppKey() as it stands.
    	requestParams.add(new BasicNameValuePair("mac_addr", Env.getAppKey()) );
    	requestParams.add(new BasicNameValuePair("udid", Env.getSystemInfo()));
    	requestParams.add(new BasicNameValuePair("isp", LDNetUtil.getMobileOperator(context) ));
    	requestParams.add(new BasicNameValuePair("network", NetworkUtils.getNetworkType(context)));
    	requestParams.add(new BasicNameValuePair("app_channel", Env.getChannelExtra(context) ));
    	requestParams.add(new BasicNameValuePair("app_ver", Env.getAppVersionName(context) ));	
    	requestParams.add(new BasicNameValuePair("uid", Utils.getSessionToken(context) ));
    	requestParams.add(new BasicNameValuePair("event", event ));
    	
    	//添加附加参数
    	if(params != null){
    	    Set<Map.Entry<String,String>> set = params.entrySet();
    	    for (Map.Entry<String, String> entry : set) { 
    	        requestParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
    	    }   
    	}
    	HttpUtils.postFormIgnoreResult( ApiUrls.SHU_YI_STATISTIC, requestParams);
    }
    
    
}
