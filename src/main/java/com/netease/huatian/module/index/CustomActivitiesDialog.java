/*
 * Shows an activity overlay described by a JSONActivityObject.Activity: a background image scaled
 * to fit the screen, extra images placed on it by percentage, and a close button beneath. tryShow
 * drops activities with no background URL. Unless marked test, it also drops those with no id or
 * with an id already recorded for the current session. The constructor starts loading the
 * background; on success the layout is built and show() is called, which records the id, stores
 * the show time, reports a show and hands the dialog to the listener. Tapping a linked image
 * routes to its link, reports a click and dismisses.
 */
package com.netease.huatian.module.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.HTRetrofitService;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.jsonbean.JSONActivityObject;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;

import pl.droidsonroids.gif.GifImageView;

public class CustomActivitiesDialog extends Dialog {
    /**
     * Sent as the type parameter by reportAction: TYPE_SHOW from show() and TYPE_CLICK from
     * openLink.
     */
    public static int TYPE_SHOW = 1;
    public static int TYPE_CLICK = 2;
    /**
     * Matched exactly, case included, against effectType in applyEffect; any other value gets no
     * effect.
     */
    public static String EFFECT_BREATHE = "BREATHE";
    public static String EFFECT_SHINING = "SHINING";


    public interface OnLoadedListener {
        /**
         * 无论成功、失败、不需要显示等都会回调
         * @param dialog 如果需要显示为dialog，那么不为null，否则为null
         */
        void onLoaded(CustomActivitiesDialog dialog);
    }

    private RelativeLayout container;
    /**
     * The background as it was added to the container, which is the shimmer wrapper rather than
     * gifView when the shining effect is used.
     */
    private View backgroundView;
    private GifImageView gifView;
    private JSONActivityObject.Activity activity;
    private OnLoadedListener loadListener;
    /**
     * Factor applied to the background bitmap, set in onLoadSuccess; front items reuse it so they
     * shrink along with the background.
     */
    private double scale;


    public CustomActivitiesDialog(@NonNull Context context, JSONActivityObject.Activity activity, OnLoadedListener listener) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.CustomActivityDialogStyle);
        }
        // Back presses and outside touches do not close the dialog; within it, only the close
        // button or a followed link dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        this.loadListener = listener;
        // Construction alone starts the load, and the dialog appears by itself once the background
        // arrives.
        loadBackground();
    }

    private void loadBackground() {
        container = new RelativeLayout(getContext());
        gifView = new GifImageView(getContext());
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(activity.backgroundVO.resourceUrl);
        builder.loadAsync(new ImageLoaderApi.OnLoadCallback() {
            @Override
            public void onLoadStart(String url) {
                // The listener first receives null here; if the background loads, show() calls it
                // again with the dialog.
                notifyLoaded(loadListener, null);
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                // An empty or zero-sized bitmap returns before scaling, which avoids a division by
                // zero, and the dialog is not shown.
                if (bitmap == null) return;
                if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0){
                    return;
                }

                // 缩放设置
                int width = Math.min(bitmap.getWidth(), maxWidth());
                scale = width * 1.0 / bitmap.getWidth();
                int height = (int) (scale * bitmap.getHeight());
                if (height > maxHeight()) {
                    height = maxHeight();
                    scale = height * 1.0 / bitmap.getHeight();
                    width = (int) (scale * bitmap.getWidth());
                }
                // Content is set inside showBackground, so it must run before show().
                showBackground(bitmap, width, height);
                show();
            }


            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {

            }
        });
        builder.into(gifView);
    }

    private void showBackground(Bitmap bitmap, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 设置整体效果
        backgroundView = applyEffect(activity.backgroundVO.effectType, activity.backgroundVO.effectTimes, gifView);
        // A fixed id lets the close button and front items place themselves against the background
        // with RelativeLayout rules.
        backgroundView.setId(Integer.MAX_VALUE - 1000);
        container.addView(backgroundView, params);
        if (!TextUtils.isEmpty(activity.backgroundVO.link)) {
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(activity.backgroundVO.link);
                }
            });
        }

        // Front items read the background's id and layout params, so they are added only after the
        // background is in the container.
        addFrontItems();
    }

    private void addFrontItems() {
        if (activity.frontVO != null && activity.frontVO.size() > 0) {
            for (JSONActivityObject.Item item : activity.frontVO) {
                addFrontItem(item);
            }
        }
        setupCloseButton();
    }

    private void setupCloseButton() {
        ImageView closeView = new ImageView(getContext());
        closeView.setBackground(ResUtil.getDrawableWithBounds(R.drawable.circle_close));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed 15dp below the background and centred, which relies on the id set in
        // showBackground.
        closeParams.addRule(RelativeLayout.BELOW, backgroundView.getId());
        closeParams.topMargin = DpAndPxUtils.dpToPx(15);
        closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(closeView, closeParams);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomActivitiesDialog.this.isShowing()) {
                    CustomActivitiesDialog.this.dismiss();
                }
            }
        });
        // The container becomes the content only after all its children have been added.
        setContentView(container);
    }

    /**
     * Matches whole ids in the comma-separated list, so id 1 is not found in 5,12 even though 12
     * contains it.
     */
    private static boolean isRecorded(String showDetail, String id) {
        for (String shownId : TextUtils.split(showDetail, ",")) {
            if (shownId.equals(id)) return true;
        }
        return false;
    }

    private static void notifyLoaded(OnLoadedListener listener, CustomActivitiesDialog dialog) {
        if (listener != null) {
            listener.onLoaded(dialog);
        }
    }

    /**
     * Takes a percentage of the screen width from backgroundVO, or 80% when that value is 0 or
     * less; a value of 90 gives 972px on a 1080px screen.
     */
    private int maxWidth() {
        double factor = 0.8;
        if (activity != null && activity.backgroundVO.percentage > 0) {
            factor = activity.backgroundVO.percentage * 1.0 / 100;
        }
        int width = (int) (SystemUtils.getScreenWidth() * factor);
        return width;
    }

    private int maxHeight(){
        double factor = 0.8;
        if (activity != null && activity.backgroundVO.percentage > 0) {
            factor = activity.backgroundVO.percentage * 1.0 / 100;
        }
        return (int) (SystemUtils.getScreenHeight() * factor);
    }

    private void addFrontItem(final JSONActivityObject.Item item) {
        // Items without a URL are skipped entirely, including their click handling.
        if (TextUtils.isEmpty(item.resourceUrl)) return;
        // 先缩放
        int width = (int) (item.width * scale);
        int height = (int) (item.height * scale);
        final GifImageView itemView = new GifImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, backgroundView.getId());
        // x and y are percentages of the background's laid-out size, clamped to 0..100 and
        // measured from its top-left corner; x of 25 on a 768px background gives a 192px left
        // margin.
        params.leftMargin = (int) (backgroundView.getLayoutParams().width * Math.max(0, Math.min(100, item.x) * 1.0
                / 100));
        params.topMargin = (int) (backgroundView.getLayoutParams().height * Math.max(0, Math.min(100, item.y) * 1.0
                / 100));
        // 设置item效果
        View effectItem = applyEffect(item.effectType, item.effectTimes, itemView);
        // Layout params go to whatever applyEffect returns, which may be a shimmer wrapper around
        // itemView.
        container.addView(effectItem, params);

        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(item.resourceUrl);
        builder.into(itemView);
        // 如果item没有跳转链接，那么统一跳转背景链接
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONActivityObject.Item itemObj = item;
                if (TextUtils.isEmpty(item.link)) {
                    itemObj = activity.backgroundVO;
                }
                openLink(itemObj.link);
            }
        });
    }

    private View applyEffect(String effect, int effectTimes, View effectView) {
        if (TextUtils.isEmpty(effect)) return effectView;
        effectView.getLayoutParams();
        if (EFFECT_SHINING.equals(effect)) {
            // Shining wraps the view, so callers must add the returned wrapper instead of the
            // view.
            final ShimmerFrameLayout container = new ShimmerFrameLayout(getContext());
            container.addView(effectView, new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams
                            .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                    .setDuration(1000L)
                    .setRepeatMode(2)
                    .setBaseAlpha(0.9f)
                    .setRepeatDelay(1500L)
                    .build();

            container.setShimmer(shimmer);

            container.startShimmer();
            // Each cycle runs 1000 ms plus a 1500 ms delay, so effectTimes of 3 stops the shimmer
            // after 7500 ms; 0 or less leaves it running.
            if (effectTimes > 0) {
                // 1.5 + 1 秒的间隔
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.stopShimmer();
                    }
                }, effectTimes * 2500L);
            }
            return container;
        } else if (EFFECT_BREATHE.equals(effect)) {
            // Scales up to 1.15 and back to 1 in steps over 1000 ms, on both axes together.
            float[] values = {1f, 1.05f, 1.1f, 1.15f, 1.1f, 1.05f, 1f};

            ObjectAnimator aniY = ObjectAnimator.ofFloat(effectView, "scaleX", values);
            aniY.setDuration(1000);
            aniY.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator aniX = ObjectAnimator.ofFloat(effectView, "scaleY", values);
            aniX.setDuration(1000);
            aniX.setInterpolator(new DecelerateInterpolator());

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(aniY, aniX);

            // Counts plays and restarts the set from onAnimationEnd. An effectTimes of 3 plays
            // three times, and 0 or less repeats while the dialog is showing.
            animSet.addListener(new AnimatorListenerAdapter() {
                int startCount = 0;
                // Set when the set is cancelled, which fires onAnimationCancel before
                // onAnimationEnd, so that end does not restart it; cleared on each start.
                boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    startCount++;
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        if (effectTimes > 0) {
                            if (startCount < effectTimes) {
                                animation.start();
                            } else {
                                animation.cancel();
                            }
                        } else if (isShowing()) {
                            animation.start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });
            // Breathe animates the view in place and returns it, unlike shining.
            animSet.start();
        }
        return effectView;
    }


    private void openLink(String url) {
        // An empty URL does nothing: no navigation, no click report and no dismiss.
        if (!TextUtils.isEmpty(url)) {
            Postcard postcard = Router.build(url);
            postcard.withString("key_from", "custom_activity");
            postcard.navigate(getContext());
            reportAction(TYPE_CLICK);
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Sends a fire-and-forget report of type and id on the IO scheduler; skipped when the activity
     * has no id.
     */
    private void reportAction(int type) {
        if (activity != null && !TextUtils.isEmpty(activity.id)) {
            HTRetrofitService service = HTRetrofitApi.getService();
            UrlBuilder builder = new UrlBuilder();
            builder.putString("type", String.valueOf(type));
            builder.putString("id", activity.id);
            service.reportRecommendActivity(builder.getParams()).subscribeOn(SchedulerProvider
                    .getIoScheduler()).subscribe();
        }
    }

    public static void tryShow(@NonNull Context context, JSONActivityObject.Activity activity, OnLoadedListener
            listener) {
        // With no activity, no background or no background URL, the listener gets null and no
        // dialog is made.
        if (activity == null || activity.backgroundVO == null || TextUtils.isEmpty(activity.backgroundVO
                .resourceUrl)) {
            notifyLoaded(listener, null);
            return;
        }
        // 非测试活动：没有id或已显示过则不再显示
        if (!activity.test) {
            // Shown ids are kept per session token as one comma-separated string and matched with
            // a check on whole ids.
            String showDetail = PrefHelper.getScopedString(Utils.getSessionToken(),
                    "pref_key_custom_activity_ids", "");
            if (TextUtils.isEmpty(activity.id) || isRecorded(showDetail, activity.id)) {
                notifyLoaded(listener, null);
                return;
            }
        }
        // The dialog is not kept here; its constructor starts the load and shows the dialog on
        // success.
        CustomActivitiesDialog dialog = new CustomActivitiesDialog(context, activity, listener);
    }

    @Override
    public void show() {
        super.show();
        // For non-test activities, the id is appended once: an empty list becomes 7, and 5,12
        // becomes 5,12,7. tryShow then refuses this id under the same session token.
        if (activity != null && !TextUtils.isEmpty(activity.id) && !activity.test) {
            String showDetail = PrefHelper.getScopedString(Utils.getSessionToken(),
                    "pref_key_custom_activity_ids", "");
            if (!isRecorded(showDetail, activity.id)) {
                showDetail += (TextUtils.isEmpty(showDetail) ? "" : ",") + activity.id;
                PrefHelper.putScopedString(Utils.getSessionToken(),
                        "pref_key_custom_activity_ids", showDetail);
            }
        }
        if (!activity.test) {
            // Test activities also skip storing the show time and sending the show report.
            PrefHelper.putScopedString(Utils.getSessionToken(),
                    "pref_key_custom_activity_show_time", String.valueOf(System.currentTimeMillis()));
            reportAction(TYPE_SHOW);
        }
        // The second call to the listener, now with the shown dialog.
        notifyLoaded(loadListener, this);
    }
}
