/*
 * Extends UserInfo with a room owner's family id and a feature code string; both are stored as
 * given, with no validation or parsing.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Owner extends UserInfo implements Serializable {
	
	private static final long serialVersionUID = 8836321480889658908L;
	private int familyId;//家族id 
	private String featureCodes; //特殊用户信息

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public String getFeatureCodes() {
		return featureCodes;
	}

	public void setFeatureCodes(String featureCodes) {
		this.featureCodes = featureCodes;
	}
}
