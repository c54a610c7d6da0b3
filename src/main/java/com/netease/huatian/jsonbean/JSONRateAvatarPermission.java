/*
 * Response telling whether the user may score avatars; hasScoringPermission is 1 when allowed.
 */
package com.netease.huatian.jsonbean;

/**
 * 为用户头像打分
 *
 */
public class JSONRateAvatarPermission extends JSONBase {

	public int hasScoringPermission; //0:没有权限，1:有权限

}
