/*
 * Stamps the shared ELK fields onto any statistic bean before it is sent. Unlike
 * AppHTELKLogStrategy, every field, including device and network data, is read fresh on each call.
 */
package com.netease.huatian.elk;

import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.utils.Utils;

import java.util.Calendar;

public class SimpleElk {

    /**
     * 此处拓展bean,所有上报的日志都必须通过该方法进行添加必要字段
     * @param eventId
     * @param module
     * @param bean
     */
    public static void fillCommonFields(@NonNull String eventId, @NonNull String module, @NonNull BaseElkStaticBean bean) {
        Application application = AppUtil.getApplication();
        bean.setEvent(eventId);
        // The uid field is filled from the session token. Only when that is empty and a user page
        // info exists does it fall back to that page info's userId; otherwise it stays empty or
        // null.
        String uid = Utils.getSessionToken(application);
        if (TextUtils.isEmpty(uid) && null != UserInfoManager.getManager().getUserPageInfo())
            uid = UserInfoManager.getManager().getUserPageInfo().userId;
        bean.setUid(uid);
        bean.setTime(DateUtils.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS"));
        bean.setDeviceid(Env.getDeviceId(application));
        bean.setDevice_type(android.os.Build.MODEL);
        bean.setDevice_brand(android.os.Build.BRAND);
        bean.setUser_agent(HTHttpConstants.getUserAgent());
        bean.setVersion(Env.getAppVersionName(application));
        bean.setSys(String.valueOf(Build.VERSION.SDK_INT));
        bean.setNetwork_type(NetworkUtils.getNetworkType(application));
        bean.setModule(module);
        // Retry is reset to false here; SendStatistic sets it to true only after a failed post.
        bean.setRetry(false);
    }

}
