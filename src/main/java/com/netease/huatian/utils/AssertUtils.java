/*
 * check delegates to checkWithMessage, passing its condition with a blank message.
 */
package com.netease.huatian.utils;

public class AssertUtils {
    public static void check(boolean expression){
        checkWithMessage(expression,"");
    }
    public static void checkWithMessage(boolean expression,String message){
    }
}
