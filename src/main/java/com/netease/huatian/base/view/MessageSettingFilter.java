/*
 * Binds a message-filter settings view to three server-side switches: a real-photo filter, a
 * credit-rank filter and a partner-condition filter. initViews finds the views, registers this
 * object for clicks and then copies the current state from Notifier into the checkboxes. Each
 * click that changes a setting starts a loader through the host fragment's LoaderManager.
 * onCreateLoader shows a shared progress dialog and returns a background loader that calls
 * SettingDataApi. onLoadFinished then flips the local Notifier state and refreshes the views, or
 * shows an error. initViews must run before any click, updateValue or loader result, because every
 * view field stays null until it does.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.StartActivityManager;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUpdateCreditSetting;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.ask.view.AskFragment;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.setting.SettingDataApi;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

/**
 * The passed-in fragment owns the LoaderManager, and this object is registered as the callbacks
 * for every loader id below, so these ids share an id space with any other loader that fragment
 * runs.
 */
public class MessageSettingFilter implements View.OnClickListener ,LoaderManager.LoaderCallbacks<JSONBase>{
    protected final String TAG = getClass().getName();

    public final static int MESSAGE_SETTING_REQUEST = 110;

    private Activity mActivity;
    private View mRealPhoto_container;
    private View mHigherCredit_container;
    private View mFriendsCondition_container;
    private View mHigherCreditSecond_container;
    private View mFriendsConditionSecond_container;

    private CheckBox mRealPhoto_cb;
    private CheckBox mHigherCredit_cb;
    private CheckBox mFriendsCondition_cb;

    private TextView mHigherCreditSecond_tv;
    private TextView mFriendsConditionSecond_tv;

    private Notifier mNotifier;
    /**
     * Name of the shared-preferences file behind getStoreStatus and updateStoredStatus; booleans
     * are stored there by string key.
     */
    public final static String MESSAGE_SETTING_SP = "message_setting_sp";
    /**
     * Used as a mode key for showOrHideSecondView and compared with equals; it is never written to
     * preferences in this class.
     */
    public final String FRIENDS_CONDITION_SP = "friends_condition_sp";

    /**
     * Labels from R.array.credit_rank, loaded in initViews; the credit loaders compare label text
     * against them, so index 0 yields the high-credit-only flag and index 1 the high-and-middle
     * flag.
     */
    private String[] mCredits;
    private BaseCornerPopWindow mPopWindow;


    /**
     * One id per request type, each with a case in onCreateLoader and onLoadFinished; REAL_PHOTO,
     * FRIENDS_CONDITION and HIGHER_CREDIT toggle a switch, while HIGHER_CREDIT_CHOOSE sends a rank
     * picked in the wheel dialog.
     */
    private static final int LOADER_ID_REAL_PHOTO = 0x2;
    private static final int LOADER_ID_FRIENDS_CONDITION = 0x3;
    private static final int LOADER_ID_HIGHER_CREDIT = 0x4;
    private static final int LOADER_ID_HIGHER_CREDIT_CHOOSE = 0x5;

    /**
     * Created lazily on the first onCreateLoader call and made non-cancellable; each known loader
     * id shows it, and onLoadFinished dismisses it.
     */
    private CustomProgressDialog mCustomProgressDialog;
    public static final String REAL_PHOTO_SP = "real_photo_sp";
    public static final String CREDIT_RANK_SP = "credit_rank_sp";
    /**
     * Bundle key that carries the chosen wheel label from showCreditRankDialog to the
     * HIGHER_CREDIT_CHOOSE loader.
     */
    private final String CURRENT_CREDIT_ITEM = "current_credit_item";
    public final String ONLY_HIGH_CREDIT_SP = "only_high_credit_sp";
    public final String HIGH_MID_CREDIT_SP = "high_mid_credit_sp";

    private BaseFragment mFragment;
    /**
     * Only stores references and builds the Notifier; the views are bound later, in initViews.
     */
    public MessageSettingFilter(Activity activity,BaseFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        mNotifier = new Notifier(activity);
    }


    /**
     * Builds the text for the partner-condition row: age first, then only the first set group
     * among height, education and salary, because each of those groups returns right after
     * appending. Segments are joined with ";\t", and a null info yields an empty builder.
     */
    private StringBuilder constructFriendsCondition(JSONUserPageInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info == null)
            return sb;

        // The start age is appended as raw text. If the end age does not parse, the start stays in
        // the text without any suffix, and an end of 0 or less reads as "and above" when the start
        // is above 0; with neither bound set the age reads as no limit.
        sb.append(info.reqAgeStart);
        try {
            int ageEnd = Integer.valueOf(info.reqAgeEnd);
            // Example: start "25", end "30" gives "25-30岁"; start "25", end "0" gives "25岁以上".
            if (ageEnd > 0) {
                sb.append("-").append(info.reqAgeEnd).append("岁");
            } else if (Integer.valueOf(info.reqAgeStart) > 0) {
                sb.append("岁以上");
            } else {
                // Clears the start age that was already appended, so the no-limit text replaces it
                // instead of following it.
                sb.setLength(0);
                sb.append(getActivity().getString(R.string.no_limit));
            }
        } catch (Exception e) {
            L.error(TAG, "method->constructFriendsCondition,age exception: " + e);
        }

        try {

            // Both bounds are parsed before any branch, so a non-numeric end skips height entirely
            // even when the start is valid, and control falls through to education. Example: 160
            // and 175 give ";\t160-175cm" and return, so education and salary are left out.
            int heightStart = Integer.valueOf(info.reqHeightStart);
            int heightEnd = Integer.valueOf(info.reqHeightEnd);
            if (heightStart > 0 && heightEnd > 0) {
                sb.append(";\t").append(info.reqHeightStart).append("-").append(info.reqHeightEnd).append("cm");
                return sb;
            } else if (heightStart > 0 && heightEnd <= 0) {
                sb.append(";\t").append(info.reqHeightStart).append("cm以上");
                return sb;
            } else if (heightStart <= 0 && heightEnd > 0) {
                sb.append(";\t").append(info.reqHeightEnd).append("cm以下");
                return sb;
            }
        } catch (Exception e) {
            L.error(TAG, "method->constructFriendsCondition,heigh exception: " + e);
        }


        // "0" means no requirement. Any other value must parse to an index from 1 to length-1 of
        // degree_ranges. For example, "3" appends educations[3] and returns. A value out of range
        // or non-numeric falls through to salary.
        if (!"0".equals(info.reqEducation)) {
            String[] educations = getActivity().getResources().getStringArray(R.array.degree_ranges);
            try{
                int edu = Integer.parseInt(info.reqEducation);
                if (edu > 0 && edu < educations.length) {
                    sb.append(";\t").append(educations[edu]);
                    return sb;
                }
            }catch (Exception e){
                L.error(TAG, "method->constructFriendsCondition,education exception: " + e);
            }
        }

        // Salary codes map to incomesNumber entries shifted by one, and -1 maps to entry 1.
        // Example: start "2", end "4" gives entries 3 and 5. Both entries are looked up before the
        // "0" checks, so an out-of-range index on either side throws and drops the whole salary
        // segment. When both codes are "0", nothing is appended.
        try{
            String[] douBleIncomes = getActivity().getResources().getStringArray(R.array.incomesNumber);
            int startIndex = Integer.parseInt(info.reqSalaryStart);
            int endIndex = Integer.parseInt(info.reqSalaryEnd);
            if(-1 != endIndex){
                endIndex++;
            } else {
                endIndex = 1;
            }
            String start = douBleIncomes[startIndex == -1 ? 1 : startIndex+1];
            String end = douBleIncomes[endIndex];

            if (!"0".equals(info.reqSalaryStart) && !"0".equals(info.reqSalaryEnd)) {
                sb.append(";\t").append(start).append("-")
                        .append(end).append("元");
            } else if (!"0".equals(info.reqSalaryStart) && "0".equals(info.reqSalaryEnd)) {
                sb.append(";\t").append(start).append("元以上");
            } else if ("0".equals(info.reqSalaryStart) && !"0".equals(info.reqSalaryEnd)) {
                sb.append(";\t").append(end).append("元以下");
            }
        }catch (Exception e){
            L.error(TAG, "method->constructFriendsCondition,salary exception: " + e);
        }

        return sb;
    }

    /**
     * The rank kept by Notifier. In this class, 0 means the filter is off, 1 shows the
     * high-and-middle text and 2 shows the high-only text.
     */
    private int getCreditRank() {
        return mNotifier.getCreditRank(mActivity);
    }

    private void handleCreditRank() {
        showCreditRankDialog();
    }

    /**
     * The checkbox is not toggled here; the local state and the view change only when the server
     * reply arrives in onLoadFinished.
     */
    private void handleUserCredit() {
        startLoader(LOADER_ID_HIGHER_CREDIT, null);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Notifier getNotifier() {
        return mNotifier;
    }

    /**
     * The filter is stored as an int. Only 1 counts as on.
     */
    private boolean isRealPhoto() {
        return (mNotifier.getNoAvatarFilter() == 1);
    }

    /**
     * Copies the Notifier flags and the user's partner conditions into the views. The
     * partner-condition row is visible only while its checkbox is checked, and updateCreditView
     * handles the credit row.
     */
    private void resetValue() {
        if (null != mActivity) {
            boolean realPhoto = isRealPhoto();
            boolean friendsCondition = mNotifier.isBlockUnwanted();

            mRealPhoto_cb.setChecked(realPhoto);
            updateCreditView();
            mFriendsCondition_cb.setChecked(friendsCondition);
            if(mFriendsCondition_cb.isChecked()){
                mFriendsConditionSecond_container.setVisibility(View.VISIBLE);
            }else{
                mFriendsConditionSecond_container.setVisibility(View.GONE);
            }
            updateFriendsCondition(UserInfoManager.getManager().getUserPageInfo());

            L.debug(TAG, "method->" + "resetValue,realPhoto: " + realPhoto + " friendsCondition: " + friendsCondition);
        }
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getStoreStatus(String key) {
        return PrefHelper.getSharedPrefs(MESSAGE_SETTING_SP).getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    private void updateStoredStatus(String key, boolean value) {
        PrefHelper.getSharedPrefs(MESSAGE_SETTING_SP).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * The chat-up entry is optional and null-checked. The other views are assumed to exist in the
     * layout. mCredits must be loaded before any credit loader runs, because those loaders read it
     * in the background.
     */
    public void initViews(View view) {
        mRealPhoto_container = view.findViewById(R.id.real_photo_container);
        mHigherCredit_container = view.findViewById(R.id.higher_credit_container);
        mFriendsCondition_container = view.findViewById(R.id.friends_condition_container);
        mHigherCreditSecond_container = view.findViewById(R.id.higher_credit_second_container);
        mFriendsConditionSecond_container = view.findViewById(R.id.friends_condition_second_container);

        mRealPhoto_cb = (CheckBox) view.findViewById(R.id.real_photo_cb);
        mHigherCredit_cb = (CheckBox) view.findViewById(R.id.higher_credit_cb);
        mFriendsCondition_cb = (CheckBox) view.findViewById(R.id.friends_condition_cb);

        mHigherCreditSecond_tv = (TextView) view.findViewById(R.id.higher_credit_second_tv);
        mFriendsConditionSecond_tv = (TextView) view.findViewById(R.id.friends_condition_second_tv);

        View chatUpSetting = view.findViewById(R.id.llyt_chat_up_setting);
        if (null != chatUpSetting) {
            chatUpSetting.setOnClickListener(this);
        }

        mRealPhoto_container.setOnClickListener(this);
        mHigherCredit_container.setOnClickListener(this);
        mFriendsCondition_container.setOnClickListener(this);
        mHigherCreditSecond_container.setOnClickListener(this);
        mFriendsConditionSecond_container.setOnClickListener(this);

        mCredits = mActivity.getResources().getStringArray(R.array.credit_rank);
        resetValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the ask screen and dismisses the pop window given to setPopWindow, if any; the
            // local variable shadows the field but holds the same value.
            case R.id.llyt_chat_up_setting:
                AskFragment.startAskFragment(getActivity());
                BaseCornerPopWindow mPopWindow = this.mPopWindow;
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                break;
            // The container stays unclickable until restoreClickAction runs in onLoadFinished, so
            // repeated taps cannot start overlapping toggles.
            case R.id.real_photo_container:
                //报备埋点
                mRealPhoto_container.setClickable(false);
                AnchorUtil.report(v.getContext(), "block_message", "avatar");
                startLoader(LOADER_ID_REAL_PHOTO, null);
                break;
            case R.id.higher_credit_container:
                handleUserCredit();
                break;
            // The second credit row opens the wheel picker, while the main credit row toggles the
            // filter directly.
            case R.id.higher_credit_second_container:
                handleCreditRank();
                break;
            case R.id.friends_condition_container:
                showFriendsConditionDilog();
                break;
            case R.id.friends_condition_second_container:
                StartActivityManager.openProfileDetail(mActivity, "channel_match");
                break;
            default:
                break;
        }
    }

    /**
     * For vipType 0 or 7 nothing is toggled; the dialog only offers the VIP product page, labelled
     * "open" for 0 and "upgrade" for 7. Other types refresh the summary text, lock the container
     * and send the toggle.
     */
    private void showFriendsConditionDilog() {

        int vipType = VipUtils.getVipType();

        if (vipType == 0 || vipType == 7) { // 小于vip
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessageRes(R.string.unwanted_message);
            dialog.setLeftButton(R.string.negative_button, null);
            dialog.setRightButtonText(getActivity().getString(vipType == 0 ? R.string.open_vip : R.string.upgrade_vip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnchorUtil.reportVipGuide(getActivity(), 12);
                    VipMemberProductFragment.startWithBuyFrom(getActivity(),
                            "message_condition", null, "svip_only_admit_consensus_message");
                }
            });
            dialog.show();
        } else {
            updateFriendsCondition(UserInfoManager.getManager().getUserPageInfo());
            mFriendsCondition_container.setClickable(false);
            // 非共识消息屏蔽开关
            // 报备埋点
            AnchorUtil.report(mActivity, "block_message", "unwanted");
            startLoader(LOADER_ID_FRIENDS_CONDITION, null);
        }
    }

    /**
     * Does nothing when the activity or the fragment is null. restartLoader replaces an existing
     * loader so the new Bundle is used, and forceLoad starts the background call right away.
     */
    public void startLoader(int id, Bundle bundle) {
        if (null != getActivity() && null != mFragment) {
            Loader loader = null;
            if (mFragment.getLoaderManager().getLoader(id) == null) {
                loader = mFragment.getLoaderManager().initLoader(id, bundle, this);
            } else {
                loader = mFragment.getLoaderManager().restartLoader(id, bundle, this);
            }
            if (null != loader) {
                loader.forceLoad();
            }
        }
    }

    @Override
    public Loader<JSONBase> onCreateLoader(final int id, final Bundle args) {
        // A single dialog instance is reused for every request, so a second request shows the same
        // dialog again.
        if (null == mCustomProgressDialog) {
            mCustomProgressDialog = new CustomProgressDialog(getActivity());
            mCustomProgressDialog.setCanceledOnTouchOutside(false);
            mCustomProgressDialog.setCancelable(false);
        }
        switch (id) {
            case LOADER_ID_REAL_PHOTO: {
                mCustomProgressDialog.show();
                // The state is captured on the main thread, and the request asks for its opposite;
                // the local flag flips only after a successful reply.
                final boolean showReal = (mNotifier.getNoAvatarFilter() == 1);
                return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                    @Override
                    public JSONBase loadInBackground() {
                        return SettingDataApi.updateInvalidAvatarFilter(getContext(), !showReal);
                    }
                };
            }
            case LOADER_ID_HIGHER_CREDIT: {
                mCustomProgressDialog.show();
                // Example: with rank 1 or 2 the request sends (0,0) and switches the filter off.
                // With rank 0, the second row's label picks the flags: mCredits[0] sends (1,0),
                // mCredits[1] sends (0,1), and any other label sends (0,0).
                final int creditRank = getCreditRank();
                return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                    @Override
                    public JSONBase loadInBackground() {
                        int highCredit = 0, middleCredit = 0;
                        // a rank is set: switch the filter off with both values at 0
                        if (creditRank != 2 && creditRank != 1) {
                            CharSequence credit;
                            if ((credit = mHigherCreditSecond_tv.getText()) != null) {
                                String creditStr = credit.toString();
                                if (creditStr.equals(mCredits[0])) {
                                    highCredit = 1;
                                } else if (creditStr.equals(mCredits[1])) {
                                    middleCredit = 1;
                                }
                            } else {
                                L.error(TAG, "credit_str is error,content: " + credit);
                            }

                        }
                        return SettingDataApi.updateHigherCreditSetting(getContext(), highCredit, middleCredit);
                    }
                };
            }
            case LOADER_ID_HIGHER_CREDIT_CHOOSE: {
                mCustomProgressDialog.show();
                return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                    @Override
                    public JSONBase loadInBackground() {
                        int highCredit = 0, middleCredit = 0;
                        // A null result reaches onLoadFinished as missing data: the dialog closes
                        // and nothing else changes, and no toast is shown.
                        if (null == args) {
                            return null;
                        }
                        CharSequence credit = args.getString(CURRENT_CREDIT_ITEM);
                        if (credit != null) {
                            String creditStr = credit.toString();
                            if (creditStr.equals(mCredits[0])) {
                                highCredit = 1;
                            } else if (creditStr.equals(mCredits[1])) {
                                middleCredit = 1;
                            }
                        } else {
                            L.error(TAG, "credit_str is error,content: " + credit);
                        }
                        return SettingDataApi.updateHigherCreditSetting(getContext(), highCredit, middleCredit);
                    }
                };
            }
            case LOADER_ID_FRIENDS_CONDITION: {
                mCustomProgressDialog.show();
                // As with the photo filter, the request asks for the opposite of the captured
                // flag.
                final boolean notMeet = mNotifier.isBlockUnwanted();
                return new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
                    @Override
                    public JSONBase loadInBackground() {
                        return SettingDataApi.updateNotMeetRequireFilter(getContext(), !notMeet);
                    }
                };
            }
            default:
                return null;
        }
    }

    /**
     * The dialog is dismissed and the containers are unlocked before the null checks, so the UI is
     * never left locked, even on a null result or a detached activity.
     */
    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
        restoreClickAction(loader.getId());
        if (null == getActivity() || null == data) {
            return;
        }

        boolean isSuccess = data.isSuccess();
        final int id = loader.getId();
        boolean currentValue;
        restoreClickAction(id);
        if (!isSuccess) {
            // These two codes get the credit-upgrade dialog with the server's message; every other
            // failure gets a toast.
            if ("1201".equals(data.code) || "1202".equals(data.code)) {
                showUpgradeCreditDialog(getActivity(), data.apiErrorMessage);
            } else {
                showErrorTips(data);
            }
            return;
        }
        switch (id) {
            case LOADER_ID_FRIENDS_CONDITION: {
                currentValue = mNotifier.isBlockUnwanted();
                // Flips the flag relative to its current value, which matches the opposite value
                // that onCreateLoader requested.
                mNotifier.setBlockUnwanted(!currentValue);
                toggleUI(mFriendsCondition_cb, !currentValue);
                showOrHideSecondView(FRIENDS_CONDITION_SP);
                break;
            }
            case LOADER_ID_REAL_PHOTO: {
                toggleRealPhotoValue();
                final boolean checked = isRealPhoto();
                toggleUI(mRealPhoto_cb, checked);

                break;
            }
            case LOADER_ID_HIGHER_CREDIT_CHOOSE:
            case LOADER_ID_HIGHER_CREDIT: {
                // The reply carries the resulting flags, and they are stored as the new rank. A
                // reply of any other type only refreshes the view from the rank already stored.
                if (data instanceof JSONUpdateCreditSetting) {
                    JSONUpdateCreditSetting settings = (JSONUpdateCreditSetting) data;
                    int onlyReceive = settings.getOnlyReceiveHighCreditMsg();
                    int highMid = settings.getReceiveHighAndMiddleCreditMsg();
                    mNotifier.saveCreditRank(mActivity, onlyReceive, highMid);
                }
                updateCreditView();
                break;
            }
        }

    }

    /**
     * A null or empty server message falls back to R.string.no_interested_failed, and the toast is
     * throttled.
     */
    private void showErrorTips(JSONBase data) {
        if (mActivity != null) {
            String tips = data != null ? data.getErrorMessage() : "";
            if (TextUtils.isEmpty(tips)) {
                tips = mActivity.getString(R.string.no_interested_failed);
            }
            CustomToast.showThrottledShortText(mActivity, tips);
        }
    }

    /**
     * Nothing in this class holds on to a loader result, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<JSONBase> loader) {

    }

    /**
     * Optional; only the chat-up click uses it.
     */
    public void setPopWindow(BaseCornerPopWindow popWindow) {
        this.mPopWindow = popWindow;
    }

    /**
     * Only the photo and partner-condition containers are locked while a request runs, so the
     * credit ids have nothing to unlock.
     */
    private void restoreClickAction(int id) {
        switch (id){
            case LOADER_ID_REAL_PHOTO :
                mRealPhoto_container.setClickable(true);
                break;
            case LOADER_ID_FRIENDS_CONDITION :
                mFriendsCondition_container.setClickable(true);
                break;
        }
    }

    /**
     * 1 becomes 0, and any other value becomes 1.
     */
    private void toggleRealPhotoValue() {
        if (mNotifier.getNoAvatarFilter() == 1) {
            mNotifier.setNoAvatarFilter(0);
        } else {
            mNotifier.setNoAvatarFilter(1);
        }
    }

    /**
     * Does nothing once the activity reference is null.
     */
    protected void toggleUI(CheckBox cb, boolean curValue) {
        if (mActivity != null) {
            cb.setChecked(curValue);
            L.debug(TAG, "method->" + "toggleUI, curValue: " + curValue);
        }
    }

    /**
     * Any non-zero rank checks the box and shows the second row. Rank 2 shows the high-only text,
     * and every other rank, 0 included, shows the high-and-middle text.
     */
    private void updateCreditView() {
        int creditRank;
        creditRank = getCreditRank();
        if (creditRank != 0) {
            mHigherCredit_cb.setChecked(true);
            mHigherCreditSecond_container.setVisibility(View.VISIBLE);
        } else {
            mHigherCredit_cb.setChecked(false);
            mHigherCreditSecond_container.setVisibility(View.GONE);
        }

        if (creditRank == 1) {
            mHigherCreditSecond_tv.setText(R.string.high_middle_credit_rank);
        } else if (creditRank == 2) {
            mHigherCreditSecond_tv.setText(R.string.high_credit_rank);
        } else {
            mHigherCreditSecond_tv.setText(R.string.high_middle_credit_rank);
        }
    }

    /**
     * The wheel view is looked up only after setCustomViewRes has inflated it. Rank 2 preselects
     * index 1, and any other rank preselects 0. On confirm, a label equal to the row's current
     * text sends nothing; otherwise the label travels in the Bundle to the CHOOSE loader.
     */
    private void showCreditRankDialog() {
        if (null == mActivity) {
            return;
        }
        CustomDialog dialog = new CustomDialog(mActivity);
        dialog.setDialogTitleRes(R.string.credit_dialog_title);
        dialog.setCustomViewRes(R.layout.string_item_layout);

        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.string_item);
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mCredits));
        wheelView.setViewWidth(150);
        int creditRank = getCreditRank();
        int curItem = creditRank;

        if (curItem == 2) {
            curItem = 1;
        } else {
            curItem = 0;
        }
        wheelView.setCurrentItem(curItem);
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = mCredits[wheelView.getCurrentItem()];
                CharSequence credit_str;
                if ((credit_str = mHigherCreditSecond_tv.getText()) != null && credit_str.toString().equals(content)) {
                    L.info(TAG, "method->showCreditRankDialog,onclick it is the same");
                    return;
                }
                Bundle args = new Bundle();
                args.putString(CURRENT_CREDIT_ITEM, content);
                startLoader(LOADER_ID_HIGHER_CREDIT_CHOOSE, args);
            }
        });
        dialog.setLeftButton(R.string.negative_button, null);
        dialog.show();
    }

    /**
     * Public way to re-read all state into the views. It needs initViews to have run first.
     */
    public void updateValue() {
        resetValue();
    }

    private void updateFriendsCondition(JSONUserPageInfo info) {
        StringBuilder sb = constructFriendsCondition(info);
        mFriendsConditionSecond_tv.setText(sb.toString());
    }

    /**
     * Lets callers push new partner conditions into the row text without re-reading the other
     * switches.
     */
    public void changeFriendsCondition(JSONUserPageInfo info) {
        updateFriendsCondition(info);
    }

    /**
     * In credit mode the row shows only for rank 1 or 2; in friends mode it follows
     * Notifier.isBlockUnwanted.
     */
    private void showOrHideSecondView(String mode) {
        if (null != mode) {
            if (mode.equals(CREDIT_RANK_SP)) {
                int creditRank = getCreditRank();
                if (creditRank == 1 || creditRank == 2) {
                    mHigherCreditSecond_container.setVisibility(View.VISIBLE);
                } else {
                    mHigherCreditSecond_container.setVisibility(View.GONE);
                }
            } else if (mode.equals(FRIENDS_CONDITION_SP)) {
                if (mNotifier.isBlockUnwanted()) {
                    mFriendsConditionSecond_container.setVisibility(View.VISIBLE);
                } else {
                    mFriendsConditionSecond_container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The left button opens CreditFragment through a BaseFragmentActivity intent built with the
     * application context and started from the passed activity. The right button opens the VIP
     * product page. The returned dialog is already showing.
     */
    private Dialog showUpgradeCreditDialog(final Activity activity, String content) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(content);
        dialog.setLeftButton(R.string.upgrade_credit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = SingleFragmentHelper.createIntentByName(activity.getApplicationContext(),
                        CreditFragment.class.getName(), "CreditFragment", null, null, BaseFragmentActivity.class);
                activity.startActivity(intent);
            }
        });
        SpannableString ss = new SpannableString(activity.getString(R.string.go_to_become_vip));
        // Makes the whole button text bold.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        dialog.setRightButtonText(ss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VipMemberProductFragment.startWithBuyFrom(getActivity(),
                        "message_condition", null, "svip_only_highcredit");
            }
        });
        dialog.show();
        return dialog;
    }
}
