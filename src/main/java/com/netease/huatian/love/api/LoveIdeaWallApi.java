/*
 * Posts a comment on a love-wall viewpoint and returns the parsed reply.
 */
package com.netease.huatian.love.api;

import android.content.Context;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallCommentItem;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoveIdeaWallApi {
	/**
	 * Blocks until the form post returns its body, then parses it; the result is null whenever
	 * parsing yields null. relatedId is sent only when it is not blank, and access_token carries
	 * the value from Utils.getUserId. The publish event is recorded only for a non-null successful
	 * reply.
	 */
	public static JSONLoveIdeaWallCommentItem sendComment(Context context, LoveCommentParam param) {
		List nvps = new ArrayList<>();
		if (!Utils.isBlank(param.getRelatedId())) {
			nvps.add(new BasicNameValuePair("relatedId", param.getRelatedId()));
		}
		nvps.add(new BasicNameValuePair("viewId", String.valueOf(param.viewId)));
		nvps.add(new BasicNameValuePair("content", param.content));
		nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

		String result = HttpUtils.postFormLegacy(context, ApiUrls.VIEWPOINT_COMMENT, nvps);
		JSONLoveIdeaWallCommentItem item = GsonUtil.fromJson(result, JSONLoveIdeaWallCommentItem.class);
		if ((item != null) && item.isSuccess()) {
			AnchorUtil.onEvent("loveview_publishthecomment");
		}
		return item;
	}
}
