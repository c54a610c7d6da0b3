/*
 * Interface through which the wrapper hands a bean, config and optional callback to a view.
 */
package com.netease.huatian.base.view.headview;

import com.netease.huatian.base.view.headview.bean.HeadViewBean;

/**
 * 头像显示代理接口
 */
public interface IDisplay {
    void display(HeadViewBean headViewBean, HeadViewConfig headViewConfig, HeadView.HeadViewLoadCallback loadCallback);
}
