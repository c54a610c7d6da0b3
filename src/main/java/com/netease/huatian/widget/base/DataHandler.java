/*
 * Contract that first classifies a loaded page into a type code and then applies the page
 * according to that code.
 */
package com.netease.huatian.widget.base;

import java.util.List;

public interface DataHandler<T> {

    int getDataType(boolean isFirstPage, List<T> data);

    void handleData(int dataType, List<T> data);

}
