/*
 * Wraps the constructor's int as an immutable public level.
 */
package com.netease.huatian.phone.bean;

public class IntimacyParamBean{
	public IntimacyParamBean(int item) {
		super();
		this.level = item;
	}
	public final int level;
}
