/*
 * Loads a group's messages in the background: loadInBackground calls fetchMessages, which asks
 * GroupApi for the messages of the group id given at construction, using the stored context.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

public class GroupFragment$MessageLoader extends BaseAsyncTaskLoader {

    private String groupId;
    private Context context;

    public GroupFragment$MessageLoader(Context context, String groupId) {
        super(context);
        this.context = context;
        this.groupId = groupId;
    }

    public JSONBase fetchMessages() {
        return GroupApi.fetchGroupMessage(this.context, this.groupId);
    }

    @Override
    public Object loadInBackground() {
        return fetchMessages();
    }
}
