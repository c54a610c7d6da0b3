/*
 * Holds one card's image path, user name, image count and like count.
 */
package com.netease.huatian.jsonbean;

public class CardDataItem {

    public String imagePath;
    public String userName;
    public int imageNum;
    public int likeNum;
}
