/*
 * Runs one lazily built local caching proxy so network videos can play while they download.
 * setDataSource sends plain http URLs through the proxy, but not loopback URLs or m3u8 playlists,
 * and flags sources it treats as already local. It registers the manager as the cache listener,
 * which forwards progress to an optional listener. Cached files are named from the courseId and
 * chapterId query parameters or from the URL path, and the same naming lets clearCache remove one
 * video's files. Each proxy request gets the headers last passed to setDataSource.
 */
package com.netease.huatian.module.video.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.huatian.cache.CacheListener;
import com.netease.huatian.cache.HttpProxyCacheServer;
import com.netease.huatian.cache.file.FileNameGenerator;
import com.netease.huatian.cache.headers.HeaderInjector;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.module.trade.ali.Base64;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频边下边播的本地代理缓存管理
 */
public class ProxyCacheManager implements CacheListener {
    /**
     * Ends with a slash because clearCache appends file names to it directly.
     */
    public static final String cacheDir = Constant.externalCacheDirPath + "/huatian/course/";
    private static ProxyCacheManager instance;
    protected HttpProxyCacheServer proxyServer;
    /**
     * Replaced on every setDataSource call and read by the header injector for each proxy request,
     * so all proxied requests carry the most recent headers.
     */
    protected Map<String, String> headers;

    /**
     * True when the proxy returned a URL that no longer starts with "http", or when the source is
     * a plain local path.
     */
    protected boolean fromLocalCache;

    static {
        // mkdir creates only the last directory level; createProxyServer later uses mkdirs, which
        // also creates missing parents.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (Exception e) {
                L.error(e);
            }

        }
    }

    /**
     * The server is built on first use with the given context and then reused; later calls ignore
     * their context.
     */
    public static HttpProxyCacheServer getProxyServer(Context context) {
        HttpProxyCacheServer proxyServer = getInstance().proxyServer;
        if (proxyServer == null) {
            proxyServer = getInstance().createProxyServer(context, new File(cacheDir));
            getInstance().proxyServer = proxyServer;
        }
        return proxyServer;
    }

    public synchronized static ProxyCacheManager getInstance() {
        if (instance == null) {
            instance = new ProxyCacheManager();
        }
        return instance;
    }

    private ICacheManager.ICacheAvailableListener cacheAvailableListener;

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (cacheAvailableListener != null) {
            cacheAvailableListener.onCacheAvailable(cacheFile, url, percentsAvailable);
        }
    }

    /**
     * An empty or null url deletes the whole cache directory. Otherwise the name is derived
     * exactly as the proxy derives it, and both the partial ".download" file and the finished file
     * are deleted.
     */
    public void clearCache(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            FileUtil.deleteFile(cacheDir);
        } else {
            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
            String name = fileNameGenerator.generate(url);
            String downloadPath = cacheDir + name + ".download";
            String cachePath = cacheDir + name;
            FileUtil.deleteFile(downloadPath);
            FileUtil.deleteFile(cachePath);
        }
    }

    public void setDataSource(Context context, IMediaPlayer mediaPlayer, String url, Map<String, String> headers) {
        this.headers = headers;
        String checkingUrl = url;
        // Routes through the proxy only remote http(s) URLs that are not already loopback proxy
        // URLs and not HLS playlists.
        if (checkingUrl.startsWith("http") && !checkingUrl.contains("127.0.0.1") && !checkingUrl.contains(".m3u8")) {
            HttpProxyCacheServer cacheServer = getProxyServer(context.getApplicationContext());
            if (cacheServer != null) {
                url = cacheServer.getProxyUrl(url);
                fromLocalCache = !url.startsWith("http");
                if (!fromLocalCache) {
                    // Registered under the original URL, and only when playback actually goes
                    // through the proxy.
                    cacheServer.registerCacheListener(this, checkingUrl);
                }
            }
        } else if (!checkingUrl.startsWith("http") && !checkingUrl.startsWith("rtmp") && !checkingUrl.startsWith("rtsp") && !checkingUrl.contains(".m3u8")) {
            fromLocalCache = true;
        }
        try {
            // The player gets either the rewritten or the original URL together with the headers;
            // an IOException is logged and not rethrown.
            mediaPlayer.setDataSource(context, Uri.parse(url), headers);
        } catch (IOException e) {
            L.error(e);
        }
    }

    /**
     * Creates the directory tree if missing and wires in the course-aware file naming and
     * per-request header injection.
     */
    public HttpProxyCacheServer createProxyServer(Context context, File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
        builder.cacheDirectory(cacheDir);
        builder.fileNameGenerator(new Md5FileNameGenerator());
        builder.headerInjection(new UserAgentHeadersInjector());
        return builder.build();
    }

    private class UserAgentHeadersInjector implements HeaderInjector {
        @Override
        public Map<String, String> addHeaders(String url) {
            Map<String, String> headers = ProxyCacheManager.this.headers;
            // With no headers set, an empty map is returned instead of null.
            if (headers == null) {
                headers = new HashMap<>();
            }
            return headers;
        }
    }

    private class Md5FileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            Uri uri = Uri.parse(url);
            boolean isCourse = false;
            String fileName = null;
            if (uri != null) {
                String courseId = uri.getQueryParameter("courseId");
                String chapterId = uri.getQueryParameter("chapterId");
                if (!StringUtils.isEmpty(courseId) && !StringUtils.isEmpty(chapterId)) {
                    isCourse = true;
                    fileName = "cs_" + courseId + "@cp_" + chapterId;
                }
            }
            // Falls back to the path and then to the whole URL when course or chapter is missing
            // or empty.
            if (StringUtils.isEmpty(fileName)) {
                if (uri != null && !StringUtils.isEmpty(uri.getPath())) {
                    fileName = uri.getPath();
                } else {
                    fileName = url;
                }
            }
            // getBytes uses the platform default charset.
            fileName = Base64.encode(fileName.getBytes());
            if (isCourse) {
                fileName += ".cs";
            } else {
                fileName += ".video";
            }
            return fileName;
        }
    }
}
