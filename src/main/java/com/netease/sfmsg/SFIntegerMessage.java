/*
 * Method marker kept only in source and dropped at compile time, so only annotation processing can
 * read it.
 */
package com.netease.sfmsg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface SFIntegerMessage {

}
