/*
 * Null-tolerant helpers for assembling OkHttp requests. Form fields and headers with a null name
 * or value get "" instead, and file uploads become multipart parts, wrapped in CountingRequestBody
 * when a listener is given. Header values first pass through encodeHeaderValue, which turns
 * control and non-ASCII characters into '?'.
 */
package com.netease.huatian.http.core.okhttp;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class OkHttpHelper {
    private static void noOp() {
    }

    public static void addFormField(FormBody.Builder bodyBuilder, String name, String value) {
        // A null builder makes the call do nothing.
        if (bodyBuilder == null) {
            return;
        }

        if (name == null) {
            name = "";
            noOp();
        }

        if (value == null) {
            value = "";
            noOp();
        }

        // add percent-encodes the name and value itself, while addEncoded below expects text that
        // is already encoded.
        bodyBuilder.add(name, value);
    }

    public static void addEncodedFormField(FormBody.Builder bodyBuilder, String name, String value) {
        if (bodyBuilder == null) {
            return;
        }

        if (name == null) {
            name = "";
            noOp();
        }

        if (value == null) {
            value = "";
            noOp();
        }

        bodyBuilder.addEncoded(name, value);
    }

    public static void addHeader(Request.Builder requestBuilder, String name, String value) {
        if (requestBuilder == null) {
            return;
        }

        if (name == null) {
            name = "";
            noOp();
        }

        if (value == null) {
            value = "";
            noOp();
        }

        // OkHttp throws on header values holding control or non-ASCII characters, so those are
        // replaced first; the name is not filtered.
        value = encodeHeaderValue(value);

        requestBuilder.addHeader(name, value);
    }

    public static MultipartBody.Part createFilePart(String fieldName, File imageFile, ProgressListener listener) {
        // The part's file name is imageFile.getName(), and a listener-wrapped body reports bytes
        // as the file streams.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);
        if (listener != null) {
            fileBody = new CountingRequestBody(fileBody, listener);
        }

        MultipartBody.Part part = MultipartBody.Part.createFormData(fieldName, imageFile.getName(), fileBody);

        return part;
    }

    public static MultipartBody createMultipartBody(String fieldName, File imageFile, ProgressListener listener) {
        MultipartBody.Part part = createFilePart(fieldName, imageFile, listener);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addPart(part);

        return builder.build();
    }

    public static RequestBody createTextBody(String text) {
        // With no charset in the media type, OkHttp encodes the text as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), text);
        return body;
    }

    /**
     * 过滤非法字符,包括:\r\n
     */
    public static String encodeHeaderValue(String value) {
        int length = value.length();
        // Fast path: the same string is returned when every code point is in 0x20..0x7e, which
        // also replaces tabs. From the first other code point, the clean prefix is copied and each
        // remaining code point is written as itself or as '?'. So "a\r\nb" becomes "a??b", and a
        // supplementary character spanning two chars becomes a single '?'.
        for (int i = 0; i < length;) {
            int codePoint = value.codePointAt(i);
            if (codePoint <= 0x1f || codePoint >= 0x7f) {
                Buffer bufferStringAddHeader = new Buffer();
                bufferStringAddHeader.writeUtf8(value, 0, i);

                for (; i < length;) {
                    codePoint = value.codePointAt(i);
                    int written = codePoint;
                    if (codePoint <= 0x1f || codePoint >= 0x7f) {
                        written = 63; // '?'
                    }
                    bufferStringAddHeader.writeUtf8CodePoint(written);
                    i += Character.charCount(codePoint);
                }

                value = bufferStringAddHeader.readUtf8();
                break;
            }
            i += Character.charCount(codePoint);
        }

        return value;
    }
}
