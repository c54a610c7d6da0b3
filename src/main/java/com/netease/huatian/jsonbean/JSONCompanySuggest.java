/*
 * Holds a list of strings under corps on top of the JSONBase fields.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONCompanySuggest extends JSONBase{
	public ArrayList<String> corps;
}
