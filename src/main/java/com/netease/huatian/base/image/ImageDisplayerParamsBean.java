/*
 * Plain holder for a pixel size and an on/off flag.
 */
package com.netease.huatian.base.image;

public class ImageDisplayerParamsBean {
    public int size;
    public boolean enabled;
}
