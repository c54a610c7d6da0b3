/*
 * Content provider that opens HuatianDatabaseHelper into the inherited databaseHelper field when
 * it is created. Its nested classes hold the content URIs for the conversation list, message list
 * and city list under the com.netease.huatian.provider authority.
 */
package com.netease.huatian.provider;

import android.net.Uri;

public class HuatianContentProvider extends BaseContentProvider {
    @Override
    public boolean onCreate() {
        databaseHelper = new HuatianDatabaseHelper(getContext());
        // Returning true tells Android that the provider loaded successfully.
        return true;
    }

    public static final class ConversationTableColumns {
        public static final Uri conversationListUri = Uri.parse("content://com.netease.huatian.provider/conversation_list_new");
    }

    public static final class MessageTableColumns {
        public static final Uri messageListUri = Uri.parse("content://com.netease.huatian.provider/message_list");
    }

    public static final class CityTableColumns {
        public static final Uri cityListUri = Uri.parse("content://com.netease.huatian.provider/city_list");
    }
}
