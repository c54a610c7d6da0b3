/*
 * Comments held for a barrage, with loading and more-to-load flags; the list starts empty.
 */
package com.netease.huatian.love.bean;

import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;

import java.util.ArrayList;
import java.util.List;

public class BarrageComment {
    public boolean loading;
    public boolean hasMore;
    public List<JSONLoveIdeaWallComment.CommentVo> comments = new ArrayList<>();
}
