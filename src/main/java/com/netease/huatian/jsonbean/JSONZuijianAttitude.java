/*
 * Response bean that carries only the othersId of a user.
 */
package com.netease.huatian.jsonbean;

public class JSONZuijianAttitude extends JSONBase {

    public String othersId;

}
