/*
 * Wraps a tag tip and joins its tags into one comma-separated string.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONTagsTip extends JSONBase {
    public TagsTip tagsTip;
    public static class TagsTip {
        public ArrayList<String> tags;
        public String tip;
        public int type;
    }

    /**
     * Appends each tag and puts a comma after every tag except the last, so [a, b, c] gives
     * "a,b,c"; a null tagsTip or an empty list gives "".
     */
    public String getTagsString(){
        String tags="";
        if (tagsTip != null) {
            for (int i = 0; i < tagsTip.tags.size(); i++) {
                tags+=tagsTip.tags.get(i);
                if(i!= tagsTip.tags.size()-1){
                    tags+=",";
                }
            }
        }
        return tags;
    }
}
