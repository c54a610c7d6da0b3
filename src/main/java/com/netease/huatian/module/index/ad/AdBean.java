/*
 * Plain holder for one banner: its title, image address and click target.
 */
package com.netease.huatian.module.index.ad;

public class AdBean {
    public String title;
    public String imageUrl;
    public String targetUrl;
}
