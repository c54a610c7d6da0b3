package com.netease.huatian.common.utils.file;

import android.os.Environment;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files: deleting, renaming, unzipping, objects to and from files, the external storage's state.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file or folder (with all it holds) at {@code path}; true when nothing is left. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /** Deletes {@code file}, a folder with all it holds; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Renames the file at {@code oldPath} to {@code newName} in the same folder ({@code newName}
     * may also be a full path).
     *
     * @return the new path, or null when the rename failed
     */
    public static String renameFile(String oldPath, String newName) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newName)) {
            return null;
        }
        File from = new File(oldPath);
        File to = newName.contains(File.separator) ? new File(newName) : new File(from.getParentFile(), newName);
        return from.renameTo(to) ? to.getAbsolutePath() : null;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Unzips {@code zipPath} into the folder {@code destDir} (made when missing). Entries that
     * would land outside the folder are refused.
     */
    public static boolean unzip(String zipPath, String destDir) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(destDir)) {
            return false;
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        byte[] buf = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    L.warn("FileUtil", "zip entry outside the folder: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            L.error(e);
            return false;
        }
    }

    /** Writes {@code object} (serialised) to {@code path}; true on success. */
    public static boolean writeObject(String path, Serializable object) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            L.error(e);
            return false;
        }
    }

    /** The object serialised at {@code path}, or null when there is none or it does not read. */
    public static Object readObject(String path) {
        if (!fileExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path); ObjectInputStream oin = new ObjectInputStream(in)) {
            return oin.readObject();
        } catch (Exception e) {
            L.error(e);
            return null;
        }
    }
}
