/*
 * Publishes one content URI per table that HuatianDatabaseHelper creates, and gives callers two
 * helpers that turn parallel key and value arrays into ContentValues or into the values of a batch
 * operation. onCreate gives the inherited dbHelper field a HuatianDatabaseHelper, so every table
 * these URIs name lives in that helper's database.
 */
package com.netease.huatian.base.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

public class HuatianContentProvider extends BaseContentProvider {

	    public static final class CityTableColumns {

	        /**
	         * Each URI is the authority com.netease.huatian.provider followed by a single path
	         * segment equal to the table name, here city_list, and every nested class below
	         * follows the same pattern.
	         */
	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/city_list");
	    }


	    public static final class ProfileTableColumns {

	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/profile_list");
	    }

		public static final class OtherProfileInfoColumns {
			public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/other_profile_summary");
		}

	    public static final class MessageTableColumns {

	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/message_list");
	    }

	    public static final class ConversationTableColumns {

	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/conversation_list");
	    }

	    public static final class PraiseListTableColumns {

	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/praise_list");
	    }

	    public static final class PeachSessionTableColumns {
	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/peach_session_list");
	    }

	    public static final class PeachMessageTableColumns {
	        public static final Uri CONTENT_URI = Uri.parse("content://com.netease.huatian.provider/peach_message_list");
	    }

	    /**
	     * Pairs keys[i] with values[i]; the arrays must have the same length.
	     */
	    public static ContentValues buildContentValues(String[] keys, String[] values) {
	    	// Pairs are read by the length of keys: a shorter values array throws
	    	// ArrayIndexOutOfBoundsException, and extra values are ignored. A repeated key keeps
	    	// its last value, so keys {"a","a"} with values {"1","2"} store a=2. Empty arrays give
	    	// an empty ContentValues.
	    	ContentValues contentValues = new ContentValues();
	    	for (int i = 0; i < keys.length; i++) {
	    		contentValues.put(keys[i], values[i]);
	    	}
	    	return contentValues;
	    }

	    /**
	     * Adds keys[i] = values[i] to an insert or update operation.
	     */
	    public static void applyValues(String[] keys, Object[] values, ContentProviderOperation.Builder builder) {
	    	// Uses the same pairing by keys.length as buildContentValues, and a repeated key also
	    	// ends with its last value; the builder is changed in place and must accept values, as
	    	// insert and update builders do.
	    	for (int i = 0; i < keys.length; i++) {
	    		builder.withValue(keys[i], values[i]);
	    	}
	    }

	    @Override
	    public boolean onCreate() {
	    	// Building the helper does not open the file; the database is created or upgraded on
	    	// the first getReadableDatabase or getWritableDatabase call.
	    	dbHelper = new HuatianDatabaseHelper(getContext());
	    	return true;
	    }
}
