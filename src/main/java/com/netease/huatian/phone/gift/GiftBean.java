/*
 * Holds a gift's title and an ordered list of frames without duplicates; two frames match when
 * both path and index are equal. getTypes reports each frame type once, in the order it is first
 * seen.
 */
package com.netease.huatian.phone.gift;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GiftBean {

    private String title = "";

    private List<GiftFrame> frames = new ArrayList<>();

    public void addFrame(GiftFrame frame) {
        // Null frames are skipped; contains uses GiftFrame.equals, so adding ("a.png", 1) twice
        // keeps one entry, while ("a.png", 2) is still added.
        if (frame != null && !frames.contains(frame)) {
            frames.add(frame);
        }
    }

    public List<GiftFrame> getFrames() {
        // Returns the live list, so changes made through it skip the duplicate check in addFrame.
        return frames;
    }

    /**
     * The types of the frames, each once, in frame order ("photo", "bg", ...).
     */
    public Set<String> getTypes() {
        Set<String> types = new LinkedHashSet<>();
        for (GiftFrame frame : frames) {
            types.add(frame.getType());
        }
        return types;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setExtra(String sender) {
    }

    public static class GiftFrame {
        public final String path;
        public final int index;

        /**
         * Each frame has the type "photo" until setType changes it.
         */
        private String type = "photo";

        public GiftFrame(String path, int index) {
            this.path = path;
            this.index = index;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Type is not compared, so frames that differ only in type count as duplicates; the
            // class must match exactly, and path must be non-null.
            return o != null && GiftFrame.class == o.getClass() && index == (((GiftFrame) o).index)
                    && path.equals(((GiftFrame) o).path);
        }

        @Override
        public int hashCode() {
            // Built from the same path and index that equals compares; for example, a path hash of
            // h and an index of 3 give h * 31 + 3.
            return path.hashCode() * 31 + index;
        }
    }
}
