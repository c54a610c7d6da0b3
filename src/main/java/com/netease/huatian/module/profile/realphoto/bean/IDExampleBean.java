/*
 * Response bean holding one mainExample string on top of the JSONBase fields.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class IDExampleBean extends JSONBase {
    public String mainExample;
}
