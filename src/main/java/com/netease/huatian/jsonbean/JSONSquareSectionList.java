/*
 * List of square sections with a timestamp; each Section has an id, a name and a list of type
 * strings.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * 版块类型列表
 * 
 *
 */
public class JSONSquareSectionList extends JSONBase{

    public String timestamp;
    public ArrayList<Section> sectionList;

    public static class Section {
        public String sectionId;
        public String name;
        public ArrayList<String> typeList;
    }

}
