package com.netease.huatian.module.conversation.transform;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: the message body with its delivery data (target user, certificate, time to
 * live, whether it was made on this device) and the filters that pick its receivers.
 */
public class BaseMessage {

	/**
	 * Filter name to value, e.g. "user", "domain" and "platform".
	 */
	protected Map<String, Object> filters = new HashMap<String, Object>();

	private Message message;

	private String destUid;

	private String cert;

	private long time;

	private boolean isLocal;

	private Map<String, Object> additionMap;

	private MessageType messageType;

	private long timestamp;

	public BaseMessage(Message message, String destUid, String cert, long time,
			boolean isLocal, Map<String, Object> additionMap) {
		this.message = message;
		this.destUid = destUid;
		this.cert = cert;
		this.time = time;
		this.isLocal = isLocal;
		this.additionMap = additionMap;
	}

	public void addFilter(String name, Object value) {
		filters.put(name, value);
	}

	public Map<String, Object> getFilters() {
		return filters;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
