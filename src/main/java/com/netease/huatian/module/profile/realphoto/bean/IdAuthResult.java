/*
 * Response bean for an ID submission that adds only an estimated result time.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class IdAuthResult extends JSONBase {
    public long estimateTime;//预估出结果时间
}
