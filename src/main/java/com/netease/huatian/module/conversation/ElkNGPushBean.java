package com.netease.huatian.module.conversation;

import com.netease.huatian.jsonbean.BaseElkBean;

/**
 * Report of the push subscription: the subscription state of each push channel and the device's
 * push id.
 */
public class ElkNGPushBean extends BaseElkBean {

    public String subscribeState;
    public String regId;

    public void setSubscribeState(String subscribeState) {
        this.subscribeState = subscribeState;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
