/*
 * Holds a page of section tags with an offset and exposes them as RawData items; each entry names
 * a section by id, name and summary.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTopicTags extends JSONBase implements RawData<JSONTopicTags.JSONSectionTags> {

    private static final long serialVersionUID = 443933299142174812L;
    public int offset;
    public ArrayList<JSONSectionTags> sectionTags;

    /**
     * Returns sectionTags itself, null when never set.
     */
    @Override
    public ArrayList<JSONSectionTags> getData() {
        return this.sectionTags;
    }

    /**
     * Fixed page mode 2.
     */
    @Override
    public int getPageMode() {
        return 2;
    }

    public static class JSONSectionTags implements Serializable {
        private static final long serialVersionUID = -1277416366256816221L;
        public String sectionId;
        public String sectionName;
        public String summary;
    }
}
