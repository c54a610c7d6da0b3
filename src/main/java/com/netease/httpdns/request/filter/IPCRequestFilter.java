/*
 * Keeps only the hosts for which this process wins the cross-process request slot from
 * ResultNotifyService, so a host that another process is already resolving is dropped from this
 * round. handler calls tryDomainRequest for each host and blocks on a latch until each host has
 * answered through one of the two callbacks. Winners gather in a shared list that is then passed
 * to chain.proceed. release hands hosts back to ResultNotifyService, which frees their slots;
 * hosts won after the wait was interrupted are released at once.
 */
package com.netease.httpdns.request.filter;

import com.netease.android.extension.func.NFunc0;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.ErrorLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 防止多进程之间同一 域名请求重复
 */
public class IPCRequestFilter implements IDomainFilterHandler {


    @Override
    public void release(List<String> in) throws Exception {
        // An empty input, as judged by CollectionUtil.isEmpty, makes no call to the service.
        if (CollectionUtil.isEmpty(in)) {
            return;
        }

        int outerSize = in.size();
        for (int i = 0; i < outerSize; i++) {
            String host = in.get(i);
            // Each host is released in its own try block, so one failing host does not stop the
            // release of the rest; such failures are only logged when debug logging is on.
            try {
                ResultNotifyService.getInstance().release(host);
            } catch (Exception e) {
                if (ErrorLog.LOG.isDebugEnabled()) {
                    ErrorLog.LOG.logInfo("[IPCRequestFilter]release exception: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String>> chain) throws Exception {
        List<String> backDomains = chain.handlerObj();
        final List<String> realRequestDomains = new ArrayList<>();
        // Set once the waiting thread gives up after an interrupt. It is read and written under
        // the same lock as realRequestDomains, so a won host is either in the snapshot released by
        // the catch block or released by its own callback, never both and never neither.
        final AtomicBoolean abandoned = new AtomicBoolean(false);
        int totalSize = backDomains.size();
        final DnsOptions options = HttpDnsService.getInstance().getOptions();
        // The count equals the number of hosts and each host counts down once in either callback.
        // With zero hosts, await returns at once and an empty list goes on.
        final CountDownLatch countDownLatch = new CountDownLatch(totalSize);
        for (int j = 0; j < totalSize; j++) {
            int timeOut;
            // Null options fall back to a timeout of 12000; otherwise the configured HTTP timeout
            // is passed to tryDomainRequest.
            if (options == null) {
                timeOut = 12000;
            } else {
                timeOut = options.getHttpTimeOut();
            }
            final String host = backDomains.get(j);
            // The first callback means this process got the slot for the host; the second means
            // another process holds it.
            ResultNotifyService.getInstance().tryDomainRequest(host, timeOut, new NFunc0() {
                @Override
                public void call() {
                    //当前获取到了锁，继续执行解析流程，并在需要的时候解锁
                    boolean late;
                    synchronized (realRequestDomains) {
                        late = abandoned.get();
                        if (!late) {
                            realRequestDomains.add(host);
                        }
                    }
                    // The late host is released outside the lock, since the waiting thread has
                    // already taken its snapshot and will not release it.
                    if (late) {
                        List<String> single = new ArrayList<>();
                        single.add(host);
                        releaseQuietly(single);
                    }
                    // Counting down only after the add means that, once await returns normally,
                    // the list holds every winner.
                    countDownLatch.countDown();
                }
            }, new NFunc0() {
                @Override
                public void call() {
                    //当前其他进程正在执行解析网络请求，本次请求中不再处理
                    countDownLatch.countDown();
                }
            });
        }
        try {
            // On interrupt the hosts held so far are released and the interrupt is rethrown.
            countDownLatch.await();
        } catch (InterruptedException e) {
            ErrorLog.LOG.logError("[IPCRequestFilter]handler error: " + e.getMessage());
            List<String> held;
            synchronized (realRequestDomains) {
                // Setting the flag and copying the list in one locked step stops any later
                // callback from adding a host that the snapshot would miss.
                abandoned.set(true);
                held = new ArrayList<>(realRequestDomains);
            }
            releaseQuietly(held);
            // The interrupt flag is restored before rethrowing, so code further up can still see
            // it.
            Thread.currentThread().interrupt();
            throw e;
        }
        if(ErrorLog.LOG.isDebugEnabled()){
            ErrorLog.LOG.logInfo("[IPCRequestFilter]after filter : " + realRequestDomains);
        }
        return chain.proceed(realRequestDomains);
    }

    /**
     * Wraps release so that a cleanup failure is logged, not thrown, and the InterruptedException
     * stays the exception that propagates.
     */
    private void releaseQuietly(List<String> hosts) {
        try {
            release(hosts);
        } catch (Exception e) {
            ErrorLog.LOG.logError("[IPCRequestFilter]release error: " + e.getMessage());
        }
    }
}
