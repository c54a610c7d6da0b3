package com.netease.huatian.jsonbean;

/**
 * @description: love idea wall comment item
 **/
public class JSONLoveIdeaWallCommentItem extends JSONBaseData<JSONLoveIdeaWallComment.CommentVo> {


}
