/*
 * Bundles one group with its creator and member list, all as public fields.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONGroupLogin extends JSONBase {

	public JSONGroupUser creator;
	public JSONChatGroupListItem.Group group;
	public ArrayList<JSONGroupUser> members;

}
