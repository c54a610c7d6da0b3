/*
 * Contract for a list holder whose contents are replaced by setData or extended by addData.
 */
package com.netease.huatian.widget.base;

import java.util.List;

public interface DataAdapter<T> {

    void setData(List<T> data);

    void addData(List<T> data);

    List<T> getData();

}
