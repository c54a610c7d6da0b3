/*
 * Declares two fixed int constants in an id resource class.
 */
package com.netease.huatian.common;

public final class R$id {
    public static final int resourceIdOne = 2131364589;

    public static final int resourceIdTwo = 2131364590;
}
