// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the capabilities set up per product.
package com.netease.loginapi;

import java.util.HashMap;
import java.util.Map;

public final class NELoginAPIFactory {
    private static final Map<String, URSdkCapability> CAPABILITIES = new HashMap<>();

    private NELoginAPIFactory() {
    }

    public static synchronized void setup(String product, URSdkCapability capability) {
        CAPABILITIES.put(product + "/" + capability.getName(), capability);
    }

    public static synchronized Object getCapability(String product, String name) {
        URSdkCapability capability = CAPABILITIES.get(product + "/" + name);
        return capability == null ? null : capability.get();
    }
}
