/*
 * Interface with no methods, so any class can implement it freely.
 */
package com.netease.androidcrashhandler;

public interface MyCHListenerImpl {}
