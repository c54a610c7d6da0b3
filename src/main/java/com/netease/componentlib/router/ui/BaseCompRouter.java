package com.netease.componentlib.router.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table of one host: routeMapper maps a path to a screen class, paramsMapper maps a
 * screen class to the Type ordinal of each named parameter. Subclasses fill both in initMap(),
 * which runs on first use.
 */
public abstract class BaseCompRouter {

    protected Map<String, Class> routeMapper = new HashMap<String, Class>();
    protected Map<Class, Map<String, Integer>> paramsMapper = new HashMap<Class, Map<String, Integer>>();

    private boolean initialized;

    public abstract String getHost();

    public void initMap() {
    }

    private synchronized void ensureMap() {
        if (!initialized) {
            initialized = true;
            initMap();
        }
    }

    public Map<String, Class> getRouterMap() {
        ensureMap();
        return routeMapper;
    }

    public Map<Class, Map<String, Integer>> getParamsMap() {
        ensureMap();
        return paramsMapper;
    }
}
