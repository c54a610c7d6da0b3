/*
 * Shows one received gift as a list row: the sender's avatar and nickname, a description built
 * from the gift's price and name, the send time and the gift icon. Each bind clears the old click
 * handlers, closes the action panel and then wires new ones. Tapping the avatar opens the sender's
 * profile, the message button opens a chat and the return button opens the gift shop aimed at the
 * sender. Tapping the row, the guide arrow or the open panel slides the action panel in or out
 * over 300 ms. While a slide runs, isAnimating blocks toggling, and each slide's callbacks flip
 * the arrow drawable and the panel's visibility.
 */
package com.netease.huatian.module.profile.gift.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;

import java.util.Calendar;

public class GiftMyItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Replaced on every bind. The show animation's start callback reads this field when it runs,
     * so a cached animation always calls the listener from the latest bind; bind must run before
     * any slide-in or guide.
     */
    private GiftItemSlideListener slideListener;
    private RelativeLayout giftLayout;
    private ImageView avatar;
    private TextView name;
    private TextView giftDescribe;
    private TextView time;

    private ImageView preGuide;
    /**
     * Its visibility is the panel's open or closed state, which toggleGuide, showGuide and
     * hideGuide read to choose or skip a slide.
     */
    public RelativeLayout contentLayout;
    private ImageView giftImage;

    private RelativeLayout guideContentLayout;
    private Button returnButton;
    private Button messageButton;

    /**
     * Built lazily by createAnimation and then reused across binds, because their callbacks read
     * the view's fields at run time rather than capturing per-item values.
     */
    private Animation hideAnimation;
    private Animation showAnimation;
    private Animation guideAnimation;

    /**
     * Pixel width of the default display, read once here; it sets how far the panel slides.
     */
    private int screenWidth = 0;
    private Context context;

    /**
     * True from a slide's start callback to its end callback; toggleGuide ignores taps while it is
     * set.
     */
    private boolean isAnimating = false;

    public GiftMyItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gift_my_item, this);

        giftLayout = (RelativeLayout) findViewById(R.id.gift_layout);
        avatar = (ImageView) findViewById(R.id.avatar_image);
        name = (TextView) findViewById(R.id.name);
        giftDescribe = (TextView) findViewById(R.id.gift_describe);
        time = (TextView) findViewById(R.id.time);

        preGuide = (ImageView) findViewById(R.id.gift_pre_guide);
        giftImage = (ImageView) findViewById(R.id.gift_img);

        contentLayout = (RelativeLayout) findViewById(R.id.content_lay);
        guideContentLayout = (RelativeLayout) findViewById(R.id.guide_content_lay);
        returnButton = (Button) findViewById(R.id.gift_return);
        messageButton = (Button) findViewById(R.id.gift_message);

        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
    }

    public void bind(final JSONProfileGift.ListGift item, GiftItemSlideListener listener) {
        // Reset so that a view rebound while a slide was still running accepts toggles again.
        isAnimating = false;
        // 这行代码保证清空所有事件
        preGuide.setOnClickListener(null);
        giftLayout.setOnClickListener(null);
        contentLayout.setOnClickListener(null);

        slideListener = listener;
        // Matches the closed state set just below, so a reused row never shows the opened-arrow
        // drawable with the panel hidden.
        preGuide.setBackgroundResource(R.drawable.gift_pre_guide);

        contentLayout.setVisibility(View.GONE);
        int drawableRes = 0;
        final int sex = GenderUtils.getGender();// 1:男
        // GenderUtils value 1 picks the man placeholder; any other value picks the women one.
        if (sex == 1) {
            drawableRes = R.drawable.avatar_fate_man;
        } else {
            drawableRes = R.drawable.avatar_fate_women;
        }
        NetworkImageFetcher.displayImage(item.user.avatar, avatar, drawableRes, Utils.dipToPx(context, 58),
                Utils.dipToPx(context, 58));
        avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that ClickUtil.isFastClick flags are dropped before any profile screen is
                // built.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("user_id", item.user.id);
                bundle.putString("user_name", item.user.nickName);
                bundle.putString("from_index", "wodeliwu");
                // Hosts NewProfileFragment in a BaseFragmentActivity, passing the sender's id and
                // nickname plus a fixed source tag.
                Intent intent = SingleFragmentHelper.createIntentByName(context,
                        NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null,
                    BaseFragmentActivity.class);
                context.startActivity(intent);
            }
        });
        name.setText(item.user.nickName);
        // Two formatted strings are joined: the first takes the gift price, the second the gift
        // name.
        giftDescribe.setText(getResources().getString(R.string.gift_send_me1, item.gift.price)
                + getResources().getString(R.string.gift_send_me2, item.gift.name));

        String nowYear = Calendar.getInstance().get(Calendar.YEAR) + "";
        // Assumes sendTime starts with a four-digit year and has at least four characters. When
        // that year equals the current one, substring(5) drops the year and the following
        // separator character; otherwise the full string is shown.
        if (item.sendTime.substring(0, 4).equals(nowYear)) {
            time.setText(item.sendTime.substring(5));
        } else {
            time.setText(item.sendTime);
        }

        preGuide.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        messageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageFragment.getPostCard(item.user.id, item.user.nickName).navigate(context);
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the user to the shop with the sender as recipient and the "gift_return"
                // source tag, so the gift can be returned.
                Intent intent = NewGiftShopFragment.getNewGiftShopFragmentIntent(context, item.user.id,
                        item.user.nickName, "gift_return", item.user.sex);
                context.startActivity(intent);
            }
        });

        L.log(this, "item.gift.icon=" + item.gift.icon);
        // 先把图片去掉，再加载
        giftImage.setImageDrawable(null);
        // Clearing first keeps a recycled row from showing the previous gift's icon while this 66
        // dp image loads, with base_white as the placeholder resource.
        NetworkImageFetcher.displayImage(item.gift.icon, giftImage, R.drawable.base_white,
                Utils.dipToPx(context, 66), Utils.dipToPx(context, 66));
        // Lets a tap on the open panel itself close it again.
        contentLayout.setOnClickListener(this);
    }

    /**
     * The combined slide-in and slide-out set is built on first use and then replayed.
     */
    public void playGuide() {
        if (guideAnimation == null) {
            guideAnimation = createAnimation(2);
        }
        guideContentLayout.startAnimation(guideAnimation);
    }

    private void toggleGuide() {
        if (isAnimating) {
            // 动画是未执行完，不可操作
            return;
        }
        // The panel's visibility picks the direction: visible means slide out, otherwise slide in.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            hideGuide();
        } else {
            showGuide();
        }
    }

    public void showGuide() {
        // The show animation makes the panel visible as soon as it starts, so a second call during
        // a slide-in returns here.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (showAnimation == null) {
            showAnimation = createAnimation(0);
        }
        guideContentLayout.startAnimation(showAnimation);
    }

    public void hideGuide() {
        if (contentLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (hideAnimation == null) {
            hideAnimation = createAnimation(1);
        }
        guideContentLayout.startAnimation(hideAnimation);
    }

    @Override
    public void onClick(View view) {
        // All three areas share one toggle; the avatar and the two buttons have their own handlers
        // set in bind.
        switch (view.getId()) {
            case R.id.content_lay:
            case R.id.gift_layout:
            case R.id.gift_pre_guide:
                toggleGuide();
                break;

            default:
                break;
        }
    }

    /**
     * Type 0 builds the slide-in, 1 the slide-out and 2 a set of both; any other value returns
     * null. The travel distance is screenWidth minus 24 dp: if dipToPx gives 72 for 24 dp, a
     * 1080-pixel screen slides from x offset 1008 to 0 and back.
     */
    private Animation createAnimation(int type) {
        switch (type) {
            case 0:
                TranslateAnimation showTranslateAnimation = new TranslateAnimation(screenWidth
                        - Utils.dipToPx(context, 24), 0, 0, 0);
                showTranslateAnimation.setDuration(300);
                showTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Tells the host before any state changes; throws if bind has not set
                        // slideListener.
                        slideListener.onSlideStart();
                        isAnimating = true;
                        // Made visible at the start so the panel can be seen while it slides in.
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        // The arrow switches to its opened drawable only once the panel is fully
                        // in.
                        preGuide.setBackgroundResource(R.drawable.gift_after_guide);
                    }
                });

                return showTranslateAnimation;
            case 1:
                TranslateAnimation hideTranslateAnimation = new TranslateAnimation(0, screenWidth
                        - Utils.dipToPx(context, 24), 0, 0);
                hideTranslateAnimation.setDuration(300);
                hideTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        preGuide.setBackgroundResource(R.drawable.gift_pre_guide);
                        // Hidden only at the end, so the panel stays visible during the whole
                        // slide-out.
                        contentLayout.setVisibility(View.GONE);
                    }
                });
                return hideTranslateAnimation;
            case 2:
                AnimationSet guideAnimation = new AnimationSet(true);
                // Fresh instances, separate from the cached showAnimation and hideAnimation.
                Animation animation = createAnimation(0);
                Animation animation2 = createAnimation(1);
                // The slide-out starts 400 ms in, so it begins 100 ms after the 300 ms slide-in
                // has finished.
                animation2.setStartOffset(400);
                guideAnimation.addAnimation(animation);
                guideAnimation.addAnimation(animation2);
                return guideAnimation;
            default:
                return null;
        }
    }

    /**
     * Implemented by the host; it is called only when a slide-in begins.
     */
    public interface GiftItemSlideListener {
        public void onSlideStart();
    }
}
