/*
 * Keeps one read record per uid in a 20-entry in-memory LRU cache and persists it as a JSON map in
 * the app's private files area. A load call reads the file, keeps only records younger than seven
 * days and merges in records created before the load, with the in-memory ones taking precedence. A
 * successful load sets a flag that stops later load calls, but a missing file leaves it unset.
 * getRecord creates an empty record on a miss, so a record a caller later changes is the one a
 * save writes. saveCacheAsync snapshots the cache on the calling thread and writes it on a
 * background thread.
 */
package com.netease.huatian.module.video;

import android.util.LruCache;

import com.google.gson.reflect.TypeToken;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VideoTagRecordManager {
    /**
     * Set only inside readCacheFromFile after a read attempt on an existing file; both load
     * methods check it under a lock before reading.
     */
    private volatile boolean cacheLoaded = false;
    private static final VideoTagRecordManager instance = new VideoTagRecordManager();
    //视频标签播放记录最多缓存20条，再多清理掉
    private static volatile LruCache<String, VideoTagReadRecord> recordCache = new LruCache<>(20);
    public static VideoTagRecordManager getInstance() {
        return instance;
    }

    /**
     * Resolves to a file named videoTagRecord inside the "datacache" entry of the app's private
     * files directory.
     */
    private File cacheFile() {
        File file = AppUtil.getApplication().getFileStreamPath("datacache");
        return new File(file, "videoTagRecord");
    }

    /**
     * Replaces the in-memory cache with the file's records that are younger than seven days, with
     * the records already in memory kept over them. If
     * the file is missing, the method returns before the loaded flag is set, so later load calls
     * read the file again. If the map is empty or every record has expired, the current cache is
     * kept but still marked loaded.
     */
    private void readCacheFromFile() {
        L.debug("test", "readCacheFromFile");
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        LruCache<String, VideoTagReadRecord> tempCache = null;
        try {
            File file = cacheFile();
            if (!file.exists()) {
                return;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // Lines are joined without separators, which leaves JSON intact because line breaks
            // are only whitespace there.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            Type type = new TypeToken<HashMap<String, VideoTagReadRecord>>() {}.getType();
            HashMap<String, VideoTagReadRecord> map = (HashMap) GsonUtil.fromJsonType(sb.toString(), type);
            if (map != null && !map.isEmpty()) {
                tempCache = new LruCache<>(20);
                long now = System.currentTimeMillis();
                for (Map.Entry<String, VideoTagReadRecord> entry : map.entrySet()) {
                    VideoTagReadRecord record = entry.getValue();
                    // 只保留7天内的记录
                    if (now - record.recordTime < 604800000L) {
                        String key = entry.getKey();
                        tempCache.put(key, record);
                    }
                }
            }
        } catch (IOException e) {
            L.error(e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // Entries put into the old cache before this swap are carried into tempCache and win.
        synchronized (this) {
            cacheLoaded = true;
            if (tempCache != null) {
                for (Map.Entry<String, VideoTagReadRecord> entry : recordCache.snapshot().entrySet()) {
                    tempCache.put(entry.getKey(), entry.getValue());
                }
                recordCache = tempCache;
            }
        }
    }

    /**
     * Creates the parent directory if needed, deletes whatever is at the path, including a
     * directory, then writes the JSON into a new file. If toJson returns null, an empty file is
     * left behind. Every exception is logged and swallowed.
     */
    private void writeCacheToFile(Map<String, VideoTagReadRecord> cache) {
        FileWriter writer = null;
        try {
            File file = cacheFile();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.isDirectory()) {
                file.delete();
            }

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            String json = GsonUtil.toJson(cache);

            if (json != null) {
                writer = new FileWriter(file);
                writer.write(json);
                writer.flush();
            }

        } catch (Exception e) {
            L.error(e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * A null uid returns null. A miss stores a new empty record under the uid and returns it, so
     * callers can change it in place and a later save includes it. A hit also marks the entry as
     * recently used in the LRU order.
     */
    public synchronized VideoTagReadRecord getRecord(String uid) {
        if (uid == null) {
            return null;
        }
        VideoTagReadRecord record = recordCache.get(uid);
        if (record == null) {
            record = new VideoTagReadRecord();
            recordCache.put(uid, record);
        }
        return record;
    }

    /**
     * Does the flag check and the file read on a ThreadHelp worker instead of the caller's thread.
     */
    public void loadCacheAsync() {
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (cacheLoaded) {
                        return;
                    }
                }
                readCacheFromFile();
            }
        });
    }

    /**
     * Synchronous version: the flag check runs under the manager lock, while the file read itself
     * runs outside it.
     */
    public void loadCacheIfNeeded() {
        synchronized (VideoTagRecordManager.this) {
            if (cacheLoaded) {
                return;
            }
        }
        readCacheFromFile();
    }

    /**
     * The snapshot is taken now, so records changed after this call don't reach this write. An
     * empty cache skips the write, so an existing file is never replaced with an empty map.
     */
    public void saveCacheAsync() {
        final Map<String, VideoTagReadRecord> snapshot = recordCache.snapshot();
        if (snapshot != null && !snapshot.isEmpty()) {
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    writeCacheToFile(snapshot);
                }
            });
        }
    }
}
