/*
 * Single Room database backed by WCDB, holding peach session, peach message and profile tables
 * under the name "huatian-room". getInstance lazily builds it once with double-checked locking on
 * the volatile sInstance field, configuring cipher parameters, write-ahead logging and
 * asynchronous checkpoints. Schema version mismatches without a migration rebuild the database
 * rather than failing.
 */
package com.netease.huatian.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.NonNull;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.room.dao.PeachMessageDao;
import com.netease.huatian.room.dao.PeachSessionDao;
import com.netease.huatian.room.dao.ProfileDao;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.room.enties.ProfileEntity;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;

@Database(version = DBConfig.DATABASE_VERSION, entities = {PeachSessionEntity.class, PeachMessageEntity.class, ProfileEntity.class})
public abstract class HTRoomDataBase extends RoomDatabase {

    // volatile makes the fully built instance visible to threads that read it outside the
    // synchronized block in getInstance.
    private volatile static HTRoomDataBase sInstance;

    public abstract PeachSessionDao getPeachSessionDao();

    public abstract PeachMessageDao getPeachMessageDao();

    public abstract ProfileDao getProfileDao();

    // Both shorter accessors delegate to the Room-generated abstract getters; there is no such
    // alias for ProfileDao.
    public PeachSessionDao peachSessionDao() {
        return getPeachSessionDao();
    }

    public PeachMessageDao peachMessageDao() {
        return getPeachMessageDao();
    }

    // Both hooks only defer to the base class, so creating or opening the database runs no extra
    // SQL.
    private static RoomDatabase.Callback createCallback() {
        return new RoomDatabase.Callback() {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase database) {
                super.onCreate(database);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                super.onOpen(db);
            }
        };
    }

    public static HTRoomDataBase getInstance() {
        // The unsynchronized check lets later calls return without locking; the second check
        // inside the lock stops two threads that both saw null from building two databases.
        if (sInstance == null) {
            synchronized (HTRoomDataBase.class) {
                if (sInstance == null) {
                    // Page size and key-derivation iteration count must match the values used when
                    // the file was first created, or an existing file will not open.
                    SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec()
                            .setPageSize(4096)
                            .setKDFIteration(64000);

                    WCDBOpenHelperFactory factory = new WCDBOpenHelperFactory()
                            .cipherSpec(cipherSpec)
                            .writeAheadLoggingEnabled(true)
                            .asyncCheckpointEnabled(true);

                    Builder<HTRoomDataBase> builder = Room.databaseBuilder(AppUtil.getApplication(), HTRoomDataBase.class, "huatian-room");
                    // Destructive fallback means a DATABASE_VERSION change without a registered
                    // migration drops and recreates all tables, losing stored sessions, messages
                    // and profiles.
                    builder.openHelperFactory(factory)
                            .fallbackToDestructiveMigration()
                            .addCallback(createCallback());

                    sInstance = builder.build();

                }
            }
        }
        return sInstance;
    }
}
