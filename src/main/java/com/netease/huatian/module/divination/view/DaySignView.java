/*
 * Renders one day's sign card: vertical week and lunar texts, day and month, a cyclical date, a
 * dashed divider, the quote with its author line, and a loaded content background. It starts
 * hidden with default colors; bindDaily recolors every part from the daily's two colors, sizes the
 * quote by its length, shows the view and fades the content in. Its touch handling keeps vertical
 * drags for itself, reporting a day change to ChangeDaySignListener, and hands drags that turn
 * horizontal back to the parent.
 */
package com.netease.huatian.module.divination.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.divination.bean.JSONDaily;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

public class DaySignView extends RelativeLayout {

    /**
     * Index 0 seeds primaryColor and index 1 secondaryColor until bindDaily replaces them.
     */
    private static final String[] defaultColors = new String[]{"#e8403e", "#0c2b99"};

    private View lineView;
    /**
     * Primary colors the week, lunar, cyclical-date and sign texts, the divider, the dot and the
     * author line; secondary colors the day, month, brand and quote.
     */
    private int primaryColor;
    private int secondaryColor;
    private int lineStrokeWidth;
    private float lineDashGap;
    private float lineDashWidth;

    private float textSize18;
    private float textSize16;
    private float textSize15;
    private float textSize14;
    private TextView contentView;
    private TextView dotView;

    private RelativeLayout contentLayout;
    private ImageView backgroundImage;
    private TextView weekView;
    private TextView lunarView;
    private TextView dayView;
    private TextView monthView;
    private TextView solarTermsView;
    private TextView brandView;
    private TextView signView;
    private TextView authorView;

    /**
     * True from a touch down until a day change fires or the drag turns horizontal, so one gesture
     * reports at most one change.
     */
    private boolean swiping;
    /**
     * Position of the previous event, so each move is compared with the one before it, not with
     * the down point.
     */
    private int lastTouchX;
    private int lastTouchY;

    private ChangeDaySignListener listener;
    private AlphaAnimation fadeAnimation;

    public DaySignView(Context context) {
        this(context, null);
    }

    public DaySignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CutPasteId")
    public DaySignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.day_sign_view, this);
        // Stays hidden until bindDaily supplies data.
        setVisibility(GONE);

        primaryColor = Color.parseColor(defaultColors[0]);
        secondaryColor = Color.parseColor(defaultColors[1]);

        loadDimens();

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);

        weekView = (TextView) findViewById(R.id.tv_week);
        // Placeholder texts from the layout are stacked vertically as well, matching what
        // bindDaily shows later.
        weekView.setText(spaceOutText(weekView.getText().toString()));
        weekView.setTextColor(primaryColor);

        lunarView = (TextView) findViewById(R.id.tv_lunar_calendar);
        lunarView.setText(spaceOutText(lunarView.getText().toString()));
        lunarView.setTextColor(primaryColor);

        dayView = (TextView) findViewById(R.id.tv_day);
        dayView.setTextColor(secondaryColor);

        monthView = (TextView) findViewById(R.id.tv_month);
        monthView.setTextColor(secondaryColor);

        solarTermsView = (TextView) findViewById(R.id.tv_solar_terms);
        solarTermsView.setTextColor(primaryColor);

        lineView = findViewById(R.id.line);
        GradientDrawable gradientDrawable = (GradientDrawable) lineView.getBackground();
        // The divider's background must be a GradientDrawable, or this cast fails.
        gradientDrawable.setStroke(lineStrokeWidth, primaryColor, lineDashWidth, lineDashGap);

        brandView = (TextView) findViewById(R.id.tv_huatian);
        brandView.setTextColor(secondaryColor);

        signView = (TextView) findViewById(R.id.tv_day_sign);
        signView.setTextColor(primaryColor);

        contentView = (TextView) findViewById(R.id.tv_content);

        dotView = (TextView) findViewById(R.id.tv_dot);

        authorView = (TextView) findViewById(R.id.tv_author);

        applyTextSize(contentView.getText().toString());

        backgroundImage = (ImageView) findViewById(R.id.content_background);
    }

    private void loadDimens() {
        Resources resources = getResources();

        // getDimension returns pixels; the int cast truncates, so a 0.5 px stroke becomes 0 and is
        // raised to 1 to keep the dashed line drawn.
        lineStrokeWidth = (int) resources.getDimension(R.dimen.day_sign_line_stroke_width);
        if (lineStrokeWidth <= 0) {
            lineStrokeWidth = 1;
        }
        lineDashGap = resources.getDimension(R.dimen.day_sign_line_dash_gap);
        lineDashWidth = resources.getDimension(R.dimen.day_sign_line_dash_width);

        textSize18 = resources.getDimension(R.dimen.day_sign_content_text_size_18);
        textSize16 = resources.getDimension(R.dimen.day_sign_content_text_size_16);
        textSize15 = resources.getDimension(R.dimen.day_sign_content_text_size_15);
        textSize14 = resources.getDimension(R.dimen.day_sign_content_text_size_14);
    }

    /**
     * Puts each character on its own line: "abc" becomes "a\nb\nc", and an empty string stays
     * empty.
     */
    private String spaceOutText(@NonNull String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            if (i != 0) {
                sb.append("\n");
            }
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Cancels any running fade first; fillAfter keeps the view at full opacity once done. A null
     * view or negative duration is ignored, and zero is allowed.
     */
    public void fadeIn(View v, int duration) {
        if (null == v || duration < 0) {
            return;
        }
        if (null != fadeAnimation) {
            fadeAnimation.cancel();
        }
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(true);
        v.startAnimation(fadeAnimation);
    }

    /**
     * Picks one size for quote, dot and author by quote length: up to 16 characters uses size 18,
     * 17 to 36 uses 16, 37 to 57 uses 15, longer uses 14. A 40-character quote gets textSize15.
     */
    private void applyTextSize(String text) {
        float textSize;
        int length = text.length();
        if (length <= 16) {
            textSize = textSize18;
        } else if (length > 16 && length <= 36) {
            textSize = textSize16;
        } else if (length > 36 && length <= 57) {
            textSize = textSize15;
        } else {
            textSize = textSize14;
        }
        contentView.setTextColor(secondaryColor);
        dotView.setTextColor(primaryColor);
        authorView.setTextColor(primaryColor);
        // The sizes are already pixels from getDimension, so they are applied as COMPLEX_UNIT_PX
        // to avoid a second scaling.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = true;
                // Stops a parent such as a ViewPager from taking the gesture until it proves
                // horizontal.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastTouchX;
                int dy = y - lastTouchY;
                // Since dy is measured from the previous event, a change fires only when a single
                // move covers more than 60 px vertically.
                if (swiping && Math.abs(dy) > Math.abs(dx)) {
                    if (Math.abs(dy) > 60) {
                        swiping = false;
                        if (listener != null) {
                            // Dragging down sends 1 and dragging up sends -1.
                            if (dy > 0) {
                                listener.onChangeDaySign(1);
                            } else {
                                listener.onChangeDaySign(-1);
                            }
                        }
                    }
                    break;
                }
                // When horizontal motion dominates, the parent may intercept again so its own
                // paging can run; equal dx and dy leaves state unchanged.
                if (Math.abs(dy) < Math.abs(dx) && swiping) {
                    swiping = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                break;
            default:
                break;
        }
        lastTouchX = x;
        lastTouchY = y;
        // Every event is consumed here without reaching super, so child views and this view's
        // onTouchEvent receive none.
        return true;
    }

    public void bindDaily(JSONDaily daily) {
        // The colors arrive without a leading '#'; a null or malformed value makes
        // Color.parseColor throw.
        primaryColor = Color.parseColor("#" + daily.fontColor2);
        secondaryColor = Color.parseColor("#" + daily.fontColor1);
        weekView.setText(spaceOutText(daily.week));
        weekView.setTextColor(primaryColor);

        lunarView.setText(spaceOutText(daily.lunarDate));
        lunarView.setTextColor(primaryColor);

        dayView.setText(String.valueOf(daily.day));
        dayView.setTextColor(secondaryColor);

        monthView.setText("/ " + daily.month + " /");
        monthView.setTextColor(secondaryColor);

        solarTermsView.setText(daily.cyclicalDate);
        solarTermsView.setTextColor(primaryColor);

        GradientDrawable gradientDrawable = (GradientDrawable) lineView.getBackground();
        gradientDrawable.setStroke(lineStrokeWidth, primaryColor, lineDashWidth, lineDashGap);

        brandView.setTextColor(secondaryColor);

        signView.setTextColor(primaryColor);

        // The author line is hidden only when both author and source are empty; otherwise a dash
        // prefix is followed by author then source, each null part counting as empty.
        if (TextUtils.isEmpty(daily.author) && TextUtils.isEmpty(daily.source)) {
            authorView.setText("");
            authorView.setVisibility(GONE);
        } else {
            String author = "——" + (daily.author == null ? "" : daily.author)
                    + (daily.source == null ? "" : daily.source);
            authorView.setText(author);
            authorView.setVisibility(VISIBLE);
        }
        contentView.setText(daily.content);
        // Resizes from the text actually set, so the size bracket follows the new quote.
        applyTextSize(contentView.getText().toString());

        // Shows the default image first so the previous day's background does not linger while the
        // new URL loads, and the loader falls back to it on failure.
        backgroundImage.setImageResource(R.drawable.divination_default_content_bg);
        Builder request = ImageLoaderApi.Default.fromUrl(daily.contentBackUrl);
        request.setFallbackResId(R.drawable.divination_default_content_bg);
        request.into(backgroundImage);

        setVisibility(VISIBLE);
        // The whole view becomes visible while only the content layout fades in over 300 ms.
        fadeIn(contentLayout, 300);
    }

    public ChangeDaySignListener getChangeDaySignListener() {
        return listener;
    }

    public void setChangeDaySignListener(ChangeDaySignListener listener) {
        this.listener = listener;
    }

    public interface ChangeDaySignListener {

        /**
         * @param changeMode 1 when swiped down, -1 when swiped up
         */
        void onChangeDaySign(int changeMode);
    }
}
