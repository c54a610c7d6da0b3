// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http.reader): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http.reader;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.library.URSTextResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextResponseReader implements ResponseReader {
    @Override
    public Object read(InputStream in, Class<?> resultClass) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        URSTextResponse r = new URSTextResponse();
        r.text = out.toString("UTF-8");
        return r;
    }
}
