package com.netease.triton.exporter;

import androidx.annotation.NonNull;

import com.netease.triton.modules.detection.NetworkDetectionStatus;

/**
 * 网络探测结果回调
 */
public interface OnDetectionCallBack {

    /**
     * 获取网络探测结果
     *
     * @param status 探测结果
     */
    void onDetection(@NonNull NetworkDetectionStatus status);
}
