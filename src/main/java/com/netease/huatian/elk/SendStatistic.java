/*
 * Entry points for ELK statistic events. Each public method picks or builds a bean. On a
 * ThreadHelp worker, the bean gets the shared fields from SimpleElk.fillCommonFields and is then
 * handed to dispatchStatistic. Records from recordStatistic are written to the ElkFileStatistic
 * queue file to be sent later. Records from reportStatistic are posted at once, and failures go to
 * ElkReReportManager for retry.
 */
package com.netease.huatian.elk;

import android.support.annotation.NonNull;

import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.common.elk.ElkFileStatistic;
import com.netease.huatian.common.elk.ElkHelper;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.BaseElkBean;
import com.netease.huatian.jsonbean.NGPushStaticElkBean;
import com.netease.huatian.phone.bean.SocketLoginElkStaticBean;
import com.netease.huatian.utils.ElkReReportManager;
import com.netease.huatian.utils.HttpUtils;

public class SendStatistic {

    /**
     * Wraps the bean's Gson JSON with ElkHelper.buildContent using the default type; isCacheInBack
     * chooses between saving the record and posting it now.
     */
    private static void dispatchStatistic(@NonNull BaseElkStaticBean bean, boolean isCacheInBack) {
        final String json = ElkHelper.buildContent(GsonUtil.toJsonOrEmpty(bean), ElkHelper.DEFAULT_TYPE);
        // 1. 保存到队列文件
        // 2. 保存和异步上传
        if (isCacheInBack) {
            ElkFileStatistic.getInstance().saveRecord(json, false);
        } else {
            HttpUtils.postJson(ApiUrls.ELK_REPORT_URL, json, new HttpUtils.Listener<String>() {
                @Override
                public void onResult(String result) {
                    // A successful post triggers ElkReReportManager to start sending what it has
                    // queued.
                    ElkReReportManager.getInstance().startReporting();
                }
            },  new HttpUtils.ErrorListener() {
                @Override
                public void onError(Exception error) {
                    // The retry flag is set before the JSON is rebuilt, so the queued copy differs
                    // from the first attempt by retry=true.
                    bean.setRetry(true);
                    String json = ElkHelper.buildContent(GsonUtil.toJsonOrEmpty(bean), ElkHelper.DEFAULT_TYPE);
                    ElkReReportManager.getInstance().enqueue(json);
                }
            } );
        }
    }

    /**
     * 上报socket_login日志
     *
     * @param event
     * @param eid
     * @param socket_host
     * @param socket_port
     * @param extra
     */
    public static void reportSocketLogin(String event, String eid, String socket_host, String socket_port, String extra) {
        SocketLoginElkStaticBean bean = new SocketLoginElkStaticBean();
        bean.eid = eid;
        bean.socket_host = socket_host;
        bean.socket_port = socket_port;
        bean.extra = extra;
        // Socket login events take the queued-file path under module "socket".
        recordStatistic(event, "socket", bean);
    }

    public static void reportPushStatistic(String eventId, NGPushStaticElkBean bean) {
        // Push events are posted at once under module "push".
        reportStatistic(eventId, "push", bean);
    }

    /**
     * 上报日志统计像 elk 日志监控添加一条
     *
     * @param event
     * @param module
     */
    public static void reportEvent(String event, String module, BaseElkStaticBean bean) {
        reportStatistic(event, module, bean);
    }

    public static void recordStatistic(final String event, final String module, BaseElkStaticBean statistic) {
        // A null bean is replaced by an empty BaseElkBean so the common fields are still sent.
        final BaseElkStaticBean finalBean = null == statistic ? new BaseElkBean() : statistic;
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                SimpleElk.fillCommonFields(event, module, finalBean);
                dispatchStatistic(finalBean, true);
            }
        });
    }

    public static void reportStatistic(final String event, final String module, BaseElkStaticBean statistic) {
        // Same as recordStatistic, except the record is posted immediately rather than saved.
        final BaseElkStaticBean finalBean = null == statistic ? new BaseElkBean() : statistic;
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                SimpleElk.fillCommonFields(event, module, finalBean);
                dispatchStatistic(finalBean, false);
            }
        });
    }

    /**
     * 上报除内置以外的自定义日志
     *
     * @param event
     * @param extra
     */
    public static void reportExtra(String event, String extra) {
        BaseElkBean simpleBean = new BaseElkBean();
        simpleBean.setExtra(extra);
        // The empty module string is what fillCommonFields stores for these custom events.
        recordStatistic(event, "", simpleBean);
    }

}
