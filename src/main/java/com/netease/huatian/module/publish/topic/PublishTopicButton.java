/*
 * Floating publish button: an ImageButton with a transparent background and the publish icon. It
 * can attach itself to the bottom-right of a FrameLayout and fade between full and 30% opacity.
 * The fade runs as a self-reposting runnable that steps the alpha by 0.035 every 10 ms until it
 * reaches the target.
 */
package com.netease.huatian.module.publish.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.utils.FloatUtils;
import com.netease.huatian.utils.Utils;

public class PublishTopicButton extends ImageButton {

    private boolean enabled = true;
    private float alpha = 1.0F;

    public PublishTopicButton(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        setImageResource(R.drawable.publish_topic);
    }

    public void addToLayout(FrameLayout frame) {
        // Layout params that are already FrameLayout params are kept as they are. Otherwise new
        // bottom-right params with 10dp margins are set.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            frame.addView(this);
            return;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        lp.bottomMargin = lp.rightMargin = Utils.dipToPx(getContext(), 10.0F);
        setLayoutParams(lp);
        frame.addView(this);
    }

    /**
     * Does nothing before Honeycomb, not even updating enabled, because setAlpha needs that API
     * level. It also returns early when the alpha is already at the target.
     */
    public void setEnabledAnimated(boolean enabled) {
        if (!SystemUtils.isHoneycombOrLater()) {
            return;
        }

        this.enabled = enabled;
        float targetAlpha = enabled ? 1.0F : 0.3F;
        if (FloatUtils.nearlyEquals(targetAlpha, alpha)) {
            return;
        }
        post(alphaRunnable);
    }

    /**
     * Each run moves alpha one step toward the target and clamps at it. Example: from 1.0 toward
     * 0.3 takes 0.7 / 0.035 = 20 steps, about 200 ms plus scheduling delay.
     */
    private Runnable alphaRunnable = new Runnable() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void run() {
            // enabled is re-read on every step, so a change during a fade reverses its direction.
            float targetAlpha = enabled ? 1.0F : 0.3F;
            if (FloatUtils.nearlyEquals(targetAlpha, alpha)) {
                return;
            }

            if (targetAlpha > alpha) {
                alpha += 0.035F;
                if (alpha > targetAlpha) {
                    alpha = targetAlpha;
                }
            } else {
                alpha -= 0.035F;
                if (alpha < targetAlpha) {
                    alpha = targetAlpha;
                }
            }

            setAlpha(alpha);
            if (FloatUtils.nearlyEquals(targetAlpha, alpha)) {
                return;
            }

            postDelayed(this, 10);
        }
    };
}
