package com.netease.music.ifloat.filter;

import android.app.Activity;

/**
 * Decides on which activities a float window may show.
 */
public interface IFloatFilter {
    boolean accept(Activity activity);
}
