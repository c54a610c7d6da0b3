// Stand-in for the NetEase URS login SDK (com.netease.loginapi): a plug-in of the SDK (e.g. URSOauth).
package com.netease.loginapi;

import com.netease.oauth.URSCapabilityException;

public interface URSdkCapability {
    Object get();

    void setup(URSdkEnv env);

    void release() throws URSCapabilityException;

    String getName();

    String[] requirePermissions();
}
