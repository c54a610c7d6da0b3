/*
 * Serializable page of loaded items with an integer page mode.
 */
package com.netease.huatian.base.fragment;

import java.io.Serializable;
import java.util.ArrayList;

public interface RawData<T> extends Serializable{
    public ArrayList<T> getData();

    int getPageMode();
}
