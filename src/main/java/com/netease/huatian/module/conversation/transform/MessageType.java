/*
 * Maps message kinds to fixed int codes 1 to 4; from scans the values in order and returns null
 * for any code without a match, e.g. from(5).
 */
package com.netease.huatian.module.conversation.transform;

/**
 * 
 * 消息类型
 * 
 */
public enum MessageType {

	/**
	 * 广播消息
	 */
	BROAD_CAST_MSG(1),

	/**
	 * 指定用户消息
	 */
	SPECIFY_MSG(2),
	
	ATTACH_MSG(3),

	/**
	 * 多播消息
	 */
	MUTI_CAST_MSG(4);

	private int intValue;
	
	private MessageType(int value) {
		this.intValue = value;
	}

	public static MessageType from(int value) {
		for (MessageType type: MessageType.values()) {
			if (type.intValue() == value) {
				return type;
			}
		}
		return null;
	}

	public int intValue() {
		return intValue;
	}

}
