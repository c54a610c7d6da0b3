/*
 * Level-up dialog that plays the frame animation in its layout. It reveals the level number and
 * text after the first four frames and dismisses itself 300 ms after the whole animation ends. The
 * user cannot close it. On dismiss it shows a toast when level 6 is first reached and passes the
 * level to the call module and the message bridge. It then calls any listener given through
 * setOnDismissListener.
 */
package com.netease.huatian.intimacy.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.phone.bean.IntimacyParamBean;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.sfmsg.SFBridgeManager;

public class IntimacyLevelUpDialog extends HTCustomDialog {
    private TextView levelView;
    private TextView levelStrView;

    /**
     * Frame-duration sums in ms, computed once here. With ten frames of 100 ms, the total is 1000
     * and the first part is 400, so the text appears at 400 ms and the dialog closes at 1300 ms.
     */
    private int totalAnimDuration;
    private int firstPartDuration;
    /**
     * Caller's dismiss listener, held here because the dialog's own listener is registered on
     * super.
     */
    private OnDismissListener dismissListener = null;

    public IntimacyLevelUpDialog(Activity context, final int level, String levelStr, final int lastShowLevel) {
        super(context);
        L.log("intimacy_lmr","new Dialog level : " + level + " lastShowLevel : " + lastShowLevel);
        setContentView(R.layout.intimacy_level_up_dialog);
        levelView = findViewById(R.id.level);
        levelStrView = findViewById(R.id.level_str);
        levelView.setText(String.valueOf(level));
        levelStrView.setText(String.valueOf(levelStr));

        ImageView levelUpImageView = findViewById(R.id.intimacy_level_up_image);
        // The image's drawable must be an AnimationDrawable, because all the timings are read from
        // its frames.
        final AnimationDrawable animationDrawable = (AnimationDrawable) levelUpImageView.getDrawable();


        totalAnimDuration = 0;
        for (int i = 0;i<animationDrawable.getNumberOfFrames();i++ ){
            totalAnimDuration += animationDrawable.getDuration(i);
        }
        firstPartDuration = 0;
        for (int i = 0;i<4;i++){
            firstPartDuration += animationDrawable.getDuration(i);
        }

        // Back presses and outside touches are ignored; only the delayed dismiss below closes the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animationDrawable.start();

                // 前4帧播放完后显示等级文字
                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Catches IllegalArgumentException, so a runnable firing after the window
                        // is gone is logged instead of crashing.
                        try{
                            levelView.setVisibility(View.VISIBLE);
                            levelStrView.setVisibility(View.VISIBLE);
                        }catch (IllegalArgumentException e){
                            L.error(e);
                        }
                    }
                },firstPartDuration);

                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            dismiss();
                        }catch (IllegalArgumentException e){
                            L.error(e);
                        }
                    }
                },totalAnimDuration+300);

            }
        });

        // Registered through super so that the override below cannot replace it.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                L.log("intimacy_lmr","after show level up, lastShowLevel : " + lastShowLevel + " level : " + level);
                // The toast shows only when this level-up crosses from below 6 to 6 or above, as
                // in 5 to 6, but not 6 to 7.
                if (lastShowLevel < 6 && level >= 6) {
                    CustomToast.showThrottledShortToast(getContext(), R.string.intimacy_unlock_gift_and_bg_toast);
                    L.log("intimacy_lmr", "showToast level 6 gift and bg");
                }

                PhoneFragmentModule.getInstance().setIntimacyParam(new IntimacyParamBean(level));

                IntimacyCharmValueBean intimacyCharmValueBean = new IntimacyCharmValueBean(level, 0);
                SFBridgeManager.send(1049, intimacyCharmValueBean);

                if (dismissListener != null) {
                    dismissListener.onDismiss(IntimacyLevelUpDialog.this);
                }
            }
        });
    }

    /**
     * Stores the caller's listener instead of replacing the internal one; the internal listener
     * calls it last.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // 保存外部监听，由内部的dismiss监听回调
        dismissListener = listener;
    }

}
