package com.netease.componentlib.router.ui;

import android.content.Intent;

/**
 * Receives the result of a screen opened for a result.
 */
public interface ResultAction {

    void onResult(int resultCode, Intent data);
}
