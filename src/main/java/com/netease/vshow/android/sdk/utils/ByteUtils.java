/*
 * Reads a whole file into memory, logging errors instead of throwing them.
 */
package com.netease.vshow.android.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 读文件内容
 */
public class ByteUtils {

	/** 读不到时返回空数组 */
	public static byte[] toByteArray(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (file == null || !file.exists()) {
			return out.toByteArray();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			// Each pass appends up to 4096 bytes until read returns -1, so a 10000-byte file is
			// read as 4096, 4096 and 1808 bytes.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			LogUtils.error("ByteUtils", "read " + file + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogUtils.error("ByteUtils", "close " + file + ": " + e);
				}
			}
		}
		// After a read error, the bytes gathered so far are returned, so the array may be partial.
		return out.toByteArray();
	}
}
