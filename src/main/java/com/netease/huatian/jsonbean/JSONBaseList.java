package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * An answer of the server that carries a list in "data".
 */
public class JSONBaseList<T> extends JSONBase {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
