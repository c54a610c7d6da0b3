package com.netease.huatian.module.main.command;

import android.app.Activity;

/**
 * One step the main screen runs after it opens (a dialog, a guide, a permission request); the
 * MainActivityCommandManager runs them one at a time.
 */
public interface IMainActivityCommand {

    /**
     * Must call callback.onFinished once the step is over, with whether it showed anything.
     */
    void execute(Activity activity, Callback callback);

    interface Callback {

        void onFinished(Activity activity, boolean hasShown);
    }
}
