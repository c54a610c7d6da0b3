package com.netease.componentlib.service;

import android.support.v4.app.Fragment;

/**
 * Gives the fragment that a launcher activity shows.
 */
public interface ILauncherService {

    Fragment getLauncherFragment();
}
