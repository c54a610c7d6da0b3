/*
 * Draws a small clickable voice badge: a background with one icon centred inside, which is swapped
 * for a frame animation while playing. A click toggles the animation and then reports the
 * resulting playing flag to an optional OnClick listener. onMeasure falls back to a 31 by 19 dp
 * size on sides whose spec is not exact, and onLayout centres the measured icon.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.phone.PhoneFragmentModule;

public class VoiceItemView extends ViewGroup implements View.OnClickListener {

  private ImageView icon;
  private int itemWidth;
  private int itemHeight;
  private boolean playing = false;
  private OnClick onClickListener;

  public interface OnClick {
    void onItemClick(VoiceItemView v, boolean isPlay);
  }

  public VoiceItemView(Context context) {
    super(context);
    init(null);
  }

  public VoiceItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  /**
   * Rounds to the nearest pixel; at density 3.0, 31 dp gives 93.5, which truncates to 93.
   */
  private int dpToPx(int dp) {
    return (int) (dp * (getResources().getDisplayMetrics().density) + 0.5);
  }

  private void init(AttributeSet attrs) {
    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_voice_item_view));
    itemWidth = dpToPx(31);
    itemHeight = dpToPx(19);
    icon = new ImageView(getContext());
    icon.setImageResource(R.drawable.icon_voice_item_third);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dpToPx(10), dpToPx(12));
    addView(icon, lp);
    setOnClickListener(this);
  }

  public void startIconAnimation() {
    // No animation starts while already playing or while PhoneFragmentModule reports ready, and
    // playing then stays false.
    if (playing || PhoneFragmentModule.getInstance().isReady()) {
      return;
    }
    playing = true;
    icon.setImageResource(R.drawable.voice_item_view_anim);
    ((AnimationDrawable) icon.getDrawable()).start();
  }

  public void stopIconAnimation() {
    if (!playing) {
      return;
    }
    playing = false;
    // The cast only runs when the current drawable is an AnimationDrawable; the still icon is
    // restored either way.
    Drawable drawable = icon.getDrawable();
    if (drawable != null && drawable instanceof AnimationDrawable) {
      ((AnimationDrawable) icon.getDrawable()).stop();
    }
    icon.setImageResource(R.drawable.icon_voice_item_third);
  }

  @Override
  public void onClick(View v) {
    if (!playing) {
      startIconAnimation();
    } else {
      stopIconAnimation();
    }
    if (onClickListener != null) {
      // The listener gets the flag after toggling, so a refused start reports false.
      onClickListener.onItemClick(this, playing);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Example: a 93 by 57 view with a 30 by 36 icon gives centre (46, 28) and half sizes 15 and
    // 18, so the icon is laid out at (31, 10, 61, 46).
    int width = getWidth();
    int height = getHeight();
    int childWidth = icon.getMeasuredWidth();
    int childHeight = icon.getMeasuredHeight();
    l = width / 2;
    t = height / 2;
    r = childWidth / 2;
    b = childHeight / 2;
    icon.layout(l - r, t - b, l + r, t + b);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // With neither side exact, both take the default size. Otherwise the non-exact side reports
    // itemWidth or itemHeight as the view's own size, and its spec is forced to EXACTLY before the
    // icon is measured.
    if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
      width = itemWidth;
      height = itemHeight;
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    } else if (widthMode != MeasureSpec.EXACTLY) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      width = itemWidth;
    } else if (heightMode != MeasureSpec.EXACTLY) {
      height = itemHeight;
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }
    measureChild(icon, widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  public void setOnClick(OnClick onClick) {
    this.onClickListener = onClick;
  }
}
