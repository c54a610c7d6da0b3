/*
 * Holds one viewpoint in detail form; JSONViewpoint.fromJSONViewpointDetail copies these fields
 * into a JSONViewpoint.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONViewpointDetail implements Serializable {
	private static final long serialVersionUID = 427070989246901121L;
	public String viewId;
	public long topicId;
	public String topicContent;
	public String viewContent;
	public long praiseCount;
	public long commentCount;
	public JSONUser op;
	public String createdTime;
	public boolean isPraise;

}
