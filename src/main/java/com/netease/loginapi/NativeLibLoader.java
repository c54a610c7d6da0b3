/*
 * Loads a named native library and records success in a static flag, so that later calls return at
 * once. It first calls System.loadLibrary through the around advice of SystemLoadLibraryAspect,
 * using a closure and the join point that the static initializer builds. If that fails with a link
 * error, it copies lib/<abi>/<mapped name> out of the app's APK into the private "lib" directory
 * and loads that file with System.load. Opening the APK and copying each get up to five tries.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;
import com.netease.loginapi.util.Trace;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 动态库加载类
 * <p/>
 */
public class NativeLibLoader {

    /**
     * Becomes true only after one of the two load paths returns without an error.
     */
    public static boolean loaded = false;

    /**
     * libname is the bare name, mapped by System.mapLibraryName (for example "foo" becomes
     * "libfoo.so" on Android). file only tags error reports, and context is needed only for the
     * extraction fallback.
     */
    public static void load(String file, Context context, String libname) {
        if (loaded) {
            Trace.p("Relinker", "SO Already Loaded");
            return;
        }
        if (TextUtils.isEmpty(libname)) {
            throw new IllegalArgumentException("Given library is empty");
        }
        // 直接加载模式
        try {
            // The closure state is {libname, join point}, and linkClosureAndJoinPoint(0) binds
            // them. If the aspect proceeds, AjcClosure1.run calls invokeLoadLibrary.
            SystemLoadLibraryAspect.getInstance().aroundLoadLibrary(new NativeLibLoader$AjcClosure1(new Object[]{libname, Factory.makeJP(loadLibraryJoinPoint, null, null, libname)}).linkClosureAndJoinPoint(0));
            Trace.p("Relinker", "Load library %s success", System.mapLibraryName(libname));
            loaded = true;
            return;
        } catch (UnsatisfiedLinkError e) {
            // The link error is logged, and control falls through to the extraction path instead
            // of leaving load.
            Trace.pStack("z2", e);
        } catch (Throwable e) {
            // The aspect declares Throwable; anything but a link error goes on unchanged.
            throw NativeLibLoader.<RuntimeException>rethrow(e);
        }

        // 解压加载模式
        if (context == null) {
            // Checked only here, so a null context is fine whenever the direct load succeeds.
            throw new IllegalArgumentException("context is empty");
        }

        String mapLibraryName = System.mapLibraryName(libname);
        // If this file already exists, extraction is skipped entirely and the existing copy is
        // loaded as it is.
        File destFile = new File(context.getDir("lib", Context.MODE_PRIVATE), mapLibraryName);
        if (!destFile.exists()) {
            ZipFile zipFile = null;
            // The labelled try lets "break extraction" skip to the finally block and then to
            // System.load.
            extraction:
            try {
                ApplicationInfo info = context.getApplicationInfo();
                int tryTimes = 0;
                // Each failed open builds an ErrorReport with code -30, tagged with file and
                // carrying the exception.
                while (tryTimes++ < 5) {
                    try {
                        zipFile = new ZipFile(new File(info.sourceDir), ZipFile.OPEN_READ);
                        break;
                    } catch (IOException e) {
                        ErrorReport report = ErrorReport.of(file).code(-30);
                        report.message = e.getMessage();
                        report.attachThrowable(e);
                    }
                }
                // After five failed opens nothing is extracted, and System.load below then fails
                // with UnsatisfiedLinkError if the file is missing.
                if (zipFile == null) {
                    break extraction;
                }
                tryTimes = 0;
                // Up to five copy tries; each "continue" starts a new try, and running out of
                // tries leaves the loop without throwing.
                while (tryTimes++ < 5) {
                    ZipEntry entry;
                    String entryPath = null;
                    // ABIs are tried in the device's preference order, and the first one with a
                    // matching entry wins, e.g. arm64-v8a before armeabi-v7a.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
                        // 支持多abi机制
                        entry = null;
                        for (String abi : Build.SUPPORTED_ABIS) {
                            entryPath = "lib/" + abi + "/" + System.mapLibraryName(libname);
                            entry = zipFile.getEntry(entryPath);
                            if (entry != null) {
                                break;
                            }
                        }
                    } else {
                        // 兼容低版本
                        entryPath = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libname);
                        entry = zipFile.getEntry(entryPath);
                    }
                    // A missing entry throws RelinkException, naming the last path tried, out of
                    // load; the finally block still closes the APK.
                    if (entry == null) {
                        if (entryPath != null) {
                            throw new RelinkException(entryPath);
                        } else {
                            throw new RelinkException(libname);
                        }
                    }
                    // 将从zip包中读取到的库拷贝到指定的路径
                    String libName = System.mapLibraryName(libname);
                    // This is the same path as destFile; deleting it first removes a partial file
                    // left by an earlier try.
                    File libFile = new File(context.getDir("lib", Context.MODE_PRIVATE), libName);
                    libFile.delete();
                    try {
                        // If createNewFile returns false the file already exists, and this try is
                        // given up for a new one.
                        if (!libFile.createNewFile()) {
                            continue;
                        }
                    } catch (IOException e) {
                        continue;
                    }
                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = zipFile.getInputStream(entry);
                        os = new FileOutputStream(libFile);

                        // Copies in 4096-byte chunks until read returns -1.
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        // The finally block still closes both streams before the next try starts.
                        continue;
                    } finally {
                        closeQuietly(is);
                        closeQuietly(os);
                    }
                    // Readable and executable by everyone; setWritable(true) grants write access
                    // to the owner only.
                    libFile.setReadable(true, false);
                    libFile.setExecutable(true, false);
                    libFile.setWritable(true);
                    break;
                }
            } finally {
                // Runs whether extraction finished, was skipped or threw.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        Trace.pStack(NativeLibLoader.class, e);
                    }
                }
            }
        }
        // 直接加载解压后的本地lib
        System.load(destFile.getAbsolutePath());
        loaded = true;
    }

    /**
     * Built in the static initializer, so it already exists when load first passes it to
     * Factory.makeJP.
     */
    private static JoinPoint.StaticPart loadLibraryJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("Proguard", NativeLibLoader.class);

        loadLibraryJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 10);

    }

    /**
     * The real load, reached only through the closure; the join point is not used here.
     */
    static final void invokeLoadLibrary(String libname, JoinPoint joinPoint) {
        System.loadLibrary(libname);
    }

    /**
     * Close failures are logged, not thrown, so cleanup in a finally block cannot hide an earlier
     * exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Trace.pStack(NativeLibLoader.class, e);
            }
        }
    }

    /**
     * The message is the APK entry path or the library name.
     */
    public static class RelinkException extends RuntimeException {
        public RelinkException(String message) {
            super(message);
        }
    }


    /**
     * Because of erasure the cast does nothing at runtime, so the original Throwable, checked or
     * not, is thrown unwrapped; the return type lets callers write "throw rethrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
