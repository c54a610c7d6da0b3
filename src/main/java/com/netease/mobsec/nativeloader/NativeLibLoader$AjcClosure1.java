/*
 * An AspectJ around-closure: when the advice proceeds, run() takes the loader, library name and
 * join point from its state array and passes them to NativeLibLoader.loadSystemLibrary.
 */
package com.netease.mobsec.nativeloader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NativeLibLoader$AjcClosure1 extends AroundClosure {
    public NativeLibLoader$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        NativeLibLoader.loadSystemLibrary((NativeLibLoader) closureState[0], (String) closureState[1], (JoinPoint) closureState[2]);
        return null;
    }
}
