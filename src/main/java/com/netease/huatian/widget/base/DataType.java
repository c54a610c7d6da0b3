package com.netease.huatian.widget.base;

import java.util.List;

/**
 * Codes 1 to 4 are first-page results and 5 to 7 are later-page results. Only 3 and 4 have named
 * constants.
 */
public class DataType {

    public static final int INIT_NO_MORE_DATA = 3;

    public static final int INIT_HAS_MORE_DATA = 4;

    /**
     * @param <T>
     *         数据类型
     * @param isFirstPage
     *         是否是第一页
     * @param pageSize
     *         页大小
     * @param data
     *         新数据
     * @param cachedData
     *         本地数据
     * @return 返回需要执行的操作
     */
    public static <T> int computeType(boolean isFirstPage, int pageSize, List<T> data, List<T> cachedData) {
        final int dataType;
        // first page: 1 = no new data but local data, 2 = no data at all;
        // later pages: 5 = empty, 6 = less than a page, 7 = a full page
        if (isFirstPage) {
            if (data == null || data.isEmpty()) {
                // Cached data is checked only on an empty first page, to tell "nothing new but
                // items already shown" (1) from "nothing at all" (2).
                if (cachedData == null || cachedData.isEmpty()) {
                    dataType = 2;
                } else {
                    dataType = 1;
                }
            } else if (data.size() < pageSize) {
                // With pageSize 20, a first page of 12 items gives 3 and one of 20 items gives 4.
                dataType = DataType.INIT_NO_MORE_DATA;
            } else {
                dataType = DataType.INIT_HAS_MORE_DATA;
            }
        } else {
            if (data == null || data.isEmpty()) {
                dataType = 5;
            } else if (data.size() < pageSize) {
                dataType = 6;
            } else {
                dataType = 7;
            }
        }
        return dataType;
    }

    public static boolean isContentType(int dataType) {
        // True for every first-page code, so the handler replaces the list instead of appending.
        return dataType == 1 || dataType == 2 || dataType == DataType.INIT_NO_MORE_DATA || dataType == DataType.INIT_HAS_MORE_DATA;
    }
}
