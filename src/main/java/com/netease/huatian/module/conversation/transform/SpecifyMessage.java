/*
 * getDestUid casts the "user" entry of the inherited filters map to String, and setDestUid stores
 * that entry through addFilter.
 */
package com.netease.huatian.module.conversation.transform;

import java.util.Map;

public class SpecifyMessage extends BaseMessage {

	/**
	 * 指定用户 Message
	 */
	public SpecifyMessage(Message message, String destUid, String cert,
			String sound, long time, boolean isLocal,
			Map<String, Object> additionMap) {
		super(message, destUid, cert, time, isLocal, additionMap);
	}

	private void setDestUid(String destUid){
		addFilter("user", destUid);
	}
	
	public String  getDestUid() {
		return (String) this.filters.get("user");
	}

}
