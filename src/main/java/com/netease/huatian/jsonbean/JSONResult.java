/*
 * Generic response wrapper whose data field holds a payload of type D alongside a bcode string.
 */
package com.netease.huatian.jsonbean;

public class JSONResult<D> extends JSONBase {

	D data;
	String bcode;
	
    public D getData() {
        return data;
    }

	public void setData(D data) {
		this.data = data;
	}

	public String getBcode() {
		return bcode;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}

	/**
	 * Treats code "200" as success; any other code falls back to JSONBase.isSuccess.
	 */
	@Override
	public boolean isSuccess() {
		if("200".equals(code)){
			return true;
		}
		return super.isSuccess();
	}
    
}
