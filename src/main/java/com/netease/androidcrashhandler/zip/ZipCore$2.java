package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Collects the absolute path of every .zip file. zipFiles must be non-null before the filter runs.
 */
class ZipCore$2 implements
    FilenameFilter {
    ArrayList zipFiles;

    @Override // java.io.FilenameFilter
    public
    boolean accept(File d, String fileName) {
        LogUtils.d("trace", "ZipCore [getZipFileList] fileName = " + fileName);
        if (fileName.endsWith(".zip")) {
            zipFiles.add(
                d.getAbsolutePath()
                    + "/"
                    + fileName);
            return true;
        }
        else {
            return false;
        }
    }
}
