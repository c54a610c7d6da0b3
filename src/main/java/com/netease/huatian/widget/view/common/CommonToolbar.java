/*
 * Extends the support Toolbar with styling applied at construction, an optional centered title
 * TextView, tinting of action menu items, and double-tap detection on the bar. Once a title view
 * is present, it takes over title text, appearance and color. The title setters store their values
 * in fields, so addTitleView can apply the latest appearance and color to a new view, and getTitle
 * returns the stored text. Each ACTION_DOWN time is recorded, and registered listeners are
 * notified when two downs fall within the system double-tap timeout. Listeners are dropped when
 * the view is detached.
 */
package com.netease.huatian.widget.view.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.widget.listener.OnDoubleTapListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CommonToolbar extends Toolbar {
    /**
     * Read once when the class loads, in milliseconds.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Kept in insertion order and notified in that order. Adding the same listener twice makes it
     * fire twice.
     */
    ArrayList<OnDoubleTapListener> doubleTapListeners = new ArrayList<>();
    int elevation;
    TextView titleView;
    /**
     * 0 means no tap has been seen yet.
     */
    long lastTapTime;
    private CharSequence title;
    private int titleTextAppearance;
    private int titleTextColor;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CommonToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        initView();
    }

    public void addDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListeners.add(listener);
    }

    public void initView() {
        setNavigationIcon(com.netease.huatian.widget.R.drawable.a);
        setBackgroundColor(getResources().getColor(com.netease.huatian.widget.R.color.c));
        // Goes through the overridden setTitleTextAppearance, so titleTextAppearance records this
        // style for a later addTitleView.
        setTitleTextAppearance(this.getContext(), com.netease.huatian.widget.R.style.a);

        elevation = getResources().getDimensionPixelSize(com.netease.huatian.widget.R.dimen.b);
        // Depends on elevation being read on the line above.
        setElevation(true);

        // Removes the extra start inset that would otherwise sit between the navigation icon and
        // the content.
        setContentInsetStartWithNavigation(0);
    }


    public void notifyDoubleTap() {
        for (OnDoubleTapListener listener : doubleTapListeners) {
            listener.onDoubleTap(this);
        }
    }

    /**
     * Applies default styling, then the stored appearance, then the stored color, so an explicit
     * setTitleTextColor value wins over a color in the appearance. Calling it again adds another
     * view, and titleView then points to the newest one.
     */
    public void addTitleView() {
        TextView title = new TextView(getContext());
        title.setSingleLine();

        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 0 means no appearance or color has been stored, so the defaults above remain.
        if (titleTextAppearance != 0) {
            title.setTextAppearance(getContext(), titleTextAppearance);
        }
        if (titleTextColor != 0) {
            title.setTextColor(titleTextColor);
        }

        addView(title, titleLp);
        titleView = title;
    }

    /**
     * Only affects TextView items that are already direct children of an ActionMenuView, so it
     * must run after the menu items exist.
     */
    public void setMenuTextColorRes(int colorRes) {

        for (int i = 0, j = getChildCount(); i < j; ++i) {
            View child = getChildAt(i);
            if (!(child instanceof ActionMenuView)) {
                continue;
            }
            ActionMenuView menuView = (ActionMenuView) child;

            for (int k = 0, l = menuView.getChildCount(); k < l; ++k) {
                View view = menuView.getChildAt(k);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getResources().getColorStateList(colorRes));
                }
            }
        }
    }

    public void setMenuTint(@ColorInt int color) {
        // SRC_IN replaces the drawable's color and keeps its alpha.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

        for (int i = 0, j = getChildCount(); i < j; ++i) {
            View child = getChildAt(i);
            if (!(child instanceof ActionMenuView)) {
                continue;
            }
            ActionMenuView menuView = (ActionMenuView) child;

            for (int k = 0, l = menuView.getChildCount(); k < l; ++k) {
                View view = menuView.getChildAt(k);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // Only the left compound drawable is tinted. Items without one get the color
                    // as text color instead.
                    Drawable drawable = textView.getCompoundDrawables()[0];
                    if (drawable == null) {
                        textView.setTextColor(color);
                        continue;
                    }
                    // Skips items whose drawable already has an equal filter. mutate keeps the
                    // tint from spreading to other users of the same drawable state. The items are
                    // then given only this left drawable.
                    if (!filter.equals(DrawableCompat.getColorFilter(drawable))) {
                        drawable = drawable.mutate();
                        drawable.setColorFilter(filter);
                        textView.setCompoundDrawables(drawable, null, null, null);
                    }
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // ImageView.getColorFilter exists only from API 16, so on older versions the
                    // filter is always set again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && filter.equals(((ImageView) view).getColorFilter())) {
                        continue;
                    }
                    imageView.setColorFilter(filter);
                }
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns the added title view if there is one. Otherwise it reads the support Toolbar's
     * private mTitleTextView field by reflection and caches the result. Once cached, setTitle and
     * the title style setters go straight to that view. The method returns null if the field is
     * unset or reflection fails.
     */
    public TextView getTitleTextView() {
        if (titleView != null) {
            return titleView;
        }

        try {
            Field mTitleTextViewField = Toolbar.class.getDeclaredField("mTitleTextView");
            mTitleTextViewField.setAccessible(true);
            titleView = (TextView) mTitleTextViewField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return titleView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners must be added again after the toolbar is reattached.
        doubleTapListeners.clear();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The superclass result is returned unchanged, so detection never consumes events.
        boolean res = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With a 300 ms timeout, downs at 1000 and 1250 notify because 250 ≤ 300. A third down
            // at 1500 notifies again, since lastTapTime moves forward on every down.
            if (lastTapTime != 0
                    && System.currentTimeMillis() - lastTapTime <= doubleTapTimeout) {
                notifyDoubleTap();
            }
            lastTapTime = System.currentTimeMillis();
        }
        return res;
    }

    public void setElevation(boolean withElevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = withElevation ? this.elevation : 0;
            setElevation(elevation);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text is stored even when it is routed to titleView, so getTitle still returns it.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            return;
        }
        super.setTitle(title);
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        this.titleTextAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
            return;
        }

        super.setTitleTextAppearance(context, resId);
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        this.titleTextColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
            return;
        }

        super.setTitleTextColor(color);
    }

}
