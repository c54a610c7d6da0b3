/*
 * Room database implementation holding three tables: profile extras, peach sessions and peach
 * messages. createOpenHelper wraps a RoomOpenHelper delegate that Room calls to create the tables
 * in a new file, to drop them for a destructive migration, to compare the schema after a
 * migration, and to record the opened database. The open helper itself comes from the factory in
 * the configuration. The invalidation tracker watches the same three tables, so observers refresh
 * after writes to them. Each DAO getter builds its DAO once per database object and passes this
 * database in, so the DAO runs its SQL through it.
 */
package com.netease.huatian.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.netease.huatian.room.dao.PeachMessageDao;
import com.netease.huatian.room.dao.PeachMessageDao_Impl;
import com.netease.huatian.room.dao.PeachSessionDao;
import com.netease.huatian.room.dao.PeachSessionDao_Impl;
import com.netease.huatian.room.dao.ProfileDao;
import com.netease.huatian.room.dao.ProfileDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class HTRoomDataBase_Impl extends HTRoomDataBase {

    /**
     * Cached DAO. It is volatile so the unlocked read in the getter sees an instance that another
     * thread fully published inside its synchronized block.
     */
    private volatile ProfileDao profileDao;

    /**
     * Cached session DAO, volatile for the same unlocked read in its getter.
     */
    private volatile PeachSessionDao peachSessionDao;

    /**
     * Cached message DAO, volatile for the same unlocked read in its getter.
     */
    private volatile PeachMessageDao peachMessageDao;

    /* Builds the open helper that creates, drops, opens and validates the schema */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 4 passed to the delegate is the schema version. The identity hash given last must
        // equal the one that createAllTables writes, and RoomOpenHelper compares it on open to
        // catch a schema change made without a version bump.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(4) {
            /* Creates all tables */
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // userId is the text primary key, so a profile insert with a stored userId meets a
                // key conflict; mainInfo and extraInfo may be null.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `profile_main_extra` (`userId` TEXT NOT NULL, `mainInfo` TEXT, `extraInfo` TEXT, PRIMARY KEY(`userId`))");
                // id is the text primary key of a session. The NOT NULL integer columns reject a
                // row that leaves them null.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `peach_session` (`id` TEXT NOT NULL, `withUserId` TEXT, `myid` TEXT, `withUserName` TEXT, `withUserAvatar` TEXT, `lastMessageContent` TEXT, `lastTime` INTEGER NOT NULL, `prettyTime` TEXT, `unreadCount` INTEGER NOT NULL, `state` INTEGER NOT NULL, `type` INTEGER NOT NULL, `bottleOwnerId` TEXT, PRIMARY KEY(`id`))");
                // _id is the autoincrement row key, while id is NOT NULL text with no unique
                // constraint, so several message rows can share one id and updates by id change
                // all of them.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `peach_messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `sessionId` TEXT, `createTime` INTEGER NOT NULL, `prettyTime` TEXT, `isFromUserLoginUser` INTEGER NOT NULL, `confirmed` TEXT, `type` INTEGER NOT NULL, `mark_read` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `my_id` TEXT, `my_name` TEXT, `my_avatar` TEXT, `friend_id` TEXT, `friend_name` TEXT, `friend_avatar` TEXT, `friend_age` INTEGER NOT NULL, `richContent` TEXT, `length` INTEGER NOT NULL, `voice_state` INTEGER NOT NULL, `voice_msg_id` TEXT, `sessionState` INTEGER NOT NULL)");
                // room_master_table is created beside the entity tables so Room can read the
                // stored identity hash on later opens.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed key keeps a single row in the table, and the same
                // statement overwrites the hash after a drop and re-create.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c78ff20ba5a8200c8823c1fc2455c991\")");
            }

            /* Drops all tables */
            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // room_master_table is not dropped here; the next createAllTables overwrites its
                // row instead.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `profile_main_extra`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `peach_session`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `peach_messages`");
            }

            /* Notifies the registered callbacks that the database was created */
            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The null check covers a database built with no callbacks. Otherwise each
                // callback runs in list order.
                if (HTRoomDataBase_Impl.this.mCallbacks != null) {
                    int size = HTRoomDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HTRoomDataBase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            /* Stores the opened database and notifies the registered callbacks */
            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored first, so calls made from the onOpen callbacks below
                // already find it. internalInitInvalidationTracker then starts tracking the three
                // tables on this connection.
                HTRoomDataBase_Impl.this.mDatabase = supportSQLiteDatabase;
                HTRoomDataBase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (HTRoomDataBase_Impl.this.mCallbacks != null) {
                    int size = HTRoomDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HTRoomDataBase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            /* Checks that the existing tables match the expected schema */
            @Override
            protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected columns are built per table and compared with TableInfo.read of the
                // real file. The boolean is NOT NULL, and the last argument is the primary-key
                // position: 1 for the key column, 0 for the others.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(3);
                hashMap.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                hashMap.put("mainInfo", new TableInfo.Column("mainInfo", "TEXT", false, 0));
                hashMap.put("extraInfo", new TableInfo.Column("extraInfo", "TEXT", false, 0));
                TableInfo tableInfo = new TableInfo("profile_main_extra", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingInfo = TableInfo.read(supportSQLiteDatabase, "profile_main_extra");
                // Any difference in columns, types, nullability, key position, foreign keys or
                // indices fails the open with this exception, which prints both schemas.
                if (!tableInfo.equals(existingInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle profile_main_extra(com.netease.huatian.room.enties.ProfileEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + existingInfo);
                }
                // The map is sized for the 12 columns of peach_session, and id alone carries key
                // position 1.
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(12);
                hashMap2.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap2.put("withUserId", new TableInfo.Column("withUserId", "TEXT", false, 0));
                hashMap2.put("myid", new TableInfo.Column("myid", "TEXT", false, 0));
                hashMap2.put("withUserName", new TableInfo.Column("withUserName", "TEXT", false, 0));
                hashMap2.put("withUserAvatar", new TableInfo.Column("withUserAvatar", "TEXT", false, 0));
                hashMap2.put("lastMessageContent", new TableInfo.Column("lastMessageContent", "TEXT", false, 0));
                hashMap2.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0));
                hashMap2.put("prettyTime", new TableInfo.Column("prettyTime", "TEXT", false, 0));
                hashMap2.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
                hashMap2.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                hashMap2.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                hashMap2.put("bottleOwnerId", new TableInfo.Column("bottleOwnerId", "TEXT", false, 0));
                // No foreign keys or indices are expected, so a migration that adds an index to
                // this table fails the check.
                TableInfo tableInfo2 = new TableInfo("peach_session", hashMap2, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingInfo2 = TableInfo.read(supportSQLiteDatabase, "peach_session");
                if (!tableInfo2.equals(existingInfo2)) {
                    throw new IllegalStateException("Migration didn't properly handle peach_session(com.netease.huatian.room.enties.PeachSessionEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + existingInfo2);
                }
                // The map is sized for the 22 columns of peach_messages. _id has key position 1,
                // while id is NOT NULL with position 0, matching the CREATE statement above.
                HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(22);
                hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
                hashMap3.put("id", new TableInfo.Column("id", "TEXT", true, 0));
                hashMap3.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0));
                hashMap3.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
                hashMap3.put("prettyTime", new TableInfo.Column("prettyTime", "TEXT", false, 0));
                hashMap3.put("isFromUserLoginUser", new TableInfo.Column("isFromUserLoginUser", "INTEGER", true, 0));
                hashMap3.put("confirmed", new TableInfo.Column("confirmed", "TEXT", false, 0));
                hashMap3.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                hashMap3.put("mark_read", new TableInfo.Column("mark_read", "INTEGER", true, 0));
                hashMap3.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0));
                hashMap3.put("my_id", new TableInfo.Column("my_id", "TEXT", false, 0));
                hashMap3.put("my_name", new TableInfo.Column("my_name", "TEXT", false, 0));
                hashMap3.put("my_avatar", new TableInfo.Column("my_avatar", "TEXT", false, 0));
                hashMap3.put("friend_id", new TableInfo.Column("friend_id", "TEXT", false, 0));
                hashMap3.put("friend_name", new TableInfo.Column("friend_name", "TEXT", false, 0));
                hashMap3.put("friend_avatar", new TableInfo.Column("friend_avatar", "TEXT", false, 0));
                hashMap3.put("friend_age", new TableInfo.Column("friend_age", "INTEGER", true, 0));
                hashMap3.put("richContent", new TableInfo.Column("richContent", "TEXT", false, 0));
                hashMap3.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
                hashMap3.put("voice_state", new TableInfo.Column("voice_state", "INTEGER", true, 0));
                hashMap3.put("voice_msg_id", new TableInfo.Column("voice_msg_id", "TEXT", false, 0));
                hashMap3.put("sessionState", new TableInfo.Column("sessionState", "INTEGER", true, 0));
                TableInfo tableInfo3 = new TableInfo("peach_messages", hashMap3, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingInfo3 = TableInfo.read(supportSQLiteDatabase, "peach_messages");
                // This check runs last, so a mismatch in an earlier table throws before this table
                // is read.
                if (!tableInfo3.equals(existingInfo3)) {
                    throw new IllegalStateException("Migration didn't properly handle peach_messages(com.netease.huatian.room.enties.PeachMessageEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + existingInfo3);
                }
            }
        }, "c78ff20ba5a8200c8823c1fc2455c991");
        // The configured factory opens the named file and routes create, upgrade and open events
        // to roomOpenHelper; a null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    /* Creates the tracker observing the three tables */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These table names must match the ones in createAllTables. Writes to them notify
        // observers, such as LiveData results of raw queries that name the message entity.
        return new InvalidationTracker(this, "profile_main_extra", "peach_session", "peach_messages");
    }

    /**
     * Double-checked lazy creation. The volatile read returns a cached DAO without locking, and
     * the second null check inside synchronized(this) lets only one ProfileDao_Impl be built when
     * threads race.
     */
    @Override
    public ProfileDao getProfileDao() {
        ProfileDao result;
        if (this.profileDao != null) {
            return this.profileDao;
        }
        synchronized (this) {
            if (this.profileDao == null) {
                this.profileDao = new ProfileDao_Impl(this);
            }
            // result is read inside the lock so the value returned is the one this thread saw set.
            result = this.profileDao;
        }
        return result;
    }

    /**
     * Same double-checked pattern, locking on the database object, so the three getters also block
     * one another briefly.
     */
    @Override
    public PeachSessionDao getPeachSessionDao() {
        PeachSessionDao result;
        if (this.peachSessionDao != null) {
            return this.peachSessionDao;
        }
        synchronized (this) {
            if (this.peachSessionDao == null) {
                this.peachSessionDao = new PeachSessionDao_Impl(this);
            }
            result = this.peachSessionDao;
        }
        return result;
    }

    /**
     * Same double-checked pattern. Every caller shares one PeachMessageDao_Impl bound to this
     * database.
     */
    @Override
    public PeachMessageDao getPeachMessageDao() {
        PeachMessageDao result;
        if (this.peachMessageDao != null) {
            return this.peachMessageDao;
        }
        synchronized (this) {
            if (this.peachMessageDao == null) {
                this.peachMessageDao = new PeachMessageDao_Impl(this);
            }
            result = this.peachMessageDao;
        }
        return result;
    }
}
