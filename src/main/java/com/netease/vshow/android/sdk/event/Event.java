/*
 * Immutable: the type string is fixed at construction and has no setter.
 */
package com.netease.vshow.android.sdk.event;

/**
 * 事件，type 是事件类型
 */
public class Event {

	private final String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
