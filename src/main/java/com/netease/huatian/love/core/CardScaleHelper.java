/*
 * Declares a card-change listener interface and, when constructed, creates a CustomCardSnapHelper
 * instance.
 */
package com.netease.huatian.love.core;

public class CardScaleHelper {

    public interface OnCardChangeListener {
    }

    public CardScaleHelper() {
        new CustomCardSnapHelper();
    }

    public void setOnCardChangeListener(OnCardChangeListener onCardChangeListener) {
    }
}
