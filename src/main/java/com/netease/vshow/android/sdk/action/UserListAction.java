/*
 * Same paging fields as ListManagerAction under "userList": start and limit, defaulting to 0 and
 * unchecked here.
 */
package com.netease.vshow.android.sdk.action;

public class UserListAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "userList";
	private int start;
	private int limit;

	public String getAction() {
		return action;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
