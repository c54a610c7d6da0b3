package com.netease.huatian.common.utils;

import com.netease.huatian.common.log.L;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Instances of the type arguments a class gives its generic superclass (e.g. the presenter type
 * of a fragment declared as {@code class F extends IFragment<MyPresenter>}).
 */
public final class TypeUtil {

    private TypeUtil() {
    }

    /**
     * A new instance (no-argument constructor) of the first concrete class among the type arguments
     * of {@code cls}'s generic superclasses, the nearest first; null when there is none or it
     * cannot be made.
     */
    public static Object getGenericInstance(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && !((Class<?>) arg).isInterface()
                        && !Modifier.isAbstract(((Class<?>) arg).getModifiers())) {
                    try {
                        return ((Class<?>) arg).newInstance();
                    } catch (Exception e) {
                        L.error(e);
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
