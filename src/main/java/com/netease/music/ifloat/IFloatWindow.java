package com.netease.music.ifloat;

import android.view.View;

/**
 * A view floating over the app's activities.
 */
public interface IFloatWindow {
    void show();

    void hide();

    boolean isShowing();

    View getView();
}
