/*
 * execute() runs startNetDiagnosis on a shared executor and then posts the whole log to
 * OnNetDiagnoFinished. Each step writes through record(), which appends to the log and posts the
 * line to OnNetDiagnoUpdated. stopNetDialogsis sets cancelled and interrupts the task. cancelled
 * is checked before each address and each connect attempt, and it stops both kinds of callback
 * once set. The log is kept on the instance, so a second run on the same object returns the
 * earlier lines too.
 */
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Diagnoses the network to one domain, off the main thread: the app and network it runs on, the
 * domain's DNS answer, and TCP connects to each address. Every line goes to the listener as it
 * comes (OnNetDiagnoUpdated) and the whole log at the end (OnNetDiagnoFinished), both on the main
 * thread.
 */
public class LDNetDiagnoService {
    /**
     * Every address is tried on port 80, three times, each connect waiting up to 6000 ms.
     */
    private static final int PORT = 80;
    private static final int CONNECT_TIMES = 3;
    private static final int CONNECT_TIMEOUT = 6000;
    /**
     * Shared by all instances and created lazily under the class lock.
     */
    private static ThreadPoolExecutor defaultExecutor;

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String appVersion;
    private final String uid;
    private final String deviceId;
    private final String domain;
    private final String carrierName;
    private final String isoCountryCode;
    private final String mobileCountryCode;
    private final String mobileNetCode;
    private final LDNetDiagnoListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Appended to by every run on this instance and never cleared.
     */
    private final StringBuilder log = new StringBuilder();
    private boolean useJNICTrace;
    /**
     * volatile because these are written on the worker thread and read on callers' threads, or the
     * reverse.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    private Future<?> future;

    public LDNetDiagnoService(Context context, String appCode, String appName, String appVersion, String uid,
                              String deviceId, String domain, String carrierName, String isoCountryCode,
                              String mobileCountryCode, String mobileNetCode, LDNetDiagnoListener listener) {
        this.context = context;
        this.appCode = appCode;
        this.appName = appName;
        this.appVersion = appVersion;
        this.uid = uid;
        this.deviceId = deviceId;
        this.domain = domain;
        this.carrierName = carrierName;
        this.isoCountryCode = isoCountryCode;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetCode = mobileNetCode;
        this.listener = listener;
    }

    /**
     * The executor the diagnosis runs on; subclasses may give their own.
     */
    protected ThreadPoolExecutor getThreadPoolExecutor() {
        synchronized (LDNetDiagnoService.class) {
            if (defaultExecutor == null) {
                // Its work queue is unbounded, so the pool never grows past its one core thread
                // and submitted diagnoses run one after another.
                defaultExecutor = new ThreadPoolExecutor(1, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }
            return defaultExecutor;
        }
    }

    /**
     * Asks for a route trace as well; there is no native trace here, so the log says it was
     * skipped.
     */
    public void setIfUseJNICTrace(boolean use) {
        this.useJNICTrace = use;
    }

    public void execute(String... params) {
        running = true;
        future = getThreadPoolExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final String result = startNetDiagnosis();
                // Cleared before the finish callback is posted, so is_isRunning is already false
                // inside OnNetDiagnoFinished.
                running = false;
                // A cancelled run gets no finish callback.
                if (!cancelled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.OnNetDiagnoFinished(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean is_isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void stopNetDialogsis() {
        cancelled = true;
        running = false;
        // future is null if execute was never called; cancel(true) interrupts the worker thread.
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Runs every step on the calling thread and returns the log.
     */
    public String startNetDiagnosis() {
        // A null or empty domain returns "" with nothing logged and no callbacks.
        if (domain == null || domain.length() == 0) {
            return "";
        }
        record("Start diagnosis of " + domain);
        record("App: " + appCode + " " + appName + " " + appVersion + ", user: " + uid + ", device: " + deviceId);
        // The given carrier name wins; if it is null or empty, the telephony operator name is used
        // instead.
        record("Carrier: " + (carrierName == null || carrierName.length() == 0 ? LDNetUtil.getMobileOperator(context) : carrierName)
                + ", country: " + isoCountryCode + "/" + mobileCountryCode + "/" + mobileNetCode);
        boolean connected = LDNetUtil.isNetworkConnected(context);
        record("Network: " + (connected ? "connected" : "not connected") + ", type: " + LDNetUtil.getNetWorkType(context)
                + ", local IP: " + LDNetUtil.getLocalIpAddress());
        // With no active connection the log is returned before DNS is tried.
        if (!connected) {
            record("No network, diagnosis stopped.");
            return log.toString();
        }

        InetAddress[] addresses;
        long start = System.currentTimeMillis();
        try {
            // A failed lookup is logged with the time it took and ends the run.
            addresses = InetAddress.getAllByName(domain);
        } catch (Exception e) {
            record("DNS resolve failed: " + e.getMessage() + " (" + (System.currentTimeMillis() - start) + "ms)");
            return log.toString();
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            // Addresses are joined with commas and no spaces.
            ips.append(ips.length() > 0 ? "," : "").append(address.getHostAddress());
        }
        record("DNS resolve: " + ips + " (" + (System.currentTimeMillis() - start) + "ms)");

        for (InetAddress address : addresses) {
            // Cancellation is checked between addresses; a connect test already under way still
            // finishes its current attempt.
            if (cancelled) {
                break;
            }
            connectTest(address);
        }
        // No trace is run; only this line is added, and only when a trace was asked for and the
        // run wasn't cancelled.
        if (useJNICTrace && !cancelled) {
            record("Traceroute: not available on this device.");
        }
        record("Diagnosis of " + domain + " finished.");
        return log.toString();
    }

    private void connectTest(InetAddress address) {
        // With successes of 35 and 41 ms and one failure the line reads "Connect to <ip>:80: 35ms
        // failed 41ms, average 38ms".
        StringBuilder line = new StringBuilder("Connect to " + address.getHostAddress() + ":" + PORT + ":");
        int ok = 0;
        long total = 0;
        for (int i = 0; i < CONNECT_TIMES && !cancelled; i++) {
            long start = System.currentTimeMillis();
            // try-with-resources closes the socket after each attempt, whether it connected or
            // not.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
                long time = System.currentTimeMillis() - start;
                total += time;
                ok++;
                line.append(' ').append(time).append("ms");
            } catch (Exception e) {
                line.append(" failed");
            }
        }
        if (ok > 0) {
            // The average counts only successful attempts and uses integer division; when every
            // attempt fails, no average is written.
            line.append(", average ").append(total / ok).append("ms");
        }
        record(line.toString());
    }

    /**
     * Runs on whichever thread runs the diagnosis; cancelled is checked again when the post runs,
     * so lines queued before a cancel are dropped.
     */
    private void record(String text) {
        final String entry = text + "\n";
        log.append(entry);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !cancelled) {
                    listener.OnNetDiagnoUpdated(entry);
                }
            }
        });
    }
}
