// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.basesdk.crash): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.basesdk.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Crash files written by the native handler, kept in one folder per product. */
public class CrashStore {
    private static final CrashStore INSTANCE = new CrashStore();
    private File dir;

    public static CrashStore getInstance() {
        return INSTANCE;
    }

    public void initialize(String productId) {
        dir = new File(System.getProperty("java.io.tmpdir"), "nis-crash-" + productId);
        dir.mkdirs();
    }

    public File[] loadNative() {
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new File[0] : files;
    }

    public String parse(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[(int) new File(path).length()];
            int off = 0, n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) off += n;
            return new String(buf, 0, off, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public void delete(String path) {
        new File(path).delete();
    }
}
