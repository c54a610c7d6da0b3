/*
 * Holds the state the bridge packs for the message-map join point; when the woven advice proceeds,
 * run passes the stored bridge, map and join point to the bridge's static body.
 */
package com.netease.sfmsg;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SFBridge$AjcClosure1 extends AroundClosure {
    public SFBridge$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        SFBridge.initMessageMapAdvice((SFBridge) closureState[0], (Map) closureState[1], (JoinPoint) closureState[2]);
        return null;
    }
}
