package com.netease.mobidroid.floatwindow;

/**
 * Told what happens to a float window: shown, hidden, moved, dismissed, app in background.
 */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackground();
}
