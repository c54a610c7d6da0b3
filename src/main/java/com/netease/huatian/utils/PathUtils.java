/*
 * Turns a Uri from a picker into a filesystem path, choosing the route by scheme and authority.
 * getPath returns the path directly for file Uris and Uris without a scheme. From API 19 it
 * resolves document Uris from the external storage, downloads and media providers by their
 * document id, and it queries any other content Uri itself. queryData reads the DATA column of the
 * first row for these lookups. Every case that cannot be resolved gives null instead of throwing.
 */
package com.netease.huatian.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;

/**
 * The file path behind a picture or file address that the gallery or a file picker returns.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The path of {@code uri}: a file address gives its path, a media or document address the file
     * the content provider names; null when none can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme, such as a bare /sdcard/a.jpg, is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External storage ids look like primary:DCIM/a.jpg, which maps to <external
                // storage directory>/DCIM/a.jpg; ids on any other volume give null.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // An id such as raw:/storage/emulated/0/Download/a.pdf already holds the path
                    // after its 4-character prefix.
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like image:1234: the type before the colon picks the MediaStore
                // table, and the number is matched against _id.
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Other document providers and plain content Uris fall through to a direct query of the
        // Uri itself.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // An empty or null column value counts as not found.
                return TextUtils.isEmpty(path) ? null : path;
            }
        } catch (Exception e) {
            // Query failures, such as a provider without this column, are logged and give null.
            L.warn(e);
        } finally {
            // The cursor is closed on every path, including the early return of a found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
