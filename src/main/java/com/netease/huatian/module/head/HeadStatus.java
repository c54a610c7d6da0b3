/*
 * Source-only marker for the int avatar status codes that HeadStatusMonitor switches on.
 */
package com.netease.huatian.module.head;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HeadStatus {}
