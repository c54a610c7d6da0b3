/*
 * Computes the app's file-system paths once, when the class is first loaded, and exposes them as
 * constants together with two channel-name lists. Every path is built from the cache directory
 * that MountedSDCard picks, except the pictures path, which sits under the shared public Pictures
 * folder.
 */
package com.netease.huatian.common.log;

import android.os.Environment;

import com.netease.huatian.common.utils.app.AppUtil;

import java.io.File;

public class Constant {

    private static final String splite = "/";
    private static final String commonFloder = "huatian";

    /**
     * Resolved during class initialisation, so the application returned by AppUtil must be
     * available before any field here is first read.
     */
    public static final String cacheDirPath = MountedSDCard.getInstance().getCacheDirPath(AppUtil.getApplication());

    /**
     * Folder paths here end with a separator, so a file name can be appended directly.
     */
    public static final String elkFilePath = cacheDirPath + splite + "elk_file" + splite;

    /**
     * 缓存文件存放路径
     */
    public static final String externalCacheDirPath =
            MountedSDCard.getInstance().getCacheDirPath(AppUtil.getApplication());

    /**
     * 存放cache文件的根目录
     */
    public static final String huatianDirPath = externalCacheDirPath + splite + commonFloder + splite;

    /**
     * 相册存放album路径
     */
    public static final String huatianPicturesPath = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            commonFloder).getAbsolutePath();

    /**
     * 暂时存放路径,部分数据需要缓存在sdcard中,这里就直接在该目录下开一个新目录去存放
     */
    public static final String tempDirPath = externalCacheDirPath + "/huatian/temp" + splite;

    /**
     * A sibling of tempDirPath under the same huatian folder.
     */
    public static final String exceptionDirPath = externalCacheDirPath + "/huatian/exception" + splite;

    /**
     * 临时图片缓存路径
     */
    public static final String tempPicPath = tempDirPath + "huatian_temp_pic.jpeg";

    /**
     * Fixed file name, so each write replaces the previous avatar file.
     */
    public static final String snsAvatarPath = tempDirPath + "sns_avatar.png";

    /**
     * The album folder pictures are saved to, ending with a separator.
     */
    public static final String imageSaveDirPath = huatianPicturesPath + splite;

    /**
     * The app's name as a default title and tag.
     */
    public static final String DEFAULT_TAG = commonFloder;

    static {
        Long.toString(Long.MAX_VALUE);
    }

    /**
     * The single entry in restrictedChannels also appears in this list.
     */
    public final static String[] channelWhitelist = {
            "huawei_huatian",
            "netease.hicloud_cps_dev"
    };

    public final static String[] restrictedChannels = {
            "huawei_huatian"
    };

}
