/*
 * Wraps any popup content in an inner FrameLayout so that key and touch events pass through
 * handleKeyEvent and the touch checks before they reach the content. Back presses and touches
 * outside the frame go to an onOutSideClickListener rather than closing the window directly, so a
 * listener must be set for those to dismiss it. The two static helpers build a one-off image or
 * text popup below an anchor view, sized in dp, and can limit it to a single showing per
 * preference key.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.utils.Utils;

public class MyPopupWindow extends PopupWindow {
    private ContentFrame contentFrame;
    private View.OnTouchListener touchInterceptor;
    private Context context;
    private onOutSideClickListener outSideClickListener;

    private boolean dismissOnTouch = false;

    /**
     * The frame is created before setContentView runs, because the overridden setContentView
     * compares against it to tell the real window content from user content. Focusable lets the
     * window take key events such as Back.
     */
    public MyPopupWindow(Context context, int width, int height) {
        super(context);
        this.context = context;
        contentFrame = new ContentFrame(context);
        setContentView(contentFrame);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(null);
        update();
    }


    private void setContentViewInternal(View contentView) {
        // Only the frame itself is installed as the PopupWindow content. Any other view replaces
        // the frame's children, and null just empties the frame.
        if (contentFrame == contentView) {
            super.setContentView(contentView);
        } else {
            contentFrame.removeAllViews();

            if (contentView != null) {
                contentFrame.addView(contentView);
            }
            update();
        }
    }

    public static void showImagePopup(Context context, final String keyNoShowAgainPrefrence, int width, int height, final View parentVew, int offsetx, int offsety, int bg) {
        if(context == null){
            return;
        }
        // A stored false means the popup was already shown, so the method returns. Otherwise false
        // is written now, so the popup appears once per key. A null key skips this check and shows
        // every time.
        if (keyNoShowAgainPrefrence != null) {
            boolean noShowAgain = !PrefHelper.getBoolean2(keyNoShowAgainPrefrence, true);
            if (noShowAgain) {
                return;
            } else {
                PrefHelper.putBoolean3(keyNoShowAgainPrefrence, false);
            }
        }
        ImageView view = new ImageView(context);
        view.setBackgroundResource(bg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dipToPx(context,width),
                Utils.dipToPx(context,height));
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        // Width and height arrive in dp and are converted to pixels for both the image and the
        // window.
        final MyPopupWindow popup = new MyPopupWindow(context, Utils.dipToPx(context,width), Utils.dipToPx(context,height));
        popup.setOutSideClickListener(new onOutSideClickListener() {
            @Override
            public void onOutSideClick() {
                try {
                    popup.dismiss();
                } catch (Exception e) {
                    L.error(e);
                }
            }
        });
        popup.setContentView(view);
        final int finalOffsetx = offsetx;
        final int finalOffsety = offsety;
        final Context finalContext = context;
        // Showing is posted to the anchor's queue, so it runs later rather than inside this call.
        // Any failure there is only logged.
        parentVew.post(new Runnable() {
            @Override
            public void run() {
                try {
                    popup.showAsDropDown(parentVew, Utils.dipToPx(finalContext, finalOffsetx), Utils.dipToPx(finalContext, finalOffsety));
                } catch (Exception e) {
                    L.error(e);
                }
            }
        });
    }

    public static void showTextPopup(Context context, String msg, final String keyNoShowAgainPrefrence, int width, int height, final View parentVew, int offsetx, int offsety, int bg, int textSize) {
        if(context == null){
            return;
        }
        if (keyNoShowAgainPrefrence != null) {
            boolean noShowAgain = !PrefHelper.getBoolean2(keyNoShowAgainPrefrence, true);
            if (noShowAgain) {
                return;
            } else {
                PrefHelper.putBoolean3(keyNoShowAgainPrefrence, false);
            }
        }
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextSize(textSize);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(bg);
        // Only positive sizes are treated as dp. Zero or negative values such as the layout
        // constants -1 and -2 pass through unchanged, so a width of 100 becomes dipToPx(100) while
        // -2 stays -2.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width > 0 ? Utils.dipToPx(context, width) : width,
                height > 0 ? Utils.dipToPx(context, height) : height);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        width = width > 0 ? Utils.dipToPx(context, width) : width;
        final MyPopupWindow popup = new MyPopupWindow(context, width, height > 0 ? Utils.dipToPx(context, height) : height);
        popup.setOutSideClickListener(new onOutSideClickListener() {
            @Override
            public void onOutSideClick() {
                try {
                    popup.dismiss();
                } catch (Exception e) {
                    L.error(e);
                }
            }
        });
        popup.setContentView(view);
        final int finalOffsetx = offsetx;
        final int finalOffsety = offsety;
        final Context finalContext = context;
        // Unlike showImagePopup, this shows at once instead of posting to the anchor. If that
        // throws, the error is logged and no popup appears.
        try{
            popup.showAsDropDown(parentVew, Utils.dipToPx(finalContext, finalOffsetx), Utils.dipToPx(finalContext, finalOffsety));
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public View getContentView() {
        // Returns the user content, not the wrapping frame, and gives null when no content is set.
        return contentFrame.getChildAt(0);
    }

    public void setOutSideClickListener(onOutSideClickListener listener) {
        outSideClickListener = listener;
    }

    public void setContentViewLayout(int id) {
        // Layout id 0 clears the content instead of inflating a layout.
        View contentView = id ==0?null:LayoutInflater.from(context).inflate(
                id, null);

        setContentViewInternal(contentView);
    }

    @Override
    public void setTouchInterceptor(View.OnTouchListener l) {
        // Kept here instead of being passed to PopupWindow, so ContentFrame can offer each touch
        // to it before its own handling.
        touchInterceptor = l;
    }

    @Override
    public void setContentView(View contentView) {
        setContentViewInternal(contentView);
    }

    protected boolean isDismissKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // While the window is showing, Back is consumed on both press and release. The listener
        // fires only when the action is 1, the release, so one press triggers it once.
        if ((isShowing()) && (isDismissKey(keyCode))) {
            if (action == 1) {
                if (outSideClickListener != null) {
                    outSideClickListener.onOutSideClick();
                }
            }
            return true;
        }
        return false;
    }

    public static abstract interface onOutSideClickListener {
        public abstract void onOutSideClick();
    }

    private class ContentFrame extends FrameLayout {
        public ContentFrame(Context context) {
            super(context);
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            if (handleKeyEvent(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        public boolean dispatchTouchEvent(MotionEvent event) {
            if ((touchInterceptor != null) && (touchInterceptor.onTouch(this, event))) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (dismissOnTouch){
                if (outSideClickListener != null) {
                    outSideClickListener.onOutSideClick();
                }
                return true;
            }
            // A down event outside the frame's bounds counts as an outside click and is consumed.
            // Outside means x or y is below 0, or at least the width or height.
            if (((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) ) {
                if (outSideClickListener != null) {
                    outSideClickListener.onOutSideClick();
                }
                return true;
            }
            // ACTION_OUTSIDE reports touches beyond the window itself. It is consumed too, even
            // when no listener is set.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (outSideClickListener != null) {
                    outSideClickListener.onOutSideClick();
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }


}
