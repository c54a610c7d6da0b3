/*
 * Builds and shows the app's pop-up UI: an item detail dialog with a buy button, avatar-status
 * prompts, a newcomer award dialog, a task-complete notice, a floating award notice, an inline
 * hint under a view and a bubble popup. Each method builds its own view tree, wires its click
 * listeners and either shows the result or returns it for the caller to show. Several of them
 * close their own UI with postDelayed on a view, so the timer runs on the UI thread. The boolean
 * avatar helpers all end in showAvatarStatusDialog and report only whether it returned a dialog.
 * No state is kept between calls.
 */
package com.netease.huatian.module.prop.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.AppGlobal;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.prop.view.PropFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.span.CustomContentSpan;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless static helpers; every dialog, popup or hint view belongs to the call that created it.
 */
public class DialogUtil {
    /**
     * Sets the view to zero scale and alpha at once, so it stays invisible until the caller starts
     * the returned 500 ms animator.
     */
    private static Animator createScaleInAnimator(final View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setAlpha(0f);
        // Only the animated fraction is read below, so the single target value here does not
        // affect the result.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX(animation.getAnimatedFraction());
                view.setScaleY(animation.getAnimatedFraction());
                view.setAlpha(1f*animation.getAnimatedFraction());
            }
        });
        // With an overshoot curve the fraction passes 1 and then settles back to 1, so the view
        // briefly grows past full size before it rests.
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * 显示道具详情dialog
     */
    public static Dialog createMallDetailDialog(final Context context, final JSONMallProp prop, JSONMallDetail mallDetail, final String headUrl , int sex, final MallAvatarCommonContract.Presenter presenter){
        // The dialog is only built here; the caller must call show(). The same style also supplies
        // the window's enter and exit animations.
        final Dialog dialog = new Dialog(context,R.style.MallDetailDialogStyle);
        // A touch outside does not close it; cancelable is left unchanged, so the back key still
        // can.
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        if (window!=null){
            window.setWindowAnimations(R.style.MallDetailDialogStyle);
        }
        View rootView = View.inflate(context,R.layout.mall_detail_dialog,null);
        dialog.setContentView(rootView);
        HeadView avatarView = rootView.findViewById(R.id.avatar_image);
        // The frame URL comes from the detail's avatar box, so mallDetail must be non-null.
        HeadViewWrapper.showSuperLargeByUrl(headUrl, HeadHelper.getPatternUrl(mallDetail.getAvatarBox(),12,false),sex,
                avatarView, null);

        ((TextView)rootView.findViewById(R.id.tv_name)).setText(prop.name);
        ((TextView)rootView.findViewById(R.id.price)).setText(String.valueOf(prop.amount));

        TextView originalTV = rootView.findViewById(R.id.original_price);
        // The discount layout is used only when the two prices differ, e.g. amount 80 and
        // originalPrice 100 shows a struck-through original price of 100.
        if(prop.amount != prop.originalPrice) {
            originalTV.setText(context.getString(R.string.original_price, String.valueOf(prop.originalPrice)));
            originalTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalTV.setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)rootView.findViewById(R.id.special_price_tv)).setVisibility(View.GONE);
            originalTV.setVisibility(View.GONE);
        }

        ((Button)rootView.findViewById(R.id.btn_buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is handed to the presenter, and the dialog closes at once whatever
                // the purchase result turns out to be.
                presenter.buyProp(prop);
                dialog.dismiss();
            }
        });

        ((LinearLayout)rootView.findViewById(R.id.close_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The checks run in order and the first match wins. Users flagged by isNotRealOrNoAvatarUser
     * get the upload prompt. A second prompt appears only when the avatar is under review and the
     * caller passed isChecking. Otherwise nothing is shown and null is returned, and the boolean
     * wrappers rely on that.
     */
    public static Dialog showAvatarStatusDialog(final Activity activity, String tipWithoutChecking,String tipWithChecking, boolean isChecking, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener closeListener) {
        if (JSONUserPageInfo.isNotRealOrNoAvatarUser(UserInfoManager.getManager().getUserPageInfo())) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(tipWithoutChecking);
            // closeListener may be null, as when the call comes through
            // isAvatarCheckingDialogShown.
            dialog.setLeftButtonText(activity.getString(R.string.txt_close), closeListener);
            dialog.setRightButtonText(activity.getString(R.string.txt_upload_avatar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, UploadAvatarActivity.class);
                    // The upload result returns to this activity's onActivityResult under this
                    // request code.
                    activity.startActivityForResult(intent, 4372);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }else if(JSONUserPageInfo.isAvatarChecking(UserInfoManager.getManager().getUserPageInfo())
                && isChecking) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(tipWithChecking);
            // The review prompt has a single acknowledge button and no upload action.
            dialog.setRightButtonText(activity.getString(R.string.txt_i_know), okListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Passes isChecking as true, so the under-review prompt with the stock text can also appear.
     */
    public static boolean isAvatarCheckingTipShown(Activity activity, String tipWithoutChecking){
        return isAvatarCheckingDialogShown(activity,tipWithoutChecking,true);
    }

    /**
     * Not a pure query: it shows the dialog as a side effect and returns true only if a dialog was
     * shown.
     */
    public static boolean isAvatarDialogShown(Activity activity, String tipWithoutChecking,String tipWithChecking, boolean isChecking, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener closeListener){
        return showAvatarStatusDialog(activity,tipWithoutChecking,tipWithChecking,isChecking,okListener,closeListener) != null;
    }

    /**
     * Uses the stock under-review text and null listeners for both buttons.
     */
    public static boolean isAvatarCheckingDialogShown(Activity activity, String tipWithoutChecking,boolean isChecking){
        return isAvatarDialogShown(activity,tipWithoutChecking,activity.getString(R.string.txt_avator_checking),isChecking,null,null);
    }

    /**
     * 展示新人活动中解锁臭美巢弹窗
     */
    public static void showNewComerAwardDialog(final Activity activity, final WelfareAwardResult.AttachInfo info) {
        // A null info shows nothing.
        if (info == null) {
            return;
        }
        // The content is built in onCreate, which runs the first time show() is called below, so
        // all of it happens inside dialog.show().
        Dialog dialog = new Dialog(activity) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // A window feature must be requested before setContentView further down, or
                // Android throws.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getWindow().setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(getContext(), android.R.color.transparent)));

                View view = View.inflate(activity, R.layout.view_award_head_dialog, null);
                HeadView hvHead = view.findViewById(R.id.hv_head);
                // The frame is drawn only when both the avatar box and its image exist; otherwise
                // the head view keeps its layout defaults.
                if (info.avatarBox != null) {
                    WelfareAwardResult.AttachInfo.AvatarBoxBean.ImageBean image = info.avatarBox.image;
                    if (image != null) {
                        HeadViewWrapper.showSuperLargeByUrl(info.avatarUrl, image.patternTwo, 1, hvHead, null);
                    }
                }
                TextView tvTitle = view.findViewById(R.id.tv_title);
                // The resource string is filled with the frame name and then parsed as HTML, so
                // any markup in the resource is rendered.
                tvTitle.setText(Html.fromHtml(ResUtil.getFormattedString(R.string.text_new_comer_dialog_title, info.avatarBoxName)));
                TextView tvValue = view.findViewById(R.id.tv_value);
                tvValue.setText(info.price);
                TextView tvValidDate = view.findViewById(R.id.tv_valid_date);
                tvValidDate.setText(info.durationDay);
                TextView tvContent = view.findViewById(R.id.tv_content);
                tvContent.setText(info.desc);

                ImageView ivClose = view.findViewById(R.id.iv_close);
                Button btnToWear = view.findViewById(R.id.btn_confirm);
                btnToWear.setText(ResUtil.getString(R.string.text_to_wear));

                // A one-element array lets the click listener set a flag that the dismiss listener
                // reads, because anonymous classes can only capture final locals.
                final boolean[] hasClickWearButton = new boolean[]{false};
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One listener serves both views and dispatches on the clicked view's id.
                        switch (view.getId()) {
                            case R.id.btn_confirm:
                                // The flag is set before dismiss() so the dismiss listener, which
                                // fires during dismissal, already sees it.
                                hasClickWearButton[0] = true;
                                dismiss();
                                PropFragment.start(activity, true);
                                break;
                            case R.id.iv_close:
                                dismiss();
                                break;
                            default:break;
                        }
                    }
                };

                ivClose.setOnClickListener(onClickListener);
                btnToWear.setOnClickListener(onClickListener);
                setContentView(view);

                // Any dismissal that did not go through the wear button, such as the close icon or
                // the back key, stores the preference as true.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This code only ever writes true to the preference; it never clears it.
                        if (!hasClickWearButton[0]) {
                            PrefHelper.putBoolean3("pref_key_should_show_wear_and_mall_guide_dialog", true);
                        }
                    }
                });
            }
        };
        dialog.show();
    }

    /**
     * Returns null without showing anything when the list or the activity is null; an empty list
     * shows empty text.
     */
    public static Dialog showTaskCompleteDialog(final Activity activity, List<String> attachInfo, final boolean isFinishActivity) {
        if(attachInfo == null || activity == null){
            return null;
        }
        final Dialog loadingDialog = new Dialog(activity, R.style.CustomDialog);
        //填充对话框的布局
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_task_compelete, null, false);
        //初始化控件
        TextView moneyText = view.findViewById(R.id.key_amount_text);
        StringBuilder builder = new StringBuilder();
        // Joins the entries with a newline between them and none at the end, e.g. ["a", "b"]
        // becomes "a\nb".
        for (int i = 0; i < attachInfo.size(); i++) {
            builder.append(attachInfo.get(i));
            if (i != attachInfo.size() - 1) {
                builder.append("\n");
            }
        }
        moneyText.setText(builder.toString());
        // Not cancelable, so only the timer below closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        loadingDialog.show();
        // After 2000 ms on the UI thread, the dialog is dismissed if it is still showing and the
        // activity is not finishing, and then the activity is optionally finished.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null){
                    return;
                }
                if (!activity.isFinishing() && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // The activity is finished whether or not the dismiss step ran.
                if (isFinishActivity){
                    activity.finish();
                }
            }
        },2000);
        return loadingDialog;
    }
    /**
     * Keeps the activity open and drops the returned dialog.
     */
    public static void showTaskCompleteDialogNoFinish(final Activity activity, List<String> attachInfo){
        showTaskCompleteDialog(activity,attachInfo,false);
    }

    /**
     * Shows over whatever activity AppGlobal reports as current, and returns null if there is
     * none.
     */
    public static Dialog showGetAwardDialog(String title, String subTitle) {
        final Activity activity = AppGlobal.getCurrentActivity();
        if(activity == null){
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the icon and the text visible over the
            // screen.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        LinearLayout rootLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.get_award_icon);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(imageView, imageViewParams);
        // The title and subtitle are each added only when non-empty; the icon and the trailing 30
        // dp space are added every time.
        if (!TextUtils.isEmpty(title)) {
            TextView titleTextView = new TextView(activity);
            titleTextView.setTextColor(ResUtil.getColor(R.color.white));
            // The title size is in sp, so it follows the user's font scale; the subtitle below
            // uses dip and does not.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            // Words wrapped in '#' pairs lose the marks and are coloured; see highlightTopics.
            titleTextView.setText(highlightTopics(title));
            titleTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = DpAndPxUtils.dpToPx(15);
            rootLayout.addView(titleTextView, titleParams);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleTextView = new TextView(activity);
            subTitleTextView.setText(subTitle);
            subTitleTextView.setTextColor(ResUtil.getColor(R.color.white));
            subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            subTitleTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subTitleParams.topMargin = DpAndPxUtils.dpToPx(10);
            rootLayout.addView(subTitleTextView, subTitleParams);
        }

        Space space = new Space(activity);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpAndPxUtils.dpToPx(30));
        rootLayout.addView(space, spaceParams);

        dialog.setContentView(rootLayout);
        dialog.show();

        // The animator is started after show(), so the content pops in from zero scale once the
        // window is up.
        Animator animator = createScaleInAnimator(rootLayout);
        animator.start();

        // The notice closes itself after 3000 ms unless the activity can no longer be used by
        // then.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isActivityUnusable(activity)){
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        },3000);
        return dialog;
    }

    /**
     * The map itself must be non-null. A missing "title" or "subTitle" key gives null, which
     * TextUtils.isEmpty treats as empty, so that line is left out.
     */
    public static Dialog showAwardDialogFromMap(Map<String, String> map){
        String title = map.get("title");
        String subTitle = map.get("subTitle");
        return showGetAwardDialog(title,subTitle);
    }


    /**
     * The anchor's parent must be a RelativeLayout, or the cast throws, and the anchor needs an id
     * for the BELOW rule to place the hint. A 29 dp hint is added under the anchor; after 5 s its
     * text slides up over 500 ms and then the hint view is removed.
     */
    public static void showWelfareHint(final View anchorView, String msg) {
        final View hint = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.welfare_hint_layout, null);
        final TextView welfareHint = hint.findViewById(R.id.welfare_hint);
        welfareHint.setText(msg);
        final RelativeLayout parent = (RelativeLayout) anchorView.getParent();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPxSystem(29f));
        layoutParams.addRule(RelativeLayout.BELOW, anchorView.getId());
        parent.addView(hint, layoutParams);
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anchorView.getContext() == null) {
                    return;
                }
                // Only the inner text view moves, by the full 29 dp height of the hint, while the
                // hint's container stays in place until it is removed.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(welfareHint, "translationY", 0f, -Utils.dipToPxSystem(29f));
                objectAnimator.setDuration(500);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (anchorView.getContext() == null) {
                            return;
                        }
                        // Each call adds its own hint view, so calls made close together stack
                        // hints and remove them one by one.
                        parent.removeView(hint);
                    }
                });
                objectAnimator.start();
            }
        }, 5000);
    }

    /**
     * Shows msg in a bubble under the right end of anchorView; it closes by itself after 3 seconds
     * or on a touch outside it.
     */
    public static void showBubble(final View anchorView, final String msg) {
        // Posting waits until the anchor has been laid out, so its width is known when the offset
        // is computed.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // The anchor may have left the window before this runs.
                if (anchorView.getWindowToken() == null) {
                    return;
                }
                TextView bubble = new TextView(anchorView.getContext());
                bubble.setText(msg);
                bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                bubble.setTextColor(0xff333333);
                bubble.setBackgroundResource(R.drawable.bubble_white);
                int padding = DpAndPxUtils.dpToPx(10);
                bubble.setPadding(padding, padding, padding, padding);
                final PopupWindow popupWindow = new PopupWindow(bubble,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                // A background is set so that outside touches can close the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // The bubble is measured before it is shown so its width is known before any
                // layout pass.
                bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The x offset lines the bubble's right edge up with the anchor's right edge, e.g.
                // anchor 300 px and bubble 120 px gives an offset of 180.
                popupWindow.showAsDropDown(anchorView, anchorView.getWidth() - bubble.getMeasuredWidth(), 0);
                anchorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dismiss if an outside touch already closed the popup or if the
                        // anchor has left its window.
                        if (popupWindow.isShowing() && anchorView.getWindowToken() != null) {
                            popupWindow.dismiss();
                        }
                    }
                }, 3000);
            }
        });
    }

    /**
     * Finds segments written as #word#, removes the '#' marks and colours the inner text. For
     * example "Get #gift# now" matches 4..10 and becomes "Get gift now", with the colour on 4..8.
     */
    private static SpannableStringBuilder highlightTopics(String content){
        if (TextUtils.isEmpty(content)){
            // Returns an empty builder for null or empty input.
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(content);
        // A match is '#', then one or more non-'#' characters, then '#'; the lookahead rejects a
        // run made only of whitespace between two marks.
        Matcher matcher = Pattern.compile("#(?!\\s+#)[^#]+#").matcher(content);
        List<CustomContentSpan> faceSpans = new ArrayList<CustomContentSpan>();
        int offset = 0;
        // Each search starts at the end of the previous match, so matches never overlap. In
        // "#a#b#" only "#a#" matches, because the rest, "b#", has no opening mark.
        while (matcher.find(offset)) {
            String word = matcher.group();
            int start = matcher.start();
            faceSpans.add(new CustomContentSpan( start, start + word.length(), word));
            offset = matcher.end();
        }
        if (!faceSpans.isEmpty()) {
            // removeLen counts the characters already removed so that later matches can be shifted
            // left. In "#a# and #bc#" the first match 0..3 becomes "a" at 0..1, adding 2 to
            // removeLen. The second match 8..12 then moves to 6..10 and becomes "bc" at 6..8.
            int removeLen = 0;
            for (CustomContentSpan customFaceSpan : faceSpans) {
                customFaceSpan.start = customFaceSpan.start - removeLen;
                customFaceSpan.end = customFaceSpan.end - removeLen;
                if (customFaceSpan.content != null) {
                    if (customFaceSpan.start >= 0 && customFaceSpan.end >= 0 && customFaceSpan.end >= customFaceSpan.start) {
                        CharSequence left = spannableBuilder.subSequence(0, customFaceSpan.start);
                        CharSequence right = spannableBuilder.subSequence(customFaceSpan.end, spannableBuilder.length());
                        // The inner text contains no '#', so each replacement removes exactly the
                        // two marks.
                        String text = customFaceSpan.content.replace("#", "");
                        // The builder is rebuilt from plain strings; no spans exist yet, so none
                        // are lost, and the colours are added in the second loop.
                        spannableBuilder = SpannableStringBuilder.valueOf(left.toString() + text + right.toString());
                        removeLen += customFaceSpan.end - customFaceSpan.start - text.length();
                        // The end is moved back to cover just the shortened text, which the second
                        // loop colours.
                        customFaceSpan.end = customFaceSpan.start + text.length();
                    }
                }
            }

            // The colour spans are applied only after all text removals, and each one is
            // range-checked against the final length. The exclusive-exclusive flag keeps text
            // inserted at a span's edges outside the colour.
            for (CustomContentSpan customFaceSpan : faceSpans) {
                if (customFaceSpan.start >= 0 && customFaceSpan.end >= 0 && customFaceSpan.end >= customFaceSpan.start && customFaceSpan.end <= spannableBuilder.length()) {
                    spannableBuilder.setSpan(new CustomColorSpan(ResUtil.getColor(R.color.accent_red_color)), customFaceSpan.start, customFaceSpan.end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableBuilder;
    }
}
