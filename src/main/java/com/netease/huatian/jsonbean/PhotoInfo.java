/*
 * Serializable pair of a photo id and its url, both set at construction.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class PhotoInfo implements Serializable{

	public PhotoInfo(String id, String url){
		this.id = id;
		this.url = url;
	}
	public String id;
	public String url;
}
