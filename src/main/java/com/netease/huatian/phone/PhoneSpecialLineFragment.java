/*
 * A screen for a matched voice call: the user picks a location and an age range, then starts a
 * call that costs coins. Each onResume sends a socket request for the line config. On success,
 * updateBaseInfo stores the config and fills the form, and the code then either checks phone
 * authority or shows the off dialog, which closes the screen. On failure it shows a toast and
 * finishes. The start button needs the config, the record permission and maybe a one-time notice;
 * specialLine then opens either the recharge dialog or PhoneMatchingActivity with the chosen
 * filters.
 */
package com.netease.huatian.phone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONPhoneAuthority;
import com.netease.huatian.jsonbean.JSONSpecialLineInfo;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.ChargeStaticBean;
import com.netease.huatian.phone.bean.UnityEntrancePhoneStaticBean;
import com.netease.huatian.phone.bean.UnitySocketPhoneStaticBean;
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.SpecialLineAgeRangeDialog;
import com.netease.huatian.view.SpecialLinePlacePickerDialog;

/**
 * 语音专线
 */
public class PhoneSpecialLineFragment extends BaseFragment {
    private final static String TAG = "PhoneSpecialLineFragment";
    private final static int REQUEST_PAY = 101;
    /**
     * Preference key prefix. The value of Utils.getSessionToken is appended to it, so the "show
     * notice" flag is stored separately for each session token.
     */
    private final static String SIGN_NOTICE_SPECIAL_LINE = "pref_key_notify_special_line";
    private RelativeLayout mLocationLayout;
    private RelativeLayout mAgeLayout;

    private TextView mLocationText;
    private TextView mAgeText;

    private Button mSpecialLineBtn;
    private TextView mPriceText;
    private View mSvipIcon;

    /**
     * -1 means "not set yet". updateBaseInfo copies the server defaults only while both keys are
     * still -1, so a place the user picked survives the config refresh on every resume. After the
     * first load, the keys are never -1 again; 0 is used instead.
     */
    private int mProvinceKey = -1;
    private int mCityKey = -1;
    /**
     * Same -1 rule as the location keys: the server ages are applied only on the first config
     * load, and later picks from the age dialog are kept.
     */
    private int mMinAge = -1;
    private int mMaxAge = -1;

    /**
     * Config from the latest successful request. It is null until the first response arrives, and
     * the start button checks for that.
     */
    JSONSpecialLineInfo mBaseInfo;

    /**
     * Built once in updateBaseInfo with an empty selection callback. It is used only to turn the
     * initial keys into a display name.
     */
    SpecialLinePlacePickerDialog mCityDialog;

    /**
     * Set by onPaySuccess when the fragment is not resumed. onResume clears it and starts matching
     * with the balance check skipped.
     */
    private boolean mSpecialOnResuming;
    /**
     * Price copied from the config so the notice dialog can format it into its title.
     */
    private int mPrice;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_special_line_fragment, null);
        PhoneCallStatics.sendUnityStatistic("enter_specline", null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Paired with the "enter_specline" statistic sent when the view is created.
        PhoneCallStatics.sendUnityStatistic("exit_specline", null);
        super.onDestroy();
    }

    /**
     * Does nothing while mBaseInfo is null. isForce skips the balance check, and so does
     * isVipType8. Example: totalBalance 10 and price 30, not forced and not isVipType8, so the
     * recharge dialog opens. With isForce true, matching starts anyway.
     */
    private void specialLine(boolean isForce) {
        if (mBaseInfo != null) {
            L.debug(TAG, "enter_matching_special_line");
            boolean isQMonth = VipUtils.isVipType8(
                    UserInfoManager.getManager().getUserPageInfo());
            if (mBaseInfo.totalBalance < mBaseInfo.price && !isForce& !isQMonth) {
                showCoinNotEnoughDialog(mBaseInfo);
            } else {
                UnityEntrancePhoneStaticBean bean = new UnityEntrancePhoneStaticBean();
                bean.from = "specline";
                PhoneCallStatics.sendUnityStatistic("enter_match", bean);
                // Passes the current filter fields. These are either the server defaults from
                // updateBaseInfo or the user's picks from the dialogs.
                PhoneMatchingActivity.startActivity(getActivity(), "special_line", mMinAge, mMaxAge, mProvinceKey,
                        mCityKey);
            }

        }
    }

    /**
     * The notice shows only when the stored flag for this session token is true (it defaults to
     * true if absent) and the user is not isVipType8. "Forever" stores false, so the notice is
     * skipped from then on. "Once" stores true. Both choices then call specialLine(false), while
     * cancelling calls nothing.
     */
    private void callSpecialLineOrShowNoticeDialog() {
        boolean isVipType8 = VipUtils.isVipType8(UserInfoManager.getManager().getUserPageInfo());
        boolean isNeedShowInfo = PrefHelper.getBoolean2(SIGN_NOTICE_SPECIAL_LINE + Utils.getSessionToken(getActivity()), true);
        if (isNeedShowInfo && !isVipType8) {
            showForeverDialog(new MessageFragment.IBuyPeronalChatConfirmListener() {
                @Override
                public void onForeverChoice(boolean isFoever) {
                    PrefHelper.putBoolean3(SIGN_NOTICE_SPECIAL_LINE+ Utils.getSessionToken(getActivity()),!isFoever);
                    specialLine(false);
                }
            });
        } else {
            specialLine(false);
        }
    }

    /**
     * Called on every onResume and when the cost-return dialog is dismissed, so the switch state,
     * price and balance are refreshed each time.
     */
    private void requestBaseInfo() {
        PhoneCallStatics.sendUnityStatistic("specline_config_req", null);
        SocketManager.getInstance().release();
        // special line config request
        SocketManager.getInstance().sendRequest((short) 4097, (short) 14,
                new SocketBase(), new SocketMessageCallback<JSONSpecialLineInfo>(getActivity()) {
                    @Override
                    public void onSuccess(JSONSpecialLineInfo content, int id, String desc) {
                        PhoneCallStatics.sendUnityStatistic("specline_config_succ", null);
                        updateBaseInfo(content);
                        // When the switch is on, the code goes on to the authority check. When it
                        // is off, the server's closeMsg is shown, and dismissing that dialog
                        // finishes the activity.
                        if (content.on) {
                            PhoneCallStatics.sendUnityStatistic("specline_switch_on", null);
                            checkAuthority();
                        } else {
                            PhoneCallStatics.sendUnityStatistic("specline_switch_off", null);
                            showOffDialog(content.closeMsg);
                        }
                    }

                    @Override
                    public void onFailure(int id, int errorCode, String desc) {
                        PhoneCallStatics.sendUnityStatistic("specline_config_err", null);
                        // A code of -1 or an empty description falls back to the generic
                        // network-error string. Otherwise the server text is shown.
                        if (errorCode != -1 && !TextUtils.isEmpty(desc)) {
                            CustomToast.showShortText(desc);
                        } else {
                            CustomToast.showShortToast(R.string.net_err_tips);
                        }
                        // The screen cannot work without config, so the host activity is closed.
                        // The null check covers a callback that arrives after the fragment has
                        // been detached.
                        if (PhoneSpecialLineFragment.this.getActivity() != null) {
                            PhoneSpecialLineFragment.this.getActivity().finish();
                        }
                    }
                });
    }

    private void checkAuthority() {
        L.info(TAG, "checkAuthority");
        UnityEntrancePhoneStaticBean bean = new UnityEntrancePhoneStaticBean();
        bean.from = "specline";
        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right", bean);
        // phone authority request
        SocketManager.getInstance().sendRequest((short) 4101, (short) 1,
                new SocketBase(), new SocketMessageCallback<JSONPhoneAuthority>(getActivity()) {
                    @Override
                    public void onSuccess(JSONPhoneAuthority authority, int id, String desc) {
                        L.info(TAG, "check phone authority success, authority.audio = " + authority.audio);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(id);
                        bean.reason = desc;
                        bean.from = "specline";
                        bean.extra = "audio = " + authority.audio;
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_succ", bean);
                        // audio 0, or audio 2 with no message, leaves the screen as it is. Any
                        // other case shows msg in a dialog. Example: audio 2 with a message shows
                        // the dialog and keeps the screen open; audio 1 shows it and then finishes
                        // the activity.
                        if (authority.audio == 0) {
                            L.debug(TAG, "check phone authority 1");
                            return;
                        } else if (authority.audio == 2
                                   && TextUtils.isEmpty(authority.msg)) {
                            L.debug(TAG, "check phone authority 2");
                            return;
                        } else {
                            showPhoneErrorDialog(authority);
                        }
                    }

                    @Override
                    public void onFailure(int id, int errorCode, String desc) {
                        L.info(TAG, "check phone authority fail, code = " + errorCode);
                        UnitySocketPhoneStaticBean bean = new UnitySocketPhoneStaticBean();
                        bean.code = String.valueOf(errorCode);
                        bean.reason = desc;
                        bean.from = "specline";
                        PhoneCallStatics.sendUnityStatistic("get_voice_chat_right_err", bean);
                        if (errorCode != -1 && !TextUtils.isEmpty(desc)) {
                            CustomToast.showShortText(desc);
                        } else {
                            CustomToast.showShortText(ResUtil.getString(R.string.net_err_tips));
                        }
                        if (PhoneSpecialLineFragment.this.getActivity() != null) {
                            PhoneSpecialLineFragment.this.getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Stores the config and fills the form. Location and age are filled only on the first load,
     * because of the -1 rule. Price and SVIP display are refreshed on every call.
     */
    private void updateBaseInfo(JSONSpecialLineInfo content) {
        mBaseInfo = content;
        if (mProvinceKey == -1 && mCityKey == -1) {
            try {
                // Province is parsed into temp first, so mProvinceKey stays -1 until city also
                // parses. Any parse failure sets both keys to 0. Example: province "3" and city
                // "-1" give 3 and 0. Province "-1" gives 0 and 0, whatever the city is.
                int temp = Integer.parseInt(content.province);
                mCityKey = Integer.parseInt(content.city);
                mProvinceKey = temp;
                if (mProvinceKey == -1) {
                    mProvinceKey = 0;
                    mCityKey = 0;
                }
                if (mCityKey == -1) {
                    mCityKey = 0;
                }
            } catch (Exception e) {
                L.error(e);
                mProvinceKey = 0;
                mCityKey = 0;
            }
            mCityDialog = new SpecialLinePlacePickerDialog(getActivity(),
                    getString(R.string.choose_zoom), mProvinceKey, mCityKey) {

                @Override
                public void onPlaceSelected(String displayedName, int provinceIndex, int cityIndex) {

                }
            };
            // The picker resolves the name for the current indices. The "no limit" text from the
            // picker is replaced with the single-form string, the same mapping used in the
            // location click handler.
            String selectedName = mCityDialog.getSelectedName(mProvinceKey, mCityKey);
            if (getString(R.string.no_limit_double).equals(selectedName)) {
                mLocationText.setText(R.string.no_limit_one);
            } else {
                mLocationText.setText(selectedName);
            }
        }
        // Applied only while both ages are unset, so an age range the user picked is not
        // overwritten on later refreshes.
        if (mMinAge == -1 && mMaxAge == -1) {
            mMinAge = Integer.parseInt(content.ageMin);
            mMaxAge = Integer.parseInt(content.ageMax);
            mAgeText.setText(ProfileMapUtils.getAgeRangeText(getActivity(), mMinAge, mMaxAge));
        }
        mPrice = content.price;
        mPriceText.setText(content.price + getString(R.string.icon));
        // This local is the user's page info, not the line config field it shadows. It is used
        // only for the vipType check.
        JSONUserPageInfo mBaseInfo = UserInfoManager.getManager().getUserPageInfo();
        // vipType "8" shows the SVIP icon and replaces the price with the free-call text.
        // Otherwise the price text reads the price followed by the coin unit string.
        if (mBaseInfo != null && "8".equals(mBaseInfo.vipType)) {
            mSvipIcon.setVisibility(View.VISIBLE);
            mPriceText.setText(R.string.vip_free_call);
        } else {
            mSvipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Not cancelable, so only its two buttons close it. Each button sends its own statistic or
     * opens the charge flow with this config's dealId.
     */
    private void showCoinNotEnoughDialog(final JSONSpecialLineInfo lineInfo) {
        ChargeStaticBean bean = new ChargeStaticBean();
        bean.productName = getString(R.string.special_line);
        bean.dealId = String.valueOf(lineInfo.dealId);
        PhoneCallStatics.sendUnityStatistic("vc_recharge_alert", bean);

        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_two_button_dialog, null);
        TextView messageText = (TextView) dialogView.findViewById(R.id.message);
        TextView positiveBtn = (TextView) dialogView.findViewById(R.id.positive_button);
        TextView negativeBtn = (TextView) dialogView.findViewById(R.id.negative_button);
        messageText.setText(R.string.txt_coin_not_enghou);
        positiveBtn.setText(R.string.txt_go_to_charge);
        negativeBtn.setText(R.string.cancel);
        dialogView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Passes the shortfall as the amount to charge. Example: price 30 and totalBalance
                // 10 pass "20", along with "30" and "10" as price and balance.
                PayOrderHelper.openCoinListFromActivity(getActivity(), String.valueOf(lineInfo.price - lineInfo.totalBalance),
                        PhoneSpecialLineFragment.this.getString(R.string.special_line),
                        String.valueOf(lineInfo.price), String.valueOf(lineInfo.totalBalance),
                        String.valueOf(lineInfo.dealId), "charge_coin_voicechat_match_privateline");
            }
        });
        dialogView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ChargeStaticBean bean = new ChargeStaticBean();
                bean.productName = getString(R.string.special_line);
                bean.dealId = String.valueOf(lineInfo.dealId);
                PhoneCallStatics.sendUnityStatistic("vc_recharge_cancel", bean);
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * The listener is called only from the two confirm buttons. Tapping the root view, the cancel
     * button or outside the dialog just dismisses it, so specialLine is not reached.
     */
    private void showForeverDialog(final MessageFragment.IBuyPeronalChatConfirmListener listener) {
        final HTCustomDialog mBuyPeronalChatDialog = new HTCustomDialog(getActivity());
        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.buy_personal_chat,
                null); // 选择弹出框

        TextView buy_chat_title = (TextView) dialogview.findViewById(R.id.buy_chat_title);
        ((TextView)dialogview.findViewById(R.id.buy_chat_confirm_once)).setText(R.string.ok);
        buy_chat_title.setText(ResUtil.getFormattedString(R.string.txt_first_special_line,String.valueOf(mPrice)));

        dialogview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mBuyPeronalChatDialog.dismiss();
            }

        });
        dialogview.findViewById(R.id.buy_chat_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mBuyPeronalChatDialog.dismiss();
                    }

                });
        dialogview.findViewById(R.id.buy_chat_confirm_once)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // false here makes the caller store true, so the notice appears again on
                        // the next start.
                        listener.onForeverChoice(false);
                        mBuyPeronalChatDialog.dismiss();
                    }
                });
        dialogview.findViewById(R.id.buy_chat_confirm_forever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onForeverChoice(true);
                mBuyPeronalChatDialog.dismiss();
            }
        });
        mBuyPeronalChatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        mBuyPeronalChatDialog.setCancelable(true);
        mBuyPeronalChatDialog.setCanceledOnTouchOutside(true);
        mBuyPeronalChatDialog.setContentView(dialogview);
        mBuyPeronalChatDialog.show();
    }

    private void showPhoneErrorDialog(final JSONPhoneAuthority authority) {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View button_view = LayoutInflater.from(getActivity()).inflate(R.layout.phone_one_button_dialog, null);
        TextView messageText = (TextView) button_view.findViewById(R.id.message);
        messageText.setText(authority.msg);
        TextView mIKnowTV = (TextView) button_view.findViewById(R.id.neutral_button);
        mIKnowTV.setText(R.string.i_know);
        button_view.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // audio 2 lets the user stay on the screen after reading the message. Every other
                // value closes the activity.
                if (authority.audio != 2) {
                    getActivity().finish();
                }
            }
        });
        dialog.setContentView(button_view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is asynchronous, so a deferred launch below still uses the mBaseInfo already
        // held. Passing isForce true keeps a stale balance from blocking it.
        requestBaseInfo();
        if (mSpecialOnResuming) {
            mSpecialOnResuming = false;
            specialLine(true);
        }
    }

    /**
     * Not cancelable, and any dismissal finishes the host activity, so the OK button is the only
     * way out and it always leaves the screen.
     */
    public void showOffDialog(String message) {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.phone_one_button_dialog, null);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        messageText.setText(message);
        TextView okBtn = (TextView) view.findViewById(R.id.neutral_button);
        okBtn.setText(R.string.cost_return_ok);
        view.findViewById(R.id.neutral_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void initViews(View view) {
        getActionBarHelper().setTitle(getString(R.string.special_line));

        mLocationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
        mAgeLayout = (RelativeLayout) view.findViewById(R.id.age_layout);
        mLocationText = (TextView) view.findViewById(R.id.location_text);
        mAgeText = (TextView) view.findViewById(R.id.age_text);
        mSpecialLineBtn = (Button) view.findViewById(R.id.special_line_btn);
        mPriceText = (TextView) view.findViewById(R.id.price_text);
        mSvipIcon = view.findViewById(R.id.svip_icon);

        mLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the current keys. A selection writes the new indices
                // straight into the fields that specialLine passes to matching.
                new SpecialLinePlacePickerDialog(getActivity(), getString(R.string.choose_zoom),
                        mProvinceKey, mCityKey) {

                    @Override
                    public void onPlaceSelected(String displayedName, int provinceIndex, int cityIndex) {
                        PhoneSpecialLineFragment.this.mProvinceKey = provinceIndex;
                        PhoneSpecialLineFragment.this.mCityKey = cityIndex;
                        if (PhoneSpecialLineFragment.this.getString(R.string.no_limit_double).equals(displayedName)) {
                            PhoneSpecialLineFragment.this.mLocationText.setText(PhoneSpecialLineFragment.this.getString(R.string.no_limit_one));
                        } else {
                            PhoneSpecialLineFragment.this.mLocationText.setText(displayedName);
                        }
                    }
                }.show();
            }
        });
        mAgeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is seeded with the current range. Confirming replaces both ages and
                // the displayed text.
                new SpecialLineAgeRangeDialog(getActivity(), getString(R.string.choose_age_range), mMinAge, mMaxAge) {

                    @Override
                    public void onConfirm(String ageRangeText, int minAge, int maxAge) {
                        PhoneSpecialLineFragment.this.mAgeText.setText(ageRangeText);
                        PhoneSpecialLineFragment.this.mMinAge = minAge;
                        PhoneSpecialLineFragment.this.mMaxAge = maxAge;
                    }
                }.show();
            }
        });
        mSpecialLineBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the config arrives, the button only shows a loading toast. After that, it
                // requests the record permission, and a denial does nothing.
                if (mBaseInfo != null) {
                    AudioPermissionUtils.requestRecordPermission(getActivity(), new Action.Action0<Boolean>() {
                        @Override
                        public void invoke(Boolean grantedPermission) {
                            if (grantedPermission) {
                                callSpecialLineOrShowNoticeDialog();
                            }
                        }
                    });
                } else {
                    PhoneCallStatics.sendUnityStatistic("specline_press_btn_too_early", null);
                    CustomToast.showShortText(getString(R.string.txt_loading));
                }
            }
        });
    }

    /**
     * Shows a message formatted with mBaseInfo.price, so mBaseInfo must already be set. Dismissing
     * it requests the config again to pick up the new balance.
     */
    public void onCostReturn(Object payTitle) {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.phone_one_button_dialog, null);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        String message = getString(R.string.special_line_cost_return, mBaseInfo.price);
        messageText.setText(message);
        TextView okBtn = (TextView) view.findViewById(R.id.neutral_button);
        okBtn.setText(R.string.cost_return_ok);
        view.findViewById(R.id.neutral_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                requestBaseInfo();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onPaySuccess(boolean isSuccess, String dealId) {
        // Acts only on success, and only when dealId matches mPayingDealId; TextUtils.equals
        // treats two nulls as equal. If resumed, it starts right away; otherwise it sets the flag
        // that onResume consumes.
        if (isSuccess && TextUtils.equals(dealId, mPayingDealId)) {
            ChargeStaticBean bean = new ChargeStaticBean();
            bean.productName = getString(R.string.special_line);
            bean.dealId = mPayingDealId;
            PhoneCallStatics.sendUnityStatistic("vc_recharge_succ", bean);
            if (isResumed()) {
                specialLine(true);
            } else {
                mSpecialOnResuming = true;
            }
        }
    }

    public void onQuitSpecialLine() {
        // The null check covers a call that arrives after the fragment has been detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Compared against the dealId reported in onPaySuccess.
     */
    private String mPayingDealId;
}
