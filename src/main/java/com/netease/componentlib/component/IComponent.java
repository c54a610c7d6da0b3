package com.netease.componentlib.component;

/**
 * A part of the app that the application starts and stops with itself.
 */
public interface IComponent {

    void onCreate();

    void onStop();
}
