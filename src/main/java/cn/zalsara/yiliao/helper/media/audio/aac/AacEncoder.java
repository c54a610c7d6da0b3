/*
 * Encodes raw audio bytes into compressed frames through native calls, feeding them in fixed-size
 * chunks. The class initializer loads a native library through an around advice. init asks the
 * native side for a handle, the chunk size and five state values, which are then passed back on
 * every encode and on cleanup. start clears carried-over bytes, encode splits each buffer into
 * whole chunks and keeps the tail for the next call, and release frees the native state once.
 */
package cn.zalsara.yiliao.helper.media.audio.aac;

import android.util.Log;

import cn.zalsara.yiliao.helper.media.audio.AudioEncoder;

import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AacEncoder implements AudioEncoder {
    private static JoinPoint.StaticPart loadLibraryPoint;

    // Loads the native library through the load-library aspect.
    static {
        try {
            initLoadLibraryPoint();
            SystemLoadLibraryAspect.getInstance().aroundLoadLibrary(new AacEncoder$AjcClosure1(new Object[]{"YXAudio", Factory.makeJP(loadLibraryPoint, null, null, "YXAudio")}).linkClosureAndJoinPoint(0));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * These values and the handle are filled by init and stay zero until a successful init.
     */
    private int encodeStateA;
    private int encodeStateB;
    private int encodeStateC;
    private int encodeStateD;
    private int encodeStateE;
    private static AacEncoder instance = null;
    private int handle;
    private int inputBufferSize;
    private byte[] inputBuffer;
    private byte[] remainder;
    /**
     * Holds each input chunk and also receives the encoded bytes, so the chunk size must not
     * exceed its 20480 bytes or the copy throws.
     */
    private byte[] outputBuffer = new byte[20480];
    private int sampleRateParam;
    private int encodedLength = 0;

    private static void initLoadLibraryPoint() {
        Factory factory = new Factory("AacEncoder.java", AacEncoder.class);
        loadLibraryPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 126);
    }

    /**
     * Returns the stored instance when set; otherwise it builds a new encoder on each call.
     */
    public static AacEncoder getInstance() {
        if (instance != null) {
            return instance;
        }
        return new AacEncoder();
    }

    @Override
    public void init(int samplerate, int channels) {
        this.sampleRateParam = samplerate;
        int[] inputSize = new int[7];
        // Slot 0 is the handle, slot 1 the chunk size, slots 2 to 6 the state values; on a false
        // return the fields keep their old values.
        if (AacEncoderInitialize(channels, this.sampleRateParam, inputSize)) {
            this.handle = inputSize[0];
            this.inputBufferSize = inputSize[1];
            this.encodeStateA = inputSize[2];
            this.encodeStateB = inputSize[3];
            this.encodeStateC = inputSize[4];
            this.encodeStateD = inputSize[5];
            this.encodeStateE = inputSize[6];
        }
        Log.d("AacEncoder", "AacEncoderInitialize-mInputSize: " + this.inputBufferSize);
    }

    @Override
    public void start() {
        // Dropping the remainder keeps leftover bytes from an earlier session out of the next
        // encode.
        this.inputBuffer = null;
        this.remainder = null;
    }

    @Override
    public void release() {
        // Zeroing the fields afterwards makes a second release do nothing.
        if (this.handle != 0 && this.encodeStateC != 0) {
            AacEncoderCleanup(this.handle, this.encodeStateA, this.encodeStateB, this.encodeStateC, this.encodeStateD, this.encodeStateE);
            this.handle = 0;
            this.encodeStateA = 0;
            this.encodeStateB = 0;
            this.encodeStateC = 0;
            this.encodeStateD = 0;
            this.encodeStateE = 0;
        }
    }

    @Override
    public byte[] encode(byte[] buffer) {
        // Returns null when init never succeeded; a null buffer throws on its length.
        if (this.handle == 0 && this.encodeStateC == 0 && this.encodeStateD == 0) {
            return null;
        }
        if (buffer.length == 0) {
            return null;
        }
        byte[] allByte = null;
        List<Byte> list = new ArrayList<>();
        // Unused tail bytes from the last call go first, so chunks keep their order across calls;
        // without a remainder the caller's array is used directly.
        if (this.remainder != null) {
            this.inputBuffer = new byte[buffer.length + this.remainder.length];
            System.arraycopy(this.remainder, 0, this.inputBuffer, 0, this.remainder.length);
            System.arraycopy(buffer, 0, this.inputBuffer, this.remainder.length, buffer.length);
            this.remainder = null;
        } else {
            this.inputBuffer = buffer;
        }
        // For example, with a chunk size of 4096, a 1000-byte remainder and an 8000-byte buffer,
        // the 9000 bytes give 2 chunks and an 808-byte tail; the chunk size must be set by init
        // first, since zero would make this division throw.
        int compressBytesNum = this.inputBuffer.length / this.inputBufferSize;
        for (int i = 0; i < compressBytesNum; i++) {
            System.arraycopy(this.inputBuffer, this.inputBufferSize * i, this.outputBuffer, 0, this.inputBufferSize);
            // The chunk is encoded in place; the return value is the count of output bytes, and a
            // non-positive count adds nothing.
            this.encodedLength = AacEncoderEncode(this.handle, this.outputBuffer, this.inputBufferSize, this.outputBuffer, this.encodeStateA, this.encodeStateB, this.encodeStateC, this.encodeStateD);
            for (int j = 0; j < this.encodedLength; j++) {
                list.add(this.outputBuffer[j]);
            }
        }
        // The tail is always stored, even when empty, so the next call concatenates it.
        byte[] remainTmp = new byte[this.inputBuffer.length - (this.inputBufferSize * compressBytesNum)];
        System.arraycopy(this.inputBuffer, this.inputBufferSize * compressBytesNum, remainTmp, 0, remainTmp.length);
        this.remainder = remainTmp;
        // Returns null rather than an empty array when no chunk was complete, as when the input is
        // shorter than one chunk.
        if (list.size() != 0) {
            allByte = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                allByte[i] = list.get(i);
            }
        }
        return allByte;
    }

    private AacEncoder() {
    }

    public native void AacEncoderCleanup(int handle, int stateA, int stateB, int stateC, int stateD, int stateE);

    public native int AacEncoderEncode(int handle, byte[] input, int inputSize, byte[] output, int stateA, int stateB, int stateC, int stateD);

    public native boolean AacEncoderInitialize(int channels, int sampleRate, int[] params);

    static final void loadNativeLibrary(String libName, JoinPoint joinPoint) {
        System.loadLibrary(libName);
    }

    // Rethrows without wrapping, so errors from the loader keep their type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
