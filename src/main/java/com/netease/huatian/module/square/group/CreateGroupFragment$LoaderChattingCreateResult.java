/*
 * Background loader that sends a new group's name and chosen tag index to SquareApi.createGroup
 * and returns the result map to the fragment's loader callbacks; the name and index are fixed when
 * the loader is built.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.module.publish.SquareApi;

import java.util.HashMap;

/**
 * 创建群结果
 */
public class CreateGroupFragment$LoaderChattingCreateResult extends
		AsyncTaskLoader<HashMap<String, Object>> {
	private Context context;
	private String groupName;
	private int tagIndex;

	public CreateGroupFragment$LoaderChattingCreateResult(Context context, String groupName,
			int tagIndex) {
		super(context);
		this.context = context;
		this.groupName = groupName;
		this.tagIndex = tagIndex;
	}

	@Override
	public HashMap<String, Object> loadInBackground() {
		return loadResult();
	}

	/**
	 * Runs SquareApi.createGroup synchronously on whatever thread calls it; loadInBackground is
	 * the caller when the loader is started.
	 */
	public HashMap<String, Object> loadResult() {
		return SquareApi.createGroup(context, groupName, tagIndex);
	}
}
