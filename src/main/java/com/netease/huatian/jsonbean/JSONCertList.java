/*
 * Carries a certification list response: a top-level audit status, limit, time and privacy value,
 * a list of CertInfo entries, and a list of CertSwitch entries. Each CertInfo holds its own audit
 * status and a list of CertKey pairs. Every getter hands back the field itself, so a list it
 * returns is the one stored here, and edits to that list change this object.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONCertList extends JSONBase {
	private int auditStatus;
	private List<CertInfo> certInfoList;
	private int certLimit;
	private String certTime;
	private int privacy;
	private List<CertSwitch> switchList;

	public int getAuditStatus() {
		return auditStatus;
	}

	public List<CertInfo> getCertInfoList() {
		return certInfoList;
	}

	public int getCertLimit() {
		return certLimit;
	}

	public String getCertTime() {
		return certTime;
	}

	public int getPrivacy() {
		return privacy;
	}

	public List<CertSwitch> getSwitchList() {
		return switchList;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setCertInfoList(List<CertInfo> certInfoList) {
		this.certInfoList = certInfoList;
	}

	public void setCertLimit(int certLimit) {
		this.certLimit = certLimit;
	}

	public void setCertTime(String certTime) {
		this.certTime = certTime;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setSwitchList(List<CertSwitch> switchList) {
		this.switchList = switchList;
	}

	/**
	 * Switch entry: a keyId and keyCn label with an int value and an int fixed field; all four
	 * read as 0 or null until set.
	 */
	public static class CertSwitch {
		private int fixed;
		private String keyCn;
		private int keyId;
		private int value;

		public int getFixed() {
			return fixed;
		}

		public String getKeyCn() {
			return keyCn;
		}

		public int getKeyId() {
			return keyId;
		}

		public int getValue() {
			return value;
		}

		public void setFixed(int fixed) {
			this.fixed = fixed;
		}

		public void setKeyCn(String keyCn) {
			this.keyCn = keyCn;
		}

		public void setKeyId(int keyId) {
			this.keyId = keyId;
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

	/**
	 * Key entry with the same keyId and keyCn pair as CertSwitch but a String value, so callers
	 * read it as text and parse it themselves if they need a number.
	 */
	public static class CertKey {
		private String keyCn;
		private int keyId;
		private String value;

		public String getKeyCn() {
			return keyCn;
		}

		public int getKeyId() {
			return keyId;
		}

		public String getValue() {
			return value;
		}

		public void setKeyCn(String keyCn) {
			this.keyCn = keyCn;
		}

		public void setKeyId(int keyId) {
			this.keyId = keyId;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * This auditStatus belongs to one entry and is separate from the top-level auditStatus;
	 * keyList stays null until set.
	 */
	public static class CertInfo {
		private int auditStatus;
		private List<CertKey> keyList;

		public int getAuditStatus() {
			return auditStatus;
		}

		public List<CertKey> getKeyList() {
			return keyList;
		}

		public void setAuditStatus(int auditStatus) {
			this.auditStatus = auditStatus;
		}

		public void setKeyList(List<CertKey> keyList) {
			this.keyList = keyList;
		}
	}
}
