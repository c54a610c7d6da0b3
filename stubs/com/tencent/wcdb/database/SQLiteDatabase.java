// Stand-in for WCDB (com.tencent.wcdb), the SQLCipher-based SQLite whose native library can't load
// on the JVM: databases open through Android's own SQLite (and Room's framework helper), which
// Robolectric runs. A cipher can't apply on plain SQLite: databases are not encrypted (the app
// gives no passphrase anyway), a cipher spec is taken and not applied, and SQLCipher's own SQL
// (ATTACH ... KEY, sqlcipher_export, which the move from the older database file uses) fails.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;

import com.tencent.wcdb.Cursor;

/** An open database: each call hands on to Android's SQLiteDatabase. */
public class SQLiteDatabase {

    /** Only null is passed: rows come back in the platform's own cursors. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return rawQuery(SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, null),
                selectionArgs);
    }

    /** Binds the arguments as WCDB does, each by its type: a null binds NULL (Android's string binding refuses it). */
    public Cursor rawQuery(String sql, final Object[] selectionArgs) {
        return new WrappedCursor(db.rawQueryWithFactory(new android.database.sqlite.SQLiteDatabase.CursorFactory() {
            @Override
            public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db, SQLiteCursorDriver driver,
                                                     String editTable, SQLiteQuery query) {
                for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++) {
                    bind(query, i + 1, selectionArgs[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public final String getPath() {
        return db.getPath();
    }

    private static void bind(SQLiteQuery query, int index, Object arg) {
        if (arg == null) {
            query.bindNull(index);
        } else if (arg instanceof byte[]) {
            query.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float || arg instanceof Double) {
            query.bindDouble(index, ((Number) arg).doubleValue());
        } else if (arg instanceof Number) {
            query.bindLong(index, ((Number) arg).longValue());
        } else if (arg instanceof Boolean) {
            query.bindLong(index, (Boolean) arg ? 1 : 0);
        } else {
            query.bindString(index, arg.toString());
        }
    }

    private static class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
