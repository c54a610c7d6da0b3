/*
 * Guards a single consumption: the synchronized consume runs the subclass's doConsume until one
 * call succeeds and records that success in the consumed flag, which isConsumed exposes.
 */
package com.netease.triton.framework.consumable.oneoff;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.triton.util.TritonShared;

/**
 * 抽象单次Consumer，同时只允许被消耗一次
 *
 * @param <Consumable> 可被消耗的数据
 * @param <ConsumeResult> 消耗后的结果
 */
public abstract class AbstractOneOffConsumer<Consumable extends OneOffConsumable, ConsumeResult> implements OneOffConsumer<Consumable, ConsumeResult> {
    protected boolean consumed = false;
    @NonNull
    protected Consumable consumable;

    public AbstractOneOffConsumer(@NonNull Consumable consumable) {
        this.consumable = consumable;
    }

    @Override
    public boolean isConsumed() {
        return consumed;
    }

    @NonNull
    @Override
    public Consumable getConsumable() {
        return consumable;
    }

    @Nullable
    @Override
    public final synchronized ConsumeResult consume(Void rawData) {
        ConsumeResult result = null;
        // Any call after a success returns null without calling doConsume again.
        if (consumed) {
            if (TritonShared.logger.isDebugEnabled()) {
                TritonShared.logger.logWarning("[AbstractConsumer]consume, is already consumed, ignore and return.");
            }
            return result;
        }
        try {
            result = doConsume(rawData);
            // The flag is set only after doConsume returns, so a throwing doConsume leaves it
            // false; the error is logged, null is returned, and a later call may try again.
            consumed = true;
        } catch (Throwable e) {
            TritonShared.logger.logErrorWithCause("[AbstractConsumer]consume, error: ", e);
        }
        return result;
    }

    protected abstract ConsumeResult doConsume(Void rawData);

}
