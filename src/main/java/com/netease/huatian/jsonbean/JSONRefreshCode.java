/*
 * Response type that adds no fields to JSONBase.
 */
package com.netease.huatian.jsonbean;

public class JSONRefreshCode extends JSONBase {
}
