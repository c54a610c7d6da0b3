/*
 * Around-advice closure that holds the library name and join point in its state, and whose run
 * passes them to AliveDetector.loadLibraryBody1 and returns null.
 */
package com.netease.nis.alivedetected;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoadLibraryClosure1 extends AroundClosure{
    public LoadLibraryClosure1(Object[] args) {
        super(args);
    }

    @Override
    public java.lang.Object run(Object[] args) {
        Object[] state = this.state;
        AliveDetector.loadLibraryBody1((String)state[0], (JoinPoint)state[1]);
        return null;
}
}
