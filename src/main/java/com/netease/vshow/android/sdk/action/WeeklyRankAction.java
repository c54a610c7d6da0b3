/*
 * Parameterless request whose only content is the fixed action name "weeklyRank".
 */
package com.netease.vshow.android.sdk.action;

public class WeeklyRankAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "weeklyRank";

	public String getAction() {
		return action;
	}
}
