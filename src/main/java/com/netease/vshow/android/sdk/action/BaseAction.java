/*
 * Gives every action object a JSON form: toString serializes the instance's fields with Gson.
 */
package com.netease.vshow.android.sdk.action;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseAction implements Serializable {
	private static final long serialVersionUID = -7409535106469146487L;

	public String toString(){
		Gson gson = new Gson();

		return gson.toJson(this);
	}
}
