/*
 * Holds one day's sign from the daily response: date texts, a quote with author and source, image
 * URLs, and two hex colors.
 */
package com.netease.huatian.module.divination.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class JSONDaily extends JSONBase {

    public String month;
    public int day;
    public String week;
    public String cyclicalDate;//干支
    public String lunarDate;
    public String author;
    public String source;
    public String content;
    public String backgroundUrl;
    public String contentBackUrl;
    public String fontColor1;//数字颜色
    public String fontColor2;//文字颜色
}
