/*
 * Model contract with a single release call and no other members.
 */
package com.netease.huatian.base.mvp;

public interface IModel {

    void release();
}
