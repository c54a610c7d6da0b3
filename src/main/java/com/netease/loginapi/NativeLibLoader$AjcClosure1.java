/*
 * An AspectJ around-closure whose run method takes the library name and join point from its state
 * array and makes the real System.loadLibrary call through NativeLibLoader.invokeLoadLibrary.
 */
package com.netease.loginapi;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NativeLibLoader$AjcClosure1 extends AroundClosure {
    public NativeLibLoader$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NativeLibLoader.invokeLoadLibrary((String) state[0], (JoinPoint) state[1]);
        return null;
    }
}
