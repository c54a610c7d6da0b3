/*
 * Immutable pair of intimacy level and charm value, plus a static rule over sex, level and card
 * background status.
 */
package com.netease.huatian.phone.bean;

public class IntimacyCharmValueBean{
    private final int intimacyLevel;
    private final int charmValue;
    
    public final static int INTIMACY_BG_LEVEL = 6;
    
    
	public IntimacyCharmValueBean(int intimacyLevel, int glamourScore) {
		super();
		this.intimacyLevel = intimacyLevel;
		// The glamourScore argument is stored as charmValue, yet toString still labels it
		// glamourScore.
		this.charmValue = glamourScore;
	}
	public int getCharmValue() {
		return charmValue;
	}
	public int getIntimacyLevel() {
		return intimacyLevel;
	}




	@Override
	public String toString() {
		return "IntimacyCharmValueBean{" +
				"intimacyLevel=" + intimacyLevel +
				", glamourScore=" + charmValue +
				'}';
	}

	/**
	 * @param selfSex
	 * @param level
	 * @param selfCardBgStatus
	 * @return 是否触发个性化皮肤和个性化开场
	 */
	public static boolean isIntimacyWork(int selfSex, int level, int selfCardBgStatus){
		// Every true result needs selfCardBgStatus 1, plus either a level of at least 6 or selfSex
		// 1: (2,6,1) gives true, (2,5,1) false, (1,0,1) true, (1,9,0) false.
		if(level >= INTIMACY_BG_LEVEL && selfCardBgStatus == 1){
			return true;
		}
		if (selfSex == 1 && selfCardBgStatus == 1) {
			return true;
		}
		return false;
	}
}
