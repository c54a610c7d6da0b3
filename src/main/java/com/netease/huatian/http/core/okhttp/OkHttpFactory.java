/*
 * Builds one shared OkHttpClient when the class loads and hands out builders derived from it.
 * Every client made here starts with the same DNS wrapper, interceptor and dispatcher, and that
 * dispatcher runs on a bounded thread pool sized from the CPU count.
 */
package com.netease.huatian.http.core.okhttp;

import com.netease.huatian.common.log.L;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp
 */
public class OkHttpFactory {
	private static final OkHttpClient client = createClient();

	public static OkHttpClient.Builder createClientBuilder() {
		// newBuilder shares the base client's dispatcher and connection pool, so derived clients
		// reuse its threads and connections unless they replace them.
		return client.newBuilder();
	}

	private static OkHttpClient createClient() {
		OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
		okHttpBuilder.dns(new DefaultDns());
		ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			@Override
			public Thread newThread(final Runnable r) {
				return new Thread(r, "OkHttpDispatcher #"
						+ this.threadCount.getAndIncrement());
			}
		};
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// The core size is cpuCount-1 clamped to 2..4, and the maximum is 2*cpuCount+1. With 8
		// CPUs that gives 4 and 17; with 1 CPU it gives 2 and 3.
		int minCount = Math.max(2, Math.min(cpuCount - 1, 4));
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(
				128);
		// Threads beyond the core start only once the 128-slot queue is full. When every thread is
		// busy and the queue is full, the oldest queued task is silently dropped. Idle extra
		// threads end after 30 seconds.
		ThreadPoolExecutor exector = new ThreadPoolExecutor(minCount,
				(2 * cpuCount) + 1, 30, TimeUnit.SECONDS, queue, threadFactory,
				new ThreadPoolExecutor.DiscardOldestPolicy());
		okHttpBuilder.dispatcher(new Dispatcher(exector));
		okHttpBuilder.addInterceptor(new NetExceptionHandlerInterceptor());

		return OkHttp3Instrumentation.build(okHttpBuilder);
	}

	public static class OkHttpLog implements HttpLoggingInterceptor.Logger{
		@Override
		public void log(String message) {
			L.log("OkHttpLog", message);
		}
	}
	
    /**
     * Uses the system dns, reporting an illegal host as UnknownHostException.
     */
    public static class DefaultDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
            	return Dns.SYSTEM.lookup(hostname);
            } catch (IllegalArgumentException ex) {
                // UnknownHostException is an IOException, so a malformed host fails the call
                // through OkHttp's normal error path rather than as a runtime exception.
                throw new UnknownHostException(ex.getMessage());
            }
        }
    }
}
