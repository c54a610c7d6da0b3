/*
 * Lets Retrofit return response bodies as raw String. It supplies a converter only for the exact
 * String type and returns null for others, so Retrofit tries its next factory. The factory and the
 * converter are shared singletons.
 */
package com.netease.huatian.http.core.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    public static final StringConverterFactory sInstance = new StringConverterFactory();

    public static StringConverterFactory getInstance() {
        return sInstance;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringConverter.INSTANCE;
        }
        return null;
    }

    public static class StringConverter implements Converter<ResponseBody, String> {
        public static final StringConverter INSTANCE = new StringConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // string() reads the whole body into memory and closes it.
            return value.string();
        }
    }
}
