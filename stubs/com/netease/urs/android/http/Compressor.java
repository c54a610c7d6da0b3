// Stand-in for the NetEase URS login SDK (com.netease.urs.android.http): the request plumbing its first-commit URSHttp
// builders name; no first-commit code sends through it.
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.OutputStream;

public interface Compressor {
    OutputStream wrap(OutputStream out) throws IOException;
}
