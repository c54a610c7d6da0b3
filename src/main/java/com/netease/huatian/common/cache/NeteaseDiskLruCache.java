/*
 * Stores each key's bytes in one file under a folder that ensureInitialized finds lazily. Every
 * public operation checks that folder first and returns null, false, 0 or nothing when it cannot
 * be made. A write goes to a .tmp file that is renamed over the key's file. trimToSize then
 * deletes the files with the oldest last-modified time until the folder fits the params' size.
 * Strings are stored as their UTF-8 bytes through the byte methods. Most methods lock the
 * instance, but getBytes reads outside the lock from the stream that getInputStream opened.
 */
package com.netease.huatian.common.cache;

import android.content.Context;

import com.netease.huatian.common.log.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache: one file per key (named by CacheUtils.generateKey) in a folder of the app's cache;
 * when the folder holds more than the params' size, the least recently used files are deleted. A
 * read marks a file as used.
 */
public class NeteaseDiskLruCache {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected NeteaseCacheParams params;
    private Context context;
    private File dir;

    /**
     * This constructor leaves context null, so unless a subclass overrides ensureInitialized,
     * every operation finds or stores nothing.
     */
    public NeteaseDiskLruCache() {
    }

    public NeteaseDiskLruCache(Context context, NeteaseCacheParams params) {
        // Keeps the application context instead of the one given, whose lifetime may be shorter.
        this.context = context == null ? null : context.getApplicationContext();
        this.params = params == null ? new NeteaseCacheParams() : params;
    }

    /** The cache's folder: the external cache when usable, else the internal one. */
    protected File getDiskCacheDir(Context context) {
        File d = CacheUtils.getDiskCacheDir(context, params.uniqueName);
        // Falls back to the internal cache folder when CacheUtils returns null.
        return d != null ? d : new File(context.getCacheDir(), params.uniqueName);
    }

    /** Makes the folder on first use; false when there is none. */
    protected synchronized boolean ensureInitialized() {
        // dir is set only once a folder exists, so a failed attempt is tried again on the next
        // call.
        if (dir != null) {
            return true;
        }
        if (context == null || params == null) {
            return false;
        }
        File d = getDiskCacheDir(context);
        if (d != null && (d.isDirectory() || d.mkdirs())) {
            dir = d;
            return true;
        }
        return false;
    }

    private File fileOf(String key) {
        return new File(dir, CacheUtils.generateKey(key));
    }

    /** The stored bytes of {@code key} as a stream; null when there are none. */
    public synchronized InputStream getInputStream(String key) {
        if (key == null || !ensureInitialized()) {
            return null;
        }
        File f = fileOf(key);
        if (!f.isFile()) {
            return null;
        }
        // Touching the file moves it to the newest end of trimToSize's ordering; this is what
        // makes a read count as use.
        f.setLastModified(System.currentTimeMillis());
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public byte[] getBytes(String key) {
        InputStream in = getInputStream(key);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Loops until read returns -1 at the end of the file; the buffer is copied in 8 KB
            // steps.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            L.error(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // read already done
            }
        }
    }

    public synchronized boolean putBytes(String key, byte[] value) {
        if (key == null || value == null || !ensureInitialized()) {
            return false;
        }
        File f = fileOf(key);
        // The side file sits in the same folder, so the rename stays on one file system and a
        // failed write never leaves half-written bytes under the key's name.
        File tmp = new File(dir, f.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value);
        } catch (IOException e) {
            L.error(e);
            tmp.delete();
            return false;
        }
        // renameTo can fail when the target exists, so the old file is deleted and the rename is
        // tried once more. If that also fails, the old value is gone and false is returned.
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f)) {
                tmp.delete();
                return false;
            }
        }
        // Trims after each write. The new file has the newest time and goes last, but it is
        // deleted too when it alone exceeds the limit.
        trimToSize(params.getDiskCacheSize());
        return true;
    }

    public String getString(String key) {
        byte[] b = getBytes(key);
        return b == null ? null : new String(b, UTF8);
    }

    public boolean putString(String key, String value) {
        // A null value stores nothing and returns false; it does not clear the key.
        return value != null && putBytes(key, value.getBytes(UTF8));
    }

    public synchronized void remove(String key) {
        if (key != null && ensureInitialized()) {
            fileOf(key).delete();
        }
    }

    /** Nothing held in memory here; subclasses drop theirs. */
    public void clearMemory() {
    }

    /** Deletes every stored file. */
    public synchronized void clearCache() {
        if (!ensureInitialized()) {
            return;
        }
        // listFiles gives null on an I/O error, which leaves nothing to delete; leftover .tmp
        // files are deleted along with the rest.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Bytes stored. */
    public synchronized long size() {
        if (!ensureInitialized()) {
            return 0;
        }
        // Counts every file in the folder, including any leftover .tmp file.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Called only from putBytes under the lock after ensureInitialized, so dir is set. Example:
     * files of 4, 3 and 5 MB, oldest first, against a 10 MB limit total 12 MB; deleting the 4 MB
     * file leaves 8 MB and the loop stops.
     */
    private void trimToSize(long maxBytes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Ascending order puts the least recently used (oldest modified) files first.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxBytes) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }
}
