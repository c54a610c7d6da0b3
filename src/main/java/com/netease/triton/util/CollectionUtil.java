/*
 * Treats a null collection as empty, so callers need no separate null check.
 */
package com.netease.triton.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
