/*
 * Holds the Context that subclasses use for their network requests.
 */
package com.netease.huatian.module.fate.base;

import android.content.Context;

public class BaseLoader {
    public final Context context;

    public BaseLoader(Context context) {
        this.context = context;
    }
}
