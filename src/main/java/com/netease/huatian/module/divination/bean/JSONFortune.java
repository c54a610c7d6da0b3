/*
 * Fortune response: five pentagon scores, text fields such as food, name, color and position,
 * image URLs, two font colors, a date, and a fit block with a sentence, a word list and an isWords
 * flag. Both nested classes are non-static inner classes, so each instance is tied to an outer
 * JSONFortune.
 */
package com.netease.huatian.module.divination.bean;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;

public class JSONFortune extends JSONBase {

    public JSONPentagon fortune;
    public String food;
    public String name;
    public String CP;
    public String color;
    public String position;
    public String backgroundUrl;
    public String contentBackUrl;
    public String fontColor1;
    public String fontColor2;
    public JSONFit fit;
    public String date;

    public class JSONPentagon extends JSONBase {

        public int GZ;
        public int LTH;
        public int ZTH;
        public int FC;
        public int PC;
    }

    public class JSONFit extends JSONBase {

        public String sentence;
        public boolean isWords;
        public List<String> words;
    }
}
