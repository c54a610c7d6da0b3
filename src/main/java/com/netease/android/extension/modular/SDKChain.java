package com.netease.android.extension.modular;

import java.util.List;

/**
 * 消息处理链
 *
 * @param <Config> SDK Config
 */
public class SDKChain<Config> implements SDKModule.Chain<Config> {
    /**
     * The list is held as passed in. Each chain carries only its position in it.
     */
    private List<SDKModule<Config>> modules;
    private int index;
    private Config config;

    public SDKChain(List<SDKModule<Config>> modules, int index, Config config) {
        this.modules = modules;
        this.index = index;
        this.config = config;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void proceed(SDKLaunchMode launchMode, Config config) throws Exception {
        // 递归结束, 链条内所有 Module 配置均已执行
        if (index >= modules.size()) {
            return;
        }

        // 下一个 Chain, 指向下一个 Module
        SDKChain<Config> next = new SDKChain<>(modules, index + 1, config);

        // 当前 Chain 拥有的 Module 的启动, 将下一个 Chain 传递给当前 Module
        SDKModule<Config> module = modules.get(index);
        // Only the module at index is launched. The rest follow only when it calls proceed on
        // next, which carries the config passed here, so later modules see a replaced config while
        // this chain's getConfig() keeps the original.
        module.onLaunch(launchMode, next);
    }
}
