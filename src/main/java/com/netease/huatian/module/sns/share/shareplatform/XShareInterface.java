package com.netease.huatian.module.sns.share.shareplatform;

/**
 * One share to one platform; the result goes to the listener the share was built with.
 */
public interface XShareInterface {
    public void share();
}
