/*
 * Converts an audio file through a native routine, writing the result beside the input. The class
 * initializer first loads a native library by passing a closure and join point to an around
 * advice; only after that can Convert be called. Callers set the input path, then call
 * convertAudio, which derives the output path and hands both paths to the native method.
 */
package cn.zalsara.yiliao.helper.media.audio.aac;

import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AacDecoder {
    private static JoinPoint.StaticPart loadLibraryPoint;

    // Loads the native library through the load-library aspect.
    static {
        try {
            initLoadLibraryPoint();
            // The array order, name then join point, matches the slots the closure reads.
            SystemLoadLibraryAspect.getInstance().aroundLoadLibrary(new AacDecoder$AjcClosure1(new Object[]{"YXAacDec", Factory.makeJP(loadLibraryPoint, null, null, "YXAacDec")}).linkClosureAndJoinPoint(0));
        } catch (Throwable throwable) {
            // A failure escapes the initializer, so the class fails to initialize and later uses
            // of it fail too.
            throw rethrow(throwable);
        }
    }

    private String inputPath;
    private String outputPath;

    /**
     * This must run before the join point is built, since makeJP reads the field it sets.
     */
    private static void initLoadLibraryPoint() {
        Factory factory = new Factory("AacDecoder.java", AacDecoder.class);
        loadLibraryPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 5);
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public int convertAudio() {
        // The input path must be set first: a null path throws in deriveOutputPath.
        this.outputPath = deriveOutputPath(this.inputPath);
        return Convert(this.inputPath, this.outputPath);
    }

    public static String deriveOutputPath(String path) {
        // For example, "/music/a.aac" gives "/music/a_converted.mp4"; a path with no dot gives -1,
        // and substring then throws.
        int index = path.lastIndexOf(".");
        return path.substring(0, index) + "_converted.mp4";
    }

    public native int Convert(String inputPath, String outputPath);

    static final void loadNativeLibrary(String libName, JoinPoint joinPoint) {
        System.loadLibrary(libName);
    }

    // Rethrows without wrapping, so errors from the loader keep their type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
