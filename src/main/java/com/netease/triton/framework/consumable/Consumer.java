package com.netease.triton.framework.consumable;

/**
 * Consumes its consumable once the detection reached a result.
 */
public interface Consumer<Consumable, ConsumeResult> {
    boolean isConsumed();

    Consumable getConsumable();

    ConsumeResult consume(Void rawData);
}
