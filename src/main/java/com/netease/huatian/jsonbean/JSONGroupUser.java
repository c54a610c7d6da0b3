/*
 * Extends JSONUser with two group-only fields: isCreator as a string flag and isCreatorOut as a
 * boolean.
 */
package com.netease.huatian.jsonbean;

public class JSONGroupUser extends JSONUser {
	private static final long serialVersionUID = -1834293020276769237L;

	public String isCreator;//组队 创建者  0非创建者 1创建者

    public boolean isCreatorOut ;

}
