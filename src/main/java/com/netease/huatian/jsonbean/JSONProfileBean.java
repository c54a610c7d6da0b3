/*
 * Adds no fields or methods, so it carries only what JSONBase defines.
 */
package com.netease.huatian.jsonbean;

public class JSONProfileBean extends JSONBase {
}
