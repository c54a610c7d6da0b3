/*
 * Loads a cursor from a content URI off the main thread through SensitiveWrapper and keeps the
 * latest one for the loader's listener. loadInBackground registers a ForceLoadContentObserver on
 * each cursor, so content changes trigger a reload. deliverResult swaps in the new cursor and
 * closes the old one, while onCanceled and onReset close cursors that will not be handed out. Only
 * the first load after construction can be capped by a row limit; reloads return all rows.
 */
package com.netease.huatian.module.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class MessageCursorLoader  extends AsyncTaskLoader<Cursor> {

    /**
     * Owned by the loader, closed when replaced or when the loader resets.
     */
    private Cursor cursor;
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    // 首次加载的条目上限，不大于0时不限制
    private int limit = -1;
    /**
     * Cleared after the first limited query, so reloads triggered by the observer return the full
     * result.
     */
    private boolean firstLoad = true;

    /**
     * A single observer is shared by every cursor this loader creates; a change marks content as
     * changed and forces a reload.
     */
    private final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

    public MessageCursorLoader(Context context, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, int limit) {
        super(context);

        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.limit = limit;
    }

    @Override
    /** 
     * 在loadInBackground执行完成之后，调用这个函数，如果loader当前处于开始状态，则将结果发送给Loader的监听器。
     * 可以在重写这个函数来重置Loader的结果
     */
    public void deliverResult(Cursor cursor) {

        // The loader is reset, so nobody will receive this cursor and it must be closed here.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // The old cursor is closed only after the new one has been delivered, so the listener
        // switches cursors before the old one is invalidated.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }

    }

    /* 
     * 运行在工作线程中，实现在主线程中调用的异步加载任务 
     */
    @Override
    public Cursor loadInBackground() {

        String localsortOrder = sortOrder;
        /* 
         * 片段在第一次加载时，查询的条目数比总的少 
         */
        if (firstLoad == true && limit > 0) {
            // 查询第一部分数据
            localsortOrder = localsortOrder + " LIMIT " + limit;
            firstLoad = false;
        }

        Cursor cursor = SensitiveWrapper.query(getContext().getContentResolver(), uri,
                projection, selection, selectionArgs, localsortOrder,
                "com/netease/huatian/module/message/MessageCursorLoader.class:loadInBackground:()Landroid/database/Cursor;");

        // The observer is registered only on a non-null cursor.
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(contentObserver);
        }
        return cursor;
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
            String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mUri=");
        writer.println(uri);
        writer.print(prefix);
        writer.print("mProjection=");
        writer.println(Arrays.toString(projection));
        writer.print(prefix);
        writer.print("mSelection=");
        writer.println(selection);
        writer.print(prefix);
        writer.print("mSelectionArgs=");
        writer.println(Arrays.toString(selectionArgs));
        writer.print(prefix);
        writer.print("mSortOrder=");
        writer.println(sortOrder);
        writer.print(prefix);
        writer.print("mCursor=");
        writer.println(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // A reload starts when content changed while the loader was stopped or when no cursor is
        // cached yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
