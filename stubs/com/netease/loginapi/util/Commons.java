// Stand-in for the NetEase URS login SDK (com.netease.loginapi.util): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.util;

public final class Commons {
    private Commons() {
    }

    /** Whether c is sup or a subclass of it. */
    public static boolean classInstanceOf(Class<?> c, Class<?> sup) {
        return c != null && sup != null && sup.isAssignableFrom(c);
    }
}
