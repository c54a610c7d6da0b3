/*
 * Header for the welfare center's daily sign-in area. It inflates its layout and exposes the sign
 * button, reminder switch, tips and bottom description as public fields, so the fragment can
 * attach click handlers. updateSignState and updateRemindTips refresh the views from presenter
 * data. While today is unsigned, the sign button pulses with a scale animation.
 */
package com.netease.huatian.module.profile.welfare.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.view.ResUtil;

/**
 * 福利中心头部视图
 */
public class WelfareHeader extends android.support.constraint.ConstraintLayout {
    public TextView topDescView;
    public TextView signButton;
    public TextView remindSwitchView;
    public TextView remindTipsView;
    public TextView bottomDescView;
    private AnimatorSet animatorSet;

    private WelfareSignDaysView signDaysView;

    public WelfareHeader(Context context) {
        this(context, null);
    }

    /**
     * Scales the button 1.0 → 1.1 → 1.0 on both axes over 1000 ms. Each animation repeats 5 times,
     * so it plays six cycles in total, after a 200 ms delay.
     */
    private AnimatorSet createButtonAnimator() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(signButton, "scaleX", 1.0F, 1.1F, 1.0F);
        animatorX.setRepeatCount(5);
        animatorX.setDuration(1000);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(signButton, "scaleY", 1.0F, 1.1F, 1.0F);
        animatorY.setRepeatCount(5);
        animatorY.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setStartDelay(200);
        return animatorSet;
    }

    /**
     * Sign-in runs in 14-day cycles, so days is first reduced modulo 14. Days 0 to 6 count toward
     * day 7 with a reward of 20; days 7 to 13 count toward day 14 with 50. For example, 10 gives 4
     * days left and 50, while 16 reduces to 2 and gives 5 days left and 20.
     */
    public static String getSignBottomTips(int days) {
        if (days >= 14) {
            days = days % 14;
        }
        if (days >= 7) {
            return String.format(ResUtil.getString(R.string.welfare_sign_bottom_tips), 14 - days, 50);
        } else {
            return String.format(ResUtil.getString(R.string.welfare_sign_bottom_tips), 7 - days, 20);
        }
    }

    public void stopSignAnimation() {
        signDaysView.stopAllAnimations();
    }

    /**
     * The button is disabled once signed. continueDays is reduced modulo 14 before it reaches both
     * the tip and the days view. The pulse animation is created and started only the first time an
     * unsigned state arrives; after it has been ended, the field stays non-null, so a later
     * unsigned update does not start it again.
     */
    public void updateSignState(boolean signedToday, int continueDays) {
        signButton.setEnabled(!signedToday);
        int textId = signedToday ? R.string.welfare_signed_button_text : R.string.welfare_sign_button_text;
        signButton.setText(ResUtil.getString(textId));
        if (continueDays >= 14) {
            continueDays = continueDays % 14;
        }
        bottomDescView.setText(getSignBottomTips(continueDays) + ">");
        signDaysView.updateSignDays(signedToday, continueDays);
        if (!signedToday) {
            // 显示签到按钮的呼吸灯变化
            if (animatorSet == null) {
                animatorSet = createButtonAnimator();
                animatorSet.start();
            }
        } else if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * The tips frame is shown only for non-empty closeTips. The switch is selected only when both
     * the user setting and system notifications are on.
     */
    public void updateRemindTips(boolean on, String closeTips) {
        FrameLayout tipsFl = findViewById(R.id.welfare_sign_remind_tips_fl);
        if (!TextUtils.isEmpty(closeTips)) {
            remindTipsView.setText(closeTips);
            tipsFl.setVisibility(View.VISIBLE);
        } else {
            remindTipsView.setText("");
            tipsFl.setVisibility(View.GONE);
        }
        boolean systemOn = Env.isNotificationEnabled(getContext());
        boolean checkOn = systemOn && on;
        remindSwitchView.setSelected(checkOn);
    }

    public WelfareHeader(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WelfareHeader(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        inflate(context, R.layout.welfare_header_layout, this);
        topDescView = findViewById(R.id.welfare_sign_top_desc_tv);
        signDaysView = findViewById(R.id.welfare_sign_days_view);
        signButton = findViewById(R.id.welfare_sign_button);
        bottomDescView = findViewById(R.id.welfare_sign_bottom_desc_tv);
        remindTipsView = findViewById(R.id.welfare_sign_remind_tv);
        remindSwitchView = findViewById(R.id.welfare_sign_remind_switch_tv);
        remindSwitchView.setSelected(false);
        // Tapping the tips text hides its frame until the next updateRemindTips call with
        // non-empty tips.
        findViewById(R.id.welfare_sign_remind_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.welfare_sign_remind_tips_fl).setVisibility(GONE);
            }
        });
    }
}
