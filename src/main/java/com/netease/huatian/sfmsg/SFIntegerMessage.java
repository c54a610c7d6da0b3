/*
 * A runtime-retained annotation for types, methods and fields that tags them with an integer
 * message id and a ThreadId choice.
 */
package com.netease.huatian.sfmsg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SFIntegerMessage {

	/***
	 * 消息ID 默认值为 -1 
	 * ***/
	public int messageId() default -1;
	
	// Defaults to ThreadId.None when not given.
	public ThreadId thread() default ThreadId.None;
	
}
