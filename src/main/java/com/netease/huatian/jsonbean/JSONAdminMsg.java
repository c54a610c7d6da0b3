/*
 * Holds an admin message's title, content, actions and photo URLs.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONAdminMsg {
	public String title;
	public String content;
	public String clientAction;
	public String action;
	public ArrayList<String> photos;
}
