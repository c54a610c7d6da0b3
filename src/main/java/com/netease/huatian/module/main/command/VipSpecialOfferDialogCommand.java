/*
 * Shows a VIP offer dialog with a live countdown, as one step of the main-activity queue. The
 * dialog type selects the layout, how the hint is rendered, and which timer format string is used.
 * The remaining time is startTime plus duration minus now, clamped at zero. A one-second
 * CountDownTimer rewrites the timer text and closes the dialog when the time runs out. Dismissal
 * cancels the timer and reports "shown" to the queue.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.widget.VerticalImageSpan;

public class VipSpecialOfferDialogCommand implements IMainActivityCommand {
    private VipDialogType dialogType;
    private String hintText;
    /**
     * Both values are milliseconds, since they are combined with System.currentTimeMillis(). They
     * are unboxed in execute, so they must be non-null.
     */
    private Long startTime;
    private Long duration;

    public VipSpecialOfferDialogCommand(VipDialogType type,String hintText,Long startTime,Long duration) {
        this.dialogType = type;
        this.hintText = hintText;
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * Splits the milliseconds into whole hours, minutes and seconds, dropping any leftover
     * milliseconds. For example, 3,725,500 ms becomes 3725 s, which gives 5 s, then 62 min (2 min
     * after taking 60 out), then 1 h, so the text is "01:02:05". Hours are not wrapped at 24, so
     * 90,000,000 ms becomes "25:00:00".
     */
    private void updateTimerText(TextView timerTextView,Long interval) {
        Long totalSeconds = interval / 1000;
        Long seconds = totalSeconds % 60;
        Long totalMinutes = totalSeconds / 60;
        Long minutes = totalMinutes % 60;
        Long hours = totalMinutes / 60;
        String dateText = String.format("%02d:%02d:%02d",hours,minutes,seconds);
        Integer formatId = R.string.vip_special_offer_timer_format;
        // The renew offer uses its own timer format string; every other type uses the
        // special-offer format.
        if (dialogType == VipDialogType.RENEW_OFFER) {
            formatId = R.string.vip_renew_offer_timer_format;
        }
        timerTextView.setText(ResUtil.getFormattedString(formatId,dateText));
    }

    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {

        Integer layoutId = R.layout.vip_special_offer_dialog;
        Boolean isRenewDialog = dialogType == VipDialogType.RENEW_OFFER;
        if (isRenewDialog) {
            layoutId = R.layout.vip_renew_offer_dialog;
        }

        final Dialog dialog = new CustomDialog(activity,layoutId);
        // This variable holds the hint view (vip_special_offer_hint), not the timer. The timer
        // view is looked up separately below.
        final TextView vip_special_offer_timer =  dialog.findViewById(R.id.vip_special_offer_hint);
        dialog.findViewById(R.id.vip_special_offer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build(UriUtils.buildJiaoyouUri("pay/buyVip")).navigate(activity);
                dialog.dismiss();
            }
        });


        if (isRenewDialog) {
            // setClipToOutline exists only from API 21, so older devices show the background
            // without clipping.
            if (Build.VERSION.SDK_INT >= 21){
                dialog.findViewById(R.id.svip_renew_guide_dialog_bg).setClipToOutline(true);
            }
            Drawable start = ResUtil.getDrawableWithBounds(R.drawable.svip_renew_guide_l);
            Drawable end =  ResUtil.getDrawableWithBounds(R.drawable.svip_renew_guide_r);
            SpanUtil.Builder builder = new SpanUtil.Builder();
            // The bracketed placeholder texts are covered by image spans, so the icons appear
            // around " 花田VIP" and the accent-coloured phrase that has hintText placed before "天".
            builder.appendWithSpans("[istartup/infocon_l]",new VerticalImageSpan(start));
            builder.append(" 花田VIP");
            builder.appendWithSpans("免费试用" + hintText + "天 ",new CustomColorSpan(ResUtil.getColor(R.color.accent_color)));
            builder.appendWithSpans("[icon_r]",new VerticalImageSpan(end));
            vip_special_offer_timer.setText(builder.getText());
        }else {
            vip_special_offer_timer.setText(hintText);
        }


        final TextView timerTextView = dialog.findViewById(R.id.vip_special_offer_timer);
        // Example: with startTime 1,000,000, duration 60,000 and a current time of 1,030,000,
        // durationTime is 30,000 ms and the timer shows "00:00:30". A deadline that has already
        // passed gives 0.
        Long durationTime = startTime + duration - System.currentTimeMillis();
        if (durationTime < 0) {
            durationTime = 0l;
        }
        // Sets the text before the timer starts so the first value is visible at once, without
        // waiting for the first tick.
        updateTimerText(timerTextView, durationTime);
        final CountDownTimer countDownTimer = new CountDownTimer(durationTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerText(timerTextView, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The dismissal happens only if the dialog is on screen, so the final "00:00:00"
                // update and the close apply only to a dialog that is currently showing.
                if (dialog.isShowing()) {
                    updateTimerText(timerTextView, 0l);
                    dialog.dismiss();
                }
            }
        };
        countDownTimer.start();
        dialog.findViewById(R.id.vip_special_offer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Cancelling the timer here stops further ticks from writing to the closed dialog,
        // whichever way it was closed: the buy button, the close button or the countdown running
        // out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
                callback.onFinished(activity, true);
            }
        });

        // Outside taps are ignored, so the dialog closes only through the buy button, the close
        // button or the end of the countdown.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    public enum VipDialogType {
        SPECIAL_OFFER,
        RENEW_OFFER,
    }
}
