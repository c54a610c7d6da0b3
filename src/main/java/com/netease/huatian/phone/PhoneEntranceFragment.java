/*
 * Runs a phone-matching entrance screen. Its buttons toggle a per-session anonymity preference,
 * open the record and special-line screens, or start matching, and a pulse and a ringing-icon
 * animation loop while the screen is visible. initViews builds the animators and fires two
 * requests: a notice-settings check that may show a reminder dialog, and a tips request that puts
 * either a formatted count or rotating history strings in a TextSwitcher. The welfare socket
 * callback is registered when matching starts and removed in onDestroy. A result that arrives
 * while the fragment is not resumed is held and shown on the next onResume.
 */
package com.netease.huatian.phone;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONPhoneAuthority;
import com.netease.huatian.jsonbean.JSONPhoneSettingInfo;
import com.netease.huatian.jsonbean.JSONVoiceInteraction;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.PhoneWelfareResult;
import com.netease.huatian.phone.bean.UnityEntrancePhoneStaticBean;
import com.netease.huatian.phone.window.PhoneWindowController;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HTCustomDialog;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Preference keys are built by appending the session token to a fixed prefix, so anonymity and
 * reminder state are kept separately for each login session.
 */
public class PhoneEntranceFragment extends BaseLoaderFragment {
    private static final String TAG = "PhoneEntranceFragment";
    private Button mAnonymousBtn;
    private Button mPhoneRecordBtn;
    private Button mPhoneSelectBtn;
    private View mGotoMatchBtn;
    private View mPhoneIconView;
    private ImageView mBackgroundView;
    private View mMatchClickEffectView;
    /**
     * Pulse effect on mMatchClickEffectView; it is started in onResume and on tab selection and
     * ended in onPause and on tab leave.
     */
    private AnimatorSet mClickEffect;
    /**
     * Drives setPhoneIconPic by property name to make the phone icon ring.
     */
    private ObjectAnimator mPhoneAnimator;
    private boolean mIsLoadingShowing = false;
    private int mAnimationIndex = 0;
    /**
     * Time of the last accepted match click, used for a one-second debounce; it starts at 0, so
     * the first click always passes.
     */
    private long mLastClickTime;
    /**
     * A welfare result that arrived while the fragment was not resumed; onResume shows it once and
     * clears it.
     */
    private PhoneWelfareResult mWelfareData;
    private TextSwitcher mTextSwitch;
    /**
     * Strings that are cycled every two seconds when the mode is INTERACTION_MODE_TWO.
     */
    private List<String> mInteractionHistory = new ArrayList<>();
    /**
     * Position of the next history string to show; it is wrapped by modulo in
     * updateVoiceInteractionHelper.
     */
    private int mCurInteractionIndex = 0;
    /**
     * Set by the tips response. startVoiceInteraction schedules rotation only when this equals
     * INTERACTION_MODE_TWO; the initial 0 means mode one.
     */
    private int mCurInteractionMode = 0;
    /**
     * Mode one shows a count template, mode two rotates history strings, and mode none hides the
     * switcher.
     */
    private final int INTERACTION_MODE_ONE = 0;
    private final int INTERACTION_MODE_TWO = 1;
    private final int INTERACTION_MODE_NONE = -1;
    public PhoneEntranceFragment(){

    }
    @Override
    public String getFragmentTitle() {
        return AppUtil.getApplication().getString(R.string.phone_entrance);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_ attributes from XML are not
        // applied against the container.
        View contentView = inflater.inflate(R.layout.phone_entrance_fragment, null);
        // initViews also sends the notice-settings and tips requests, so every view creation
        // issues them again.
        initViews(contentView);
        return contentView;
    }

    @Override
    public boolean needActionBarHelper() {
        return false;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View contentView) {
        mAnonymousBtn = (Button)contentView.findViewById(R.id.anonymous_btn);
        mAnonymousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored anonymity flag, read with a default of false. Turning anonymity
                // off shows the "opened" toast. changeBackground then redraws the anonymous button
                // to match the new flag.
                if (PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), false)) {
                    PrefHelper.putBoolean3("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), false);
                    CustomToast.showThrottledShortText(getActivity(), getString(R.string.txt_info_opened));
                    changeBackground();
                } else {
                    PrefHelper.putBoolean3("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), true);
                    CustomToast.showThrottledShortText(getActivity(), getString(R.string.txt_info_closed));
                    changeBackground();
                }
            }
        });
        mPhoneRecordBtn = (Button)contentView.findViewById(R.id.phone_record_btn);
        mPhoneRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Unlike the toggle above, this read defaults to true when nothing has been stored
                // yet.
                boolean anonymous = PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), true);
                bundle.putBoolean("anonymous", anonymous);
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PhoneOtherFragment.class.getName(), "PhoneOtherFragment", bundle, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mPhoneSelectBtn = (Button)contentView.findViewById(R.id.phone_select_btn);
        mPhoneSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PhoneSpecialLineFragment.class.getName(), "PhoneSpecialLineFragment", bundle, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mGotoMatchBtn = contentView.findViewById(R.id.goto_match_btn);
        mGotoMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes before the debounce, so a click made offline does not
                // update mLastClickTime.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    CustomToast.showShortToast(R.string.net_err_tips);
                    return;
                }

                // Clicks within 1000 ms of the last accepted one are dropped. For example, if a
                // click is accepted at 5000 ms, a click at 5800 is ignored and one at 6100 goes
                // through.
                if (System.currentTimeMillis() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = System.currentTimeMillis();

                L.debug(TAG, "gotoMatch");
                // Starts the floating service and the socket connection before opening the
                // matching page, and records a statistic whose from field is "entrance".
                PhoneWindowController.getInstance().startFloatService(getActivity());
                SocketManager.getInstance().connect();
                L.debug(TAG, "enter_matching_home");
                UnityEntrancePhoneStaticBean bean = new UnityEntrancePhoneStaticBean();
                bean.from = "entrance";
                PhoneCallStatics.sendUnityStatistic("enter_match", bean);
                // gotoMatchPage also registers the welfare callback, so every accepted click
                // registers it again.
                gotoMatchPage();
            }
        });

        mPhoneIconView = contentView.findViewById(R.id.goto_match_phone_icon);
        mBackgroundView = (ImageView) contentView.findViewById(R.id.background_img);
        // Only a placeholder drawable is set on the builder before into(), so the background shows
        // the day placeholder.
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setPlaceholderId(R.drawable.phone_entrance_day_bg);
        builder.into(mBackgroundView);
        mMatchClickEffectView = contentView.findViewById(R.id.match_click_effect);
        // Scales both axes from 1 to 3.5 while alpha fades from 0.2 to 0 over 3500 ms with
        // acceleration, repeating forever. The three animators are played together, so the growth
        // and fade stay in step.
        mClickEffect = new AnimatorSet();
        ObjectAnimator b1 = ObjectAnimator.ofFloat(mMatchClickEffectView, "scaleX", 1.0f, 3.5f).setDuration(3500);
        b1.setInterpolator(new AccelerateInterpolator());
        b1.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator b2 = ObjectAnimator.ofFloat(mMatchClickEffectView, "scaleY", 1.0f, 3.5f).setDuration(3500);
        b2.setInterpolator(new AccelerateInterpolator());
        b2.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator c = ObjectAnimator.ofFloat(mMatchClickEffectView, "alpha", 0.2f, 0.0f).setDuration(3500);
        c.setInterpolator(new AccelerateInterpolator());
        c.setRepeatCount(ValueAnimator.INFINITE);
        mClickEffect.playTogether(b1, b2, c);

        // Seventeen keyframes over 1700 ms give 16 steps of about 106 ms each. The first eight
        // values are 0, which leaves the icon unchanged as a pause, then 1 and 2 alternate to swap
        // the icon drawables. A repeat count of -1 is INFINITE.
        mPhoneAnimator = ObjectAnimator.ofInt(this, "phoneIconPic", 0,0,0,0,0,0,0,0,1,2,1,2,1,2,1,2,1);
        mPhoneAnimator.setDuration(1700);
        mPhoneAnimator.setRepeatCount(-1);
        // Runs once per view creation; it sends its request only when global calling is enabled.
        shouldShowGlobalMatchFeatureNoticeDialog();

        mTextSwitch = (TextSwitcher)contentView.findViewById(R.id.match_tips_tv);
        // The factory builds the two TextViews that the switcher alternates between: single line,
        // 12sp, white, centred horizontally.
        mTextSwitch.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view = new TextView(getActivity());
                view.setSingleLine();
                view.setTextSize(12);
                view.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                view.setLayoutParams(lp);
                return view;
            }
        });
        getPhoneTips();
    }

    /**
     * ObjectAnimator finds this setter through the property name "phoneIconPic", so renaming it or
     * making it non-public breaks the ringing animation. Index 0 keeps the current drawable.
     */
    public void setPhoneIconPic(int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                mPhoneIconView.setBackgroundResource(R.drawable.goto_match_phone_icon1);
                break;
            case 2:
                mPhoneIconView.setBackgroundResource(R.drawable.goto_match_phone_icon2);
                break;
        }
    }

    /**
     * Hours 5 to 19 use the day drawables and all others use night ones: 19:59 is day, 20:00 and
     * 4:59 are night. The hour comes from Date.getHours in the default time zone. The null check
     * skips the work before initViews has run.
     */
    private void changeBackground() {
        Date date = new Date();
        int currentHour = date.getHours();
        if (mBackgroundView != null) {
            if (currentHour < 20 && currentHour >= 5) {
                if (PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), false)) {
                    mAnonymousBtn.setBackgroundResource(R.drawable.btn_anonymous_press_day);
                } else {
                    mAnonymousBtn.setBackgroundResource(R.drawable.btn_anonymous_normal_day);
                }
                mPhoneRecordBtn.setBackgroundResource(R.drawable.btn_phone_record_day);
                mPhoneSelectBtn.setBackgroundResource(R.drawable.btn_phone_select_day);
            } else {
                if (PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), false)) {
                    mAnonymousBtn.setBackgroundResource(R.drawable.btn_anonymous_press_night);
                } else {
                    mAnonymousBtn.setBackgroundResource(R.drawable.btn_anonymous_normal_night);
                }
                mPhoneRecordBtn.setBackgroundResource(R.drawable.btn_phone_record_night);
                mPhoneSelectBtn.setBackgroundResource(R.drawable.btn_phone_select_night);
            }
        }
    }

    /**
     * Registers the welfare callback each time matching is entered from this screen.
     */
    private void gotoMatchPage() {
        PhoneMatchingActivity.startActivity(getActivity(), "channel_main_entrance");
        registerSocketEvent();
    }

    @Override
    public void onResume() {
        // A welfare result held while paused is shown once here, then cleared so the next resume
        // does not show it again.
        if (mWelfareData != null) {
            showWelfareDialog(mWelfareData);
            mWelfareData = null;
        }
        // The pulse view is made visible and both animators restart on every resume; rotation is
        // scheduled only in mode two.
        mMatchClickEffectView.setVisibility(View.VISIBLE);
        mClickEffect.start();
        mPhoneAnimator.start();
        startVoiceInteraction();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // end() jumps each animator to its final value rather than leaving it mid-frame.
        mClickEffect.end();
        mPhoneAnimator.end();
        stopVoiceInteraction();
    }

    @Override
    public void onDestroy() {
        // Teardown stops the history rotation, removes the welfare callback and stops the floating
        // service that the match button started.
        stopVoiceInteraction();
        unregisterSocketEvent();
        PhoneWindowController.getInstance().stopFloatService(getActivity());
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repainting on every start picks up a change between day and night while the screen was
        // away.
        changeBackground();
    }

    private void registerSocketEvent() {
        // Routes replies with module 4098 and event 17, parsed as PhoneWelfareResult, to
        // mWelfareCallBack.
        SocketManager.getInstance().registerReceiveCallback((short) 4098, (short) 17, PhoneWelfareResult.class, mWelfareCallBack);
    }

    private void unregisterSocketEvent() {
        SocketManager.getInstance().unregisterReceiveCallback(mWelfareCallBack);
    }

    /**
     * When resumed, a non-null result is shown at once. Otherwise the object, even a null one,
     * replaces mWelfareData, so a later null reply discards a pending result.
     */
    private SocketManager.SocketReceiveCallback<PhoneWelfareResult> mWelfareCallBack = new SocketManager.SocketReceiveCallback<PhoneWelfareResult>() {
        @Override
        public void onSocketEvent(short module, short event, PhoneWelfareResult object, int code, String msg) {
            if (isResumed()) {
                if (object != null) {
                    showWelfareDialog(object);
                }
            } else {
                mWelfareData = object;
            }
        }
    };

    /**
     * Asks the server for notice settings with module 4097 and event 17; the reply decides whether
     * the notice reminder dialog appears.
     */
    private void shouldShowGlobalMatchFeatureNoticeDialog() {
        if (PhoneDataModule.isGlobalCallEnabled()) {
            SocketManager.getInstance().sendRequest((short) 4097, (short) 17, new SocketBase(),
                    new SocketMessageCallback<JSONPhoneSettingInfo>(getActivity()) {
                @Override
                public void onSuccess(JSONPhoneSettingInfo success, int requestCode, String tag) {
                    // A reminder is considered only when firstCloseTime is positive and notice is
                    // 0. The count stored per session allows at most two reminders.
                    if (success.firstCloseTime > 0 && success.notice == 0) {
                        long current = System.currentTimeMillis();
                        long lastNotifyTime = PrefHelper.getLong2("pref_key_phone_setting_notice_time" + Utils.getSessionToken(), 0L);
                        int count = PrefHelper.getInt2("pref_key_phone_setting_notice_count" + Utils.getSessionToken(), 0);
                        // A count of 2 means both reminders have been used, so nothing more is
                        // shown.
                        if (count == 2) {
                            return;
                        } else if (count == 0) {
                            // 2592000000 ms is 30 days and 604800000 ms is 7 days. When more than
                            // 30 days have passed since firstCloseTime, one reminder uses up both
                            // slots. Between 7 and 30 days, the count becomes 1.
                            if (current - success.firstCloseTime > 2592000000L) {
                                PrefHelper.putLong2("pref_key_phone_setting_notice_time" + Utils.getSessionToken(), current);
                                PrefHelper.putInt2("pref_key_phone_setting_notice_count" + Utils.getSessionToken(), 2);
                                showSettingNoticeDialog();
                            } else if (current - success.firstCloseTime > 604800000L) {
                                PrefHelper.putLong2("pref_key_phone_setting_notice_time" + Utils.getSessionToken(), current);
                                PrefHelper.putInt2("pref_key_phone_setting_notice_count" + Utils.getSessionToken(), 1);
                                showSettingNoticeDialog();
                            }
                        } else if (count == 1) {
                            // 1987200000 ms is 23 days, measured from the last reminder. For
                            // example, a first reminder 10 days after closing sets the count to 1,
                            // a second comes more than 23 days later and sets it to 2, and none
                            // follow.
                            if (current - lastNotifyTime > 1987200000L) {
                                PrefHelper.putLong2("pref_key_phone_setting_notice_time" + Utils.getSessionToken(), current);
                                PrefHelper.putInt2("pref_key_phone_setting_notice_count" + Utils.getSessionToken(), 2);
                                showSettingNoticeDialog();
                            }
                        }
                    }
                }
                // A failed request leaves the preferences untouched and shows no dialog.
                @Override
                public void onFailure(int daoErrorCode, int logicErrorCode, String message) {
                }
            });
        }
    }

    /**
     * Two-button reminder. The positive button opens PhoneOtherFragment with tab 1 and the
     * negative button only closes; both dismiss the dialog.
     */
    private void showSettingNoticeDialog() {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.phone_two_button_dialog, null);
        ((TextView)view.findViewById(R.id.message)).setText(R.string.tips_open_notice);
        ((TextView)view.findViewById(R.id.positive_button)).setText(R.string.txt_go_to_open);
        ((TextView)view.findViewById(R.id.negative_button)).setText(R.string.txt_next_time);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PhoneOtherFragment.class.getName(), "PhoneOtherFragment", bundle, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Back and outside touches are ignored, so the user has to choose one of the buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void getPhoneTips() {
        // When there is no last known location, both coordinates are sent as null.
        Double tLongitude = null;
        if (LocationUtils.getLastLocation() != null) {
            tLongitude = LocationUtils.getLastLocation().getLongitude();
        }
        Double tLatitude = null;
        if (LocationUtils.getLastLocation() != null) {
            tLatitude = LocationUtils.getLastLocation().getLatitude();
        }
        // The request runs on the IO scheduler and its result is delivered on the main scheduler.
        // The subscription is handed to addDisposable.
        HTRetrofitApi.getService().sendVoiceInteraction(tLongitude, tLatitude).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new SingleObserver<JSONVoiceInteraction>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onSuccess(JSONVoiceInteraction jsonVoiceInteraction) {
                JSONVoiceInteraction.VoiceInteractionBean bean = jsonVoiceInteraction.getData();
                if (bean != null) {
                    // Mode choice by example. A count of 0 or less with no history gives none. A
                    // count of 0 or less with history gives two. A positive count with history is
                    // random between one and two. A positive count without history gives one.
                    mCurInteractionMode = INTERACTION_MODE_ONE;
                    if (bean.count <= 0 && (bean.history == null || bean.history.size() == 0)) {
                        mCurInteractionMode = INTERACTION_MODE_NONE;
                    } else if (bean.count <= 0 && bean.history != null && bean.history.size() > 0) {
                        mCurInteractionMode = INTERACTION_MODE_TWO;
                    } else if (bean.count != 0 && (bean.history != null && bean.history.size() != 0)) {
                        // getRandomNumber(2) returns 0 or 1, which equal INTERACTION_MODE_ONE and
                        // INTERACTION_MODE_TWO.
                        mCurInteractionMode = getRandomNumber(2);
                    } else if (bean.count != 0) {
                        mCurInteractionMode = INTERACTION_MODE_ONE;
                    } else {
                        mCurInteractionMode = getRandomNumber(2);
                    }

                    if (mCurInteractionMode != INTERACTION_MODE_NONE) {
                        mTextSwitch.setVisibility(View.VISIBLE);
                    }
                    if (mCurInteractionMode == INTERACTION_MODE_ONE) {
                        Date date = new Date();
                        int currentHour = date.getHours();
                        // Uses the same split as changeBackground: hours 5 to 19 take the day
                        // template.
                        if (currentHour < 20 && currentHour >= 5) {
                            if (!TextUtils.isEmpty(bean.datetimeTemplate)) {
                                // Every 人 is removed from the template, which is then formatted
                                // with the count wrapped in spaces and followed by 人. A count of
                                // 12 passes " 12人 ". A template without a format specifier is
                                // shown unchanged, because String.format ignores extra arguments.
                                String s = bean.datetimeTemplate.replace("人", "");
                                mTextSwitch.setText(String.format(s, " " + bean.count + "人 "));
                            }
                        } else {
                            if (!TextUtils.isEmpty(bean.nighttimeTemplate)) {
                                String s = bean.nighttimeTemplate.replace("人", "");
                                mTextSwitch.setText(String.format(s, " " + bean.count + "人 "));
                            }
                        }
                    } else if (mCurInteractionMode == INTERACTION_MODE_TWO) {
                        // The old history is replaced, and rotation begins after the first
                        // two-second delay.
                        mInteractionHistory.clear();
                        if (bean.history != null && !bean.history.isEmpty()) {
                            mInteractionHistory.addAll(bean.history);
                            startVoiceInteraction();
                        }
                    } else {
                        mTextSwitch.setVisibility(View.GONE);
                    }
                } else {
                    mTextSwitch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors only show a toast; the switcher's visibility and mode stay as they were.
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.common_error);
            }
        });
    }

    /**
     * Returns a value from 0 to number minus 1, using a new Random seeded with the current time on
     * each call.
     */
    private int getRandomNumber(int number) {
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        int r = random.nextInt(number);
        return r;
    }

    /**
     * Shows the message from auth with a single button. When audio equals 2, the button also opens
     * the matching page. An outside touch dismisses the dialog without going there.
     */
    private void showPhoneErrorDialog(final JSONPhoneAuthority auth) {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.phone_one_button_dialog, null);
        ((TextView)view.findViewById(R.id.message)).setText(auth.msg);
        ((TextView)view.findViewById(R.id.neutral_button)).setText(R.string.i_know);
        view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auth.audio == 2) {
                    gotoMatchPage();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Only the award types "key" and "htb" produce a dialog, each with one line showing the
     * amount; any other type shows nothing.
     */
    private void showWelfareDialog(PhoneWelfareResult resultList) {
        List<String> list = new ArrayList<>();
        if ("key".equals(resultList.awardType)) {
            list.add(AppUtil.getApplication().getString(R.string.txt_phont_welfare_key, String.valueOf(resultList.awardAmount)));
            DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), list);
        } else if ("htb".equals(resultList.awardType)) {
            list.add(AppUtil.getApplication().getString(R.string.txt_phont_welfare_coin, String.valueOf(resultList.awardAmount)));
            DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), list);
        }
    }

    public void onTabChange(TabChangeInfo changeInfo) {
        // Selecting the "featuresearch" tab repaints, restarts both animators and fetches tips
        // again, which also restarts rotation when the mode is two. Any other tab stops the
        // animators and the rotation.
        if ("featuresearch".equals(changeInfo.getTabId())) {
            changeBackground();
            mClickEffect.start();
            mPhoneAnimator.start();
            getPhoneTips();
        } else {
            mClickEffect.end();
            mPhoneAnimator.end();
            stopVoiceInteraction();
        }
    }

    /**
     * Only mode two schedules anything, and the first string appears two seconds after the call.
     */
    private void startVoiceInteraction() {
        if (mCurInteractionMode != INTERACTION_MODE_TWO)
            return;
        ThreadHelp.postDelayed(mVoiceInteraction, 2000);
    }

    private void stopVoiceInteraction() {
        // Removes any pending run of the rotation runnable, which ends the two-second loop.
        ThreadHelp.removeCallbacks(mVoiceInteraction);
    }

    /**
     * Reposts itself every 2000 ms while the activity is usable; once it is not, it stops posting
     * and the loop ends.
     */
    private Runnable mVoiceInteraction = new Runnable() {
        @Override
        public void run() {
            if (!Utils.isActivityUnusable(getActivity())) {
                updateVoiceInteractionHelper();
                ThreadHelp.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Returns false for empty history and leaves the text unchanged. Otherwise it shows the item
     * at the index taken modulo the list size, then advances. Three strings show 0, 1, 2, 0 and so
     * on. The index survives a history refresh, so index 5 with a new list of three shows item 2.
     */
    private boolean updateVoiceInteractionHelper() {
        if (mInteractionHistory.size() == 0) {
            return false;
        }
        if (mCurInteractionIndex > mInteractionHistory.size()) {
            mCurInteractionIndex = 0;
        }
        mCurInteractionIndex = mCurInteractionIndex % mInteractionHistory.size();
        String s = mInteractionHistory.get(mCurInteractionIndex);
        mTextSwitch.setText(s);
        mCurInteractionIndex++;
        return true;
    }
}
