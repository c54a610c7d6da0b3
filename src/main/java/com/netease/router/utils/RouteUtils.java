package com.netease.router.utils;

/**
 * Names of the classes that the route compiler generates.
 */
public class RouteUtils {

    private static final String ROUTER_PACKAGE = "com.netease.gen.router.";

    /**
     * The route table class of a host: "main" gives com.netease.gen.router.MainUiRouter.
     */
    public static String getRouterClassName(String host) {
        return ROUTER_PACKAGE + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "UiRouter";
    }
}
