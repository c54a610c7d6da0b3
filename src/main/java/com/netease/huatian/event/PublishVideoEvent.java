/*
 * Wraps a single ImageBean in a final public field set at construction.
 */
package com.netease.huatian.event;

import com.netease.huatian.module.publish.pickphotos.ImageBean;

public class PublishVideoEvent {
    public final ImageBean video;
    public PublishVideoEvent(ImageBean video) {
        this.video = video;
    }
}
