/*
 * Deprecated callback that receives only a name. ISensitiveWithSourceCallback also passes a
 * source.
 */
package com.netease.cloudmusic.core.sensitive;

@Deprecated
public interface ISensitiveCallback {
    void onSensitive(String name);
}
