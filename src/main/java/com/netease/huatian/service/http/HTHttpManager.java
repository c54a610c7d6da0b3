/*
 * Builds two shared OkHttp clients once, in a static initializer, and lazily builds one Retrofit
 * on the API client. Both clients share one logging interceptor, one HTCookie jar and 20-second
 * timeouts. They differ only in their second interceptor: HTHttpInterceptor for API calls and
 * CommonHttpInterceptor for the rest. The Retrofit instance is created at most once, and
 * setLogLevel affects both clients because they hold the same interceptor.
 */
package com.netease.huatian.service.http;

import android.util.Log;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpFactory;
import com.netease.huatian.http.core.retrofit.StringConverterFactory;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 集成多个httpclient
 */
public class HTHttpManager{

    /**
     *
     * 用于api请求
     *
     */
    private static OkHttpClient apiClient;

    /**
     * 用于其他公共请求
     *
     */
    private static OkHttpClient commonClient;

    private static HTCookie cookie ;

    /**
     * volatile so the double-checked null tests in createRetrofit see a fully built instance when
     * another thread published it.
     */
    private static volatile Retrofit retrofit;

    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(new OkHttpFactory.OkHttpLog());

    static {
        // Log levels below 2 log full bodies and any other level logs nothing: level 1 gives BODY,
        // level 3 gives NONE.
        if(L.getLogLevel() < 2){
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }else{
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        cookie = new HTCookie();

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The platform default factory must yield exactly one X509TrustManager. Anything else
            // throws IllegalStateException, which none of the catches below handles, so class
            // initialisation fails.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                Log.e("HTHttpManager","Unexpected default trust managers");
                throw new IllegalStateException(
                        "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = Platform.get().getSSLContext();
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            OkHttpClient.Builder builder = OkHttpFactory.createClientBuilder();
            builder.addInterceptor(loggingInterceptor);
            HTHttpInterceptor interceptor = new HTHttpInterceptor();
            builder.addInterceptor(interceptor);
            builder.cookieJar(cookie);
            builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            // The builder is never null here, so the instanceof test always holds and the client
            // is built through OkHttp3Instrumentation.build.
            apiClient = builder instanceof OkHttpClient.Builder ? OkHttp3Instrumentation.build(builder) : builder.build();

            OkHttpClient.Builder commonBuilder = OkHttpFactory.createClientBuilder();
            commonBuilder.addInterceptor(loggingInterceptor);
            CommonHttpInterceptor commonInterceptor = new CommonHttpInterceptor();
            commonBuilder.addInterceptor(commonInterceptor);
            commonBuilder.cookieJar(cookie);
            commonBuilder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            commonBuilder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            commonBuilder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            commonClient = commonBuilder instanceof OkHttpClient.Builder ? OkHttp3Instrumentation.build(commonBuilder) : commonBuilder.build();
        } catch (KeyStoreException e) {
            Log.e("HTHttpManager",e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("HTHttpManager",e.getMessage());
        } catch (KeyManagementException e) {
            Log.e("HTHttpManager",e.getMessage());
        }
    }

    public static OkHttpClient getApiClient(){
        return apiClient;
    }

    public static Retrofit getRetrofit(){
        if(retrofit == null){
            createRetrofit(ApiUrls.BASE_URL);
        }
        return retrofit;
    }

    /**
     * Builds the shared Retrofit only if none exists, so only the first caller's endpoint counts;
     * a later endpoint is ignored and the existing instance is returned.
     */
    public static Retrofit createRetrofit(String endpoint){
        if(retrofit == null){
            synchronized (HTHttpManager.class){
                if(retrofit == null){
                    // Retrofit rejects a base URL whose path doesn't end in '/', so one is
                    // appended: an endpoint ending in 'v1' ends in 'v1/'. A null endpoint becomes
                    // empty, and a one-character endpoint is left as is.
                    if(endpoint == null){
                        endpoint = "";
                    }else if (endpoint.length() > 1
                                && !"/".equals(endpoint.substring(endpoint.length()-1,endpoint.length()))) {
                        endpoint = endpoint + "/";
                    }

                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.baseUrl(endpoint);
                    // Retrofit tries converters in the order they are added, so the String
                    // converter gets first chance and Gson handles the types it declines.
                    builder.addConverterFactory(StringConverterFactory.getInstance());
                    builder.addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()));
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    builder.client(HTHttpManager.getApiClient());
                    retrofit = builder.build();
                }
            }
        }
        return retrofit;

    }

    public static OkHttpClient getCommonClient(){
        return commonClient;
    }

    public static void setLogLevel(HttpLoggingInterceptor.Level level){
        if(loggingInterceptor != null){
            loggingInterceptor.setLevel(level);
        }
    }
}
