// Stand-in for the NetEase mobile-security native loader (com.netease.mobsec.nativeloader): the
// parts NativeLibLoader (src/main/java) uses to find and unpack a native library from the APK.
package com.netease.mobsec.nativeloader;

public interface LibConfig {
    String mapLibraryName(String libName);
}
