/*
 * Upload-submission response. RealPhotoPresenter reads its success flag and error message, which
 * it gets from JSONBase.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class RealPhotoResult extends JSONBase {
    public long estimateTime;//预估出结果时间
}
