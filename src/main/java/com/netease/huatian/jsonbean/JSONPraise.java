/*
 * Carries only a list of prompt strings on top of JSONBase.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * json返回的数据类
 */
public class JSONPraise extends JSONBase {

    public List<String> prompts;

}
