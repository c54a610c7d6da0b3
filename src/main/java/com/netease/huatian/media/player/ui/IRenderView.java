/*
 * Contract for a video render view: exposes its View and surface state, and takes video size,
 * rotation, aspect and surface size.
 */
package com.netease.huatian.media.player.ui;

import android.view.View;

public interface IRenderView {

    View getView();

    boolean hasSurface();

    void setVideoSize(int width, int height);

    void setVideoRotation(int rotation);

    void setAspectRatio(int aspectRatio);

    void setSurfaceSize(int width, int height);
}
