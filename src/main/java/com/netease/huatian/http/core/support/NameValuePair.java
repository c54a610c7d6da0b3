package com.netease.huatian.http.core.support;

/**
 * Interface to represent a pair of request/response-specific parameter values.
 */
@Deprecated
public interface NameValuePair {

    String getName();

    String getValue();

}
