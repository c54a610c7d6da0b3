package com.netease.huatian.common.core;

import com.netease.huatian.common.log.Constant;

/**
 * Paths the app writes pictures to.
 */
public final class AppConstants {

    /** Folder (ending with a separator) for pictures made to be shared or saved. */
    public static final String IMAGE_CACHE_DIR = Constant.huatianDirPath + "image/";

    /** Where a cropped avatar is written before upload. */
    public static final String avatarPath = Constant.tempDirPath + "avatar_crop.jpg";

    private AppConstants() {
    }
}
