/*
 * Background loader that fetches the recommended group names and category data through
 * SquareApi.fetchGroupNames; CreateGroupFragment reads the result map under the "bean" key.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.module.publish.SquareApi;

import java.util.HashMap;

/**
 * 创建群聊名字
 */
public class CreateGroupFragment$LoaderChattingName extends
		AsyncTaskLoader<HashMap<String, Object>> {
	private Context context;

	public CreateGroupFragment$LoaderChattingName(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public HashMap<String, Object> loadInBackground() {
		return loadNames();
	}

	public HashMap<String, Object> loadNames() {
		return SquareApi.fetchGroupNames(context);
	}

}
