/*
 * Shows a gift card for one gift over a dimmed mask, sends the gift to a receiver when confirmed,
 * and then flies the gift image toward a point on the calling screen before finishing. Callers
 * start it through startFromView or startFromBounds, which pack the gift, receiver, VIP level and
 * fly target into the intent; onCreate reads them back and builds the card. Pressing send runs a
 * background POST whose reply decides the next step: play the flight, open the coin payment list,
 * return result code 633, or show an error toast. A successful payment reported to onPayResult
 * sends the gift again. The animating flag is shared by the exit and flight animations so that
 * back presses are ignored while either runs.
 */
package com.netease.huatian.module.profile.gift.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONSendGift;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finishes with RESULT_OK after a completed flight, with result code 633 and message extras on
 * that server code, or with no result when the user closes the card or is sent to the VIP purchase
 * page.
 */
public class SendGiftActivity extends FragmentActivity implements View.OnClickListener {
    private JSONGiftShopList.JSONGiftShopItem gift;
    private int vipLevel;

    private RelativeLayout.LayoutParams giftParams;
    private RelativeLayout contentLayout;
    private View maskView;
    private View cardView;
    private ImageView giftImage;
    private TextView sendButton;

    /**
     * True while the exit or flight animation runs; onBackPressed checks it, and onClick does not.
     */
    private boolean animating = false;
    /**
     * Per-frame flight steps: [0] horizontal coefficient applied to the frame number squared, [1]
     * vertical step, [2] and [3] width and height steps, which are negative so the image shrinks.
     */
    private float[] animDelta = new float[4];
    /**
     * Image x, y, width and height in window coordinates when the flight starts; every frame is
     * computed from these and never from the previous frame.
     */
    private int[] startBounds = new int[4];

    TextView giftInfo;
    private String receiverId;
    TextView affinityText;
    TextView glamourText;
    ImageView svipIcon;
    TextView specialPriceText;
    TextView priceText;
    TextView originalPriceText;
    private ProgressBar sendProgress;
    private View sendingMask;

    /**
     * Divisor for the horizontal step. It equals FLY_FRAMES squared (30 × 30 = 900), so the
     * quadratic offset would reach the target exactly at frame 30.
     */
    private static final int FLY_TIME = 900;
    /**
     * Divisor for the linear vertical and size steps, equal to FLY_FRAMES; it also sets the fade
     * rate, because alpha drops by 1/60 per frame.
     */
    private static final int ZOOM_TIME = 30;

    private static final int FLY_FRAMES = 30;

    /**
     * Extra keys written here must match those read in readIntent and animateGiftFlight;
     * "animation_end" holds the [x, y] fly target.
     */
    private static void putGiftExtras(JSONGiftShopList.JSONGiftShopItem gift, String receiverId, String receiverName,
            int[] bounds, int vipLevel, Intent intent) {
        intent.putExtra("animation_end", bounds);
        intent.putExtra("gift", gift);
        intent.putExtra("usrId", receiverId);
        intent.putExtra("usrName", receiverName);
        intent.putExtra("vip", vipLevel);

    }

    private void readIntent() {
        Intent intent = getIntent();
        gift = (JSONGiftShopList.JSONGiftShopItem) intent.getSerializableExtra("gift");
        receiverId = intent.getStringExtra("usrId");
        intent.getStringExtra("usrName");
        vipLevel = intent.getIntExtra("vip", 0);
    }

    /**
     * Checks both the level passed by the caller and the level returned by VipUtils, so either one
     * equal to 8 is enough.
     */
    private boolean isVip() {
        return vipLevel == 8 || VipUtils.getVipType() == 8;
    }

    /**
     * The progress overlay stays up until onPostExecute clears it; the string argument is ignored
     * by the task.
     */
    private void sendGift() {
        setSending(true);
        new SendGiftAsyncTask().execute("");
    }

    private class SendGiftAsyncTask extends AsyncTask<String, Intent, JSONSendGift> {
        /**
         * Decided on each run in doInBackground, then read again in onPostExecute to choose how
         * the reply is handled.
         */
        private boolean useRedFlower;

        /**
         * Builds the form with the token, the optional gift id and the receiver, and posts it to
         * the red-flower URL or the normal gift URL. An empty or null response yields null, which
         * the caller reports as a network error.
         */
        private JSONSendGift requestGift() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(SendGiftActivity.this)));
            if (gift.id != null) {
                params.add(new BasicNameValuePair("giftId", gift.id));
            }
            params.add(new BasicNameValuePair("receiveUserId", receiverId));
            String url = useRedFlower ? ApiUrls.SEND_RED_FLOWER_GIFT : ApiUrls.SEND_GIFT;
            String response = HttpUtils.postFormLegacy(SendGiftActivity.this, url, params);
            JSONSendGift result = null;
            if (!TextUtils.isEmpty(response)) {
                result = GsonUtil.fromJson(response, JSONSendGift.class);
            }
            return result;
        }

        @Override
        protected JSONSendGift doInBackground(String... params) {
            // A gift with remaining red flowers always goes through the red-flower endpoint. The
            // count comes from the intent copy of the gift and is not updated here after a send.
            useRedFlower = gift.redFlowerRemainCount > 0;
            return requestGift();
        }

        @Override
        protected void onPostExecute(JSONSendGift result) {
            // Runs on the UI thread, so the overlay is cleared before any branch, including the
            // payment and finish paths.
            setSending(false);
            if (result == null) {
                CustomToast.showThrottledShortToast(SendGiftActivity.this, R.string.net_err);
            } else if (useRedFlower) {
                if (result.isSuccess()) {
                    // Stores the server's remaining red-flower count so other screens can read it
                    // from preferences.
                    PrefHelper.putInt2("red_flower_count", result.remainCount);
                    animateGiftFlight();
                    MessageHelper.insertGiftMessage(result, SendGiftActivity.this);
                } else if (!result.isForbiden()) {
                    CustomToast.showThrottledShortText(SendGiftActivity.this, result.getErrorMessage());
                }
            } else {
                if (result.isSuccess()) {
                    // A success whose status is not "1" means the gift was not yet paid. The coin
                    // list is opened with the debt, price, balance and deal id, tagged
                    // "CHANNEL_FROM_SEND_GIFT" so that onPayResult can recognise the payment and
                    // resend.
                    if ("1".equals(result.status)) {
                        animateGiftFlight();
                        MessageHelper.insertGiftMessage(result, SendGiftActivity.this);
                    } else {
                        PayOrderHelper.openCoinListFromActivity(SendGiftActivity.this, result.debt, getString(
                                R.string.gift_product_prefix, gift.name), result.price, result.totalBalance,
                                result.dealId, "CHANNEL_FROM_SEND_GIFT");
                    }
                } else {
                    // Code 633 returns to the caller with result code 633. The launching intent is
                    // reused, so the caller gets the original gift extras along with the title,
                    // content and credit-check flag.
                    if (String.valueOf(633).equals(result.code)) {
                        Intent intent = getIntent();
                        intent.putExtra("msgTitle", result.msgTitle);
                        intent.putExtra("msgContent", result.msgContent);
                        intent.putExtra("checkZmcredit", result.checkZmcredit);
                        setResult(633, intent);
                        finish();
                    } else if (!result.isForbiden()) {
                        CustomToast.showThrottledShortText(SendGiftActivity.this, result.getErrorMessage());
                    }
                }
            }
        }
    }

    /**
     * Fills the card from the gift in the intent and then starts the enter animation, so
     * readIntent must have run first.
     */
    private void initViews() {
        setContentView(R.layout.new_send_gift);

        contentLayout = (RelativeLayout) findViewById(R.id.content);
        maskView = findViewById(R.id.gift_mask);
        cardView = findViewById(R.id.gift_card);
        giftImage = (ImageView) findViewById(R.id.iv_gift);
        giftInfo = (TextView) findViewById(R.id.gift_info);
        affinityText = (TextView) findViewById(R.id.affinity);
        glamourText = (TextView) findViewById(R.id.glamourScore);
        svipIcon = (ImageView) findViewById(R.id.svip_iv);
        specialPriceText = (TextView) findViewById(R.id.special_price_tv);
        priceText = (TextView) findViewById(R.id.price);
        originalPriceText = (TextView) findViewById(R.id.original_price);
        sendButton = (TextView) findViewById(R.id.send_gift);
        sendProgress = (ProgressBar) findViewById(R.id.gift_bar);
        sendingMask = findViewById(R.id.gift_mask1);

        findViewById(R.id.gift_close).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        giftInfo.setText(gift.name);

        List<JSONGiftShopList.GiftLabel> labels = gift.giftLabels;
        if (labels == null || labels.isEmpty()) {
            findViewById(R.id.labels).setVisibility(View.GONE);
        } else {
            // At most four labels are shown, looked up by the resource names label_0 to label_3;
            // extra labels are dropped, and unused label views keep their layout visibility.
            for (int i = 0; i < 4 && i < labels.size(); i++) {
                TextView label = (TextView) findViewById(getResources().getIdentifier("label_" + i, "id",
                        getPackageName()));
                label.setText(labels.get(i).labelName);
                label.setVisibility(View.VISIBLE);
            }
        }

        int affinity = gift.affinity;
        if (affinity != 0) {
            // For example, an affinity of 5 shows "+5"; zero hides the view.
            affinityText.setText("+".concat(String.valueOf(affinity)));
            affinityText.setVisibility(View.VISIBLE);
        } else {
            affinityText.setVisibility(View.GONE);
        }

        int glamourScore = gift.glamourScore;
        if (glamourScore != 0) {
            glamourText.setText("+".concat(String.valueOf(glamourScore)));
            glamourText.setVisibility(View.VISIBLE);
        } else {
            glamourText.setVisibility(View.GONE);
        }

        // The shared row is hidden only when both the affinity and glamour values are zero.
        if (affinityText.getVisibility() == View.GONE && glamourText.getVisibility() == View.GONE) {
            findViewById(R.id.affinity_and_glamourScore).setVisibility(View.GONE);
        } else {
            findViewById(R.id.affinity_and_glamourScore).setVisibility(View.VISIBLE);
        }

        // A price of the exact string "0" shows the free text and hides the VIP, special-price and
        // original-price views.
        if (gift.price.equals("0")) {
            svipIcon.setVisibility(View.GONE);
            specialPriceText.setVisibility(View.GONE);
            priceText.setText(getString(R.string.gift_free));
            originalPriceText.setVisibility(View.GONE);
        } else {
            priceText.setText(gift.price);
            // The original price is struck through only when its text differs from the current
            // price. When they are equal, the view keeps its layout visibility.
            if (!TextUtils.equals(gift.price, gift.originalPrice)) {
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceText.setText(getString(R.string.original_price, gift.originalPrice));
                originalPriceText.setVisibility(View.VISIBLE);
            }
            svipIcon.setVisibility(isVip() ? View.VISIBLE : View.GONE);
            // Only a discount value of exactly 1 shows the special-price tag.
            specialPriceText.setVisibility(gift.discount == 1 ? View.VISIBLE : View.GONE);
        }

        if (gift.redFlowerRemainCount > 0) {
            TextView desc = (TextView) findViewById(R.id.tv_desc);
            desc.setText(getString(R.string.red_flower_remain, gift.redFlowerRemainCount));
            desc.setVisibility(View.VISIBLE);
        }

        // The image is requested at 120dp square, converted to pixels for this device.
        final int dimen = Utils.dipToPx(this, 120f);
        NetworkImageFetcher.displayImage(gift.icon, giftImage, R.drawable.base_transparent, dimen, dimen);

        playEnterAnimation();
    }

    /**
     * The sending mask is made clickable while shown, so taps on it are consumed. The button text
     * switches to the confirm string and back to the send string when the request ends.
     */
    private void setSending(boolean sending) {
        if (sending) {
            sendProgress.setVisibility(View.VISIBLE);
            sendingMask.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.gift_confirm);
            sendingMask.setClickable(true);
        } else {
            sendProgress.setVisibility(View.GONE);
            sendButton.setText(R.string.send_gift);
            sendingMask.setClickable(false);
            sendingMask.setVisibility(View.GONE);
        }
    }

    /**
     * The fly target is the view's window position moved right by its width and up by its height.
     * For example, a 100×60 view at (400, 800) gives (500, 740). With no view, the target stays
     * (0, 0).
     */
    public static void startFromView(Object starter, int requestCode, JSONGiftShopList.JSONGiftShopItem gift,
            String receiverId, String receiverName, View giftView, int vipLevel) {
        int[] animationEnd = new int[] {
                0, 0
        };

        if (null != giftView) {
            giftView.getLocationInWindow(animationEnd);
            animationEnd[0] += giftView.getWidth();
            animationEnd[1] -= giftView.getHeight();
        }
        startFromBounds(starter, requestCode, gift, receiverId, receiverName, animationEnd, vipLevel);
    }

    /**
     * Only an Activity or a support Fragment that is attached to an activity can start the screen;
     * any other starter, or a detached fragment, does nothing.
     */
    public static void startFromBounds(Object starter, int requestCode, JSONGiftShopList.JSONGiftShopItem gift,
            String receiverId, String receiverName, int[] animationEnd, int vipLevel) {
        if (starter instanceof Activity) {
            Activity activity = (Activity) starter;
            Intent intent = new Intent(activity, SendGiftActivity.class);
            putGiftExtras(gift, receiverId, receiverName, animationEnd, vipLevel, intent);
            activity.startActivityForResult(intent, requestCode);
        } else if (starter instanceof Fragment) {
            Fragment fragment = (Fragment) starter;
            if (fragment.getActivity() != null) {
                Intent intent = new Intent(fragment.getActivity(), SendGiftActivity.class);
                putGiftExtras(gift, receiverId, receiverName, animationEnd, vipLevel, intent);
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * finish() is called only from the card's drop-out listener, so the screen closes after that
     * animation ends; the mask fades out in parallel.
     */
    private void playExitAnimation() {
        animating = true;
        maskView.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.drop_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                finish();
            }
        });
        cardView.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        maskView.startAnimation(anim);
    }

    private void playEnterAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.drop_in);
        // Overshoot tension 1 makes the card pass its resting position slightly before settling.
        anim.setInterpolator(new OvershootInterpolator(1));
        cardView.startAnimation(anim);

        // Translucent black mask behind the card, faded in together with the card's drop-in.
        maskView.setBackgroundColor(0x66000000);
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        maskView.startAnimation(anim);
    }

    /**
     * Moves the gift image into contentLayout at its current window position, then posts 30 frames
     * 20 ms apart (600 ms in all). Frames 1 to 29 move, shrink and fade the image; frame 30 sets
     * the result and finishes.
     */
    private void animateGiftFlight() {
        animating = true;
        int[] screenLoc = new int[2];
        giftImage.getLocationInWindow(screenLoc);
        L.debug("animation", String.format(Locale.CHINA, "x=%1$d,y=%2$d", screenLoc[0], screenLoc[1]));
        Intent intent = getIntent();
        // The fly target written by putGiftExtras. It is read from the launching intent, which the
        // 633 branch may also have modified.
        int[] animationEnd = intent.getIntArrayExtra("animation_end");

        // horizontal offset grows with the square of the frame, vertical offset and size change linearly
        animDelta[0] = (animationEnd[0] - screenLoc[0]) / (float) FLY_TIME;
        animDelta[1] = (animationEnd[1] - screenLoc[1]) / (float) ZOOM_TIME;
        animDelta[2] = -giftImage.getWidth() / (float) ZOOM_TIME;
        animDelta[3] = -giftImage.getHeight() / (float) ZOOM_TIME;

        // Captured before the image is detached, while getWidth and getHeight still reflect its
        // laid-out size.
        startBounds[0] = screenLoc[0];
        startBounds[1] = screenLoc[1];
        startBounds[2] = giftImage.getWidth();
        startBounds[3] = giftImage.getHeight();

        giftParams = new RelativeLayout.LayoutParams(startBounds[2], startBounds[3]);
        giftParams.leftMargin = startBounds[0];
        giftParams.topMargin = startBounds[1];

        ((ViewGroup) giftImage.getParent()).removeView(giftImage);
        contentLayout.removeAllViews();
        giftImage.setLayoutParams(giftParams);
        contentLayout.addView(giftImage);

        // The Handler is created on the UI thread, so every frame runs there and can change the
        // layout params directly.
        Handler handler = new Handler();
        for (int i = 0; i < FLY_FRAMES; i++) {
            // Frame number from 1 to 30. Each Runnable captures its own copy, so frames do not
            // depend on one another.
            final int offset = i + 1;
            handler.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The last frame is not drawn; the result is set and the screen closes there.
                    // The intimacy tip is added only when both affinity and glamour are non-zero.
                    if (offset == FLY_FRAMES) {
                        animating = false;
                        Intent intent = new Intent();
                        if (gift.affinity != 0 && gift.glamourScore != 0) {
                            intent.putExtra(
                                    "send_gift_result",
                                    String.format(getResources().getString(R.string.text_intimacy_tips),
                                            gift.affinity, gift.glamourScore));
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        giftParams.leftMargin = (int) (startBounds[0] + animDelta[0] * offset * offset);
                        // Vertical position and size change linearly. At frame 29 the image has
                        // covered 29/30 of the vertical distance and has shrunk to 1/30 of its
                        // starting width and height.
                        giftParams.topMargin = (int) (startBounds[1] + animDelta[1] * offset);
                        giftParams.width = (int) (startBounds[2] + animDelta[2] * offset);
                        giftParams.height = (int) (startBounds[3] + animDelta[3] * offset);
                        if (SystemUtils.isHoneycombOrLater()) {
                            // Alpha falls by 1/60 per frame, so it is about 0.52 at frame 29. The
                            // older path uses the 0–255 ImageView alpha with the same ratio.
                            giftImage.setAlpha(1 - offset / (ZOOM_TIME * 2f));
                        } else {
                            giftImage.setAlpha((int) ((1 - offset / (ZOOM_TIME * 2f)) * 255));
                        }
                        giftImage.setLayoutParams(giftParams);

                        L.debug(
                                "animation",
                                String.format(Locale.CHINA, "offset=%1$d,left=%2$d,top=%3$d,width=%4$d,height=%5$d",
                                        offset, giftParams.leftMargin, giftParams.topMargin, giftParams.width,
                                        giftParams.height));
                    }
                }
            }, 20 * (i + 1));
        }

    }

    /**
     * Ignores failed payments and payments whose source tag is not the one passed to the coin list
     * in onPostExecute. A matching success repeats the whole send request.
     */
    public void onPayResult(final boolean result, final String payFrom) {
        L.info("SendGiftActivity", "method->onPayResult result: " + result + " payFrom: " + payFrom);
        if (!result) {
            return;
        }

        if ("CHANNEL_FROM_SEND_GIFT".equals(payFrom)) {
            sendGift();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the exit and flight animations, so neither can be started twice
        // or cut short.
        if (!animating) {
            playExitAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_close) {
            playExitAnimation();
        } else if (id == R.id.send_gift) {
            // A gift of type "3" requires VIP. Non-VIP users are sent to the VIP purchase page and
            // this screen closes without sending.
            if (String.valueOf(3).equals(gift.type) && !isVip()) {
                VipMemberProductFragment.startWithBuyFrom(this, "send_svip_list", null, "svip_gift_store");
                finish();
                return;
            }
            sendGift();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is paired with unregister in onDestroy. readIntent must run before
        // initViews, because the views are filled from the gift.
        SFBridgeManager.register(this);
        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        SFBridgeManager.unregister(this);
        super.onDestroy();
    }
}
