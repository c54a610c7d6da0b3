/*
 * ViewPager that takes a touch gesture away from its children as soon as a move is more horizontal
 * than vertical, measured from the down position stored in downX and downY.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DailyRecommendViewPager extends ViewPager{
        public DailyRecommendViewPager(@NonNull Context context) {
            super(context);
        }

        public DailyRecommendViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * 类似viewpager本身处理手势逻辑
         */
        private float downX;
        private float downY;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    float upX = ev.getX();
                    float upY = ev.getY();
                    // For example, a down at (100, 100) and a move to (130, 110) gives 30 against
                    // 10, so the gesture is intercepted. Equal distances are not intercepted.
                    if (Math.abs(upX - downX) > Math.abs(upY - downY)) {
                        return true;
                    }
                }
            }
            // Down events also reach the superclass, so ViewPager's own drag tracking starts from
            // them.
            return super.onInterceptTouchEvent(ev);
        }
}
