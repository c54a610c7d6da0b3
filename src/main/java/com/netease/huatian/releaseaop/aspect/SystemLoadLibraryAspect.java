/*
 * Intercepts each woven call to System.loadLibrary and loads the named native library through
 * ReLinker with the application context instead. A library ReLinker cannot find is logged and
 * rethrown as UnsatisfiedLinkError, the error type that System.loadLibrary callers already handle.
 */
package com.netease.huatian.releaseaop.aspect;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class SystemLoadLibraryAspect {

    /**
     * Holds whatever creating the instance threw, so getInstance can report it as the cause.
     */
    private static Throwable initError;

    public static SystemLoadLibraryAspect instance = null;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            initError = t;
        }
    }

    private static void createInstance() {
        instance = new SystemLoadLibraryAspect();
    }

    public static SystemLoadLibraryAspect getInstance() {
        // A null instance means the static initializer failed, so NoAspectBoundException is thrown
        // carrying initError.
        if (instance == null) {
            throw new NoAspectBoundException("com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect", initError);
        }
        return instance;
    }

    @Around("call(void java.lang.System.loadLibrary(String))")
    public void aroundLoadLibrary(final ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        // Only a String argument is handed to ReLinker; anything else lets the intercepted call
        // proceed unchanged.
        if (args != null && args.length > 0 &&
                args[0] instanceof String) {
            try {
                ReLinker.loadLibrary(AppUtil.getApplication(), (String) args[0]);
            } catch (MissingLibraryException e) {
                String error = "miss library : " + e.getMessage();
                L.error("SystemLoadLibraryAspect", error);
                L.logThrowable(e);
                throw new UnsatisfiedLinkError(error);
            }
        } else {
            joinPoint.proceed(args);
        }
    }
}
