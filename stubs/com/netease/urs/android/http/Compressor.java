// Stand-in for the NetEase URS login SDK (com.netease.urs.android.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.OutputStream;

public interface Compressor {
    OutputStream wrap(OutputStream out) throws IOException;
}
