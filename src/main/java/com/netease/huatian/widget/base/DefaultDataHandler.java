/*
 * Connects paging results to a DataAdapter. Each loaded page is classified with
 * DataType.computeType, using the adapter's current list as the local data. The page then either
 * replaces or extends that list.
 */
package com.netease.huatian.widget.base;

import java.util.List;

public class DefaultDataHandler<T> implements DataHandler<T> {

    DataAdapter<T> adapter;
    int pageSize;

    public DefaultDataHandler(DataAdapter<T> adapter, Pager pager) {
        this(adapter, pager.getPageSize());
    }

    public DefaultDataHandler(DataAdapter<T> adapter, int pageSize) {
        this.adapter = adapter;
        this.pageSize = pageSize;
    }

    @Override
    public int getDataType(boolean isFirstPage, List<T> data) {
        return DataType.computeType(isFirstPage, pageSize, data, adapter.getData());
    }

    @Override
    public void handleData(int dataType, List<T> data) {
        // Codes 1 to 4 come from first pages and call setData. Codes 5, 6 and 7 call addData, so
        // with pageSize 20 a later page of 5 items (code 6) is appended.
        if (DataType.isContentType(dataType)) {
            adapter.setData(data);
        } else {
            adapter.addData(data);
        }
    }
}
