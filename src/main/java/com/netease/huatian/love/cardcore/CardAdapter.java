/*
 * Supplies ShadowTransformer with page views by position, the page count and a scale.
 */
package com.netease.huatian.love.cardcore;

import android.view.View;

public interface CardAdapter {
    View getView2(int position);

    int getCount();

    float getScale();
}
