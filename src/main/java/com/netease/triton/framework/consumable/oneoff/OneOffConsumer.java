package com.netease.triton.framework.consumable.oneoff;

import com.netease.triton.framework.consumable.Consumer;

/**
 * A consumer that consumes only once.
 */
public interface OneOffConsumer<Consumable, ConsumeResult> extends Consumer<Consumable, ConsumeResult> {
}
