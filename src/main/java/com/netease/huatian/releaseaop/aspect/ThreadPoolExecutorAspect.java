/*
 * AspectJ aspect whose advice runs before one-argument Executors factory calls and before every
 * Thread.start call. It builds a text with the current thread count and the caller's stack. Then
 * it logs the text and sends it as a statistic, but only when the Huawei ROM check was true when
 * the class loaded; otherwise the advice does nothing.
 */
package com.netease.huatian.releaseaop.aspect;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.service.staistic.IStatisticService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class ThreadPoolExecutorAspect {
    public static ThreadPoolExecutorAspect instance = null;

    static boolean isHuawei = Rom.isRom(Rom.RomConst.HUAWEI);
    private static Throwable initError;

    public static ThreadPoolExecutorAspect getInstance() {
        ThreadPoolExecutorAspect threadPoolExecutorAspect = instance;
        if (threadPoolExecutorAspect != null) {
            return threadPoolExecutorAspect;
        }
        throw new NoAspectBoundException("com.netease.huatian.releaseaop.aspect.ThreadPoolExecutorAspect", initError);
    }

    static {
        // A failure here is kept in initError rather than failing class loading, and getInstance
        // later passes it as the cause of NoAspectBoundException.
        try {
            createInstance();
        } catch (Throwable error) {
            initError = error;
        }
    }

    private static void createInstance() {
        instance = new ThreadPoolExecutorAspect();
    }

    private String getStackTraceText() {
        Throwable t = new Throwable();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        // The trace header is replaced with the thread count, for example "current active thread
        // count:12". The lazy pattern then removes each frame of this aspect's own methods one at
        // a time, from "at" through its closing parenthesis and the newline and tab after it.
        return sw.toString()
                .replace("java.lang.Throwable", "current active thread count:" + Thread.activeCount())
                .replaceAll("at com.netease.huatian.releaseaop.aspect.ThreadPoolExecutorAspect.[\\s\\S]*?\\)\\n\\t", "");
    }

    /**
     * (int) and (*) each match exactly one parameter, so only single-argument overloads of these
     * factory methods are intercepted, plus every call to Thread.start.
     */
    @Before("call(* java.util.concurrent.Executors.newFixedThreadPool(int)) || call(* java.util.concurrent.Executors.newSingleThreadExecutor(*)) || call(* java.util.concurrent.Executors.newCachedThreadPool(*)) || call(* java.util.concurrent.Executors.newSingleThreadScheduledExecutor(*)) || call(* java.util.concurrent.Executors.newScheduledThreadPool(int)) || call(* java.lang.Thread.start())")
    public void logThreadCreation(JoinPoint joinPoint) throws Throwable {
        if (isHuawei) {
            String logText = "on_thread_created:\n" + getStackTraceText();
            L.info("ThreadPoolExecutorAspec", logText);
            IStatisticService.Default.sendStatistic("ThreadPoolExecutorAspec", "executor", logText);
        }
    }
}
