/*
 * Null-tolerant emptiness checks: a null collection or map counts as empty, so callers can skip a
 * separate null test.
 */
package com.netease.android.extension.ext;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

public final class CollectionExt {

    public static boolean isEmptyCollection(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyMap(@Nullable Map map) {
        return map == null || map.isEmpty();
    }
}
