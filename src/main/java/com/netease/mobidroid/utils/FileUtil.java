/*
 * Reads and writes small text files in a hubble folder under the external storage root, and logs
 * each failure as a warning instead of throwing. readFromSdcard returns the whole file as a
 * string, or an empty string if any step fails. writeToSdcard creates the folder when needed and
 * writes only if the file does not exist yet, so the first write for a name wins.
 */
package com.netease.mobidroid.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static String readFromSdcard(String name) {
        FileInputStream in = null;
        // Stays empty when opening or reading throws, which is what callers get back.
        String content = "";

        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "hubble" + File.separator + name;
            in = new FileInputStream(path);
            // Sizes the buffer from available(), read in one call.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            // Decodes with the platform default charset.
            content = new String(bytes);
            in.close();
        } catch (Exception e) {
            LogUtil.warnWithThrowable("Da.FUtil", "fromSdcard", e);
        } finally {
            // Closes again in case the try block threw before its own close.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.warnWithThrowable("Da.FUtil", "fromSdcard", e);
                }
            }
        }
        return content;
    }

    public static void writeToSdcard(String name, String json) {
        // Does nothing unless the storage state is mounted.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            if(sdcard == null) {
                return;
            }
            File file = new File(sdcard + File.separator + "hubble");
            if(!file.exists()) {
                file.mkdirs();
            }
            String path = file.getAbsolutePath() + File.separator + name;
            file = new File(path);
            // Leaves an existing file untouched rather than overwriting it.
            if (file.exists()) {
                return;
            } else {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // Encodes with the platform default charset.
                    fileOutputStream.write(json.getBytes());
                    fileOutputStream.close();
                } catch (Exception e) {
                    LogUtil.warnWithThrowable("Da.FUtil", "toSdcard", e);
                } finally {
                    if (null != fileOutputStream) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            LogUtil.warnWithThrowable("Da.FUtil", "toSdcard", e);
                        }
                    }
                }
            }
        }
    }
}
