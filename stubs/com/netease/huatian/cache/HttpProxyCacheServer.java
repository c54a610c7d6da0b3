// Stands in for AndroidVideoCache (com.danikula:videocache), which the app carries repackaged under
// com.netease.huatian.cache and which is not served. A working local proxy: a player given
// getProxyUrl's address reads the remote file through a server on 127.0.0.1 that fetches it once
// (with the injected headers), streams it to the player and writes it beside, as
// "<name>.download" while it comes and "<name>" when complete. A url already cached whole is
// answered with its file's address, with no proxy at all. Listeners hear the percentage cached.
// Range requests of a file not yet cached are passed to the remote server and not cached.
package com.netease.huatian.cache;

import android.content.Context;
import android.net.Uri;

import com.netease.huatian.cache.file.FileNameGenerator;
import com.netease.huatian.cache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String PROXY_HOST = "127.0.0.1";
    private static final String TEMP_POSTFIX = ".download";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final HeaderInjector headerInjector;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, Boolean> downloading = new ConcurrentHashMap<>();
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private ServerSocket serverSocket;
    private int port;
    private Thread waitConnectionThread;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.headerInjector = builder.headerInjector;
        this.cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            port = serverSocket.getLocalPort();
            waitConnectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForRequest();
                }
            }, "video-cache-proxy");
            waitConnectionThread.setDaemon(true);
            waitConnectionThread.start();
        } catch (IOException e) {
            serverSocket = null;
            socketProcessor.shutdown();
        }
    }

    /**
     * The address to play url from: its cached file when complete, else the proxy's address, or
     * the url itself when the proxy could not start.
     */
    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            File cacheFile = getCacheFile(url);
            // The library sets the file's modified time so that its LRU cache, with a 512 MB limit
            // by default, keeps recent files. This stub never trims the cache, and nothing here
            // reads the time.
            cacheFile.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cacheFile).toString();
        }
        // The library pings its proxy before handing out a proxy address and returns the url
        // itself when the ping fails. This stub only checks whether the server socket opened.
        if (serverSocket == null) {
            return url;
        }
        try {
            return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, URLEncoder.encode(url, "utf-8"));
        } catch (IOException e) {
            return url;
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        // A null listener or url is silently ignored here, while the library throws
        // NullPointerException.
        if (cacheListener == null || url == null) {
            return;
        }
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        if (!list.contains(cacheListener)) {
            list.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(cacheListener);
        }
    }

    public boolean isCached(String url) {
        File file = getCacheFile(url);
        // The library counts any existing cache file as cached. This stub also requires the file
        // to be non-empty.
        return file.exists() && file.length() > 0;
    }

    public void shutdown() {
        listeners.clear();
        if (waitConnectionThread != null) {
            waitConnectionThread.interrupt();
        }
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        socketProcessor.shutdownNow();
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            }
        } catch (IOException ignored) {
            // closed by shutdown
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String rangeHeader = null;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && "range".equalsIgnoreCase(line.substring(0, colon).trim())) {
                    rangeHeader = line.substring(colon + 1).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            long offset = parseRangeStart(rangeHeader);
            OutputStream out = socket.getOutputStream();
            if (isCached(url)) {
                serveFile(getCacheFile(url), offset, out);
            } else {
                serveRemote(url, rangeHeader, offset, out);
            }
        } catch (IOException ignored) {
            // the player went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static long parseRangeStart(String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        String value = range.substring("bytes=".length());
        int dash = value.indexOf('-');
        if (dash <= 0) {
            return 0;
        }
        try {
            return Long.parseLong(value.substring(0, dash).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        if (offset > length) {
            offset = 0;
        }
        StringBuilder headers = new StringBuilder();
        headers.append(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        headers.append("Content-Length: ").append(length - offset).append("\r\n");
        if (offset > 0) {
            headers.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, length - 1, length));
        }
        headers.append("Content-Type: ").append(guessMime(file.getName())).append("\r\n\r\n");
        out.write(headers.toString().getBytes("utf-8"));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = raf.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    /**
     * Fetches the url and streams it to the player; a whole-file answer (no range asked) is also
     * written to the cache, unless another request is caching the same url.
     */
    private void serveRemote(String url, String rangeHeader, long offset, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        Map<String, String> extraHeaders = headerInjector.addHeaders(url);
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        if (rangeHeader != null) {
            connection.setRequestProperty("Range", rangeHeader);
        }
        InputStream in = null;
        FileOutputStream cacheOut = null;
        File cacheFile = getCacheFile(url);
        File tempFile = new File(cacheFile.getParentFile(), cacheFile.getName() + TEMP_POSTFIX);
        boolean caching = false;
        try {
            int code = connection.getResponseCode();
            long contentLength = connection.getContentLength();
            String mime = connection.getContentType();
            StringBuilder headers = new StringBuilder();
            headers.append("HTTP/1.1 ").append(code).append(code == 206 ? " PARTIAL CONTENT" : " OK").append("\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            if (contentLength >= 0) {
                headers.append("Content-Length: ").append(contentLength).append("\r\n");
            }
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange != null) {
                headers.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            headers.append("Content-Type: ").append(mime != null ? mime : guessMime(url)).append("\r\n\r\n");
            out.write(headers.toString().getBytes("utf-8"));
            in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return;
            }
            // Here, a second request for a url that is already being cached streams from the
            // remote server without caching. The library instead lets every client of one url
            // share one download and one cache file.
            caching = code == 200 && offset == 0 && downloading.put(url, Boolean.TRUE) == null;
            if (caching) {
                cacheOut = new FileOutputStream(tempFile);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            long total = 0;
            int lastPercent = -1;
            int read;
            boolean playerGone = false;
            while ((read = in.read(buffer)) != -1) {
                if (!playerGone) {
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        // keep caching for next time even when the player stops reading
                        playerGone = true;
                        if (!caching) {
                            break;
                        }
                    }
                }
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, read);
                    total += read;
                    int percent = contentLength > 0 ? (int) (total * 100 / contentLength) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(url, tempFile, percent);
                    }
                }
            }
            if (!playerGone) {
                out.flush();
            }
            if (cacheOut != null) {
                cacheOut.close();
                cacheOut = null;
                if (contentLength < 0 || total == contentLength) {
                    if (tempFile.renameTo(cacheFile)) {
                        notifyListeners(url, cacheFile, 100);
                    }
                }
            }
        } finally {
            if (cacheOut != null) {
                try {
                    cacheOut.close();
                } catch (IOException ignored) {
                }
            }
            if (caching) {
                downloading.remove(url);
                if (tempFile.exists() && !cacheFile.exists()) {
                    tempFile.delete();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }

    private void notifyListeners(String url, File file, int percent) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        }
    }

    private static String guessMime(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.contains(".mp3")) {
            return "audio/mpeg";
        }
        if (lower.contains(".m4a") || lower.contains(".aac")) {
            return "audio/mp4";
        }
        return "video/mp4";
    }

    public static final class Builder {

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            cacheRoot = new File(cacheDir, "video-cache");
            fileNameGenerator = new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    // The library's default names a file by the MD5 of its url plus the url's
                    // extension. This stub uses the hex string of the url's hashCode, with no
                    // extension.
                    return Integer.toHexString(url.hashCode());
                }
            };
            headerInjector = new HeaderInjector() {
                @Override
                public Map<String, String> addHeaders(String url) {
                    return null;
                }
            };
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder headerInjection(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
