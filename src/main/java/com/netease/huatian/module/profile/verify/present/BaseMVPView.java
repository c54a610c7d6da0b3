/*
 * Callbacks a presenter uses for tips and for the start and end of a request.
 */
package com.netease.huatian.module.profile.verify.present;

import android.support.annotation.StringRes;

public interface BaseMVPView {
    void showTips(@StringRes int resId);

    void onViewStart();

    void onViewFinish(boolean isSuc);
}
