/*
 * Small helpers over collections that tolerate null input: indexed iteration, an emptiness check,
 * joining elements into one separated string (with a variant that drops blank pieces) and mapping
 * into a new list. A null callback or null input makes them do nothing or return null rather than
 * throw, while an input with no elements gives an empty result.
 */
package com.netease.httpdns.util;

import android.support.annotation.Nullable;

import com.netease.android.extension.func.NFunc1R;
import com.netease.android.extension.func.NFunc2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtil
{
    /**
     * 遍历集合
     *
     * @param ts 集合
     * @param fn 回调函数，多传入一个index索引
     * @param <T> 集合元素类型
     */
    public static <T> void forEach(@Nullable Iterable<T> ts, NFunc2<T, Integer> fn)
    {
        // A null callback or a null iterable makes this a no-op, so callers need no null checks of
        // their own.
        if (fn == null)
        {
            return;
        }

        if (ts == null)
        {
            return;
        }

        // The index passed to the callback starts at 0 and follows the iterable's own iteration
        // order, so for a list it equals the element's position.
        int index = 0;
        for (T t : ts)
        {
            fn.call(t, index);
            index ++;
        }
    }

    /**
     * 判断集合是否是空的
     *
     * @param collection 集合
     *
     * @return 是否是空的，如果 collection 是null，也返回true
     */
    public static boolean isEmpty(@Nullable Collection collection)
    {
        // Null counts as empty, so one call guards both cases before the collection is touched.
        return collection == null || collection.isEmpty();
    }

    /**
     * 使用seperation把集合中的数据拼接起来
     *
     * @param values 需要拼接的集合
     * @param seperator 分隔符
     * @param fn 用于把集合中的数据转换成string
     *
     * @return 拼接的string
     */
    @Nullable
    public static <T> String join(@Nullable Iterable<T> values,
                                  String seperator,
                                  @Nullable NFunc1R<T, String> fn)
    {
        // A null callback or null input yields null, unlike an input with no elements, which
        // yields an empty string below.
        if (fn == null)
        {
            return null;
        }

        if (values == null)
        {
            return null;
        }

        Iterator<T> iterator = values.iterator();

        // 没有元素直接返回空字符串
        if (!iterator.hasNext())
        {
            return "";
        }
        StringBuilder string = new StringBuilder();

        // 处理第一个值
        String str = fn.call(iterator.next());
        // StringBuilder appends a null result as the text "null", so the callback decides how null
        // elements appear.
        string.append(str);

        // 后续的插入 seperator
        while(iterator.hasNext())
        {
            T item = iterator.next();
            String tmp = fn.call(item);
            // Each later element is preceded by the separator, so [1, 2, 3] with "," becomes
            // "1,2,3" with no trailing separator.
            string.append(seperator).append(tmp);
        }

        return string.toString();
    }

    /**
     * 把集合的内容用分隔符拼接成字符串，但是会跳过空内容
     *
     * @param values 需要拼接的集合
     * @param seperator 分隔符
     * @param fn 用于把集合中的数据转换成string
     *
     * @return 拼接的string
     */
    @Nullable
    public static <T> String joinIfNotEmpty(@Nullable Iterable<T> values,
                                            String seperator,
                                            @Nullable NFunc1R<T, String> fn)
    {
        if (fn == null)
        {
            return null;
        }

        if (values == null)
        {
            return null;
        }

        Iterator<T> iterator = values.iterator();

        // 没有元素直接返回空字符串
        if (!iterator.hasNext())
        {
            return "";
        }
        StringBuilder string = new StringBuilder();

        // 处理第一个值
        String str = fn.call(iterator.next());
        // Results that are null or only whitespace are dropped entirely, separator included.
        if (str != null && str.trim().length() > 0)
        {
            string.append(str);
        }

        // 后续的插入 seperator
        while(iterator.hasNext())
        {
            T item = iterator.next();
            String tmp = fn.call(item);

            if (tmp != null && tmp.trim().length() > 0)
            {
                // The separator is added only after something has been written, so ["a", " ", "b"]
                // with "," gives "a,b", and all-blank input gives an empty string.
                if (string.length() > 0)
                {
                    string.append(seperator);
                }
                string.append(tmp);
            }
        }

        return string.toString();
    }

    /**
     * 映射
     *
     * @param ts 集合
     * @param fn 变化函数
     * @param <T> 集合元素类型
     * @param <R> 变化后元素类型
     *
     * @return 变化之后的集合
     */
    @Nullable
    public static <T, R> List<R> map(@Nullable Iterable<T> ts, NFunc1R<T, R> fn)
    {
        if (fn == null)
        {
            return null;
        }

        if (ts == null)
        {
            return null;
        }

        // The output keeps input order and has one entry per element, including any nulls the
        // callback returns.
        List<R> result = new ArrayList<>();
        for (T t : ts)
        {
            result.add(fn.call(t));
        }

        return result;
    }
}
