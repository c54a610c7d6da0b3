/*
 * Finds the first type argument given to a generic superclass, walking up through plain
 * superclasses, and falls back to Object when none is found.
 */
package com.netease.common.socketcore.socket.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 一些关于解析类的工具方法
 */

public class SocketUtils {

    /**
     * Checks at most four superclass levels. Example: for B extends A extends Base<Foo>, A is a
     * plain class, so the walk moves to Base<Foo> and returns Foo. Reaching Object yields a null
     * superclass, which breaks the loop and gives Object.class.
     */
    public static Type resolveTypeArgument(Class clazz) {

        Type genericSuperclass = clazz.getGenericSuperclass();

        Type typeArgument = null;

        int i = 0;

        do {
            if (genericSuperclass instanceof ParameterizedType) {

                Type[] typeArguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();

                if (typeArguments != null && typeArguments.length > 0) {

                    typeArgument = typeArguments[0];

                    if (typeArgument != null) {
                        break;
                    }
                }

            } else if (genericSuperclass instanceof Class) {
                genericSuperclass = ((Class) genericSuperclass).getGenericSuperclass();
            } else {
                break;
            }
        } while (++i <= 3);

        if (typeArgument == null) {
            typeArgument = Object.class;
        }

        return typeArgument;
    }
}
