/*
 * Holds one eagerly created, process-wide list of mixed row objects that callers read by position.
 * getItem returns null for any position outside 0 to size minus 1, such as -1 or size, instead of
 * throwing.
 */
package com.netease.huatian.module.square.module;

import java.util.ArrayList;
import java.util.List;

public class SquareModule {
    private List<Object> items;
    private static SquareModule instance = new SquareModule();

    private SquareModule() {
        items = new ArrayList<Object>();
    }

    public static SquareModule getInstance() {
        return instance;
    }

    public int getSize() {
        return items.size();
    }

    public Object getItem(int position) {
        if (position < 0 || position >= getSize()) {
            return null;
        }
        return items.get(position);
    }
}
