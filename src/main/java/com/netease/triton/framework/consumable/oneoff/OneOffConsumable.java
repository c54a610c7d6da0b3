package com.netease.triton.framework.consumable.oneoff;

/**
 * 仅允许被消耗一次
 *
 * 本接口用来修饰可被消耗但是同时只允许被消耗一次的数据
 */
public interface OneOffConsumable<Consumer extends OneOffConsumer, ConsumeResult> {
}
