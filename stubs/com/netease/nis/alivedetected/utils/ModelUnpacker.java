// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the face models from the app's assets folder into the given folder, on its own thread. */
public class ModelUnpacker extends Thread {
    private final Context context;
    private final String assetDir;
    private final String targetDir;

    public ModelUnpacker(Context context, String assetDir, String targetDir) {
        this.context = context;
        this.assetDir = assetDir;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || targetDir == null) return;
            File dir = new File(targetDir);
            if (!dir.exists() && !dir.mkdirs()) return;
            for (String name : names) {
                try (InputStream in = context.getAssets().open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            com.netease.nis.basesdk.Logger.e("ModelUnpacker", String.valueOf(e));
        }
    }
}
