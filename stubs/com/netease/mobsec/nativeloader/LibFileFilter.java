// Stand-in for the NetEase mobile-security native loader (com.netease.mobsec.nativeloader): the
// parts NativeLibLoader (src/main/java) uses to find and unpack a native library from the APK.
package com.netease.mobsec.nativeloader;

import java.io.File;
import java.io.FilenameFilter;

/** The files in the library folder that are copies of this library. */
public class LibFileFilter implements FilenameFilter {
    private final String mappedName;

    public LibFileFilter(Object loader, String mappedName) {
        this.mappedName = mappedName;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(mappedName);
    }
}
