/*
 * Keeps one watch-history row per room in a local SQLite table and returns the rows newest first.
 * save writes the entity's fields plus the current time, and getAll reads the rows back ordered by
 * that time; the time column only drives the order and isn't copied into the returned objects.
 */
package com.netease.vshow.android.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.vshow.android.sdk.entity.WatchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录：每个房间一条，最近看的在前
 */
public class WatchHistoryDao extends SQLiteOpenHelper {

	private static final String TABLE = "watch_history";

	public WatchHistoryDao(Context context) {
		// Holds the application context so the helper doesn't keep a passed Activity alive.
		super(context.getApplicationContext(), "vshow_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (roomId INTEGER PRIMARY KEY, roomType INTEGER, userId INTEGER,"
				+ " anchorLevel INTEGER, avatar TEXT, userNum INTEGER, nick TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(WatchHistory history) {
		ContentValues values = new ContentValues();
		values.put("roomId", history.getRoomId());
		values.put("roomType", history.getRoomType());
		values.put("userId", history.getUserId());
		values.put("anchorLevel", history.getAnchorLevel());
		values.put("avatar", history.getAvatar());
		values.put("userNum", history.getUserNum());
		values.put("nick", history.getNick());
		values.put("time", System.currentTimeMillis());
		// replace is insert-or-replace on the roomId primary key: watching room 42 again
		// overwrites its old row with a new time, moving it to the front.
		getWritableDatabase().replace(TABLE, null, values);
	}

	public List<WatchHistory> getAll() {
		List<WatchHistory> list = new ArrayList<WatchHistory>();
		// Returns an empty list when there are no rows; the cursor is closed even if a read
		// throws.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "time DESC");
		try {
			while (cursor.moveToNext()) {
				WatchHistory history = new WatchHistory();
				history.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));
				history.setRoomType(cursor.getInt(cursor.getColumnIndex("roomType")));
				history.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				history.setAnchorLevel(cursor.getInt(cursor.getColumnIndex("anchorLevel")));
				history.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				history.setUserNum(cursor.getLong(cursor.getColumnIndex("userNum")));
				history.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				list.add(history);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
