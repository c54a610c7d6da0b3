package com.netease.componentlib.service;

import android.content.Context;
import android.content.Intent;

import com.netease.componentlib.router.ui.ResultAction;

/**
 * Builds intents for route targets and starts them.
 */
public interface UriService {

    Intent parseIntent(Context context, Object target, Object arguments);

    boolean startActivity(Context context, Intent intent, ResultAction pendingResult);
}
