/*
 * Adds a url field, read from JSON key "url", to JSONBCode's fields.
 */
package com.netease.huatian.module.trade.bean;

import com.google.gson.annotations.SerializedName;
import com.netease.huatian.jsonbean.JSONBCode;

public class RenewPayBean extends JSONBCode
{

	@SerializedName("url")
	public String url;
}
