/*
 * Holds a music search result as nested data: result wraps a songs list, and each song carries an
 * album and an artists list. All the nested types are inner classes, so each instance is tied to
 * an enclosing JSONMusic instance.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询音乐返回的数据类
 */
public class JSONMusic extends JSONBase implements Serializable {
    private static final long serialVersionUID = -8564536906239829186L;

    public Result result;

    public class Result implements Serializable {
        public ArrayList<Songs> songs;
    }

    public class Songs implements Serializable {
        private static final long serialVersionUID = 3244139806931363080L;

        public String id;

        public String name;

        public Album album;

        public ArrayList<Artists> artists;
    }

    public class Artists {
        public String id;

        public String name;
    }

    public class Album implements Serializable {
        public String id;

        public String name;

        public String picUrl;
    }
}
