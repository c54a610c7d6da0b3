/*
 * Loads the napmcore native library once, during class initialization, and records in
 * isLoadLibrary whether that worked. The static block builds a join point for System.loadLibrary,
 * wraps the library name and join point in a closure, and hands it to SystemLoadLibraryAspect;
 * running the closure reaches loadLibrary_aroundBody0 and so System.loadLibrary. setHook calls the
 * native setHookImpl only after a successful load and otherwise returns 0.
 */
package com.netease.mam.agent.instrumentation;

import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;
import com.netease.mam.agent.util.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NetworkLibInit {
    private static final String TAG = "napmcore";
    private static JoinPoint.StaticPart ajc$tjp_0;

	static {
        // Must run first because it sets ajc$tjp_0, which the join point below is built from.
        ajc$preClinit();
        try {
            // System.loadLibrary is routed through the load-library aspect
            SystemLoadLibraryAspect.getInstance().aroundLoadLibrary(new NetworkLibInit$AjcClosure1(new Object[]{
                    TAG, Factory.makeJP(ajc$tjp_0, null, null, TAG)}).linkClosureAndJoinPoint(0));
            isLoadLibrary = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.w(TAG + ",Nativie library not found! Please copy napmcore.so into your project");
            isLoadLibrary = false;
        } catch (Throwable e) {
            isLoadLibrary = false;
            Logger.w("Failed to load library napmcore: " + e.getMessage());
        }
	}

	/**
	 * Declared after the static block with no initializer, so the value that block assigns is kept
	 * rather than reset.
	 */
	private static boolean isLoadLibrary;
	
	public static boolean isSupportElfHook() {
		return isLoadLibrary;
	}
	
	public int setHook(int sdkVersion) {
		// Without the library, calling setHookImpl would throw UnsatisfiedLinkError, so 0 is
		// returned instead.
		if(!isLoadLibrary) {
			return 0;
		}
		return setHookImpl(sdkVersion);
	}
	
	public native int setHookImpl(int sdkVersion);

    static final void loadLibrary_aroundBody0(String libname, JoinPoint joinPoint) {
        System.loadLibrary(libname);
    }

    private static void ajc$preClinit() {
        // Describes the static call System.loadLibrary(String) as a method-call join point.
        Factory factory = new Factory("SourceFile", NetworkLibInit.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 19);
    }
}
