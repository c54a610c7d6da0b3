/*
 * Routes the statistic interface to the app's reporters: sendStatistic stores the description as
 * the extra field of a BaseElkBean for SendStatistic.recordStatistic, and onEvent forwards to
 * AnchorUtil.onEvent.
 */
package com.netease.huatian.statistic;

import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.BaseElkBean;
import com.netease.huatian.service.staistic.IStatisticService;
import com.netease.huatian.utils.AnchorUtil;

public class StatisticServiceImpl implements IStatisticService {
    @Override
    public void sendStatistic(String type, String name, String des) {
        BaseElkBean bean = new BaseElkBean();
        bean.setExtra(des);
        SendStatistic.recordStatistic(type,name,bean);
    }

    @Override
    public void onEvent(String id) {
        AnchorUtil.onEvent(id);
    }
}
