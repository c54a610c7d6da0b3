/*
 * Shows a floating bar holding a spinning round cover, a play toggle and a close button, and hands
 * it to FloatManager as a window. Below API 23, or when the device manufacturer matches one fixed
 * string, the bar is wrapped in a FrameLayout that forwards touches and translation updates back
 * to it. Touches are tracked by handleTouch, which replays a short, still touch as a click on the
 * child under it. setPlayer must be called before play, close or rotation do anything.
 * createFloatWindow and the close button use the same "music_float_bar" tag.
 */
package com.netease.huatian.module.loveclass.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.module.loveclass.music.MusicController;
import com.netease.huatian.module.profile.lovetest.CheckedImageView;
import com.netease.huatian.utils.Utils;
import com.netease.music.IPlayer;
import com.netease.music.bean.Song;
import com.netease.music.ifloat.FloatManager;
import com.netease.music.ifloat.IFloatWindow;
import com.netease.music.ifloat.filter.IFloatFilter;

import de.hdodenhof.circleimageview.CircleImageView;

public class MusicFloatView extends LinearLayout implements View.OnClickListener {
    /**
     * 70dp sets the cover background's corner radius (half of it, so it is round) and the image
     * fetch size; initView overrides the cover's laid-out size to 50dp.
     */
    private int coverSize = Utils.dipToPxSystem(70f);
    private int coverMargin = Utils.dipToPxSystem(30f);
    private CircleImageView coverView;
    private CheckedImageView playButton;
    private ImageView closeButton;
    private Drawable foreground;
    private IPlayer player;
    /**
     * Paging touch slop in pixels, compared against each MOVE step.
     */
    private int touchSlop;
    /**
     * Raw screen coordinates of the latest DOWN or MOVE; the tap uses these, not the UP position.
     */
    private float lastX;
    private float lastY;
    /**
     * downTime and moved are reset on every DOWN.
     */
    private long downTime;
    private boolean moved;

    public MusicFloatView(Context context) {
        super(context);
        initView();
    }

    public MusicFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private View createContainer() {
        // The wrapper turns off clipping and forwards touch and measure calls, so this view
        // behaves the same whether or not it is the window's root.
        if (Build.VERSION.SDK_INT < 23 || isVivo()) {
            FrameLayout container = new FrameLayout(this.getContext()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    MusicFloatView.this.handleTouch(ev);
                    return super.dispatchTouchEvent(ev);
                }

                @Override
                protected void onMeasure(int widthMeasureSpec,
                        int heightMeasureSpec) {
                    MusicFloatView.this.adjustTranslation(this);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };
            container.setClipChildren(false);
            container.setClipToPadding(false);
            container.addView(this);
            return container;
        }

        return this;
    }

    private void dispatchTap(float rawX, float rawY) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);

        // getLocationOnScreen turns raw coordinates into this view's own space, where children's
        // bounds live; a view at screen (100,400) hit at raw (130,420) gives (30,20).
        float x = rawX - location[0];
        float y = rawY - location[1];
        int count = this.getChildCount();

        for (int i = 0; i < count; i = i + 1) {
            View view = this.getChildAt(i);

            // Every child containing the point gets onClick; the loop does not stop at the first
            // hit.
            if (isTouchInside(x, y, view)) {
                this.onClick(view);
            }
        }
    }

    private GradientDrawable createBackground(int color, int radius,
            int border, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);

        // The bar background passes Color.TRANSPARENT (0) as border, so it gets no stroke; the
        // cover gets a 1px light gray one.
        if (border > 0) {
            drawable.setStroke(border, borderColor);
        }

        return drawable;
    }

    private void initView() {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this
                .getContext()));
        this.setOrientation(LinearLayout.HORIZONTAL);
        int p = this.dp(3);
        int paddingLeft = this.dp(5);
        // Left padding is negative, which pulls the children 5dp left; right padding is 5dp and
        // top and bottom are 3dp.
        this.setPadding(-paddingLeft, p, paddingLeft, p);
        coverView = new CircleImageView(this.getContext());
        // This is dp(5) minus 5 raw pixels on each side.
        coverView.setPadding(paddingLeft - 5, paddingLeft - 5, paddingLeft - 5,
                paddingLeft - 5);
        coverView.setBackground(this.createBackground(Color.TRANSPARENT,
                coverSize / 2, 1, 0xffeeeeee));
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(
                coverSize, coverSize);
        coverLp.rightMargin = this.dp(13.0f);
        coverLp.leftMargin = coverMargin;
        // Replaces the 70dp passed to the constructor, so the cover is laid out as a 50dp square.
        coverLp.height = coverLp.width = Utils.dipToPxSystem(50f);
        this.addView(coverView, coverLp);
        playButton = new CheckedImageView(this.getContext());
        playButton.setImageResource(R.drawable.music_play);
        LinearLayout.LayoutParams playLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        playLp.gravity = Gravity.CENTER_VERTICAL;
        playLp.rightMargin = this.dp(17.0f);
        this.addView(playButton, playLp);
        closeButton = new ImageView(this.getContext());
        closeButton.setImageResource(R.drawable.icon_music_close);
        closeButton.setVisibility(GONE);
        // The close button shares playLp, so it gets the same vertical centering and right margin;
        // it starts GONE.
        this.addView(closeButton, playLp);
        this.setBackground(this.createBackground(Color.WHITE, this.dp(45),
                Color.TRANSPARENT, Color.TRANSPARENT));

        ViewCompat.setElevation(this, 20);

        foreground = this.getResources().getDrawable(
                R.drawable.img_music_forground);
    }

    private boolean isTouchInside(float x, float y, View view) {
        // The play button's hit area extends 20px beyond each edge; other children use their exact
        // bounds, and because the comparisons are strict, edge pixels miss.
        if (view == playButton) {
            return (view.getLeft() - 20) < x && (view.getRight() + 20) > x
                    && (view.getTop() - 20) < y && (view.getBottom() + 20) > y;
        } else {
            return view.getLeft() < x && view.getRight() > x
                    && view.getTop() < y && view.getBottom() > y;
        }
    }

    private boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().equals("vivo");
    }

    // A short touch that did not move past the slop counts as a tap on the child under it.
    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            downTime = System.currentTimeMillis();
            moved = false;
            break;
        // Each MOVE is compared to the previous recorded point, not to the DOWN point; with a slop
        // of 16, steps of 10px never set moved.
        case MotionEvent.ACTION_MOVE:
            if (!moved
                    && (Math.abs(ev.getRawY() - lastY) > touchSlop || Math
                            .abs(ev.getRawX() - lastX) > touchSlop)) {
                moved = true;
            }

            lastX = ev.getRawX();
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            // The touch must also end within 100 ms of DOWN.
            if (!moved
                    && System.currentTimeMillis() - downTime < 100L) {
                this.dispatchTap(lastX, lastY);
            }

            break;
        }
    }

    private void adjustTranslation(View container) {
        // Acts only when the view carries window params; with density 2, dp(30) is 60, so lp.x 20
        // gives translationX -40, and lp.x 80 or more gives 0.
        if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container
                    .getLayoutParams();
            setTranslationX(-Math.max(this.dp(30) - lp.x, 0));
        }
    }

    public void loadCover(final Song song) {
        if (song != null) {
            // A null song is ignored.
            NetworkImageFetcher.displayImageWithFlag(song.coverUrl,coverView,R.drawable.defalt_logo_round,coverSize,coverSize,false);
        }
    }

    public void computeScroll() {
        super.computeScroll();
        // Adds one degree per call; invalidate triggers another draw and computeScroll, so the
        // spin repeats while playing and stops on the first call after a pause.
        if (player != null && player.isPlaying()) {
            coverView.setRotation(coverView.getRotation() + 1.0f);
            this.invalidate();
        }
    }

    public IFloatWindow createFloatWindow(IFloatFilter filter) {
        // build must run before getWindow, which looks the window up by the same tag.
        FloatManager.Builder builder = FloatManager.newBuilder(this.getContext());
        builder.setView(createContainer());
        builder.setTag("music_float_bar");
        builder.setGravity(Gravity.LEFT);
        builder.setOffset(1, 0.75f);
        builder.setSizeAndDraggable(Utils.dipToPxSystem(50f), Utils.dipToPxSystem(135f), true);
        builder.setFilter(filter);
        builder.build();
        return FloatManager.getWindow("music_float_bar");
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The foreground is drawn before the cover, so it sits underneath; its bounds are reset
        // every frame to follow the cover.
        if (child == coverView) {
            foreground.setBounds(coverView.getLeft(), coverView.getTop(),
                    coverView.getRight(), coverView.getBottom());
            foreground.draw(canvas);
            return super.drawChild(canvas, child, drawingTime);
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    int dp(float value) {
        float density = this.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: density 2.75 times 3 is 8.25, plus 0.5 is 8.75, truncated
        // to 8.
        return (int) (density * value + 0.5f);
    }

    public void updatePlayState(boolean isPlaying) {
        playButton.setChecked(isPlaying);
        // The close button is shown only while paused.
        closeButton.setVisibility(isPlaying ? GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Close pauses playback, removes the float window and tells the controller, if one
            // exists.
            if (null != player && player.isPlaying()) {
                player.pause();
            }

            FloatManager.destroy("music_float_bar");

            if (MusicController.hasInstance()) {
                MusicController.getInstance().stopFromFloat();
            }

        } else if (v == playButton) {

            // Toggles playback and keeps the close button in step, as updatePlayState does;
            // without a player it does nothing.
            if (null != player) {
                if (player.isPlaying()) {
                    player.pause();
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    player.start();
                    closeButton.setVisibility(GONE);
                }
            }
        } else if (v == coverView && MusicController.hasInstance()) {
            MusicController.getInstance().openCourse();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshes translation before each measure for the case where this view itself is the
        // window root.
        this.adjustTranslation(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPlayer(IPlayer player) {
        // Setting the same player again is ignored; a new player must be non-null, because its
        // song and state are read right away.
        if (this.player != player) {
            this.player = player;
            this.loadCover(player.getCurrentSong());
            this.updatePlayState(player.isPlaying());
        }
    }
}
