/*
 * Holds an optional consumer and forwards consume requests to it with a null argument; with no
 * consumer set, consume just returns null.
 */
package com.netease.triton.framework.consumable.oneoff;

public abstract class AbstractOneOffConsumable<Consumer extends OneOffConsumer<?, ConsumeResult>, ConsumeResult> implements OneOffConsumable<Consumer, ConsumeResult> {
    protected Consumer consumer;

    public ConsumeResult consume() {
        if (consumer != null) {
            return consumer.consume(null);
        }
        return null;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }
}
