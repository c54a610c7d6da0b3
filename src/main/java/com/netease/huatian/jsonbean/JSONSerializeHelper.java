/*
 * Caches Serializable objects as Java object streams in the app's private files area, one file per
 * class plus an optional name suffix. Reads and writes build the same path, so writeToFile(obj, n)
 * pairs with readFromFile(obj.getClass(), n). I/O failures are logged instead of thrown, and both
 * methods use the disk, so they belong on a worker thread.
 */
package com.netease.huatian.jsonbean;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JSONSerializeHelper {

	/**
	 * Joins the class name to the fragment directory and appends name with no separator. Class a.B
	 * with name "x" maps to .../fragment/a.Bx, and an empty or null name gives .../fragment/a.B.
	 */
	private static String getCacheFilePath(Class<?> cls, String name) {
		File dir = AppUtil.getApplication().getFileStreamPath("fragment");
		String path = new File(dir, cls.getName()).getAbsolutePath();
		if (!TextUtils.isEmpty(name)) {
			path = path + name;
		}
		return path;
	}

	@WorkerThread
	public static <T> T readFromFile(Class<T> cls) {
		return readFromFile(cls, "");
	}

	@WorkerThread
	public static void writeToFile(Serializable jsonbase){
		writeToFile(jsonbase, "");
	}

	/**
	 * Returns null when cls is null, the file is missing or reading fails. The cast is unchecked,
	 * so an object of another class stored at this path is not rejected here.
	 */
	@WorkerThread
	public static <T> T readFromFile(Class<T> cls, String fileName) {
		if (cls == null) {
			return null;
		}
		ObjectInputStream objectInputStream = null;
		FileInputStream inputStream = null;
		T ret = null;
		try {
			File file = new File(getCacheFilePath(cls, fileName));
			if (!file.exists()) {
				return null;
			}
			inputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(inputStream);
			ret = (T) objectInputStream.readObject();
		} catch (Exception e) {
			L.error(e);
		} finally {
			// Both streams are closed because the ObjectInputStream constructor can fail while
			// reading the header, which leaves only the file stream open.
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}
		return ret;
	}

	@WorkerThread
	public static void writeToFile(Serializable jsonBase, String fileName) {
		if (jsonBase == null) {
			return;
		}
		String cacheFilePath = getCacheFilePath(jsonBase.getClass(), fileName);
		if (TextUtils.isEmpty(cacheFilePath)) {
			return;
		}
		final File file = new File(cacheFilePath);
		ObjectOutputStream objectOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// Creates the fragment directory on first use, because FileOutputStream fails if the
			// parent directory is missing.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.isDirectory()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates any earlier content, so the file holds only this
			// object.
			fileOutputStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(jsonBase);
		} catch (IOException e) {
			L.error(e);
		} finally {
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}
	}
}
