/*
 * Holds a page of songs with count and totalCount; each Song is an inner class tied to its
 * enclosing JSONNewMusic and keeps its id as a long.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONNewMusic extends JSONBase implements Serializable{

    public int count;
    public ArrayList<Song> list;
    public int totalCount;

    public class Song implements Serializable{
        public String albumName;
        public String albumPic;
        public String artist;
        public long id;
        public String name;
        public String playUrl;
    }


}
