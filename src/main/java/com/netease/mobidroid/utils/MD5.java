package com.netease.mobidroid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Md5 of a file, to tell whether a snapshot changed.
 */
public class MD5 {

    /**
     * Lower-case hex md5, or null when the file can't be read.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return StringEncrypt.bytesToString(digest.digest());
        } catch (Exception e) {
            LogUtil.warnWithThrowable("DA.MD5", "getFileMD5", e);
            return null;
        }
    }
}
