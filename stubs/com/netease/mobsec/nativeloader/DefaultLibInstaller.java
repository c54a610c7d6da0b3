// Stand-in for the NetEase mobile-security native loader (com.netease.mobsec.nativeloader): the
// parts NativeLibLoader (src/main/java) uses to find and unpack a native library from the APK.
package com.netease.mobsec.nativeloader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Copies lib/{abi}/{name} out of the APK into the destination, trying the ABIs in order. */
public class DefaultLibInstaller implements LibInstaller {
    @Override
    public void install(Context context, String[] abis, String mappedLibraryName, File destination, Object loader) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) throw new LoadException("no APK to unpack " + mappedLibraryName + " from");
        try (ZipFile zip = new ZipFile(apk)) {
            for (String abi : abis) {
                ZipEntry entry = zip.getEntry("lib/" + abi + "/" + mappedLibraryName);
                if (entry == null) continue;
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                destination.setReadable(true, false);
                return;
            }
        } catch (IOException e) {
            throw new LoadException("cannot unpack " + mappedLibraryName, e);
        }
        throw new LoadException(mappedLibraryName + " is not in the APK");
    }
}
