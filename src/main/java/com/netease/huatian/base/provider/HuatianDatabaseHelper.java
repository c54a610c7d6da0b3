/*
 * Creates and migrates the app's local SQLite database: onCreate builds eight tables at the
 * current schema, and onUpgrade brings an older file forward through stepped version checks.
 * SQLiteOpenHelper chooses between them on first open by comparing the version stored in the file
 * with DATABASE_VERSION: a missing database runs onCreate, a lower stored version runs onUpgrade.
 * HuatianContentProvider builds this helper, and its URIs name these same tables. Raising
 * DATABASE_VERSION without a matching onUpgrade step only records the new number and leaves
 * existing databases with their old columns.
 */
package com.netease.huatian.base.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.huatian.common.log.L;

public class HuatianDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Resolved inside the app's database directory; changing the name would start a new, empty
     * database rather than migrate the existing one.
     */
    private static final String DATEBASE_NAME = "netease_huatian.db";
    /**
     * Stored in the database file after a successful create or upgrade; a file already at 174 runs
     * neither method, and one at 172 runs only the steps for 173 and 174.
     */
    private static final int DATABASE_VERSION = 174;
    private final String tag = HuatianDatabaseHelper.class.getSimpleName();


    /**
     * A null cursor factory means the default cursors are used.
     */
    public HuatianDatabaseHelper(Context context) {
        super(context, DATEBASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on every open, after onCreate or onUpgrade, and adds nothing to the default
        // behavior.
        super.onOpen(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so onUpgrade can call this again after dropping some
     * tables and only the missing ones are built.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS city_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "province_name TEXT," +
                        "city_name TEXT," +
                        "province_index INTEGER," +
                        "city_index INTEGER," +
                        "province_key INTEGER," +
                        "city_key INTEGER);"
        );


        db.execSQL("CREATE TABLE IF NOT EXISTS profile_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "user_id TEXT," +
                        "row_title TEXT," +
                        "row_value TEXT," +
                        "row_weight INTEGER," +
                        "row_key INTEGER," +
                        "row_key2 INTEGER);"
        );

		db.execSQL("CREATE TABLE IF NOT EXISTS other_profile_summary ( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"user_id TEXT," +
				"content TEXT);"
		);

        // Columns with DEFAULT 0, such as msg_version and msg_flag, store 0 when an insert leaves
        // them out; the others store NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "content TEXT," + //  消息体内容
                        "lock_content TEXT," +
                        "create_time TEXT," + // 消息创建时间
                        "message_id TEXT," + // 消息ID
                        "session_id TEXT," + // 会话ID
                        "pretty_time TEXT," + // 消息的格式化时间
                        "from_me TEXT," + // 是否是本人发送的消息
                        "friend_age TEXT," + // 对方的年龄
                        "friend_avatar TEXT," + // 对方头像
                        "friend_id TEXT," + // 对方ID
                        "friend_name TEXT," + // 对方的昵称
                        "my_age TEXT," + // 本人的年龄
                        "my_avatar TEXT," + // 本人的头像url
                        "my_id TEXT," + // 本人的ID
                        "comfirmed TEXT," +
                        "photo_list TEXT," + // 图片的列表
                        "dmPhotoList TEXT," +
                        "show_time TEXT," +
                        "type TEXT," + // 消息的类型
                        "config TEXT," + // 消息的配置
                        "address TEXT," + // 地理位置所需
                        "longitude TEXT," + // 地理位置所需
                        "latitude TEXT," + // 地理位置所需
                        "voice_msg_id TEXT," + // 语音消息的ID
                        "voice_state INTEGER," + // 语音状态
                        "voice_time INTEGER," + // 语音时长
                        "image_url TEXT," + // 图片url
                        "image_path TEXT," + // 图片本地地址
                        "image_progress INTEGER," + // 图片发送进度
                        "payType INTEGER," + // 是否收费
                        "vipType TEXT," +
                        "my_name TEXT," + // 本人Name
                        "trend_content TEXT," + // 动态评论中的内容
                        "contentType TEXT," + // 动态评论的卡片类型
                        "trend_id TEXT," + // 动态的ID
                        "qaTrend TEXT," + // qatrend
                        "qaContent TEXT," + // qacontent
                        "qa TEXT," + // qa
                        "pic_info_url TEXT," + // 动态评论的图片url
                        "photo_url TEXT," + // 图片url
                        "photo_content TEXT," + // 图片的标题
                        "trend_photos TEXT," + // 动态评论的图片
                        "topicId TEXT," + // 话题消息的话题id
                        "topicTitle TEXT," + // 话题消息的话题标题
                        "mark_read INTEGER," +
                        "tag_code TEXT," +
                        "last_peach_letter TEXT," +
                        "tag_url TEXT," +
                        "animImage TEXT," +
                        "securityInfo TEXT," +
                        "giftImageUrl TEXT," +
						"giftExtra TEXT," +
                        "datingId TEXT," +
                        "datingDesc TEXT," +
                        "tip TEXT," +
                        "relatedInfo TEXT," +

                        "datingTimeType INTEGER," +
                        "datingPayTyppe INTEGER," +
                        "datingAddress INTEGER," +
                        "datingType INTEGER," +
                        "msg_version INTEGER DEFAULT 0," +            // 消息version
                        "showGiftCount INTEGER," + // 送礼是否显示礼物计数
                        "datingStatus INTEGER," +            // 邀约状态
						"msg_flag INTEGER DEFAULT 0," +                // 消息标记

                        "datingApplyStatus INTEGER," +
                        "music_info TEXT," +
                        "datingSpecialTime INTEGER" +
                        ");"
        );

        // The NOT NULL DEFAULT 0 columns store 0 when omitted, but an insert that passes an
        // explicit null for them fails the constraint; intimacy_switch instead defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id TEXT," + // 用户id
                        "myId TEXT," +
                        "name TEXT," +
                        "vipType TEXT," +
                        "avatar TEXT," +
                        "richContent TEXT," +
                        "lock_content TEXT," +
                        "draft TEXT," + //  输入框内容
                        "lastTime INTEGER," +
                        "version INTEGER DEFAULT 0," +            // 会话version
                        "conversation_flag INTEGER DEFAULT 0," + // 会话标记
                        "unread INTEGER," +
                        "userIsOnline INTEGER," +
                        "payType INTEGER," +
                        "isTop INTEGER NOT NULL DEFAULT 0," +
                        "message_type TEXT," + // 消息type
                        "intimacy_switch INTEGER DEFAULT 1," + // 亲密度开关
                        "intimacy INTEGER," + // 亲密度
                        "type TEXT," +
                        "has_gift INTEGER NOT NULL DEFAULT 0," +
                        "isCheckZmcredit INTEGER NOT NULL DEFAULT 0," +
                        "isCheckOccupation INTEGER NOT NULL DEFAULT 0," +
                        "isCheckVehicle INTEGER NOT NULL DEFAULT 0," +
                        "isCheckEducation INTEGER NOT NULL DEFAULT 0," +
                        "isCheckHouse INTEGER NOT NULL DEFAULT 0," +
                        "creditRating INTEGER NOT NULL DEFAULT 0" +
                        ");"
        );

        // Rows here carry creditLevelEn, while the upgrade for 170 also adds creditRating to
        // existing copies of this table, so old and freshly built files can differ by that column.
        db.execSQL("CREATE TABLE IF NOT EXISTS praise_list ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id TEXT," + // 用户id
                "name TEXT," +
                "vipType TEXT," +
                "avatar TEXT," +
                "content TEXT," +
                "praiseTime TEXT," +
                "praiseMe TEXT," +
                "userIsOnline INTEGER," +
                "type INTEGER," +
                "visited INTEGER," +
                "isCheckZmcredit INTEGER NOT NULL DEFAULT 0," +
                "isCheckOccupation INTEGER NOT NULL DEFAULT 0," +
                "isCheckVehicle INTEGER NOT NULL DEFAULT 0," +
                "isCheckEducation INTEGER NOT NULL DEFAULT 0," +
                "isCheckHouse INTEGER NOT NULL DEFAULT 0," +
                "creditLevelEn INTEGER NOT NULL DEFAULT 0" +
                ");"
        );

        // The peach tables are never dropped or altered in onUpgrade, so existing files keep
        // whatever columns they were first created with.
        db.execSQL("CREATE TABLE IF NOT EXISTS peach_session_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id TEXT," +
                        "withUserName TEXT," +
                        "withUserId TEXT," +
                        "myid TEXT," +
                        "withUserAvatar TEXT," +
                        "lastMessageContent TEXT," +
                        "bottleOwnerId TEXT," +
                        "prettyTime TEXT," +
                        "lastTime INTEGER," +
                        "unreadCount INTEGER," +
                        "type INTEGER," +
                        "state INTEGER" +
                        ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS peach_message_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id TEXT," +
                        "sessionId TEXT," +
                        "createTime INTEGER," +
                        "prettyTime TEXT," +
                        "isFromUserLoginUser TEXT," +
                        "comfirmed TEXT," +
                        "type INTEGER," +
                        "mark_read TEXT," +
                        "show_time TEXT," +
                        "my_id TEXT," + // 本人的ID
                        "my_name TEXT," + // 本人Name
                        "my_avatar TEXT," + // 本人的头像url
                        "friend_id TEXT," + // 对方ID
                        "friend_name TEXT," + // 对方的昵称
                        "friend_age TEXT," + // 对方的年龄
                        "friend_avatar TEXT," + // 对方头像
                        "richContent TEXT," +
                        "voice_msg_id TEXT," + // 语音消息的ID
                        "voice_state INTEGER," + // 语音状态
                        "sessionState INTEGER," + // 会话状态
                        "length INTEGER" +
                        ");"
        );

    }

    /**
     * The checks are separate ifs, not else-ifs, so an old file runs every later step in ascending
     * order: from 169 it runs the steps for 170, 171, 172, 173 and 174. SQLiteOpenHelper wraps
     * this call in a transaction, so an uncaught exception rolls back all steps, keeps the old
     * stored version, and the upgrade is tried again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.log(tag, "method->onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // 版本过旧：删除消息表、会话表和点赞表后重新建表
        if (oldVersion < 167) {
            db.execSQL("DROP TABLE IF EXISTS message_list");
            db.execSQL("DROP TABLE IF EXISTS conversation_list");
            db.execSQL("DROP TABLE IF EXISTS praise_list");
            onCreate(db);
            return;
        }
		if (oldVersion < 168) {
			// Uses the same definition as onCreate, so a file that started at 167 ends with the
			// same other_profile_summary as a fresh install.
			db.execSQL("CREATE TABLE IF NOT EXISTS other_profile_summary ( " +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"user_id TEXT," +
					"content TEXT);"
			);

			L.log(tag, "oncreate create table other_profile_summary");

		}
        if (oldVersion < 169) {
            // Existing rows get NULL for the new column, as with every ALTER here that has no
            // default.
            db.execSQL("ALTER TABLE message_list ADD COLUMN music_info TEXT");
        }
        // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so each
        // such column carries DEFAULT 0 and existing rows read 0; intimacy_switch gives existing
        // rows 1.
        if (oldVersion < 170) {
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN intimacy INTEGER");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN intimacy_switch INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN isCheckZmcredit INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN isCheckOccupation INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN isCheckVehicle INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN isCheckEducation INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN isCheckHouse INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE conversation_list ADD COLUMN creditRating INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN isCheckZmcredit INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN isCheckOccupation INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN isCheckVehicle INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN isCheckEducation INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN isCheckHouse INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE praise_list ADD COLUMN creditRating INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 171) {
	    // Unlike the other steps, a failure here, for example when the column already exists, is
	    // caught as SQLiteException and handed to L.logThrowable instead of propagating, so the
	    // steps for 172 to 174 still run.
	    try {
                db.execSQL("ALTER TABLE praise_list ADD COLUMN creditLevelEn INTEGER NOT NULL DEFAULT 0");
	    } catch (SQLiteException e) {
		L.logThrowable(e);
	    }
	}

        // 添加送礼相关字段
        if (oldVersion < 172) {
            // giftExtra matches the column onCreate places in message_list, and has_gift gets 0
            // for existing conversations through its required default.
            db.execSQL("ALTER TABLE message_list ADD COLUMN giftExtra TEXT");

            db.execSQL("ALTER TABLE conversation_list ADD COLUMN has_gift INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 173) {
            // A file at 172 runs this step and the one for 174; a file at 173 runs only the one
            // for 174.
            db.execSQL("ALTER TABLE message_list ADD COLUMN tip TEXT");
        }
        if (oldVersion < 174) {
            // This is the last step and matches DATABASE_VERSION 174, so the schema recorded after
            // it equals the one onCreate gives a new install for this column.
            db.execSQL("ALTER TABLE message_list ADD COLUMN relatedInfo TEXT");
        }
    }
}
