/*
 * Empty class that implements the MyCHListenerImpl interface without adding any members.
 */
package com.netease.androidcrashhandler;

public class MyCHListener implements MyCHListenerImpl {
}
