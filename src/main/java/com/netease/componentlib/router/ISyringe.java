package com.netease.componentlib.router;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;

/**
 * Copies the arguments of a route into the fields of its target; one per target class, named
 * {@code TargetClass$$Router$$Autowired}.
 */
public interface ISyringe {

    void inject(Object target);

    void preCondition(Bundle bundle) throws ParamException;
}
