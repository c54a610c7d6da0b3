// Stand-in for WCDB (com.tencent.wcdb), the SQLCipher-based SQLite whose native library can't load
// on the JVM: databases open through Android's own SQLite (and Room's framework helper), which
// Robolectric runs. A cipher can't apply on plain SQLite: databases are not encrypted (the app
// gives no passphrase anyway), a cipher spec is taken and not applied, and SQLCipher's own SQL
// (ATTACH ... KEY, sqlcipher_export, which the move from the older database file uses) fails.
package com.tencent.wcdb.room.db;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.tencent.wcdb.database.SQLiteCipherSpec;

/** Room's open helper: the framework one. */
public class WCDBOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    /** Not applied (see above). */
    public WCDBOpenHelperFactory cipherSpec(SQLiteCipherSpec spec) {
        return this;
    }

    /**
     * Not applied: Room 1.0's invalidation tracker keeps its change log in a TEMP table of the
     * connection that opened the database and reads it outside a transaction; with the framework's
     * write-ahead logging that read may run on another connection of the pool, which lacks the
     * table, and observed queries never refresh. The database keeps its one connection.
     */
    public WCDBOpenHelperFactory writeAheadLoggingEnabled(boolean enabled) {
        return this;
    }

    /** WCDB's own checkpoint thread; plain SQLite checkpoints the log itself. */
    public WCDBOpenHelperFactory asyncCheckpointEnabled(boolean enabled) {
        return this;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
