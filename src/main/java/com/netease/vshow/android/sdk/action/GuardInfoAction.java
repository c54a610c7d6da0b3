/*
 * Parameterless request whose only content is the fixed action name "guardList".
 */
package com.netease.vshow.android.sdk.action;

public class GuardInfoAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "guardList";

	public String getAction() {
		return action;
	}
}
