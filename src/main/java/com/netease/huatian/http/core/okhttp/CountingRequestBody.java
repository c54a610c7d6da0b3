/*
 * Wraps another request body so an upload reports progress. writeTo routes the body's bytes
 * through a counting sink, which forwards each chunk to the real sink and then calls the listener.
 * Length and media type come from the wrapped body.
 */
package com.netease.huatian.http.core.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传请求中，更新进度
 */
public class CountingRequestBody extends RequestBody {
    protected RequestBody body;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public CountingRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 stands for a length that could not be read, the unknown size described by
        // ProgressListener.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh counter is made for each writeTo, so a repeated write restarts from zero. The
        // flush pushes the buffered tail through the counter before returning.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        long totalLength= 0L;
        private long bytesWritten = 0L;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The total is fetched lazily on the first write. If it is -1, the done flag is true
            // on every call. Example: 10000 bytes sent as 8192 and 1808 give (8192, 10000, false),
            // then (10000, 10000, true).
            if (totalLength == 0) {
                totalLength= contentLength();
            }
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, totalLength, bytesWritten >= totalLength);
        }
    }
}
