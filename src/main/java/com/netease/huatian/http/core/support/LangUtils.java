package com.netease.huatian.http.core.support;

/**
 * A set of utility methods to help produce consistent {@link #equals} 
 * and {@link #hashCode} methods.
 */
@Deprecated
final class LangUtils {

    public static boolean equals(final Object object1, final Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    public static int appendHash(final int hash, final Object obj) {
        // A null object contributes 0.
        return combineHash(hash, obj != null ? obj.hashCode() : 0);
    }

    /**
     * For example, combineHash(17, 5) is 17*37+5 = 634. Overflow wraps silently.
     */
    public static int combineHash(final int currentHash, final int objHash) {
        return currentHash * 37 + objHash;
    }

}
