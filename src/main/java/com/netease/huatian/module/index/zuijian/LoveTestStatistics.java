/*
 * Holds a single mutable static flag, shared process-wide through the class.
 */
package com.netease.huatian.module.index.zuijian;

public class LoveTestStatistics {
    public static boolean enabled;
}
