/*
 * Daily response whose result list holds the signs; the first entry is shown first.
 */
package com.netease.huatian.module.divination.bean;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;

public class JSONDailyResult extends JSONBase {

    public List<JSONDaily> result;
}
