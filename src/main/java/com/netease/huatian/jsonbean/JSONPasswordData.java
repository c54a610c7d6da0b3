/*
 * Supplies PasswordData, with the boolean flags passSet and redPot, as the JSONBaseData type
 * argument.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONPasswordData extends JSONBaseData<JSONPasswordData.PasswordData> {
	public static class PasswordData implements Serializable {
		public boolean passSet;

		public boolean redPot;
	}
}
