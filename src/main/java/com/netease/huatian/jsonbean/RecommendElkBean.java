/*
 * Response log bean that also records the request parameters as a string.
 */
package com.netease.huatian.jsonbean;

public class RecommendElkBean extends ResponseElkBean{

    public String requestParam;

}
