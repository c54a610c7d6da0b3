/*
 * Loads a named native library at most once per loader. It first calls System.loadLibrary through
 * an AspectJ around-advice. On UnsatisfiedLinkError it has the installer extract the library into
 * a private app directory, then loads it by absolute path. loadedLibs records each success so
 * repeat calls return early. installLibrary checks its arguments, then loads either on the calling
 * thread or, when a callback is given, on a new thread that reports the outcome.
 */
package com.netease.mobsec.nativeloader;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NativeLibLoader {
    /**
     * Keyed by the libName passed to loadNativeLibrary, not by the mapped file name.
     */
    public final Set<String> loadedLibs = new HashSet<>();
    public final LibConfig config;
    public final LibInstaller installer;
    public static final String libDirName;
    /**
     * Describes the System.loadLibrary call site and is built once in initJoinPoints;
     * loadNativeLibrary needs it to create each JoinPoint.
     */
    private static JoinPoint.StaticPart loadLibraryJoinPoint;

    static {
        // Must run before any instance exists so loadLibraryJoinPoint is set by the time a library
        // is loaded.
        initJoinPoints();
        libDirName = decode(new char[]{}, "");
    }

    public NativeLibLoader(LibConfig config, LibInstaller installer) {
        this.config = config;
        this.installer = installer;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("<Unknown>", NativeLibLoader.class);
        loadLibraryJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 3);
    }

    /**
     * Called by the closure when the aspect proceeds; only libName is used, while the loader and
     * join point arguments are ignored.
     */
    static final void loadSystemLibrary(NativeLibLoader loaderAjc, String libName, JoinPoint joinPoint) {
        System.loadLibrary(libName);
    }

    public File getLibDir(Context context) {
        // Context.getDir with mode 0 gives an app-private directory and creates it if absent.
        return context.getDir(libDirName, 0);
    }

    public File getLibFile(Context context, String libName, String archName) {
        // The cast assumes config is a DefaultLibConfig; any other LibConfig implementation throws
        // ClassCastException here.
        String mappedName = ((DefaultLibConfig) this.config).mapLibraryName(libName);
        // With no arch name the file is the bare mapped name; otherwise a decoded separator and
        // the arch name are appended, so copies for different arch names sit side by side.
        if (StringUtils2.isEmpty((CharSequence) archName)) {
            return new File(getLibDir(context), mappedName);
        }
        return new File(getLibDir(context), mappedName + decode(new char[]{}, "") + archName);
    }

    // Decodes an obfuscated string in place.
    public static String decode(char[] chars, String key) {
        // Key characters are reused cyclically, indexed by the char position modulo the key
        // length.
        int keyLength = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                // Because & binds tighter than ^, a char above 0xff keeps its high byte and only
                // its low byte is XORed with the key char's low byte.
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % keyLength)) & 0xffff);
            } else {
                // A char in 0..255 goes through rotations, index mixing and fixed offsets, each
                // masked to eight bits, then a final XOR with the key char, so the result stays
                // within one byte.
                int first = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 188 & 0xff;
                int second = ((first << 7 & 0xff ^ first >> 1 & 0xff) & 0xff) - 68 & 0xff;
                chars[i] = (char) (((second << 5 & 0xff | second >> 3 & 0xff) & 0xff ^ key.charAt(i % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public final void loadNativeLibrary(final Context context, final String libName, final String archName) {
        try {
            // An already-loaded name returns without calling the aspect; the formatted message is
            // built and then discarded.
            if (this.loadedLibs.contains(libName)) {
                String.format(Locale.US, decode(new char[]{}, ""), new Object[]{libName});
                return;
            }
            try {
                // The join point carries this loader as the caller, no target (a static call) and
                // libName as its only argument.
                JoinPoint joinPoint = Factory.makeJP(loadLibraryJoinPoint, this, null, libName);
                SystemLoadLibraryAspect aspect = SystemLoadLibraryAspect.getInstance();
                // The closure's state order {loader, libName, joinPoint} must match the indexes
                // NativeLibLoader$AjcClosure1.run reads.
                aspect.aroundLoadLibrary(new NativeLibLoader$AjcClosure1(new Object[]{this, libName, joinPoint}).linkClosureAndJoinPoint(4096));
                // Recorded only when the aspect returns without throwing.
                this.loadedLibs.add(libName);
                String.format(Locale.US, decode(new char[]{}, ""), new Object[]{libName, archName});
            } catch (UnsatisfiedLinkError e) {
                String.format(Locale.US, decode(new char[]{}, ""), new Object[]{Log.getStackTraceString(e)});
                String.format(Locale.US, decode(new char[]{}, ""), new Object[]{libName, archName});
                File libFile = getLibFile(context, libName, archName);
                if (!libFile.exists()) {
                    final File libDir = getLibDir(context);
                    File libFile2 = getLibFile(context, libName, archName);
                    String mappedName = ((DefaultLibConfig) this.config).mapLibraryName(libName);
                    // Lists only files that LibFileFilter matches against the mapped name and
                    // deletes every match whose path differs from the expected file; listFiles
                    // returns null on an I/O error or when the path is not a directory.
                    File[] listFiles = libDir.listFiles(new LibFileFilter(this, mappedName));
                    if (listFiles != null) {
                        for (File lib : listFiles) {
                            if (!lib.getAbsolutePath().equals(libFile2.getAbsolutePath())) {
                                lib.delete();
                            }
                        }
                    }
                    LibInstaller libInstaller = this.installer;
                    String[] abis;
                    // Fall back to the legacy ABI fields on older devices
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || (abis = Build.SUPPORTED_ABIS).length <= 0) {
                        String cpuAbi2 = Build.CPU_ABI2;
                        if (!StringUtils2.isEmpty((CharSequence) cpuAbi2)) {
                            abis = new String[]{Build.CPU_ABI, cpuAbi2};
                        } else {
                            abis = new String[]{Build.CPU_ABI};
                        }
                    }
                    ((DefaultLibInstaller) libInstaller).install(context, abis, ((DefaultLibConfig) this.config).mapLibraryName(libName), libFile, this);
                }
                // Reached whether the file already existed or was just installed; a failure here
                // throws UnsatisfiedLinkError out through the outer catch.
                System.load(libFile.getAbsolutePath());
                this.loadedLibs.add(libName);
                String.format(Locale.US, decode(new char[]{}, ""), new Object[]{libName, archName});
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, propagates unchanged; sneakyThrow always
            // throws, so its return value is never used.
            throw sneakyThrow(thrown);
        }
    }

    public void installLibrary(final Context context, final String name, final String archName, final LoadCallback callback) {
        if (context == null) {
            // A null context or empty name is rejected on the caller's thread, even when a
            // callback is given.
            throw new IllegalArgumentException(decode(new char[]{}, ""));
        } else if (StringUtils2.isEmpty((CharSequence) name)) {
            throw new IllegalArgumentException(decode(new char[]{}, ""));
        } else {
            String.format(Locale.US, decode(new char[]{}, ""), new Object[]{name});
            // Without a callback the load runs synchronously and errors reach the caller directly.
            if (callback == null) {
                loadNativeLibrary(context, name, archName);
            } else {
                // A new thread is started per call, and the callback methods run on that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NativeLibLoader.this.loadNativeLibrary(context, name, archName);
                            callback.onSuccess();
                        } catch (UnsatisfiedLinkError | LoadException e) {
                            callback.onFailure(e);
                        }
                    }
                }).start();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown as is, with no
        // checked-exception declaration needed at call sites.
        throw (T) thrown;
    }
}
