/*
 * Turns each log call into a JSON ELK record for the base log strategy. One SimpleElkBean is kept
 * on the instance. Device, app and network fields are filled on the first call only. User id,
 * timestamp, module, event tag and content are overwritten on every call, and then the bean is
 * serialised with Gson.
 */
package com.netease.huatian.elk;

import android.os.Build;
import android.support.annotation.NonNull;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.elk.SimpleElkBean;
import com.netease.huatian.common.prettylog.BaseHTELKLogStrategy;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.service.http.HTHttpConstants;

import java.util.Calendar;

public class AppHTELKLogStrategy extends BaseHTELKLogStrategy {

    /**
     * Created lazily and reused across calls, so fields set in the first-call block keep their
     * first values, including the network type.
     */
    private SimpleElkBean elkBean;

    public AppHTELKLogStrategy(@NonNull String url, int method) {
        super(url, method);
    }

    @Override
    public String buildLogContent(int level, String tag, String message) {

        if (elkBean == null) {
            elkBean = new SimpleElkBean();
            //全局一次性字段
            elkBean.setDeviceid(Env.getDeviceId(AppUtil.getApplication()));
            elkBean.setDevice_type(android.os.Build.MODEL);
            elkBean.setDevice_brand(android.os.Build.BRAND);
            elkBean.setUser_agent(HTHttpConstants.getUserAgent());
            elkBean.setVersion(Env.getAppVersionName(AppUtil.getApplication()));
            elkBean.setSys(String.valueOf(Build.VERSION.SDK_INT));
            elkBean.setNetwork_type(NetworkUtils.getNetworkType(AppUtil.getApplication()));
            elkBean.setRetry(false);
        }
        //每次都动态加载的字段
        elkBean.setUid(CurUserInfo.getInstance().getUserIdFromPreferences());
        elkBean.setTime(DateUtils.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS"));
        elkBean.setModule("android_ht_local");
        elkBean.setEvent(tag);
        String elkContent = null;
        // Messages over 10 KB (10 * 1024 = 10240 bytes in the default charset) are replaced by a
        // size note. For example, a 20000-byte message becomes "this log is too long,size: 20000".
        // A null message passes through as null content.
        if (null != message && null != message.getBytes() && message.getBytes().length > 10 * 1024) {
            elkContent = "this log is too long,size: " + message.getBytes().length;
        }else{
            elkContent = message;
        }
        elkBean.setContent(elkContent);
        return GsonUtil.toJson(elkBean);
    }
}
