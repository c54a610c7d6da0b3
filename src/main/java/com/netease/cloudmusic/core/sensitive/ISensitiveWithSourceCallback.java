/*
 * Callback that receives an event's name and source. DefaultSensitiveWithSourceCallback filters
 * tags before logging them.
 */
package com.netease.cloudmusic.core.sensitive;

public interface ISensitiveWithSourceCallback {
    void onSensitiveEvent(String name, String source);
}
