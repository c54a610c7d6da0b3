/*
 * Shows a confirmation card for sending one gift to one recipient, then either sends it or flies
 * the gift image toward a screen point. launch and launchFromView pack the gift, the recipient id
 * and name, and an end coordinate into the Intent. onCreate reads these extras before building any
 * views, so they must be present. Confirm shows a loading state and runs SendGiftTask, but a gift
 * of type "3" needs VIP type 8 or redirects to the VIP product page. The dismissing flag is set on
 * both exit paths, and once it is set back presses are ignored.
 */
package com.netease.huatian.module.profile.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.jsonbean.JSONGiftShopList.JSONGiftShopItem;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserVipUtils;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.log.L;
import com.netease.util.fragment.FragmentActivity;

/**
 * 礼物商城详细页面
 */
public class SendGiftActivity extends FragmentActivity implements OnClickListener {

    private View maskView;
    private View cardView;
    private RelativeLayout contentLayout;
    ImageView giftImage;
    RelativeLayout.LayoutParams imageParams;
    JSONGiftShopItem gift;
    String userId;
    private String userName;
    private Button confirmButton;
    private ProgressBar progressBar;
    private View loadingMask;
    /**
     * Set true by playExitAnimation and startFlyAnimation; once it is true, onBackPressed does
     * nothing.
     */
    boolean dismissing = false;
    /**
     * Per-step offsets for the fly animation: horizontal, vertical, width and height, filled by
     * startFlyAnimation.
     */
    float[] animationDeltas = new float[4];
    /**
     * Start position and size of the gift image in window coordinates: x, y, width, height.
     */
    int[] imageRect = new int[4];
    /**
     * Static, so every instance shares it and it keeps the last value passed to launchFromView;
     * launch alone leaves it unchanged.
     */
    private static String fromPage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read first because setupViews dereferences gift and uses userName.
        readIntent();
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupViews() {
        setContentView(R.layout.send_gift);
        maskView = findViewById(R.id.gift_mask);
        cardView = findViewById(R.id.gift_card);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        giftImage = (ImageView) findViewById(R.id.iv_gift);
        findViewById(R.id.send_gift_cancel).setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.send_gift_confirm);
        confirmButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.gift_bar);
        loadingMask = findViewById(R.id.gift_mask1);

        TextView giftInfo = (TextView) findViewById(R.id.gift_info);
        giftInfo.setText(getString(R.string.send_gift_info,
                gift.name, userName));

        int myVip = GiftShopFragment.myVip;
        TextView priceTextView = (TextView) findViewById(R.id.gift_price_not_vip);
        LinearLayout roseVipLayout = (LinearLayout) findViewById(R.id.vip_price_layout);
        // Three price layouts: price "0" shows the free label; a user who is neither VIP by page
        // info nor VIP type 8 sees only the plain price; otherwise the VIP layout shows the
        // current price, plus the original price struck through when it differs. For example,
        // price "80" with originalPrice "100" for a VIP shows 80 with 100 crossed out. gift.price
        // must be non-null here.
        if (gift.price.equals("0")) {
            priceTextView.setText(getString(R.string.gift_free));
            priceTextView.setVisibility(View.VISIBLE);
            roseVipLayout.setVisibility(View.GONE);
        } else if (!UserVipUtils.isVip(UserInfoManager.getManager().getUserPageInfo()) && myVip != 8) {
            //非VIP：只显示普通价格
            priceTextView.setText(gift.price + getString(R.string.text_huatian_coin));
            priceTextView.setVisibility(View.VISIBLE);
            roseVipLayout.setVisibility(View.GONE);
        } else {
            priceTextView.setVisibility(View.GONE);
            roseVipLayout.setVisibility(View.VISIBLE);
            ((TextView) roseVipLayout.findViewById(R.id.rose_price_vip)).setText(gift.price + getString(R.string.text_huatian_coin));
            if (gift.price.equals(gift.originalPrice)) {
                roseVipLayout.findViewById(R.id.rose_price_not_vip).setVisibility(View.GONE);
            } else {
                ((TextView) roseVipLayout.findViewById(R.id.rose_price_not_vip)).setVisibility(View.VISIBLE);
                ((TextView) roseVipLayout.findViewById(R.id.rose_price_not_vip))
                        .setText(gift.originalPrice + getString(R.string.text_huatian_coin));
                ((TextView) roseVipLayout.findViewById(R.id.rose_price_not_vip)).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // Type is compared as the string "3"; the same check in onClick decides whether sending is
        // gated.
        if (String.valueOf(3).equals(gift.type)) {
            findViewById(R.id.vip_only_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vip_only_icon).setVisibility(View.GONE);
        }

        // 120dp converted to pixels bounds the size of the loaded icon.
        int size = Utils.dipToPx(this, 120.0F);
        ImageLoader.loadImage(gift.icon, giftImage, R.drawable.base_transparent,
                size, size);
        playEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        // While the card is leaving, back is swallowed so the exit animation isn't restarted and
        // the default finish doesn't cut it short.
        if (dismissing) {
        } else {
            playExitAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_gift_cancel:
                playExitAnimation();
                break;

            case R.id.send_gift_confirm:
                if (String.valueOf(3).equals(gift.type)) {
                    // For a type "3" gift, a VIP type other than 8 opens the VIP product page and
                    // closes this screen without sending.
                    if(ProfileTableUtils.getVipType(SendGiftActivity.this)!=8){
                        VipMemberProductFragment.startFromSource(SendGiftActivity.this, "send_svip_list");
                        finish();
                    }else {
                        sendGift();
                    }
                } else {
                    sendGift();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; result 2 repeats the send and result 3 starts the fly
        // animation.
        if (requestCode == 0) {
            if (resultCode == 2) {
                sendGift();
            } else if (resultCode == 3) {
                startFlyAnimation();
            }
        }
    }

    final void setLoading(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMask.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.gift_confirm);
            // A clickable mask absorbs touches that reach it, so repeated confirm taps can't start
            // a second task while one is running.
            loadingMask.setClickable(true);
        } else {
            progressBar.setVisibility(View.GONE);
            confirmButton.setText(R.string.guider_gift_send);
            loadingMask.setClickable(false);
            loadingMask.setVisibility(View.GONE);
        }
    }

    private void sendGift() {
        setLoading(true);
        // Loading is shown before the task starts so the mask is already up when it runs.
        new SendGiftTask(this).execute("");
    }

    private void readIntent() {
        Intent data = getIntent();
        gift = (JSONGiftShopItem) data.getSerializableExtra("gift");
        userId = data.getStringExtra("usrId");
        userName = data.getStringExtra("usrName");
    }

    private void playEnterAnimation() {
        Animation drop = AnimationUtils.loadAnimation(this, R.anim.drop_in);
        drop.setInterpolator(new OvershootInterpolator(1));
        cardView.startAnimation(drop);
        maskView.setBackgroundColor(0x66000000);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        maskView.startAnimation(fadeIn);
    }

    private void playExitAnimation() {
        // Set before animating so back presses during the drop-out are ignored.
        dismissing = true;
        maskView.setVisibility(View.GONE);
        Animation drop = AnimationUtils.loadAnimation(this, R.anim.drop_out);
        // What happens once the card has dropped out is left to ExitAnimationListener.
        drop.setAnimationListener(new ExitAnimationListener(this));
        cardView.startAnimation(drop);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        maskView.startAnimation(fadeOut);
    }

    final void startFlyAnimation() {
        dismissing = true;
        int[] start = new int[2];
        // Position and size are read before the image is detached; after removal they would no
        // longer describe where it was drawn.
        giftImage.getLocationInWindow(start);
        L.debug("animation",
                String.format("x=%1$d,y=%2$d", start[0], start[1]));
        Intent intent = getIntent();
        int[] end = intent.getIntArrayExtra("animation_end");
        // The horizontal step is the distance divided by 30*30, while the others divide by 30. For
        // example, start (100, 400), end (1000, 100) and a 120px image give 1.0, -10.0, -4.0 and
        // -4.0.
        animationDeltas[0] = (end[0] - start[0]) / (30f * 30f);
        animationDeltas[1] = (end[1] - start[1]) / 30f;
        animationDeltas[2] = -giftImage.getWidth() / 30f;
        animationDeltas[3] = -giftImage.getHeight() / 30f;
        imageRect[0] = start[0];
        imageRect[1] = start[1];
        imageRect[2] = giftImage.getWidth();
        imageRect[3] = giftImage.getHeight();
        imageParams = new RelativeLayout.LayoutParams(imageRect[2],
                imageRect[3]);
        // Margins place the image at its former window coordinates inside contentLayout.
        imageParams.leftMargin = imageRect[0];
        imageParams.topMargin = imageRect[1];
        ((ViewGroup) giftImage.getParent()).removeView(giftImage);
        contentLayout.removeAllViews();
        giftImage.setLayoutParams(imageParams);
        contentLayout.addView(giftImage);
        Handler h = new Handler();
        // Thirty steps are posted 20 ms apart, at 20, 40 … 600 ms, and each FlyStepRunnable gets
        // its 1-based step number.
        for (int i = 0; i < 30; i++) {
            final int count = i + 1;
            h.postDelayed(new FlyStepRunnable(this, count), count * 20);
        }
    }

    public static void launchFromView(Object context, int requestCode,
                                      JSONGiftShopItem item, String usrId, String usrName,
                                      View buttonView, String from) {
        SendGiftActivity.fromPage = from;
        // Without a button the end point stays (0, 0); with one it is the button's right edge, one
        // button height above its top. A button at (100, 500) sized 80x40 gives (180, 460).
        int[] ret = {0, 0};
        if (buttonView != null) {
            buttonView.getLocationInWindow(ret);
            ret[0] += buttonView.getWidth();
            ret[1] -= buttonView.getHeight();
        }
        SendGiftActivity.launch(context, requestCode, item, usrId, usrName, ret);
    }

    public static void launch(Object context, int requestCode,
                              JSONGiftShopItem item, String usrId, String usrName,
                              int[] animationEndLocation) {
        // Only Activity and Fragment callers start the screen; any other context, or a Fragment
        // with no activity, does nothing. The result returns to the caller's onActivityResult with
        // the given request code.
        if (context instanceof Activity) {
            Activity launcher = (Activity) context;
            Intent intent = new Intent(launcher, SendGiftActivity.class);
            putExtras(item, usrId, usrName, animationEndLocation, intent);
            launcher.startActivityForResult(intent, requestCode);
        } else if (context instanceof Fragment) {
            Fragment launcher = (Fragment) context;
            if (launcher.getActivity() != null) {
                Intent intent = new Intent(launcher.getActivity(),
                        SendGiftActivity.class);
                putExtras(item, usrId, usrName, animationEndLocation, intent);
                ((Fragment) launcher).startActivityForResult(intent, requestCode);
            }
        }
    }

    private static void putExtras(JSONGiftShopItem item, String usrId, String usrName,
                                  int[] animationEndLocation, Intent intent) {
        // These keys must match those read in readIntent and startFlyAnimation; the recipient keys
        // are "usrId" and "usrName".
        intent.putExtra("animation_end", animationEndLocation);
        intent.putExtra("gift", item);
        intent.putExtra("usrId", usrId);
        intent.putExtra("usrName", usrName);
    }
}
