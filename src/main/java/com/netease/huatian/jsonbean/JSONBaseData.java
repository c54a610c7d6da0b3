package com.netease.huatian.jsonbean;

/**
 * An answer of the server that carries its content in "data", with a business code "bcode".
 */
public class JSONBaseData<T> extends JSONBase {

    public int bcode;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
