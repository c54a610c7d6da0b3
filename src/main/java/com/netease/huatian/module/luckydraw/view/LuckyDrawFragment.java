/*
 * Runs a daily lucky-bag draw screen. onFragmentViewCreated binds the views, starts a looping
 * float animation on three bag images and asks the presenter for data. The presenter answers
 * through the contract callbacks, which fill the prize grid, the day counters and the winner
 * carousel. Tapping a bag asks the presenter to draw, and showDrawResult then swaps the bags for
 * the prize cards. A loading dialog is shown before each presenter request and hidden by
 * showPrizes, showDrawResult or showError. The float animators are kept in a list so that
 * showDrawResult and onDestroyView can cancel them.
 */
package com.netease.huatian.module.luckydraw.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.luckydraw.contract.LuckyDrawContract;
import com.netease.huatian.module.luckydraw.presenter.LuckyDrawPresenter;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

@RouteNode
public class LuckyDrawFragment extends BaseWidgetFragment implements LuckyDrawContract.View,
        View.OnClickListener {
    /**
     * Pixel size read from a dimension. The carousel TextViews and the Paint in buildWinnerText
     * both use it, so the measured nickname width matches the drawn text.
     */
    private float textSize;
    private View rootView;
    private TextView alreadyDrawText;
    private DrawDayView drawDayView;
    /**
     * Filled in order from bag_1 to bag_3. startFloatAnimations reverses the phase for index 1,
     * and showDrawResult hides every entry.
     */
    private List<ImageView> bagViews=new ArrayList<>(3);
    private ImageView drawBg;
    private ImageView drawBgTips;
    private TextSwitcher carousel;
    private LinearLayout prizeBg;
    /**
     * Parallel to prizeTexts: index i holds prize_icon_(i+1), and showPrizes writes to at most six
     * slots.
     */
    private List<ImageView> prizeIcons=new ArrayList<>(6);
    private List<TextView> prizeTexts=new ArrayList<>(6);
    private TextView drawSuccessText;
    /**
     * One looping set per bag, in bagViews order. stopFloatBgAnimation cancels them all.
     */
    private List<AnimatorSet> floatAnimators=new ArrayList<>(3);
    /**
     * Created at the end of onFragmentViewCreated. onClick relies on it being set before any bag
     * is tapped.
     */
    private LuckyDrawContract.Presenter presenter;
    @Override
    protected boolean needsActivityHelper() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.lucky_draw_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lucky_draw_title);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().inflateMenu(R.menu.menu_item_1);
        MenuItem menuItem = getToolbar().getMenu().findItem(R.id.item_1);
        menuItem.setTitle(R.string.lucky_draw_instruction);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (getContext() != null) {
                    InstructionDialog  instructionDialog= new InstructionDialog(getContext());
                    instructionDialog.show();
                }
                return true;
            }
        });
        getToolbar().setMenuTextColorRes(R.color.color666666);
    }

    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(rootView, savedInstanceState);
        textSize = getResources().getDimension(R.dimen.lucky_info_text_size);
        // This is the inner R.id.root view, not the fragment's root. showPrizes makes it visible
        // once data arrives.
        this.rootView = rootView.findViewById(R.id.root);
        alreadyDrawText = rootView.findViewById(R.id.already_draw_text);
        drawDayView = rootView.findViewById(R.id.draw_day_view);
        drawBg = rootView.findViewById(R.id.draw_bg);
        drawBgTips = rootView.findViewById(R.id.draw_bg_tips);
        carousel = rootView.findViewById(R.id.carousel);
        carousel.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                return textView;
            }
        });
        carousel.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_bottom_in));
        carousel.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_up_out_300));
        // A recreated view fills the lists again, so the old view's entries go first.
        bagViews.clear();
        prizeIcons.clear();
        prizeTexts.clear();
        if (getContext() != null) {
            for (int i = 0; i < 3; i++) {
                // Resolves the ids "bag_1".."bag_3" by name at runtime, so the layout must define
                // ids with exactly these names.
                ImageView imageView = (ImageView) findView(getResources().getIdentifier("bag_" + (i+1),
                        "id",getContext().getPackageName()));
                imageView.setOnClickListener(this);
                bagViews.add(imageView);
            }
        }
        prizeBg = rootView.findViewById(R.id.prize_bg);
        drawSuccessText = rootView.findViewById(R.id.draw_success_text);
        if (getContext() != null) {
            for (int i = 0; i < 6; i++) {
                ImageView imageView = (ImageView) findView(getResources().getIdentifier("prize_icon_" + (i+1),
                        "id",getContext().getPackageName()));
                prizeIcons.add(imageView);
            }
            for (int i = 0; i <6; i++) {
                TextView textView = (TextView) findView(getResources().getIdentifier("prize_text_" + (i+1),
                        "id",getContext().getPackageName()));
                prizeTexts.add(textView);
            }
        }
        startFloatAnimations();
        // The loading dialog stays up until showPrizes, showDrawResult or showError hides it.
        showLoadingDialog(true);
        presenter = new LuckyDrawPresenter(this);
        presenter.getData();
    }

    @Override
    public void showDrawResult(List<JSONLuckyBag.LuckyBagContent> result) {
        if (result == null || result.isEmpty()) {
            showLoadingDialog(false);
            return;
        }
        // Cancel the float loop before hiding the bags so the animators stop restarting.
        stopFloatBgAnimation();
        drawBg.setImageResource(R.drawable.lucky_draw_success_bg);
        drawBgTips.setVisibility(View.GONE);
        for (int i = 0; i < bagViews.size(); i++) {
            bagViews.get(i).setVisibility(View.GONE);
        }
        View item1 = prizeBg.findViewById(R.id.prize_item_1);
        item1.setVisibility(View.VISIBLE);
        bindPrizeItem(item1, result.get(0));
        if (result.size() > 1) {
            View space = prizeBg.findViewById(R.id.prize_item_space);
            space.setVisibility(View.VISIBLE);
            View item2 = prizeBg.findViewById(R.id.prize_item_2);
            item2.setVisibility(View.VISIBLE);
            bindPrizeItem(item2, result.get(1));
        } else {
            // With a single prize the panel narrows to 190dp to fit one card, instead of leaving
            // room for the hidden second card.
            prizeBg.getLayoutParams().width =  DpAndPxUtils.dpToPx(190.0F);
            prizeBg.requestLayout();
        }
        prizeBg.setVisibility(View.VISIBLE);
        drawSuccessText.setVisibility(View.VISIBLE);
        showLoadingDialog(false);
    }

    /**
     * AVATAR_EFFECT prizes are shown as the current user's avatar with the prize icon as an
     * overlay. If no page info is cached, an empty avatar URL is passed. Any other type loads
     * content.icon into the plain ImageView. content is final so the detail click can open a
     * PrizeDetailDialog with the same object.
     */
    private void bindPrizeItem(View item,final JSONLuckyBag.LuckyBagContent content) {
        ImageView icon = item.findViewById(R.id.get_prize_icon);
        TextView title = item.findViewById(R.id.get_prize_title);
        TextView prizeDuration = item.findViewById(R.id.get_prize_expire);
        ImageView prizeDetails = item.findViewById(R.id.get_prize_detail);
        HeadView avatarView = item.findViewById(R.id.avatar_image);
        if ("AVATAR_EFFECT".equals(content.prizeType)) {
            icon.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
            HeadViewWrapper.showSmallByUrl(userPageInfo == null ? "" : userPageInfo.avatar,content.icon, 0,
                    avatarView);
        } else {
            icon.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(content.icon);
            builder.into(icon);
        }
        title.setText(content.name);
        prizeDuration.setText(getString(R.string.lucky_prize_duration, content.duration));
        prizeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    PrizeDetailDialog prizeDetailDialog = new PrizeDetailDialog(getContext());
                    prizeDetailDialog.showContent(content);
                    prizeDetailDialog.show();
                }
            }
        });
    }

    @Override
    public void showRemainDays(int remainsDay, int totalDay) {
        String content = getString(R.string.lucky_draw_remain_day, remainsDay,totalDay);
        SpannableString ss1 = new SpannableString(content);
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color999999)), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_red)), 4,
                5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_red)), content.length()-8,
                content.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alreadyDrawText.setText(ss1);
    }

    @Override
    public void showAlreadyDrawDays(int alreadyDrawDays) {
        String content = getString(R.string.lucky_draw_day, alreadyDrawDays);
        // Counts the digits to colour. For 15 days, 15/10.0 = 1.5 truncates to 1, so longCount =
        // 2. For 7 days, 0.7 truncates to 0, so longCount = 1.
        int longCount = Double.valueOf(alreadyDrawDays / 10.0d).intValue();
        longCount = longCount > 0 ? 2 : 1;
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color999999)), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Reds the digits just before the last two characters. With 15 days the span is [length-4,
        // length-2).
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_red)),
                content.length()
                - longCount - 2, content.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alreadyDrawText.setText(ss);
    }

    @Override
    public void showDrawSuccess() {
        String content = getString(R.string.lucky_draw_success);
        alreadyDrawText.setText(content);
    }

    @Override
    public void showWinner(@NonNull JSONLuckyBag.LuckyUser winner) {
        String str = buildWinnerText(winner);
        String content = getString(R.string.lucky_draw_user, winner.province, str, winner.prize);
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color999999)), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_red)), content.length()
                - winner.prize.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        carousel.setText(ss);
    }

    @Override
    public void showPrizes(List<JSONLuckyBag.Prize> prizes) {
        // This is the first data callback, so it hides the loader and reveals the content. At most
        // six prizes fit the layout: with 8 prizes only the first 6 are shown. With fewer than 6,
        // the remaining slots keep their layout content.
        showLoadingDialog(false);
        rootView.setVisibility(View.VISIBLE);
        int count = prizes.size() > 6 ? 6 : prizes.size();
        for (int i = 0; i < count; i++) {
            TextView textView = prizeTexts.get(i);
            ImageView imageView = prizeIcons.get(i);
            textView.setText(prizes.get(i).name);
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(prizes.get(i).icon);
            builder.into(imageView);
        }
    }

    @Override
    public void setDrawDay(int drawDay) {
        drawDayView.setDay(drawDay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bag_1:
            case R.id.bag_2:
            case R.id.bag_3:
                showLoadingDialog(true);
                presenter.drawLuckyBag();
                break;
        }
    }

    @Override
    public void showError(String message) {
        showLoadingDialog(false);
        CustomToast.showShortText(message);
    }

    @Override
    public void showErrorRes(int resId) {
        showError(getString(resId));
    }

    @Override
    public void onDestroyView() {
        // Cancel first so the repeat listeners see the cancel flag and don't restart. Clearing the
        // list keeps a recreated view from holding sets for the old bag views.
        stopFloatBgAnimation();
        floatAnimators.clear();
        super.onDestroyView();
    }

    /**
     * 按轮播宽度截断获奖用户昵称
     *
     * @param winner 获奖用户信息
     * @return 可显示的昵称
     */
    private String buildWinnerText(@NonNull JSONLuckyBag.LuckyUser winner) {
        if (TextUtils.isEmpty(winner.nick)) {
            return "";
        }
        // Formats the line with an empty nickname to measure the fixed text around it. The
        // remaining carousel width is what the nickname may use.
        String content = getString(R.string.lucky_draw_user, winner.province, "", winner.prize);
        int textViewWidth = carousel.getWidth();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int nickShowMaxWidth = (int) (textViewWidth - paint.measureText(content));
        // breakText returns how many leading characters fit. Before the carousel is laid out its
        // width is 0, which leaves no room for the name.
        int showCount = paint.breakText(winner.nick, true, nickShowMaxWidth, null);
        if (showCount >= winner.nick.length()) {
            return winner.nick;
        } else {
            // Two more characters are dropped to make room for "...". For example, a 10-character
            // nick with 7 fitting becomes its first 5 characters plus "...". If fewer than two
            // fit, the nickname is left out.
            if(showCount-2<0){
                return "";
            }else
                return winner.nick.substring(0, showCount - 2) + "...";
        }
    }

    /**
     * 开启礼包上下浮动动画
     */
    private void startFloatAnimations() {
        // Each bag moves from +10 to −10 and back along translationY. Index 1 uses the opposite
        // phase, so the middle bag moves against its neighbours. Durations are 500, 550 and 600 ms
        // per leg, so the three drift out of step.
        for (int i = 0; i < bagViews.size(); i++) {
            float[] upValues;
            float[] downValues;
            if (i == 1) {
                upValues = new float[]{-10, 10};
                downValues = new float[]{10, -10};
            } else {
                upValues = new float[]{10, -10};
                downValues = new float[]{-10, 10};
            }
            ObjectAnimator up = ObjectAnimator.ofFloat(bagViews.get(i), "translationY", upValues);
            up.setDuration(500 + i * 50);
            up.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator down = ObjectAnimator.ofFloat(bagViews.get(i), "translationY", downValues);
            down.setDuration(500 + i * 50);
            down.setInterpolator(new DecelerateInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(up, down);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                // AnimatorSet.cancel() calls onAnimationCancel before onAnimationEnd, so this flag
                // stops the restart in onAnimationEnd. onAnimationStart clears it so each
                // restarted run loops again.
                private boolean cancelled;
                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        animation.start();
                    }
                }
            });
            floatAnimators.add(animatorSet);
            animatorSet.start();
        }
    }

    /**
     * 停止浮动动画
     */
    private void stopFloatBgAnimation() {
        // Cancels every set but keeps the list. Only onDestroyView clears it.
        for (AnimatorSet set : floatAnimators) {
            set.cancel();
        }
    }
}
