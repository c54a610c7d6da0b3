/*
 * Builds synchronous and asynchronous HTTP communicators for the login API. A static initializer
 * installs an SJson-based parameter converter and one shared HttpConfig that each built
 * communicator receives. Builders collect accept codes, headers, reader, compressor and result
 * class. want or wantString records the result type and then calls create, which returns an
 * HttpCommsImpl for sync builders or an AsyncHttpCommsImpl wrapping one for async builders. Async
 * builders first copy fields from a static default builder, then apply constructor arguments and
 * setters.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.impl.AsyncHttpCommsImpl;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.http.reader.TextResponseReader;
import com.netease.loginapi.impl.task.SdkInitTask;
import com.netease.loginapi.library.URSTextResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.json.SJson;
import com.netease.urs.android.http.Compressor;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.utils.parameter.Parameters;
import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class URSHttp implements MethodReserved {
    /**
     * getLocalHeaderName("X") returns "#*URS_LHNP*#X".
     */
    public static final String LOCAL_HEADER_PREFIX = "#*URS_LHNP*#";

    public static AsyncCommsBuilder async() {
        return new AsyncCommsBuilder();
    }

    public static AsyncCommsBuilder async(final int ursApiForAnalytics, final AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(ursApiForAnalytics, callback);
    }

    public static AsyncCommsBuilder async(final URSAPI from, final AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(from, callback);
    }

    public static AsyncCommsBuilder async(final AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static String getLocalHeaderName(final String name) {
        return LOCAL_HEADER_PREFIX + name;
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    private static HttpConfig httpConfig;

    static {

        // Parameter values are turned into text by SJson.toJson; this is a process-wide static
        // setting applied when this class loads.
        Parameters.setValueConverter(new ValueConverter() {
            @Override
            public String convert(final Object ovalue) {
                return SJson.toJson(ovalue);
            }

        });

        // Shared by every communicator built here. It sets UTF-8, two version headers, and read
        // and connect timeouts of 3 seconds converted to 3000 ms.
        httpConfig = new HttpConfig()
                .setCharset("utf-8")
                .addHeader("yd-version", "2.2.5")
                .addHeader("yd-version-code", String.valueOf(19061101))
                .setReadTimeout((int) TimeUnit.SECONDS.toMillis(3))
                .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3))
                .setHandler(new HttpHandler());
    }

    /**
     * T is the communicator type that create returns; Self is the subclass type that the fluent
     * setters return.
     */
    public abstract static class HttpCommsBuilder<T, Self> implements MethodReserved, Cloneable {
        /**
         * Default accepted status codes are 201 and 200; setAcceptCode replaces this array.
         */
        private int[] acceptCodes = new int[] {
                HttpURLConnection.HTTP_CREATED,
                HttpURLConnection.HTTP_OK
        };
        private Compressor compressor;
        private List<Header> headers;
        /**
         * Stays -1 until a caller or the default builder supplies an analytics code.
         */
        protected int from = -1;
        protected Class<?> resultClass;
        private ResponseReader responseReader;

        @SuppressWarnings("unchecked")
        public HttpCommsBuilder() {
            headers = new ArrayList<>(5);
        }

        /**
         * An equal header, as judged by BasicHttpHeader equality, is not added twice. This returns
         * the base builder type, so chain it before subclass-specific setters.
         */
        public HttpCommsBuilder<T, Self> addHeader(final String name, final String value) {
            BasicHttpHeader h = new BasicHttpHeader(name, value);
            if (!headers.contains(h)) {
                headers.add(h);
            }

            return this;
        }

        protected abstract T create();

        @SuppressWarnings("unchecked")
        public Self enableCompress(final Compressor c) {
            this.compressor = c;

            return (Self) this;
        }

        public int[] getAcceptCode() {
            return acceptCodes;
        }

        public Compressor getCompress() {
            return compressor;
        }

        public int getFrom() {
            return from;
        }

        public List<Header> getHeaders() {
            return headers;
        }

        public ResponseReader getReader() {
            return responseReader;
        }

        public Class<?> getResultClass() {
            return resultClass;
        }

        @SuppressWarnings("unchecked")
        public Self setAcceptCode(final int... acceptCode) {
            // Stores the given array itself, so later changes to the caller's array show through.
            this.acceptCodes = acceptCode;

            return (Self) this;
        }

        @SuppressWarnings("unchecked")
        public Self setResponseReader(final ResponseReader reader) {
            this.responseReader = reader;

            return (Self) this;
        }

        /**
         * When Commons.classInstanceOf matches c to URSTextResponse, any reader set earlier is
         * replaced by a TextResponseReader; the communicator is then built.
         */
        @SuppressWarnings("unchecked")
        public T want(final Class<?> c) {
            // 为自动解析设置resultClass
            this.resultClass = c;
            if (Commons.classInstanceOf(c, URSTextResponse.class)) {
                setResponseReader(new TextResponseReader());
            }

            return create();
        }

        /**
         * Unlike want, leaves the current response reader unchanged.
         */
        @SuppressWarnings("unchecked")
        public T wantString() {
            // 为自动解析设置resultClass
            this.resultClass = String.class;

            return create();
        }
    }

    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {

        @Override
        public HttpComms create() {
            // A new HttpCommsImpl is created per call and given this builder plus the shared
            // config.
            HttpComms sync = new HttpCommsImpl(this);
            if (httpConfig != null) {
                sync.setHttpConfig(httpConfig);
            }
            return sync;
        }

    }

    /**
     * Extends the raw base type, so create and inherited setters such as setAcceptCode return
     * Object, and chaining needs a cast.
     */
    public static class AsyncCommsBuilder extends HttpCommsBuilder {
        /**
         * A static template read by async builders constructed later; while it is null, nothing is
         * copied.
         */
        private static AsyncCommsBuilder defaultBuilder;
        private AsyncHttpComms.AsyncCommsCallback callback;
        private int minInterval;
        /**
         * Field initializers run before the constructor body, so copyDefaults may replace this
         * NEConfig-based choice with the default builder's protocol.
         */
        private String httpProtocol = NEConfig.https() ? "https" : "http";
        private Object tag;
        private boolean parallelEnabled;
        private Progress progress;
        private URLBuilder urlBuilder;
        private URSAPIBuilder ursapiBuilder;
        private List<Pretask> pretasks;

        /**
         * Every async builder starts with one SdkInitTask pretask; pretasks are not among the
         * copied defaults.
         */
        public AsyncCommsBuilder() {
            pretasks = new ArrayList<>(3);
            pretasks.add(new SdkInitTask());

            copyDefaults();
        }

        public AsyncCommsBuilder(final int ursApiForAnalytics, final AsyncHttpComms.AsyncCommsCallback callback) {
            // this() runs first, so arguments override copied defaults: with a default from of 7,
            // passing 12 gives 12.
            this();

            this.from = ursApiForAnalytics;
            this.callback = callback;
        }

        public AsyncCommsBuilder(final URSAPI from, final AsyncHttpComms.AsyncCommsCallback callback) {
            this();

            this.from = from.code;
            this.callback = callback;
        }

        public AsyncCommsBuilder(final AsyncHttpComms.AsyncCommsCallback callback) {
            this();

            // from is not set here, so it keeps the default builder's value, or -1 when there is
            // none.
            this.callback = callback;
        }

        private void applyApiBuilder(final URSAPIBuilder b) {
            if (b != null) {
                progress = b.getProgress();
                setMinInterval(b.getMinInterval());
            }
        }

        /**
         * Copies tag, from, callback, parallel flag, URL builder, protocol, accept codes and
         * reader. Headers, compressor, progress, min interval and URSAPIBuilder keep this
         * builder's own values. The accept-code array becomes shared with the default builder.
         */
        private void copyDefaults() {
            if (defaultBuilder != null) {
                this.tag = defaultBuilder.tag;

                this.from = defaultBuilder.from;
                this.callback = defaultBuilder.callback;

                this.parallelEnabled = defaultBuilder.parallelEnabled;

                this.urlBuilder = defaultBuilder.urlBuilder;
                this.httpProtocol = defaultBuilder.httpProtocol;

                this.setAcceptCode(defaultBuilder.getAcceptCode());
                this.setResponseReader(defaultBuilder.getReader());

            }
        }

        /**
         * Only builders constructed afterwards see the new default; existing builders keep the
         * values they copied.
         */
        public static void setDefaultAsyncCommsBuilder(final AsyncCommsBuilder b) {
            defaultBuilder = b;
        }

        /**
         * Each call builds a fresh sync communicator with the shared config and wraps it; both
         * receive this builder.
         */
        protected AsyncHttpComms buildComms() {
            HttpComms sync = new HttpCommsImpl(this);
            if (httpConfig != null) {
                sync.setHttpConfig(httpConfig);
            }
            AsyncHttpComms comms = new AsyncHttpCommsImpl(sync, this);
            return comms;
        }

        /**
         * Locks on this builder while appending; duplicates are not checked.
         */
        @SuppressWarnings("unchecked")
        public synchronized AsyncCommsBuilder addPretask(final Pretask condition) {
            this.pretasks.add(condition);

            return this;
        }

        /**
         * @deprecated Use {@link #clearPretasks()}
         */
        @Deprecated
        public AsyncCommsBuilder clearConditions() {
            return clearPretasks();
        }

        public AsyncCommsBuilder clearPretasks() {
            if (pretasks != null) {
                pretasks.clear();
            }

            return this;
        }

        /**
         * Object.clone is shallow, so the clone shares the pretask list, header list and
         * accept-code array with the original. Clearing pretasks on one clears them on both.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        protected Object create() {
            return buildComms();
        }

        public AsyncHttpComms.AsyncCommsCallback getCallback() {
            return callback;
        }

        @Override
        public int getFrom() {
            return from;
        }

        public String getHttpProtocal() {
            return httpProtocol;
        }

        public int getMinInterval() {
            return minInterval;
        }

        public List<Pretask> getPretasks() {
            return pretasks;
        }

        public Progress getProgress() {
            return progress;
        }

        public Object getTag() {
            return tag;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return ursapiBuilder;
        }

        public boolean isParallel() {
            return parallelEnabled;
        }

        public AsyncCommsBuilder parallel() {
            this.parallelEnabled = true;

            return this;
        }

        public AsyncCommsBuilder setCallback(final AsyncHttpComms.AsyncCommsCallback callback) {
            this.callback = callback;

            return this;
        }

        public AsyncCommsBuilder setFrom(final int from) {
            this.from = from;

            return this;
        }

        public AsyncCommsBuilder setHttpProtocal(final String hp) {
            // The match is case-sensitive: any other value, such as "HTTPS" or null, is ignored
            // and the current protocol is kept.
            if ("http".equals(hp) || "https".equals(hp)) {
                this.httpProtocol = hp;
            }

            return this;
        }

        public AsyncCommsBuilder setMinInterval(final int milliseconds) {
            this.minInterval = milliseconds;

            return this;
        }

        public AsyncCommsBuilder setProgress(final Progress progress) {
            this.progress = progress;

            return this;
        }

        public AsyncCommsBuilder setTag(final Object tag) {
            this.tag = tag;

            return this;
        }

        public AsyncCommsBuilder setURLBuilder(final URLBuilder ub) {
            this.urlBuilder = ub;

            return this;
        }

        public AsyncCommsBuilder setURSAPIBuilder(final URSAPIBuilder b) {
            // Also copies progress and min interval from b. A null b is stored but leaves those
            // two fields unchanged.
            this.ursapiBuilder = b;
            applyApiBuilder(b);

            return this;
        }

    }
}
