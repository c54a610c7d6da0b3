/*
 * Holds the arguments of the intercepted library-load call so the aspect can run the real load
 * through run.
 */
package com.netease.mam.agent.instrumentation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NetworkLibInit$AjcClosure1 extends AroundClosure {

	public NetworkLibInit$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state holds the library name at index 0 and the join point at index 1, as built in
        // NetworkLibInit; the args parameter is not read.
        Object[] state=this.state;
        NetworkLibInit.loadLibrary_aroundBody0((String) state[0], (JoinPoint) state[1]);
        return null;
    }
}
