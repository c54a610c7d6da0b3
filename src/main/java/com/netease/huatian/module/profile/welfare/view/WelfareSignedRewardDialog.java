/*
 * Shows a dialog listing one or two lucky-bag prizes, each of which opens a detail dialog when
 * tapped. showRewards binds the prizes and plays one sequential animation: each visible row, the
 * bottom text and the button slide in, then the button pulses. Outside taps and the back key do
 * not close the dialog. The button opens the welfare route when the dialog was not opened from
 * that page, and the close icon only dismisses. Dismissing cancels the animation.
 */
package com.netease.huatian.module.profile.welfare.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.luckydraw.view.PrizeDetailDialog;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.ArrayList;
import java.util.List;

public class WelfareSignedRewardDialog extends Dialog {
    private boolean fromWelfarePage = false;
    private AnimatorSet rewardAnimatorSet;

    /**
     * Scales the view 1 to 1.1 and back on both axes over 1000 ms, repeated 20 more times. After
     * the 200 ms delay this runs for about 21 seconds.
     */
    private AnimatorSet createPulseAnimator(View view) {
        ObjectAnimator scaleAnim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        scaleAnim1.setRepeatCount(20);
        scaleAnim1.setDuration(1000l);
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        scaleAnim2.setRepeatCount(20);
        scaleAnim2.setDuration(1000l);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim1, scaleAnim2);
        animatorSet.setStartDelay(200l);
        return animatorSet;
    }

    /**
     * Hides the view immediately, so it stays unseen until its turn in the sequence. The animator
     * uses only the eased fraction: at 0.5 the view sits 80 px low at half alpha. The overshoot
     * pushes the fraction above 1, which briefly lifts the view above its resting place.
     */
    private Animator createSlideInAnimator(final View view) {
        view.setTranslationY(160.0f);
        view.setAlpha(0f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((1.0f - animation.getAnimatedFraction()) * 160.0f);
                view.setAlpha(1.0f * animation.getAnimatedFraction());
            }
        });
        valueAnimator.setInterpolator( new OvershootInterpolator() );
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * fromWelfarePage is assigned after delegation, which still works because the button listener
     * reads the field only when clicked.
     */
    public WelfareSignedRewardDialog(@NonNull Context context, boolean fromWelfarePage) {
        this(context, 0);
        this.fromWelfarePage = fromWelfarePage;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.welfare_signed_reward_layout);
        if (getWindow() != null) {
            // Makes the window background transparent so only the layout's own background is
            // drawn.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.welfare_signed_reward_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the welfare page, a tap routes to "mywelfare" and reports an entry
                // event. In both cases the dialog then closes.
                if (!fromWelfarePage) {
                    Router.build("mywelfare").navigate(getContext());
                    SimpleStatics.reportUserEvent(getContext(), "welfare", "welfare_enter");
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.welfare_signed_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public WelfareSignedRewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    /**
     * Restyles a shared prize row for this dialog. Avatar-effect prizes are drawn on the user's
     * avatar, which falls back to an empty URL when no page info is loaded. Other prizes load
     * their icon URL into the plain image.
     */
    private void bindPrizeItem(View convertView, final JSONLuckyBag.LuckyBagContent content) {
        ImageView iconView = convertView.findViewById(R.id.get_prize_icon);
        TextView titleView = convertView.findViewById(R.id.get_prize_title);
        TextView expiredView = convertView.findViewById(R.id.get_prize_expire);
        ImageView detailView = convertView.findViewById(R.id.get_prize_detail);

        titleView.setTextColor(ResUtil.getColor(R.color.colorefcea0));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        expiredView.setTextColor(ResUtil.getColor(R.color.colorefcea0));
        expiredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        detailView.setImageResource(R.drawable.lucky_draw_more);

        final HeadView headView = convertView.findViewById(R.id.avatar_image);
        if ("AVATAR_EFFECT".equals(content.prizeType)) {
            iconView.setVisibility(View.GONE);
            headView.setVisibility(View.VISIBLE);

            JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
            String userImage = (userPageInfo != null) ? userPageInfo.avatar : "";
            HeadViewWrapper.showSmallByUrl(userImage, content.icon, 0, headView);
        } else {
            iconView.setVisibility(View.VISIBLE);
            headView.setVisibility(View.GONE);

            Builder loaderBuilder = ImageLoaderApi.Default.fromContext(getContext());
            loaderBuilder.setUrl(content.icon);
            loaderBuilder.into(iconView);
        }
        titleView.setText(content.name);
        expiredView.setText(ResUtil.getFormattedString(R.string.lucky_prize_duration, content.duration));

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    PrizeDetailDialog dialog = new PrizeDetailDialog(getContext());
                    dialog.showContent(content);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Cancels the sequence so the long pulse does not keep running on a dismissed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (rewardAnimatorSet != null) {
            rewardAnimatorSet.cancel();
            rewardAnimatorSet = null;
        }
    }

    /**
     * Returns without showing anything for null or empty input, and any items beyond the second
     * are ignored. With one item the sequence has four steps and the background shrinks to 190 dp.
     * With two items the divider and second row appear, making five steps.
     */
    public void showRewards(List<JSONLuckyBag.LuckyBagContent> items, String name) {
        if (items == null || items.isEmpty()) {
            return;
        }
        View getButton = findViewById(R.id.welfare_signed_reward_get);
        TextView bottomTv = findViewById(R.id.welfare_signed_reward_bottom);
        TextView getText = findViewById(R.id.welfare_signed_reward_get_tv);
        getText.setText(name);

        rewardAnimatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        LinearLayout bgView = findViewById(R.id.welfare_signed_reward_bg);
        View itemView1 = findViewById(R.id.reward_item_1);
        itemView1.setVisibility(View.VISIBLE);
        bindPrizeItem(itemView1, items.get(0));
        animators.add(createSlideInAnimator(itemView1));
        if (items.size() > 1) {
            View divider = bgView.findViewById(R.id.reward_item_space);
            divider.setVisibility(View.VISIBLE);
            View itemView2 = bgView.findViewById(R.id.reward_item_2);
            itemView2.setVisibility(View.VISIBLE);
            bindPrizeItem(itemView2, items.get(1));
            animators.add(createSlideInAnimator(itemView2));
        } else {
            //宽度恢复至一个奖励大小
            bgView.getLayoutParams().width = DpAndPxUtils.dpToPx(190f);
            bgView.requestLayout();
        }

        animators.add(createSlideInAnimator(bottomTv));
        animators.add(createSlideInAnimator(getButton));
        animators.add(createPulseAnimator(getButton));

        rewardAnimatorSet.playSequentially(animators);
        rewardAnimatorSet.start();

        // The background is made visible before show(), so the dialog opens with its rows still
        // hidden by their slide-in state.
        bgView.setVisibility(View.VISIBLE);
        show();
    }

}
