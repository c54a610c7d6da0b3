/*
 * Callback run on the main thread with a bean, which may be null, and the head-view tag it belongs
 * to.
 */
package com.netease.huatian.base.view.headview.service;

import com.netease.huatian.base.view.headview.bean.HeadViewBean;

public interface HeadDataObserver {
    /**
     * @param headViewBean newData
     */
    void onChanged(HeadViewBean headViewBean, String headUrlTag);
}
