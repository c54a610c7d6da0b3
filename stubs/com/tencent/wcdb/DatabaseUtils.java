// Stand-in for WCDB (com.tencent.wcdb), the SQLCipher-based SQLite whose native library can't load
// on the JVM: databases open through Android's own SQLite (and Room's framework helper), which
// Robolectric runs. A cipher can't apply on plain SQLite: databases are not encrypted (the app
// gives no passphrase anyway), a cipher spec is taken and not applied, and SQLCipher's own SQL
// (ATTACH ... KEY, sqlcipher_export, which the move from the older database file uses) fails.
package com.tencent.wcdb;

import android.database.sqlite.SQLiteDoneException;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** The first column of the first row; no row throws, as Android's does. */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
