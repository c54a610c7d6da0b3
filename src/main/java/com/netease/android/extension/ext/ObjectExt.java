package com.netease.android.extension.ext;

import java.util.Arrays;
import java.util.Objects;

/**
 * 引用判空
 */
public final class ObjectExt {

    /**
     * 判断引用所指向的对象是否存在.
     * 为空，返回false；不为空，返回true
     * @param ref 要检查存在态的引用对象
     * @return boolean
     */
    public static boolean allNotNull(Object... ref) {
        // With no arguments the result is false, not true.
        int len = ref.length;
        if (len <= 0) {
            return false;
        }

        if (ref.length == 1) {
            return ref[0] != null;
        }

        for (Object o : ref) {
            if (o == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断引用所指向的对象是否相等.
     *
     * @param ref1 要比较的对象
     * @param ref2 另一个要比较的对象
     * @return boolean
     */
    public static boolean isEqual(Object ref1, Object ref2) {
        return nullSafeEquals(ref1, ref2);
    }

    /**
     * 计算所有对象的hash值
     *
     * @param in objects
     * @return int
     */
    public static int hashAll(Object... in) {
        // Order-sensitive. An empty array gives 1 and a null array gives 0.
        return Arrays.hashCode(in);
    }

    /**
     * 判断对象是否相等
     * nullSafe
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        // Also covers both being null. Otherwise a.equals decides, so an asymmetric equals follows
        // the first argument.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * 判断引用所指向的对象是否空
     *
     * @param ref 要检查存在态的引用对象
     * @return 判断后返回的对象
     */
    public static <T> T checkNotNull(T ref) {
        // Throws NullPointerException without a message when ref is null.
        Objects.requireNonNull(ref);
        return ref;
    }
}
