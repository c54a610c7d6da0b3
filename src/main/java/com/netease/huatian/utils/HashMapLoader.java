package com.netease.huatian.utils;

import android.content.Context;

import java.util.HashMap;

public abstract class HashMapLoader extends
        BaseAsyncTaskLoader<HashMap<String, Object>> {
    protected HashMap<String, Object> cachedResult;
    public HashMapLoader(Context context) {
        super(context);
    }
    
    @Override
    public HashMap<String, Object> J() {
        HashMap<String, Object> result = super.J();
        if (!m()) {
            cachedResult = result;
        }
        return result;
    }
    @Override
    protected void s() {
        if (cachedResult != null) {
            f(cachedResult);
            cachedResult = null;
        }
    }
}
