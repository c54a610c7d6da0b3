/*
 * Carries the takeSofa action with a position, a raise and a current worth, all ints defaulting to
 * 0, which BaseAction.toString turns into JSON.
 */
package com.netease.vshow.android.sdk.action;

/**
 * 沙发
 *
 */
public class SofaAction extends BaseAction {

	/**
	 * Static, so Gson leaves it out of the JSON, like the serialVersionUID of the other actions.
	 */
	private static final long serialVersionUID = 1L;
	
	private int position;
	private int raise;
	private String action = "takeSofa" ;
	private int curWorth ;
	
	public SofaAction(){
		
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getRaise() {
		return raise;
	}
	public void setRaise(int raise) {
		this.raise = raise;
	}

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getCurWorth() {
		return curWorth;
	}
	public void setCurWorth(int curWorth) {
		this.curWorth = curWorth;
	}
	
	
}
