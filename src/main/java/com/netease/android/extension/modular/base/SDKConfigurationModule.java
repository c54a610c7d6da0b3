package com.netease.android.extension.modular.base;

import com.netease.android.extension.modular.SDKModule;

/**
 * 配置模块，排在最开始执行
 *
 * @param <Config> SDK Config
 */
public interface SDKConfigurationModule<Config> extends SDKModule<Config> {
}
