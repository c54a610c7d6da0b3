/*
 * Runs the gift panel of a live room. It registers itself as a ChatListener on the host
 * RoomActivity, sends JSON action requests through activity.sendMessage, and handles the replies
 * in onMessage. Those replies fill giftGroups (normal, advanced, special, package), which are
 * pushed into the GiftPagerAdapter behind a three-tab ViewPager. Free flowers are counted in
 * freeFlowerCount: a Timer periodically asks the server for a reward and advances a progress view
 * until the count reaches freeFlowerThreshold. Picking a gift sends a free flower, opens a confirm
 * dialog, or slides in LiveGiftNumberSendFragment to choose a quantity. The giftListAll reply must
 * arrive before the others, because later handlers look up gift ids in the catalog it loads.
 */
package com.netease.vshow.android.sdk.fragment;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GiftAction;
import com.netease.vshow.android.sdk.action.GiftFreeAction;
import com.netease.vshow.android.sdk.action.RewardFreeAction;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.GiftPagerAdapter;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.ProgressView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ChatListener {
    private GiftPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LinearLayout giftLayout;
    /**
     * Index-matched to pager pages: 0 is hot, 1 advanced, 2 special. onPageSelected checks the
     * button at the selected page index, so list order must follow page order.
     */
    private ArrayList<RadioButton> radioButtons;
    private RadioGroup typeRadioGroup;
    private RadioButton hotButton, advancedButton, specialButton;
    private ProgressView freeFlowerView;
    private RoomActivity activity;
    private Timer timer;
    /**
     * timersRunning makes start and stop idempotent, so only one pair of tasks is ever scheduled.
     * mvFunding is handed to the quantity panel with each selected gift.
     */
    private boolean timersRunning, mvFunding;
    private TimerTask progressTask, rewardTask;
    /**
     * progressTick counts progress ticks and is displayed modulo 10. freeFlowerCount mirrors the
     * server amount. freeFlowerThreshold starts at 10 and grows by 10 for each qualifying feature
     * code in the giftListAll handler.
     */
    private int progressTick, freeFlowerCount, freeFlowerThreshold = 10;
    /**
     * freeFlowerVip selects free-flower type 1 (true) or 0 (false) in the placeholder gift given
     * to the adapter, and is set once the user qualifies for the vip icon.
     */
    private boolean freeFlowerVip, wasVisible;
    private String userId, targetUserId;
    /**
     * Time of the last failed giveFree or sendGift reply. An error toast appears only if more than
     * 2000 ms have passed since the previous failure. The time is refreshed on every failure,
     * shown or not.
     */
    private long lastErrorToastTime = 0;
    private LiveGiftNumberSendFragment numberSendFragment;
    private FragmentManager fm;

    private Button carLeftButton, chargeRightButton;

    /**
     * True while the head of toastQueue has been posted to the handler and its completion step has
     * not yet run. A new toast starts immediately only when this is false.
     */
    private boolean toastPending;

    private Toast toast;

    /**
     * lastGift, lastNick and lastNum identify the most recently queued gift toast. They let an
     * identical toast replace one that is still pending instead of queueing twice.
     */
    private Gift lastGift;
    private String lastNick;
    private int lastNum;

    /**
     * FIFO of gift-toast runnables. The head is the toast currently showing or about to show; it
     * is removed when it finishes, and the next one is then posted.
     */
    private final Queue<Runnable> toastQueue = new LinkedList<Runnable>();

    /**
     * Created on the thread that builds the fragment, so queued toast runnables run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    private ImageView freeTextView;

    private View blankView;

    /**
     * Full gift catalog from the last successful giftListAll reply, replaced wholesale each time.
     * findGiftById and the package and MV handlers resolve ids against it.
     */
    private List<Gift> gifts = new ArrayList<Gift>();

    /**
     * The user's backpack items, each carrying its own amount. After every change the list is
     * copied into the "package" group and the adapter is refreshed.
     */
    private final List<Gift> packageGifts = new ArrayList<Gift>();

    /**
     * Group name to visible gifts. onAttach creates it with four empty lists, and the lookups in
     * onMessage rely on those keys existing.
     */
    private Map<String, List<Gift>> giftGroups;

    private void sendRewardFree() {
        // The server answers with a "rewardFree" message, which onMessage uses to update the
        // free-flower count and timers.
        activity.sendMessage(new RewardFreeAction().toString());
    }

    private void requestPackageList() {
        // The reply arrives as "giftPackageList" and rebuilds packageGifts. It is requested only
        // after the catalog is loaded, so package entries can borrow catalog data.
        activity.sendMessage("{\"action\":\"giftPackageList\"}");
    }

    private void requestMvInfo() {
        // The reply arrives as "mvInfo" and decides whether the gift with id 70 is placed at the
        // front of the normal group.
        activity.sendMessage("{\"action\":\"mvInfo\"}");
    }

    public void requestGiftListAll() {
        // Public so the host activity can start loading the catalog. The "giftListAll" reply
        // drives the whole panel setup, including the follow-up requests.
        activity.sendMessage("{\"action\":\"giftListAll\"}");
    }

    /**
     * Used instead of the normal filter when the room type is between 1000 and 1009. It adds every
     * non-package gift whose needFeature is "STAR_ROOM" to its group's list, so each such gift's
     * group must be one of the four keys created in onAttach.
     */
    private void loadStarRoomGifts() {
        for (Gift gift : gifts) {
            if (gift.getType() != 2 && gift.getNeedFeature().equals("STAR_ROOM")) {
                giftGroups.get(gift.getGiftGroup()).add(gift);

            }

        }
        pagerAdapter.setGiftsByType(giftGroups);
    }

    public void stopFreeFlowerTimers() {
        // Does nothing when logged out or when nothing is scheduled. The Timer itself stays alive,
        // so startFreeFlowerTimers can schedule fresh tasks on it later.
        if (LoginInfo.isLogin() && timersRunning) {
            progressTask.cancel();
            rewardTask.cancel();
            timersRunning = false;
        }
    }

    public void startFreeFlowerTimers() {
        // New TimerTask objects are built on each start because a cancelled TimerTask cannot be
        // scheduled again.
        if (LoginInfo.isLogin() && !timersRunning) {
            timersRunning = true;
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    progressTick++;
                    // The displayed progress cycles through 1..9 and then 0. The tenth tick, at
                    // 600000 ms, lands just before the reward request.
                    freeFlowerView.setProgress(progressTick % 10);
                }
            };

            rewardTask = new TimerTask() {
                @Override
                public void run() {
                    sendRewardFree();
                }
            };

            // The first reward request comes after 600100 ms and then every 600000 ms. Progress
            // ticks every 60000 ms, so ten ticks fit in each reward cycle and the extra 100 ms
            // lets the tenth tick run first.
            timer.schedule(rewardTask, 600100, 600000);
            timer.schedule(progressTask, 60000, 60000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RoomActivity, otherwise this cast throws ClassCastException.
        this.activity = (RoomActivity) activity;
        // The groups are created before the listener is registered, so any message routed to
        // onMessage finds all four lists.
        giftGroups = new HashMap<String, List<Gift>>();
        giftGroups.put("normal", new ArrayList<Gift>());
        giftGroups.put("advanced", new ArrayList<Gift>());
        giftGroups.put("special", new ArrayList<Gift>());
        giftGroups.put("package", new ArrayList<Gift>());

        toast = new Toast(this.activity);

        // From here on, the activity forwards server messages to onMessage until onDetach removes
        // this listener.
        this.activity.addListener(this);
        this.activity.setRoomStatus(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops replies from reaching a fragment that has no activity.
        activity.removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only once, so the same Timer is reused if the activity is recreated while the
        // fragment survives.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater and no parent; the returned view is attached by
        // the fragment framework.
        View view = activity.getLayoutInflater().inflate(R.layout.live_gift_fragment, null);

        freeFlowerView = (ProgressView) view.findViewById(R.id.live_gift_free_flower);
        freeFlowerView.setOnClickListener(this);

        fm = activity.getSupportFragmentManager();

        // The quantity panel lives in the activity's own layout and is found through the
        // activity's FragmentManager. It starts hidden until a gift is picked.
        numberSendFragment = (LiveGiftNumberSendFragment) fm.findFragmentById(R.id.live_gift_number_send_fragment);
        fm.beginTransaction().hide(numberSendFragment).commit();

        freeTextView = (ImageView) view.findViewById(R.id.live_gift_free_text);
        freeTextView.setImageResource(R.drawable.live_gift_free_text);
        pager = (ViewPager) view.findViewById(R.id.live_gift_pager);

        // Uses this fragment's own FragmentManager to host the gift pages. Gift taps come back
        // through onItemClick.
        pagerAdapter = new GiftPagerAdapter(getFragmentManager(), activity);
        pager.setAdapter(pagerAdapter);

        pagerAdapter.setItemClickListener(this);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step with swipes, and lets the adapter refresh the page
                // that just became visible.
                radioButtons.get(position).setChecked(true);
                pagerAdapter.refreshPage(position);

            }

        });

        radioButtons = new ArrayList<RadioButton>(3);
        typeRadioGroup = (RadioGroup) view.findViewById(R.id.live_gift_type_radio_group);
        hotButton = (RadioButton) typeRadioGroup.findViewById(R.id.live_gift_hot_button);
        advancedButton = (RadioButton) typeRadioGroup.findViewById(R.id.live_gift_advanced_button);
        specialButton = (RadioButton) typeRadioGroup.findViewById(R.id.live_gift_special_button);

        hotButton.setOnClickListener(this);
        advancedButton.setOnClickListener(this);
        specialButton.setOnClickListener(this);

        radioButtons.add(hotButton);
        radioButtons.add(advancedButton);
        radioButtons.add(specialButton);
        // A limit equal to the tab count keeps all three pages alive, so switching tabs does not
        // rebuild them.
        pager.setOffscreenPageLimit(radioButtons.size());

        hotButton.setChecked(true);
        pager.setCurrentItem(0);

        carLeftButton = (Button) view.findViewById(R.id.live_gift_car_left);
        chargeRightButton = (Button) view.findViewById(R.id.live_gift_charge_right);

        carLeftButton.setOnClickListener(this);
        chargeRightButton.setOnClickListener(this);

        blankView = view.findViewById(R.id.live_gift_blank_view);
        blankView.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        KeyboardUtils.getDisplay(activity).getMetrics(displayMetrics);
        // The blank view's height is three quarters of the display width, plus the gift margin
        // dimension, minus the display height.
        int softHeight = displayMetrics.widthPixels * 3 / 4;
        int tempHeight = activity.getResources().getDimensionPixelSize(R.dimen.live_gift_margin_height);
        int totalHeight = KeyboardUtils.getDisplaySize(activity).y;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                softHeight + tempHeight - totalHeight);
        blankView.setLayoutParams(layoutParams);

        giftLayout = (LinearLayout) view.findViewById(R.id.live_gift);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled first, then the Timer thread is ended, so no reward request fires
        // after destruction.
        stopFreeFlowerTimers();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the free-flower view, the three tab buttons, the car and charge
        // buttons and the blank view, telling them apart by view id.
        int id = v.getId();
        if (id == R.id.live_gift_free_flower) {
            // Logged-out users get the login dialog instead of a request.
            if (!LoginInfo.isLogin()) {
                new LoginWindowDialogFragment().show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
                return;
            }

            // Nothing happens unless activity.isRoomOwner() returns true. Within that, users of
            // type 6 only see a not-allowed toast.
            if (activity.isRoomOwner()) {
                if (activity.getCurrentUser().getType() != 6) {
                    GiftFreeAction action = new GiftFreeAction();
                    action.setLiveId(activity.getRoom().getLiveId());

                    // Recipient rule used by every send path: the anchor if present, else the
                    // room's user info when it is an anchor, else a fixed fallback id chosen by
                    // AppConfig.DEBUG.
                    if (activity.getAnchor() != null) {
                        action.setTo(activity.getAnchor().getUserId());
                    } else {
                        if (activity.getUserInfo().isAnchor()) {
                            action.setTo(activity.getUserInfo().getUserId());
                        } else {
                            if (AppConfig.DEBUG) {
                                action.setTo("-2660883297686620");
                            } else {
                                action.setTo("-4967268709775686499");
                            }
                        }
                    }

                    // The server answers with "giveFree", which decrements the local count.
                    activity.sendMessage(action.toString());

                } else {
                    String text = getResources().getString(R.string.live_toast_not_allow);
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    return;
                }

            }

        } else if (id == R.id.live_gift_hot_button) {
            // The smooth page change fires onPageSelected, which checks the matching radio button
            // and refreshes that page.
            pager.setCurrentItem(0, true);

        } else if (id == R.id.live_gift_advanced_button) {
            pager.setCurrentItem(1, true);

        } else if (id == R.id.live_gift_special_button) {
            pager.setCurrentItem(2, true);

        } else if (id == R.id.live_gift_car_left) {
            // 暂无操作

        } else if (id == R.id.live_gift_charge_right) {
            // The charge button opens RechargeActivity only for logged-in users; others get the
            // login dialog.
            if (!LoginInfo.isLogin()) {
                new LoginWindowDialogFragment().show(fm, "loginWindowDialogFragment");
            } else {
                Intent intent = new Intent(activity, RechargeActivity.class);
                activity.startActivity(intent);
            }

        } else if (id == R.id.live_gift_blank_view) {
            // Tapping the empty area above the panel hides the room info, shows the gift panel and
            // resets the window's soft-input mode.
            activity.hideRoomInfo();
            activity.showGiftPanel();
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

    }

    @Override
    public void onMessage(String action, int status, int requestId, JSONObject params, JSONObject data) throws JSONException {
        if (action.equals("rewardFree")) {
            // On failure, the periodic reward requests stop and the server's error text is shown.
            if (status != 200) {
                stopFreeFlowerTimers();
                Toast.makeText(activity, params.getString("error"), Toast.LENGTH_SHORT).show();

                return;
            }

            freeFlowerCount = params.getInt("amount");
            freeFlowerView.setCount(freeFlowerCount);
            // The activity's gift control is re-enabled when this fragment is not currently marked
            // visible to the user.
            if (!getUserVisibleHint()) {
                activity.setGiftEnabled(true);
            }

            // At or above the threshold the timers stop, otherwise they run. For example, with
            // threshold 10 an amount of 10 stops them and an amount of 7 starts them (a no-op if
            // already running).
            if (freeFlowerCount >= freeFlowerThreshold) {
                stopFreeFlowerTimers();
            } else {
                startFreeFlowerTimers();
            }

            // A Gift of type 9999 is the free-flower entry in the adapter, carrying the current
            // count and vip type. onGiftSelected recognises the same type when it is tapped.
            Gift giftNumGift = new Gift();
            giftNumGift.setType(9999);
            giftNumGift.setFreeFlowerNum(freeFlowerCount);
            giftNumGift.setFreeFlowerType(freeFlowerVip ? 1 : 0);
            pagerAdapter.setGift(giftNumGift);

        } else if (action.equals("giveFree")) {
            if (status != 200) {

                // Failures arriving within 2000 ms of the previous one produce no toast.
                if (System.currentTimeMillis() - lastErrorToastTime > 2000) {
                    Toast.makeText(activity, params.getString("error"), Toast.LENGTH_SHORT).show();
                }

                lastErrorToastTime = System.currentTimeMillis();
                return;
            }

            // The count is decremented locally, never below zero, instead of being re-read from
            // the server.
            if (freeFlowerCount > 0) {
                freeFlowerCount--;
            }

            freeFlowerView.setCount(freeFlowerCount);

            Toast.makeText(activity, activity.getResources().getString(R.string.live_send_flower_success), Toast.LENGTH_SHORT)
                    .show();

            // Dropping under the threshold restarts the reward timers.
            if (freeFlowerCount < freeFlowerThreshold) {
                startFreeFlowerTimers();
            }

            Gift giftNumGift = new Gift();
            giftNumGift.setType(9999);
            giftNumGift.setFreeFlowerNum(freeFlowerCount);
            giftNumGift.setFreeFlowerType(freeFlowerVip ? 1 : 0);
            pagerAdapter.setGift(giftNumGift);

        } else if (action.equals("cCurrencyUpdate")) {
            // The server-pushed balance overwrites the local one and is forwarded to the quantity
            // panel.
            double newCurrency = params.getDouble("cCurrency");
            activity.getCurrentUser().setcCurrency(newCurrency);
            updateCurrencyDisplay(newCurrency);
            LogUtils.debug("LiveGiftFragment", "cCurrencyUpdate----->");
        } else if (action.equals("sendGift")) {
            // A reply counts as a failure unless its status is 200 and its params action is
            // sendAnchorGiftMsg or sendUserGiftMsg. The error text comes from params "error" when
            // it is non-empty, otherwise from a generic string.
            if (status != 200 || (!params.getString("action").equals("sendAnchorGiftMsg") && !params.getString("action").equals("sendUserGiftMsg"))) {
                if (System.currentTimeMillis() - lastErrorToastTime > 2000) {
                    if (params.optString("error") != null && !params.optString("error").equals("")) {
                        Toast.makeText(activity, params.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        String text = activity.getResources().getString(R.string.send_gift_failed);
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                }

                lastErrorToastTime = System.currentTimeMillis();
                return;
            }

            int num = params.getInt("num");
            int giftId = params.getInt("giftId");
            // If the gift is not in the loaded catalog, the success reply is ignored entirely.
            Gift gift = findGiftById(giftId);
            if (gift != null) {
                // The balance to deduct depends on the gift type: 12 and any other unlisted type
                // use cCurrency, 11 uses boquan, and 2 uses the backpack. For example, price 10
                // and num 3 subtracts 30.
                if (gift.getType() == 12) {
                    activity.getCurrentUser().setcCurrency(activity.getCurrentUser().getcCurrency() - gift.getPrice() * num);
                    updateCurrencyDisplay(activity.getCurrentUser().getcCurrency());
                } else if (gift.getType() == 11) {
                    activity.getCurrentUser().setBoquan(activity.getCurrentUser().getBoquan() - gift.getPrice() * num);
                    updateBoquanDisplay(activity.getCurrentUser().getBoquan());
                } else if (gift.getType() == 2) {

                    Gift packageGift = findGiftInList(packageGifts, giftId);
                    if (packageGift != null) {
                        // A backpack entry keeps its place while the remainder is positive. With
                        // amount 5 and num 3 it keeps 2; with amount 3 and num 3 it is removed.
                        if (packageGift.getAmount() - num > 0) {
                            packageGift.setAmount(packageGift.getAmount() - num);
                        } else {
                            packageGifts.remove(packageGift);
                        }

                        giftGroups.get("package").clear();
                        giftGroups.get("package").addAll(packageGifts);
                        pagerAdapter.setGiftsByType(giftGroups);

                    }
                } else {
                    activity.getCurrentUser().setcCurrency(activity.getCurrentUser().getcCurrency() - gift.getPrice() * num);
                    updateCurrencyDisplay(activity.getCurrentUser().getcCurrency());
                }

                // Sends of 50 or more get the custom gift toast instead of the plain text toast.
                // Gifts with a positive effect also play their animation when the anchor is
                // online.
                boolean needsToast = true;

                if (gift.getEffect() == 0) {
                    if (num >= 50) {
                        showGiftToast(gift, activity.getCurrentUser().getNick(), num, null);
                        needsToast = false;
                    }
                } else if (gift.getEffect() > 0) {
                    if (num >= 50) {
                        showGiftToast(gift, activity.getCurrentUser().getNick(), num, null);
                        needsToast = false;
                    }

                    if ((activity.isAnchorOnline()) && (activity.getGiftAnimationFragment() != null)) {
                        activity.getGiftAnimationFragment().showGift(gift, 0, null);
                    }
                }

                // Count-specific effects play only while the anchor is online, and only for the
                // counts showGiftEffect accepts.
                if (activity.isAnchorOnline()) {
                    showGiftEffect(gift, num);
                }

                if (needsToast) {

                    String tempStr = getResources().getString(R.string.ge);
                    String tempStrSuccess = getResources().getString(R.string.live_toast_send_success);
                    // The plain confirmation reads as the count, the unit string, the gift name
                    // and the success string joined together.
                    Toast.makeText(activity, num + tempStr + gift.getName() + tempStrSuccess, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (action.equals("sendAnchorGiftMsg")) {

            // Messages about the current user's own gifts are skipped, because the sendGift reply
            // has already shown them.
            if (status != 200 || params.getJSONObject("fromUser").getString("userId").equals(activity.getCurrentUser().getUserId()))
                return;

            int num = params.getInt("num");
            int giftId = params.getInt("giftId");
            Gift gift = null;
            // Same lookup as findGiftById, written inline. Gifts missing from the catalog are
            // ignored.
            for (Gift g : gifts) {
                if (g.getGiftId() == giftId) {
                    gift = g;
                    break;
                }
            }

            if (gift != null) {
                // Same toast and animation rules as for the user's own sends, but no balance is
                // changed.
                if (gift.getEffect() == 0) {
                    if (num >= 50) {
                        showGiftToast(gift, params.getJSONObject("fromUser").getString("nick"), num, null);
                    }
                } else if (gift.getEffect() > 0) {

                    if (num >= 50) {
                        showGiftToast(gift, params.getJSONObject("fromUser").getString("nick"), num, null);
                    }

                    if ((activity.isAnchorOnline()) && (activity.getGiftAnimationFragment() != null)) {
                        activity.getGiftAnimationFragment().showGift(gift, 0, null);
                    }
                }

                if (activity.isAnchorOnline()) {
                    showGiftEffect(gift, num);
                }
            }
        } else if (action.equals("giftPackageList") && status == 200) {
            JSONArray packageList = params.getJSONArray("packageList");

            // The backpack is rebuilt from scratch on every reply.
            packageGifts.clear();

            if (packageList.length() > 0) {
                JSONObject giftObj = null;
                for (int i = 0; i < packageList.length(); i++) {
                    giftObj = packageList.getJSONObject(i);

                    Gift gift = new Gift();
                    gift.setImage(giftObj.getString("image"));
                    gift.setPrice(giftObj.getInt("price"));
                    gift.setGiftId(giftObj.getInt("giftId"));
                    gift.setName(giftObj.getString("name"));
                    gift.setUserId(giftObj.getLong("userId"));
                    gift.setAmount(giftObj.getInt("amount"));
                    gift.setGiftGroup("package");

                    // Entries whose giftId is missing from the catalog are dropped. Kept entries
                    // borrow imageUrl, type and effect from the catalog version.
                    Gift giftFromGifts = findGiftById(gift.getGiftId());
                    if (giftFromGifts != null) {
                        gift.setImageUrl(giftFromGifts.getImageUrl());
                        gift.setType(giftFromGifts.getType());
                        gift.setEffect(giftFromGifts.getEffect());

                        packageGifts.add(gift);
                    }
                }

                giftGroups.get("package").clear();
                giftGroups.get("package").addAll(packageGifts);
                pagerAdapter.setGiftsByType(giftGroups);
            }
        } else if (action.equals("giftPackageUpdateMsg")) {
            if (status == 200) {
                JSONObject giftObj = params.getJSONObject("giftPackage");

                long userId = giftObj.getLong("userId");
                int giftId = giftObj.getInt("giftId");

                // Only updates for the current user change the local backpack.
                if (activity.getCurrentUser().getUserId().equals(String.valueOf(userId))) {
                    Gift gift = findGiftInList(packageGifts, giftId);

                    int amount = giftObj.getInt("amount");

                    if (gift != null) {
                        // An existing entry takes the new amount and is removed when that amount
                        // is 0.
                        gift.setAmount(amount);

                        if (amount == 0) {
                            packageGifts.remove(gift);
                        }
                        giftGroups.get("package").clear();
                        giftGroups.get("package").addAll(packageGifts);
                        pagerAdapter.setGiftsByType(giftGroups);
                    } else {
                        // A previously unknown backpack gift is added only if the catalog knows
                        // its id, with fields copied from the catalog entry.
                        Gift giftFromGifts = findGiftById(giftId);
                        if (giftFromGifts == null) {
                            return;
                        }

                        Gift newGift = new Gift();
                        newGift.setAmount(amount);
                        newGift.setGiftId(giftId);
                        newGift.setImage(giftFromGifts.getImage());
                        newGift.setImageUrl(giftFromGifts.getImageUrl());
                        newGift.setName(giftFromGifts.getName());
                        newGift.setPrice(giftFromGifts.getPrice());
                        newGift.setUserId(userId);
                        newGift.setGiftGroup("package");

                        packageGifts.add(newGift);
                        giftGroups.get("package").clear();
                        giftGroups.get("package").addAll(packageGifts);
                        pagerAdapter.setGiftsByType(giftGroups);
                    }
                }
            }

        } else if (action.equals("giftListAll")) {
            if (status == 200) {

                // The new catalog replaces the old list and is also handed to the activity.
                gifts = UserModelParser.parseGifts(params.getJSONArray("giftList"));

                activity.showGifts(gifts);

                // The package group is not cleared here; it is refilled by the package-list reply
                // requested below.
                giftGroups.get("normal").clear();
                giftGroups.get("advanced").clear();
                giftGroups.get("special").clear();

                // Rooms with type 1000 through 1009 use loadStarRoomGifts. Every other room type
                // filters the catalog here.
                if (activity.getRoomType() < 1000 || activity.getRoomType() > 1009) {
                    for (Gift g : gifts) {
                        LogUtils.debug("taylorreed", g.getGiftId() + "");
                        // Catalog entries of type 2 belong to the backpack, and entries whose
                        // status is not 1 are skipped.
                        if (g.getType() == 2 || g.getStatus() != 1)
                            // 跳过背包礼物和不可用的礼物
                            continue;
                        String giftGroup = g.getGiftGroup();
                        if (giftGroup != null && !TextUtils.isEmpty(giftGroup) && giftGroups.get(giftGroup) != null) {
                            // 按 roomShowType 筛选可显示的礼物
                            if (activity.isGuest()) {
                                // roomShowType is a bit mask: guests need bit 4 and everyone else
                                // needs bit 1. For example, 5 shows to both, while 1 shows only to
                                // non-guests.
                                if ((g.getRoomShowType() & 4) != 0)
                                    giftGroups.get(giftGroup).add(g);
                            } else {
                                if ((g.getRoomShowType() & 1) != 0)
                                    giftGroups.get(giftGroup).add(g);
                            }
                        }
                    }

                    // Both follow-up requests are sent after the catalog exists, because their
                    // handlers resolve gift ids through findGiftById.
                    requestMvInfo();
                    requestPackageList();

                } else {
                    // 星角色直播间上架礼物
                    loadStarRoomGifts();
                }

                pagerAdapter.setGiftsByType(giftGroups);

                User user = activity.getCurrentUser();
                freeFlowerCount = user.getFreeGiftAmount();
                userId = user.getUserId();
                if (activity.getAnchor() != null) {
                    // targetUserId is the anchor when present, otherwise the room's user info.
                    targetUserId = activity.getAnchor().getUserId();
                } else {
                    targetUserId = activity.getUserInfo().getUserId();
                }

                freeFlowerView.setCount(freeFlowerCount);

                // Vip users, or users with wealth level 5 or higher, get the vip flower icon and
                // free-flower type 1.
                if (user.getVip() == 1 || user.getWealthLevel() >= 5) {
                    freeFlowerView.setImageResource(R.drawable.icon_flower_vip);
                    freeFlowerVip = true;
                }

                Gift giftNumGift = new Gift();
                giftNumGift.setType(9999);
                giftNumGift.setFreeFlowerNum(freeFlowerCount);
                giftNumGift.setFreeFlowerType(freeFlowerVip ? 1 : 0);

                pagerAdapter.setGift(giftNumGift);

                // Logged-out users skip the threshold setup and the timers.
                if (!LoginInfo.isLogin() || !activity.isLoggedIn())
                    return;

                // The feature codes are a comma-separated list in which "8" and "4" each add 10 to
                // the threshold. For example, "4,8" raises it from 10 to 30.
                String[] featureCodes = user.getFeatureCodes().split(",");
                for (int i = 0; i < featureCodes.length; i++) {
                    if (featureCodes[i].equals("8")) {
                        freeFlowerThreshold += 10;
                    }

                    if (featureCodes[i].equals("4")) {
                        freeFlowerThreshold += 10;
                    }
                }

                // Timers run only while the user's free-gift amount is below the threshold.
                if (user.getFreeGiftAmount() < freeFlowerThreshold) {
                    startFreeFlowerTimers();
                }
            }
        } else if (action.equals("mvInfo") && status == 200) {
            LogUtils.debug("mvInfo", params.toString());
            // A null "mv" means no funding is in progress.
            if (params.isNull("mv")) {
                mvFunding = false;
                return;
            }
            JSONObject mvObj = params.getJSONObject("mv");
            boolean expired = mvObj.getBoolean("expired");
            int mvStatus = mvObj.getInt("status");
            // Funding is active when the MV is not expired and its status is 0. The gift with id
            // 70 is then placed at the front of the normal group.
            if (!expired && mvStatus == 0) {
                mvFunding = true;
                Gift mvGift = findGiftById(70);
                if (mvGift != null) {
                    giftGroups.get("normal").add(0, mvGift);
                    pagerAdapter.setGiftsByType(giftGroups);
                }
            } else {
                mvFunding = false;
            }
        } else if (action.equals("mvStart") && status == 200) {
            // The start toast is long; funding becomes active and the gift with id 70 is placed at
            // the front of the normal group.
            String text = getResources().getString(R.string.live_toast_mv_funding_start);
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            mvFunding = true;
            Gift mvGift = findGiftById(70);
            if (mvGift != null) {
                giftGroups.get("normal").add(0, mvGift);
                pagerAdapter.setGiftsByType(giftGroups);
            }
        } else if (action.equals("startMVFundingMsg") && status == 200) { // 主播发起募M成功
            JSONObject mvObj = params.getJSONObject("mv");
            long anchorId = mvObj.getLong("anchorId");
            // Only acts when the funding belongs to this room's user, compared by id string.
            if (activity.getUserInfo().getUserId().equals(String.valueOf(anchorId))) {
                String text = getResources().getString(R.string.live_toast_anchor_mv_funding_start);
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                mvFunding = true;
                Gift mvGift = findGiftById(70);
                if (mvGift != null) {
                    giftGroups.get("normal").add(0, mvGift);
                    pagerAdapter.setGiftsByType(giftGroups);
                }
            }
        } else if (action.equals("mvFundingSuccessMsg") && status == 200) { // 募M成功
            JSONObject mvObj = params.getJSONObject("mv");
            long anchorId = mvObj.getLong("anchorId");
            if (activity.getUserInfo().getUserId().equals(String.valueOf(anchorId))) {
                Gift mvGift = findGiftById(70);
                // The animation plays only if the gift is in the catalog and the anchor is online
                // with an animation fragment present.
                if (mvGift != null && activity.isAnchorOnline() && activity.getGiftAnimationFragment() != null) {
                    activity.getGiftAnimationFragment().showGift(mvGift, 0, null);
                }
                String text = getResources().getString(R.string.live_toast_anchor_mv_funding_success);
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        } else if (action.equals("mvFundingFailMsg") && status == 200) { // 募M失败
            JSONObject mvObj = params.getJSONObject("mv");
            long anchorId = mvObj.getLong("anchorId");
            if (activity.getUserInfo().getUserId().equals(String.valueOf(anchorId))) {
                String text = getResources().getString(R.string.live_toast_anchor_mv_funding_fail);
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                // The front entry is removed only when it is the gift with id 70, so other normal
                // gifts stay in place.
                if (!giftGroups.get("normal").isEmpty() && giftGroups.get("normal").get(0).getGiftId() == 70) {
                    giftGroups.get("normal").remove(0);
                    pagerAdapter.setGiftsByType(giftGroups);
                }
            }
        } else if (action.equals("mvSoleSuccessMsg") && status == 200) { // 独播募M成功
            JSONObject mvObj = params.getJSONObject("mv");
            long anchorId = mvObj.getLong("anchorId");
            if (activity.getUserInfo().getUserId().equals(String.valueOf(anchorId))) {
                String text = getResources().getString(R.string.live_toast_anchor_get_mv_funding);
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.info("caseymorgan", "LiveGiftFragment onItemClick");
        // Taps do nothing unless activity.isRoomOwner() returns true; users of type 6 only see a
        // not-allowed toast.
        if (activity.isRoomOwner()) {
            if (activity.getCurrentUser().getType() != 6) {
                // The gift comes from the tapped page's adapter, and the item's layout view is
                // passed along with it.
                Gift gift = (Gift) parent.getAdapter().getItem(position);
                onGiftSelected(view.findViewById(R.id.live_gift_item_layout), gift);
            } else {
                String text = getResources().getString(R.string.live_toast_not_allow);
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The quantity panel is hidden on every hint change, except when becoming visible while
        // wasVisible is false.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !wasVisible)
            return;

        if (numberSendFragment != null)
            fm.beginTransaction().hide(numberSendFragment).commit();
    }

    public Gift findGiftById(int giftId) {
        // Linear scan of the catalog; returns the first match, or null when the id is absent.
        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);

            if (gift.getGiftId() == giftId) {
                return gift;
            }
        }

        return null;
    }

    /**
     * The parameter shadows the gifts field, so this searches whichever list is passed in, such as
     * packageGifts.
     */
    private Gift findGiftInList(List<Gift> gifts, int giftId) {
        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);

            if (gift.getGiftId() == giftId) {
                return gift;
            }
        }

        return null;
    }

    private void showGiftToast(final Gift gift, final String nick, final int num, final String guildName) {
        // The gift image is loaded asynchronously, and a toast is queued only when loading
        // completes. A failed or cancelled load shows nothing.
        ImageLoader.getInstance().loadImage(gift.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap loadedImage) {
                // 同一条礼物提示还在等待时，先移除旧的
                if (lastGift != null && lastNick != null && lastNum != 0 && lastGift.getGiftId() == gift.getGiftId()
                        && lastNick.equals(nick) && lastNum == num && toastPending) {
                    toastQueue.remove();
                    toastPending = false;
                }

                lastGift = gift;
                lastNick = nick;
                lastNum = num;

                toastQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        toast.setDuration(Toast.LENGTH_LONG);

                        // The toast text is built as sender nick, the black "send" string, the
                        // gift image, an optional guild name, and then the count with its unit in
                        // black.
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.gift_toast, null);
                        TextView text = (TextView) layout.findViewById(R.id.toast);
                        text.setTextColor(Color.WHITE);

                        text.setText(nick);

                        String result = getString(R.string.send);
                        SpannableString ss = new SpannableString(result);
                        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(ss);

                        SpannableString imgStr = new SpannableString(" ");
                        Drawable image = new BitmapDrawable(loadedImage);
                        int width = image.getIntrinsicWidth();
                        int height = image.getIntrinsicHeight();
                        int dimen = (int) activity.getResources().getDimension(R.dimen.live_chat_chargegift_height);
                        // The image is scaled to a fixed height while keeping its aspect ratio.
                        // For example, a 120x60 bitmap with a 40 px dimension becomes 80x40.
                        image.setBounds(0, 0, width * dimen / height, dimen);
                        ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
                        imgStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(imgStr);

                        if (!TextUtils.isEmpty(guildName)) {
                            text.append(guildName);
                        }

                        String tmp = getResources().getString(R.string.ge);
                        SpannableString numStr = new SpannableString(num + tmp);
                        numStr.setSpan(new ForegroundColorSpan(Color.BLACK), 0, numStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(numStr);

                        toast.setView(layout);

                        // The toast view is always built and the queue still advances, but the
                        // toast is displayed only when the activity allows speaking.
                        if (activity.isSpeakAllowed()) {
                            toast.show();
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The finished head is popped and the next queued toast, if any,
                                // is posted.
                                toastPending = false;

                                if (toastQueue.size() > 0) {
                                    toastQueue.remove();
                                }

                                if (toastQueue.size() > 0) {
                                    handler.post(toastQueue.peek());
                                }
                            }
                        }, -99);
                    }
                });

                // The queue is started only when this entry is the only one and nothing is
                // pending; otherwise the completion step of the current toast will post it.
                if (toastQueue.size() == 1 && !toastPending) {
                    toastPending = true;
                    handler.post(toastQueue.peek());
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public void showGiftEffect(Gift gift, int num) {

        // Only these exact counts trigger the count animation. For example, 99 plays it and 98
        // does not.
        if (num == 50 || num == 99 || num == 100 || num == 365 || num == 520 || num == 1314 || num == 3344 || num == 9999) {

            if (activity.getGiftAnimationFragment() != null) {
                activity.getGiftAnimationFragment().showGift(gift, num, null);
            }
        }
    }

    public List<Gift> getGifts() {
        // Returns the live catalog list itself, which a later giftListAll reply replaces.
        return gifts;
    }

    public Gift findGiftByLongId(long id) {
        // Each int gift id is widened to long before comparison; returns null when no catalog
        // exists or nothing matches.
        if (gifts != null) {
            Gift gift = null;
            for (int i = 0; i < gifts.size(); i++) {
                gift = gifts.get(i);

                if (gift.getGiftId() == id) {
                    return gift;
                }
            }

            return null;
        }

        return null;
    }

    private void onGiftSelected(View view, Gift gift) {

        // Three paths: type 9999 sends a free flower, type 13 asks for confirmation and sends one,
        // and anything else opens the quantity panel.
        if (gift != null && (gift.getType() == 9999)) {

            if (!LoginInfo.isLogin()) {
                new LoginWindowDialogFragment().show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
                return;
            }

            GiftFreeAction action = new GiftFreeAction();
            action.setLiveId(activity.getRoom().getLiveId());
            // Same recipient rule as the free-flower click in onClick.
            if (activity.getAnchor() != null) {
                action.setTo(activity.getAnchor().getUserId());
            } else {
                if (activity.getUserInfo().isAnchor()) {
                    action.setTo(activity.getUserInfo().getUserId());
                } else {
                    if (AppConfig.DEBUG) {
                        action.setTo("-2660883297686620");
                    } else {
                        action.setTo("-4967268709775686499");
                    }
                }
            }
            activity.sendMessage(action.toString());

        } else if (gift != null && gift.getType() == 13) {
            String content = getResources().getString(R.string.gift_send_dialog_content_part_1) + " " + gift.getName() + "?";
            String positiveStr = getResources().getString(R.string.gift_send);
            String negativeStr = getResources().getString(R.string.cancel);
            showSendConfirmDialog(gift, content, positiveStr, negativeStr);
        } else {
            // The panel receives the gift together with the current MV-funding flag before it is
            // shown.
            numberSendFragment.setGift(gift, mvFunding);
            numberSendFragment.hideGiftList(View.INVISIBLE);

            // The slide-in and the pan soft-input mode apply only when the panel is hidden, so
            // tapping a second gift just swaps the gift shown.
            if (numberSendFragment.isHidden()) {
                fm.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).show(numberSendFragment).commit();

                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

    }

    /**
     * 更新C币余额
     *
     * @param newCurrency
     */
    public void updateCurrencyDisplay(double newCurrency) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        // The balance is shown only in the quantity panel; before onCreateView has found it, the
        // update is dropped.
        if (numberSendFragment != null) {
            numberSendFragment.showBalance(newCurrency);
        }
    }

    /**
     * 更新泊券余额
     *
     * @param boquan
     */
    public void updateBoquanDisplay(double boquan) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        // As with the currency update, boquan is shown only in the quantity panel and is dropped
        // when the panel does not exist.
        if (numberSendFragment != null) {
            numberSendFragment.showBoquan(boquan);
        }

    }

    public LiveGiftNumberSendFragment getNumberSendFragment() {
        return numberSendFragment;
    }

    /**
     * Used by the host to close the quantity panel. It collapses the panel's gift list and slides
     * the panel out only if it is showing.
     */
    public void hideNumberSendFragment() {
        if (numberSendFragment != null) {
            numberSendFragment.hideGiftList(View.INVISIBLE);
            if (!numberSendFragment.isHidden()) {
                fm.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).hide(numberSendFragment).commit();
            }
        }
    }

    /**
     * Builds an untitled dialog from the white-theme layout, filled with the given content and
     * button texts, at a height taken from a dimension resource.
     */
    public void showSendConfirmDialog(final Gift gift, String content, String positiveStr, String negativeStr) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_white_theme_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_tv);
        textView.setText("" + content);

        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setText(positiveStr);
        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user has logged out, the login dialog replaces the send and the
                // confirmation is closed.
                if (!LoginInfo.isLogin()) {
                    new LoginWindowDialogFragment().show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
                    dialog.dismiss();
                    return;
                }
                GiftAction action = new GiftAction();
                action.setFrom(activity.getCurrentUser().getUserId());
                action.setGiftId(gift.getGiftId());

                // The confirm path always sends exactly one unit; the result comes back as a
                // "sendGift" message.
                action.setNum(1L);

                // Same recipient rule as the free-flower sends.
                if (activity.getAnchor() != null) {
                    action.setTo(activity.getAnchor().getUserId());
                } else {
                    if (activity.getUserInfo().isAnchor()) {
                        action.setTo(activity.getUserInfo().getUserId());
                    } else {
                        if (AppConfig.DEBUG) {
                            action.setTo("-2660883297686620");
                        } else {
                            action.setTo("-4967268709775686499");
                        }
                    }
                }

                activity.sendMessage(action.toString());

                dialog.dismiss();
            }
        });

        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setText(negativeStr);
        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
        dialog.show();
    }

}
