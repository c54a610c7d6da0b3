package com.netease.huatian.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider over the tables of the app database. The first path segment of a Uri names the
 * table, and a second, numeric segment selects the row with that _id, as in
 * content://com.netease.huatian.provider/message_list/12. Subclasses set databaseHelper in
 * onCreate.
 */
public abstract class BaseContentProvider extends ContentProvider {

    protected SQLiteOpenHelper databaseHelper;

    /**
     * The table named by the first path segment of the uri.
     */
    protected static String getTableName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    /**
     * Adds "_id = row id" to the selection when the uri names a single row.
     */
    protected static String buildSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() < 2) {
            return selection;
        }
        String rowSelection = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? rowSelection : rowSelection + " AND (" + selection + ")";
    }

    /**
     * Puts each value under the key at the same index.
     */
    public static void putValues(ContentValues values, String[] keys, String[] vals) {
        for (int i = 0; i < keys.length && i < vals.length; i++) {
            values.put(keys[i], vals[i]);
        }
    }

    /**
     * New values holding each value under the key at the same index.
     */
    public static ContentValues toContentValues(String[] keys, String[] vals) {
        ContentValues values = new ContentValues();
        putValues(values, keys, vals);
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(uri), projection, buildSelection(uri, selection), selectionArgs,
                null, null, sortOrder);
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String table = getTableName(uri);
        return uri.getPathSegments().size() < 2
                ? "vnd.android.cursor.dir/" + table : "vnd.android.cursor.item/" + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId = db.insert(getTableName(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = getTableName(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.delete(getTableName(uri), buildSelection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.update(getTableName(uri), values, buildSelection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Runs the whole batch in one transaction, so either every operation is stored or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    protected void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
