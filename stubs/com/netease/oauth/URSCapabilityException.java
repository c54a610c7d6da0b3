// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): a capability failed to release.
package com.netease.oauth;

public class URSCapabilityException extends Exception {
    public URSCapabilityException(String message) {
        super(message);
    }
}
