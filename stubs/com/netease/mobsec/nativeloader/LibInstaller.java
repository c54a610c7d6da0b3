// Stand-in for the NetEase mobile-security native loader (com.netease.mobsec.nativeloader): the
// parts NativeLibLoader (src/main/java) uses to find and unpack a native library from the APK.
package com.netease.mobsec.nativeloader;

import android.content.Context;

import java.io.File;

public interface LibInstaller {
    void install(Context context, String[] abis, String mappedLibraryName, File destination, Object loader);
}
