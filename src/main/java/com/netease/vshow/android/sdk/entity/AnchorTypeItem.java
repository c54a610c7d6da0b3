/*
 * Public mutable fields with no accessors; both stay null until assigned.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

/**
 * 首页的主播分类：分类id和名称
 */
public class AnchorTypeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String typeId;
	public String name;
}
