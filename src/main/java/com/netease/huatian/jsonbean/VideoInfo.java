/*
 * Serializable video description: id, play URL, cover picture, width and height.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    public String videoId;
    public String playUrl;
    public String coverPic;
    public int width;
    public int height;

}
