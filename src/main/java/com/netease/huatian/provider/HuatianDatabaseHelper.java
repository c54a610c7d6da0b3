/*
 * Opens the app's WCDB database, building a fresh schema or pulling data over from an older
 * unencrypted database file on first creation, and brings older schemas up to VERSION2_3_9 through
 * a chain of version-gated steps. onCreate either migrates the plain file, which then reuses
 * onUpgrade for the copied version, or creates the tables directly. onUpgrade relies on
 * addColumnIfMissing so that each step can run on a table that already has the column. After
 * creation and after every upgrade, the schema's master info is saved to a "-mbak" file beside the
 * database for RepairKit.
 */
package com.netease.huatian.provider;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;
import com.tencent.wcdb.support.Log;

import java.io.File;

public class HuatianDatabaseHelper extends SQLiteOpenHelper {
    final private String TAG = HuatianDatabaseHelper.class.getSimpleName();
    /**
     * Kept for onCreate, which resolves the older database's path through it.
     */
    private Context context;
    private static final String DB_NAME = "netease_huatian_new.db";
    /**
     * Schema version passed to the helper and the target of every migration; onUpgrade's last step
     * covers versions below 182.
     */
    private static final int VERSION2_3_9 = 182;

    public HuatianDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION2_3_9);

        this.context = context;
        // Installs WCDB's global log callback; each new helper installs it again, replacing the
        // previous one.
        setupLogger();
    }

    private static void setupLogger() {
        Log.setLogger(new Log.LogCallback() {
            @Override
            public void println(int priority, String tag, String msg) {
                // Priorities 2 to 7 map to verbose through fatal in L, and any other value is
                // logged as an error so nothing is dropped.
                switch (priority) {
                    case 2:
                        L.verbose(tag, msg);
                        break;
                    case 3:
                        L.debug(tag, msg);
                        break;
                    case 4:
                        L.info(tag, msg);
                        break;
                    case 5:
                        L.warn(tag, msg);
                        break;
                    case 6:
                        L.error(tag, msg);
                        break;
                    case 7:
                        L.fatal(tag, msg);
                        break;
                    default:
                        L.error(tag, msg);
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Migrate from the old plaintext database if necessary
        File newDB = context.getDatabasePath("netease_huatian.db");
        // When the older file exists, its tables and data are exported into this database, so
        // createMessageTables is skipped; missing tables or columns are then added by the upgrade
        // steps that migrateFromPlainDatabase runs.
        if (newDB != null && newDB.exists()) {
            migrateFromPlainDatabase(db, newDB);
        } else {
            createMessageTables(db);
        }
        // Saves a copy of the schema's master info to the database path plus "-mbak", which
        // RepairKit can use to recover the database if it is damaged.
        RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", null);
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.info(TAG, "method->onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Steps are cumulative: an oldVersion of 179 runs the 179, 180, 181 and 182 blocks in
        // order. For 175, createConversationTable already includes super_like and has_pay_unlock,
        // so the later addColumnIfMissing calls for them find the columns and do nothing.
        if (oldVersion <= 175) {
            createConversationTable(db);
            // The replacement table is created first; the older conversation_list table is then
            // dropped, with no rows copied here.
            db.execSQL("DROP TABLE IF EXISTS conversation_list");
        }
        if (oldVersion <= 176) {
            addColumnIfMissing(db, "message_list", "giftExtra", "TEXT");
            addColumnIfMissing(db, "message_list", "tip", "TEXT");
            addColumnIfMissing(db, "message_list", "relatedInfo", "TEXT");
        }
        if (oldVersion <= 178) {
            addColumnIfMissing(db, "conversation_list_new", "super_like", "TEXT");
        }
        if (oldVersion <= 179) {
            addColumnIfMissing(db, "message_list", "giftInfo", "TEXT");
        }
        if (oldVersion <= 180) {
            addColumnIfMissing(db, "conversation_list_new", "has_pay_unlock", "INTEGER" +
                    " DEFAULT 0");
        }
        if (oldVersion < 181) {
            // Rows in upgraded tables get pic_info_type 1 from this default, while tables built by
            // createMessageTables default the column to 0.
            addColumnIfMissing(db, "message_list", "pic_info_type", "INTEGER DEFAULT 1");
            addColumnIfMissing(db, "message_list", "pic_info_play_url", "TEXT");
        }
        if (oldVersion < 182) {
            createProfileTable(db);
        }
        // Refreshes the RepairKit master-info backup so it reflects the columns and tables just
        // added.
        RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", null);
    }

    private void createConversationTable(SQLiteDatabase db) {
        // Full current schema for conversations, used both by fresh installs and by the upgrade
        // from 175 or below; IF NOT EXISTS leaves an existing table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation_list_new ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,myId TEXT,name TEXT,vipType TEXT,avatar TEXT,richContent TEXT,lock_content TEXT,draft TEXT,lastTime INTEGER,version INTEGER DEFAULT 0,conversation_flag INTEGER DEFAULT 0,unread INTEGER,userIsOnline INTEGER,payType INTEGER,isTop INTEGER NOT NULL DEFAULT 0,message_type TEXT,intimacy_switch INTEGER DEFAULT 1,intimacy INTEGER,has_pay_unlock INTEGER DEFAULT 0,type TEXT,filter_type INTEGER DEFAULT 0,has_gift INTEGER NOT NULL DEFAULT 0,isCheckZmcredit INTEGER NOT NULL DEFAULT 0,isCheckOccupation INTEGER NOT NULL DEFAULT 0,isCheckVehicle INTEGER NOT NULL DEFAULT 0,isCheckEducation INTEGER NOT NULL DEFAULT 0,isCheckHouse INTEGER NOT NULL DEFAULT 0,creditRating INTEGER NOT NULL DEFAULT 0,super_like TEXT);");
    }

    /**
     * The logged-in user's profile rows (ProfileTableUtils), with the older database's SQL.
     */
    private void createProfileTable(SQLiteDatabase db) {
        // Runs on fresh creation and when upgrading from below 182; IF NOT EXISTS keeps it from
        // failing if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS profile_list ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "user_id TEXT," +
                        "row_title TEXT," +
                        "row_value TEXT," +
                        "row_weight INTEGER," +
                        "row_key INTEGER," +
                        "row_key2 INTEGER);"
        );
    }

    private void createMessageTables(SQLiteDatabase db) {
        // Fresh databases get every current column in these statements, so no upgrade step needs
        // to run on them.
        db.execSQL("CREATE TABLE IF NOT EXISTS city_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT, province_name TEXT,city_name TEXT,province_index INTEGER,city_index INTEGER,province_key INTEGER,city_key INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS message_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,lock_content TEXT,create_time TEXT,message_id TEXT,session_id TEXT,pretty_time TEXT,from_me TEXT,friend_age TEXT,friend_avatar TEXT,friend_id TEXT,friend_name TEXT,my_age TEXT,my_avatar TEXT,my_id TEXT,comfirmed TEXT,photo_list TEXT,dmPhotoList TEXT,show_time TEXT,type TEXT,config TEXT,address TEXT,longitude TEXT,latitude TEXT,voice_msg_id TEXT,voice_state INTEGER,voice_time INTEGER,image_url TEXT,image_path TEXT,image_progress INTEGER,payType INTEGER,vipType TEXT,my_name TEXT,trend_content TEXT,contentType TEXT,trend_id TEXT,qaTrend TEXT,qaContent TEXT,qa TEXT,pic_info_url TEXT,pic_info_type INTEGER DEFAULT 0,pic_info_play_url TEXT,photo_url TEXT,photo_content TEXT,trend_photos TEXT,topicId TEXT,topicTitle TEXT,mark_read INTEGER,tag_code TEXT,last_peach_letter TEXT,tag_url TEXT,animImage TEXT,securityInfo TEXT,giftImageUrl TEXT,giftExtra TEXT,datingId TEXT,datingDesc TEXT,tip TEXT,relatedInfo TEXT,datingTimeType INTEGER,datingPayTyppe INTEGER,datingAddress INTEGER,datingType INTEGER,msg_version INTEGER DEFAULT 0,showGiftCount INTEGER,datingStatus INTEGER,msg_flag INTEGER DEFAULT 0,datingApplyStatus INTEGER,music_info TEXT,giftInfo TEXT,datingSpecialTime INTEGER);");

        createConversationTable(db);

        createProfileTable(db);

        db.execSQL("CREATE TABLE IF NOT EXISTS peach_message_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,sessionId TEXT,createTime INTEGER,prettyTime TEXT,isFromUserLoginUser TEXT,comfirmed TEXT,type INTEGER,mark_read TEXT,show_time TEXT,my_id TEXT,my_name TEXT,my_avatar TEXT,friend_id TEXT,friend_name TEXT,friend_age TEXT,friend_avatar TEXT,richContent TEXT,voice_msg_id TEXT,voice_state INTEGER,sessionState INTEGER,length INTEGER);");
    }

    void migrateFromPlainDatabase(SQLiteDatabase db, File plainFile) {
        L.info(TAG, "Migrating plain-text database to encrypted one.");
        // ATTACH cannot run inside an open transaction in SQLite, so the transaction the helper
        // opened around onCreate is ended before attaching.
        db.endTransaction();
        db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';",
                DatabaseUtils.sqlEscapeString(plainFile.getPath())));
        db.beginTransaction();
        // sqlcipher_export copies the tables and rows of the attached schema old into main; it is
        // wrapped in its own transaction so the copy is committed as one unit.
        DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        // The older file's user_version must be read before DETACH, because afterwards the old
        // schema can no longer be reached.
        int oldVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
        db.execSQL("DETACH DATABASE old;");
        plainFile.delete();
        // Reopens a transaction so the helper's own end-of-onCreate handling still has one to
        // close; the upgrade or downgrade below runs inside it.
        db.beginTransaction();
        //旧数据库版本与当前版本不同时，执行降级或升级
        if (oldVersion > HuatianDatabaseHelper.VERSION2_3_9) {
            // Example: a copied file at version 179 goes through onUpgrade(db, 179, 182), while
            // one already at 182 takes neither branch.
            onDowngrade(db, oldVersion, HuatianDatabaseHelper.VERSION2_3_9);
        } else if (oldVersion < HuatianDatabaseHelper.VERSION2_3_9) {
            onUpgrade(db, oldVersion, HuatianDatabaseHelper.VERSION2_3_9);
        }
    }

    /**
     * Adds a column only when it is absent, so upgrade steps can be repeated or run against tables
     * that already have the column.
     */
    private void addColumnIfMissing(SQLiteDatabase db, String sTableName, String sColumn, String sType) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names, which is all
            // getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM " + sTableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(sColumn) != -1) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // A failed probe, such as one on a missing table, leaves isExist false; the ALTER is then
        // tried, and any exception it throws is ignored so the upgrade continues.
        try {
            if (!isExist) {
                db.execSQL("ALTER TABLE " + sTableName + " ADD COLUMN " + sColumn + " " + sType);
            }
        } catch (Exception e) {
        }
    }
}
