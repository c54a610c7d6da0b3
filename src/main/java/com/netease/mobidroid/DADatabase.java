/*
 * Wraps one writable SQLite database with three tables: head_metrics holds batch header JSON,
 * events holds tracked events as JSON text, and information is a single settings row seeded in
 * onCreate and read or overwritten whole by the getters and setters. A saved event starts pending
 * with a NULL metrics_id. assignMetricsId stamps all pending events with the id returned by
 * saveHeadMetrics. loadAllMetricsJson then concatenates header and event JSON in id order and
 * counts an upload attempt on every stamped event, and clearSentData deletes stamped events and
 * all headers. Stamped events that reach three attempts are dropped on the next load.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobidroid.utils.LogUtil;

/**
 * Tool utility to simplify access database for DA
 */
public class DADatabase {

    /**
     * Writable handle opened once in the constructor and shared by every method, including the
     * public transaction wrappers, so their transactions nest with the ones opened inside this
     * class.
     */
    private SQLiteDatabase database;

    /**
     * 删除上传失败3次及以上的上传事件
     */
    private void deleteExhaustedEvents() {
        // Only events already stamped with a metrics_id have their attempts counted, so pending
        // events are never removed here; an event loaded three times (upload_times 0 to 1 to 2 to
        // 3) is deleted before the fourth load.
        database.beginTransaction();
        try {
            database.delete("events", "metrics_id IS NOT NULL AND upload_times >= 3", null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 返回类的唯一实例
     *
     * @param context 非 null 的 {@link android.content.Context} 对象，查询或者删除数据库信息需要
     * @return 数据单例
     */
    public static DADatabase getInstance(Context context) {
        // The first caller's context builds the instance; later calls return that same object and
        // ignore their argument. The check and the construction both run under the class lock, so
        // only one thread can create it.
        synchronized (DADatabase.class) {
            if (instance == null) {
                synchronized (DADatabase.class) {
                    if (instance == null) {
                        instance = new DADatabase(context);
                    }
                }
            }
            return instance;
        }

    }

    /**
     * 增加上传次数
     */
    private void incrementUploadTimes() {
        database.beginTransaction();
        try {
            // Counts one attempt for every stamped event, including the batch just read; pending
            // events keep upload_times at its default 0.
            database.execSQL("UPDATE events SET upload_times = (upload_times + 1) WHERE metrics_id IS NOT NULL");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 待上传事件数量
     */
    long getPendingEventCount() {
        // Pending means not yet tied to a head_metrics row; a cursor with no rows leaves the count
        // at 0.
        Cursor cursor = database.rawQuery("select count(*) from events where metrics_id is NULL", null);
        if (cursor != null) {
            long count = 0;
            //number of records won't be very large so we can use cursor call and
            //return integer rather than query all records and get count
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * 开启事务
     */
    void beginTransaction() {
        // Lets a caller group several calls on this class into one transaction; each call must be
        // matched by endTransaction on the same thread.
        this.database.beginTransaction();
    }

    /**
     * 提交事务
     */
    void setTransactionSuccessful() {
        // Marks the caller's transaction to commit when endTransaction runs; without it everything
        // since beginTransaction is rolled back.
        this.database.setTransactionSuccessful();
    }

    /**
     * 清除已经发送的events和head_metrics
     *
     * @return if success return true
     */
    boolean clearSentData() {
        database.beginTransaction();
        try {
            // Only stamped events go, so events saved after the last assignMetricsId survive for
            // the next batch; both deletes commit together or not at all.
            database.delete("events", "metrics_id IS NOT NULL", null);
            database.delete("head_metrics", null, null);
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 结束事务
     */
    void endTransaction() {
        // Closes the transaction opened by beginTransaction, committing only if
        // setTransactionSuccessful was called.
        this.database.endTransaction();
    }

    /**
     * 获取events列表表记录总条数
     *
     * @return 记录总条数
     */
    long getEventCount() {
        // Counts pending and stamped events alike, unlike getPendingEventCount.
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    /**
     * 获取 "last_session_start"的时间
     *
     * @return 如果不存在，返回 0
     */
    long getLastSessionStart() {
        // information holds a single row, so the first row is the stored value; onCreate does not
        // seed last_session_start, so it stays NULL until setLastSessionStart writes it.
        Cursor cursor = database.query("information", new String[]{"last_session_start"}, null, null, null, null, null);
        long timenums = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timenums = cursor.getLong(0);
            }
            cursor.close();
        }
        return timenums;
    }

    /**
     * 获取数据库初始化时的时间戳
     *
     * @return 秒数
     */
    long getPersistedTime() {
        // Set once in onCreate from the clock in seconds; nothing in this class updates it
        // afterwards.
        Cursor cursor = database.query("information", new String[]{"persisted_time"}, null, null, null, null, null);
        long timenums = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timenums = cursor.getLong(0);
            }
            cursor.close();
        }
        return timenums;
    }

    /**
     * 获取唯一的用户id
     *
     * @return 如果不存在用户标识，返回 null
     */
    String getUserId() {
        // A new or upgraded database stores an empty string here, so an unset id usually comes
        // back as an empty string rather than null; null results only when no row is read.
        Cursor cursor = database.query("information", new String[]{"user_id"}, null, null, null, null, null);
        String userId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getString(0);
            }
            cursor.close();
        }
        return userId;
    }

    /**
     * APP 激活标识
     *
     * @return if the app is activated return true
     */
    boolean isAppActivated() {
        int activated = 0;
        // Only the value 1, written by setAppActivated, counts as activated; the 0 seeded by
        // onCreate and the upgrade reads as false.
        Cursor cursor = database.query("information", new String[]{"app_activated"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        return activated == 1;
    }

    /**
     * 唯一标识app启动
     *
     * @return if the app is opened; return true
     */
    boolean isActivated() {
        int activated = 0;
        // Same pattern as isAppActivated but for the activated column, which setActivated turns to
        // 1.
        Cursor cursor = database.query("information", new String[]{"activated"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        return activated == 1;
    }

    /**
     * 每次启动APP session number增加1
     *
     * @return session number
     */
    long getNextSessionNum() {
        database.beginTransaction();
        try {
            // Increment and read share one transaction so the returned number is the value just
            // written; from the seeded 0 the first call returns 1, the next 2.
            database.execSQL("UPDATE information SET last_session_num = (last_session_num + 1)");
            Cursor cursor = database.query("information", new String[]{"last_session_num"}, null, null, null, null, null);
            long sessionNum = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sessionNum = cursor.getLong(0);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            return sessionNum;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * upload number
     *
     * @return upload number
     */
    long getNextUploadNum() {
        database.beginTransaction();
        try {

            // Same increment-then-read pattern as getNextSessionNum, applied to last_upload_num.
            database.execSQL("UPDATE information SET last_upload_num = (last_upload_num + 1)");
            Cursor cursor = database.query("information", new String[]{"last_upload_num"}, null, null, null, null, null);
            long uploadNum = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uploadNum = cursor.getLong(0);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            return uploadNum;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 获取数据用来发送到服务器
     * 增加上传次数，移除上传失败三次以上的数据
     *
     * @return 要发送的数据
     */
    String loadAllMetricsJson() {
        // Runs before the query so events already loaded three times are left out of this batch.
        deleteExhaustedEvents();
        String jsonMetrics = "";
        // Merges headers and events into one list sorted by metrics id and then by the constant
        // column, which puts a header (0) before its events (1); for example, header 7 and its two
        // events come out as header 7, event, event, followed by header 8. SQLite sorts NULL ids
        // first, so pending events come before every header.
        Cursor cursor = database.rawQuery("SELECT * FROM " +
                "(SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h " +
                "UNION ALL " +
                "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e) " +
                "ORDER BY 2, 3", null);

        StringBuilder sb = new StringBuilder();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // JSON strings are appended back to back with no separator; with both tables
                    // empty the result stays an empty string.
                    sb.append(cursor.getString(0));
                } while (cursor.moveToNext());
                jsonMetrics = sb.toString();
            }
            cursor.close();
        }
        //上传次数加1
        incrementUploadTimes();
        // The attempt was counted before the caller knows whether its upload succeeds.
        return jsonMetrics;
    }

    /**
     * 设置 app is activated
     *
     * @return if success return true
     */
    boolean setAppActivated() {
        ContentValues cv = new ContentValues();
        cv.put("app_activated", 1);
        // The update has no where clause and information has one row, so success returns 1; 0
        // means the row is absent.
        int rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }

    /**
     * 设置 activated
     *
     * @return if success return true
     */
    boolean setActivated() {
        ContentValues cv = new ContentValues();
        cv.put("activated", 1);
        int rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }


    /**
     * 与head head_metrics 关联一个 events
     *
     * @param metricsID head_metrics 唯一标识
     * @return if success return true
     */
    boolean assignMetricsId(long metricsID) {
        ContentValues cv = new ContentValues();
        cv.put("metrics_id", metricsID);
        // Stamps every currently pending event with the header id; events saved afterwards stay
        // NULL and join the next batch.
        long rowCount = database.update("events", cv, "metrics_id is NULL", null);
        return rowCount >= 0;
    }

    /**
     * 获取super properties
     *
     * @return json 格式的 super properties
     */
    public String getSuperProperties() {
        // A NULL or empty stored value is replaced by "{}", so callers get an empty JSON object
        // instead of null or an empty string.
        String superProperties = "{}";
        Cursor cursor = database.query("information", new String[]{"super_properties"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            superProperties = cursor.getString(0);
            cursor.close();
        }
        if (superProperties == null || superProperties.equals("")) {
            superProperties = "{}";
        }
        return superProperties;
    }

    /**
     * 保存事件
     *
     * @param jsonData json 格式的事件属性
     * @return if success return true
     */
    boolean saveEvent(String jsonData) {
        LogUtil.error("Da.DB", "save to db: " + jsonData);
        ContentValues cv = new ContentValues();
        cv.put("json_str", jsonData);
        // The new row starts pending with a NULL metrics_id and upload_times 0; insert returns -1
        // on failure.
        return database.insert("events", null, cv) != -1;
    }

    /**
     * 保存head metrics
     *
     * @param jsonData json 格式的 head metrics
     * @param uploadNum upload number
     * @return head metrics 唯一标识，-1表示失败，其他数字 插入数据的 metrics id
     */
    long saveHeadMetrics(String jsonData, long uploadNum) {
        ContentValues cv = new ContentValues();
        cv.put("json_str", jsonData);
        cv.put("upload_num", uploadNum);
        // The returned auto-increment id is the value to pass to assignMetricsId.
        return database.insert("head_metrics", null, cv);
    }

    /**
     * 更新 app key
     *
     * @param appKey app key
     * @return if success return true
     */
    boolean setAppKey(String appKey) {
        ContentValues cv = new ContentValues();
        cv.put("app_key", appKey);
        int rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }

    /**
     * 更新 last_session_start
     *
     * @param sessionStart 上次启动时间
     * @return if success return true
     */
    boolean setLastSessionStart(long sessionStart) {
        ContentValues cv = new ContentValues();
        cv.put("last_session_start", sessionStart);
        long rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }

    /**
     * 更新 super properties
     *
     * @param superProperties superProperties
     * @return if success return true
     */
    boolean setSuperProperties(String superProperties) {
        ContentValues cv = new ContentValues();
        cv.put("super_properties", superProperties);
        // The text is stored as given; getSuperProperties turns an empty value back into "{}".
        long rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }

    /**
     * 更新 user id
     *
     * @param userId 用户ID
     * @return if success return true
     */
    boolean setUserId(String userId) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        int rowCount = database.update("information", cv, null, null);
        return rowCount > 0;
    }

    /**
     * Holds the object created lazily by getInstance; volatile makes the assignment visible to
     * other threads.
     */
    private static volatile DADatabase instance;

    /**
     * 创建数据库类
     *
     * @param context 非空 {@link Context} 对象
     */
    private DADatabase(Context context) {
        // Opening the writable database runs onCreate or onUpgrade on first use, so construction
        // can hit the disk.
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
        database = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * 数据库帮助类
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 5 matches the scheme_version seeded in onCreate and the last upgrade step;
            // raising it makes the platform call onUpgrade with the stored number.
            super(context, "mobidroid.sqlite", null, 5);
        }

        //创建 head_metrics、events、information 表并初始化 information 数据
        @Override
        public void onCreate(SQLiteDatabase db) {
            // auto_vacuum only takes effect when set before any table exists, which is why it runs
            // first.
            db.execSQL("PRAGMA auto_vacuum = FULL;");
            db.execSQL("PRAGMA foreign_keys = ON;");
            db.execSQL("CREATE TABLE head_metrics (metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_num INTEGER, " +
                    "json_str TEXT)");
            db.execSQL("CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, metrics_id INTEGER, " +
                    "json_str TEXT NOT NULL, upload_times INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE information (" +
                    "scheme_version INTEGER PRIMARY KEY, " +
                    "last_upload_num INTEGER, " +
                    "last_session_num INTEGER, " +
                    "last_session_start INTEGER, " +
                    "last_close_event_id INTEGER, " +
                    "last_close_event_json TEXT, " +
                    "app_key CHAR(64), " +
                    "opt_out BOOLEAN, " +
                    "persisted_time INTEGER, " +
                    "activated BOOLEAN, " +
                    "super_properties TEXT , " +
                    "user_id TEXT , " +
                    "app_activated BOOLEAN)");
            // Seeds the one information row that every getter and setter reads or updates without
            // a where clause; columns not listed start as NULL.
            db.execSQL("INSERT INTO information (scheme_version, last_upload_num, last_session_num, opt_out, " +
                    "persisted_time, activated, super_properties, user_id , app_activated) " +
                    "values (5, 0, 0, 0, 0, 0, '{}','', 0)");
            //设置首次初始化时间
            ContentValues cv = new ContentValues();
            // Milliseconds are divided down to seconds, for example 12,345,678 ms becomes 12,345.
            cv.put("persisted_time", System.currentTimeMillis() / 1000);
            db.update("information", cv, null, null);
        }

        //版本号变化时，对数据库进行处理
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.debug(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + "...");
            // Steps run in order and each applies only below its threshold, so a version 1
            // database passes through all four, and each step records its new scheme_version.
            if (oldVersion < 2) {
                try {
                    // This step has no catch, so after its transaction rolls back the exception
                    // leaves onUpgrade and the later steps do not run.
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    db.execSQL("UPDATE information set activated = 0");
                    db.execSQL("UPDATE information set scheme_version = 2");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            if (oldVersion < 3) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD super_properties TEXT");
                    db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                    db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                    db.execSQL("UPDATE information set scheme_version = 3");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The error is logged and swallowed, so this step rolls back and the later
                    // steps still run.
                    LogUtil.debug("DA.DatabaseHelper","Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
            if (oldVersion < 4) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD user_id TEXT");
                    db.execSQL("UPDATE information set user_id=''");
                    db.execSQL("UPDATE information set scheme_version = 4");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.debug("DA.DatabaseHelper","Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
            if (oldVersion < 5) {
                try {
                    db.beginTransaction();
                    // Existing events take upload_times 0 from the column default.
                    db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
                    db.execSQL("UPDATE information set scheme_version = 5");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.debug("DA.DatabaseHelper","Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
