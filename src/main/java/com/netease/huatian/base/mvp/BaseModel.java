/*
 * No-op IModel implementation: release frees nothing and returns at once.
 */
package com.netease.huatian.base.mvp;

public class BaseModel implements IModel {

    @Override
    public void release() {

    }
}
