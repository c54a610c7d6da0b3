/*
 * Groups tasks into two lists named once and loop. Either list may be null.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;
import java.util.List;

public class IntimacyTaskResponse implements Serializable {
    public List<IntimacyTask> once;
    public List<IntimacyTask> loop;

    /**
     * Each list prints through IntimacyTask's own toString.
     */
    @Override
    public String toString() {
        return "IntimacyTaskResponse{" +
                "once=" + once +
                ", loop=" + loop +
                '}';
    }
}
