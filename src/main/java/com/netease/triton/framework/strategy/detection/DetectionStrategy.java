package com.netease.triton.framework.strategy.detection;

import com.netease.triton.framework.executable.Executable;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.OnDetectionListener;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;

/**
 * 探测策略
 *
 */
public interface DetectionStrategy extends Executable<IDetectionConsumer, Void> {

    /**
     * 停止执行
     */
    void stop();

    /**
     * 移除监听者
     *
     * @param listener 监听者
     */
    boolean removeListener(OnDetectionListener listener);

    /**
     * 添加监听者
     *
     * @param listener 监听者
     */
    boolean addListener(OnDetectionListener listener);

    /**
     * 执行网络探测
     */
    Void execute(IDetectionConsumer consumer);

    /**
     * 通知检测结果
     *
     * @param status 最终的网络检测状态
     */
    void notifyDetectionStatus(NetworkDetectionStatus status);

}
