/*
 * Lists the three thread choices used by SFIntegerMessage.thread.
 */
package com.netease.huatian.sfmsg;

public enum ThreadId {
	 MainThread,
	 BackThread,
	 None;
}
