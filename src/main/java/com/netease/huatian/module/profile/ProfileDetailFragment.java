/*
 * Shows and edits a user's profile as a list of items under a completion-percent header. onCreate
 * reads the user id and cached info and builds the presenter. onResume asks it to load, and the
 * result comes back in onProfileLoaded, which fills the adapter and animates the progress bar.
 * Tapping a row opens ProfileUtils.showEditor with valueListener, which calls
 * presenter.updateItem, and the presenter reports back in onItemUpdated, which rewrites that row's
 * text and updates the flags. onBackPressed uses isRequesting, isLuckyDialogShown and a once-a-day
 * preference to choose between showLuckyOrExit and a normal back.
 */
package com.netease.huatian.module.profile;

import android.animation.ObjectAnimator;
import com.netease.huatian.common.utils.app.AppUtil;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.greet.LuckyTouchDialog;
import com.netease.huatian.module.profile.contract.ProfileDetailContract;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.profile.presenter.ProfileDetailPresenter;
import com.netease.huatian.module.welcome.ProfileItemListAdapter;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.interceptor.BezierInterpolator;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.netease.huatian.common.utils.app.AppUtil;

@RouteNode
public class ProfileDetailFragment extends BaseWidgetFragment implements ProfileDetailContract.View {
    private String userId;
    private JSONUserPageInfo userPageInfo;
    private boolean isOwnProfile;
    private TextView percentText;
    /**
     * Last percent that was animated; starting at 0 means a loaded percent of 0 is not animated.
     */
    private int lastPercent = 0;
    private ProgressBar percentProgress;
    private ListView listView;
    private ProfileItemListAdapter adapter;
    private ProfileDetailPresenter presenter;
    private Dialog luckyDialog;
    private CustomDialog marriageDialog;
    /**
     * True after an edit of an item whose enum name starts with "REQ"; it is one condition for the
     * lucky dialog and is cleared when that dialog is allowed.
     */
    private boolean isRequesting = false;
    /**
     * Starts true so the dialog is blocked until onItemUpdated copies canShowLucky from the
     * presenter into it.
     */
    private boolean isLuckyDialogShown = true;
    // 返回时传给 setResultCode 的值
    private int lastRequestIndex = 0;


    /**
     * Maps an item ordinal to a report category: 1 to 11 or 58 is basic_info, 21 to 25 is
     * looking_for, and anything else, e.g. 0 or 15, is detailed_info.
     */
    private void trackEditProfile(int index) {
        String params;
        if ((1 <= index && index <= 11) || index == 58) {
            params = "basic_info";
        } else if (21 <= index && index <= 25) {
            params = "looking_for";
        } else {
            params = "detailed_info";
        }
        AnchorUtil.report(getActivity(), "edit_profile", params);
    }

    private ProfileUtils.ProfileValueListener valueListener = new ProfileUtils.ProfileValueListener() {

        @Override
        public void onValueChanged(ProfileItem item, String text, Object[] o) {
            // MONO_LOG edits are dropped here, so no loading dialog or update request is started
            // for them.
            if (item == ProfileItem.MONO_LOG)
                return;
            // The enum name prefix decides the flag, e.g. a REQ_AGE edit sets it and a WEIGHT edit
            // clears it.
            isRequesting = item.name().startsWith("REQ");
            // The dialog stays up until onItemUpdated hides it, and while it shows, onResume skips
            // reloading.
            showLoadingDialog(true);
            presenter.updateItem(item, text, o);
        }
    };

    /**
     * Writes into the caller's bundle when one is given, otherwise into a new one; onCreate reads
     * userId and user_info, and scrollToLastIfMatch reads channel_type.
     */
    public static Bundle newArguments(Bundle bundle, String userId, JSONUserPageInfo userInfo, String channelType) {
        Bundle arg = bundle == null ? new Bundle() : bundle;
        arg.putString("userId", userId);
        arg.putSerializable("user_info", userInfo);
        arg.putString("channel_type", channelType);
        return arg;
    }

    private boolean shouldShowLuckyDialog() {
        L.info("ProfileDetailFragment", "ProfileDetailFragment->checkWhetherShowLuckyDialog");
        if (userPageInfo != null) {
            // All four must hold: the dialog is not marked as shown, the VIP check is false, the
            // avatar flag is set, and a REQ item was edited.
            boolean shouldShow = !isLuckyDialogShown && !VipUtils.isVipType7Or8(userPageInfo) && UserPageInfoUtils.isAvatarFlagSet(userPageInfo)
                    && isRequesting;
            // A yyyy-MM-dd string compared with the stored date limits the dialog to at most once
            // per calendar day.
            String nowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            String lastTime = PrefHelper.getString2("pref_key_lucky_touch_dialog_last_time", "");
            shouldShow &= !TextUtils.equals(nowDate, lastTime);
            if (shouldShow) {
                // The date is stored and both flags are reset, so a second back press in the same
                // session returns false.
                PrefHelper.putString3("pref_key_lucky_touch_dialog_last_time", nowDate);
                isLuckyDialogShown = true;
                isRequesting = false;
            }
            return shouldShow;

        }
        return false;
    }

    private void hideKeyboardAndFinish() {
        if (getActivity() != null) {
            KeyBoardUtil.hideKeyBoard(getActivity());
            getActivity().finish();
        }
    }

    private void updateProgress() {
        // Skips when the percent is unchanged, so a reload does not restart the animation from 0.
        if (lastPercent == userPageInfo.profilePercent) return;
        ObjectAnimator profilePercentAnim = ObjectAnimator.ofInt(percentProgress, "progress", 0, userPageInfo.profilePercent);
        profilePercentAnim.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1f));
        // 20 ms per percent point, e.g. 75% animates over 1500 ms, and the bar always starts from
        // 0.
        profilePercentAnim.setDuration(userPageInfo.profilePercent * 20);
        profilePercentAnim.start();
        lastPercent = userPageInfo.profilePercent;
        percentText.setText(String.format(getString(R.string.detail_percent), "" + userPageInfo.profilePercent));
    }

    @Override
    public String getTitle() {
        String title;
        if (Utils.isCurrentUser(userId)) {
            title = getString(R.string.profile_detail_title_mine);
        } else {
            // The pronoun is used only when no page info exists: "他" by default and "她" when the
            // current user is male.
            String spokeName = "他";

            if(GenderUtils.isMale()) {
                spokeName = "她";
            }

            spokeName = getString(R.string.profile_detail_title,
                    userPageInfo != null ? TextUtils.isEmpty(userPageInfo.noteName) ? userPageInfo.nickName : userPageInfo.noteName : spokeName);
            title = spokeName;
        }

        return title;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_list_layout;
    }

    @Override
    protected boolean needsActivityHelper() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 closes the screen whatever the result code is.
        if (requestCode == 20) {
            hideKeyboardAndFinish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press; returning false lets the normal back run after
        // the result code is set.
        if (shouldShowLuckyDialog()) {
            showLuckyOrExit();
            return true;
        } else {
            setResultCode(lastRequestIndex);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            // The keyboard mode is set before super.onCreate, while the window already exists.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.onCreate(savedInstanceState);

        userId = BundleUtils.getStringOrDefault(getArguments(), "userId", "");
        // An empty id finishes the activity, but the rest of onCreate still runs and builds the
        // presenter.
        if (TextUtils.isEmpty(userId) && getActivity() != null) {
            getActivity().finish();
        }
        if (getArguments() != null) {
            userPageInfo = (JSONUserPageInfo) getArguments().getSerializable("user_info");
        }
        isOwnProfile = Utils.isCurrentUser(userId);
        // The presenter's channel is taken from "source", which is a different key from the
        // "channel_type" written by newArguments.
        String channelType = BundleUtils.getStringOrDefault(getArguments(), "source", "");
        presenter = new ProfileDetailPresenter(this, userId, channelType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A showing loading dialog means a load or update is in progress, so no second load is
        // started.
        if (!isLoadingDialogShowing()) {
            showLoadingDialog(true);
            presenter.loadProfile();
        }
    }

    @Override
    public void onProfileLoaded(boolean isSuccess, JSONUserPageInfo userInfo, List<ProfileItemListAdapter.DataBean> items) {
        showLoadingDialog(false);
        if (!isSuccess || userInfo == null) {
            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.common_error);
            return;
        }
        // Any successful load sets the back-press result code to -1.
        lastRequestIndex = -1;
        // Page info passed in the arguments is kept; the loaded info is used only when none was
        // given.
        if (userPageInfo == null) userPageInfo = userInfo;
        getToolbar().setTitle(getTitle());
        updateProgress();
        // 更新数据
        adapter.setItems(items);
        // Posting defers the scroll until the list has handled the new items.
        listView.post(new Runnable() {
            @Override
            public void run() {
                scrollToLastIfMatch();
            }
        });
    }

    @Override
    public void onItemUpdated(boolean isSuccess, ProfileItem item, String newValue, boolean canShowLucky, int percent) {

        showLoadingDialog(false);

        // Without page info there is nothing to update the percent on, so a successful result is
        // also ignored.
        if (!isSuccess || userPageInfo == null)
            return;

        lastRequestIndex = -1;
        // 统计个人资料页变动
        trackEditProfile(item.ordinal());
        // Items ordered after REQ_SALARY save condition 1, and REQ_SALARY and everything before it
        // save condition 2.
        if (item.ordinal() > ProfileItem.REQ_SALARY.ordinal()) {
            Utils.saveCondition(1);
        } else {
            Utils.saveCondition(2);
        }

        // Only the REQ_AGE to REQ_SALARY range sends message 1026.
        if ((item.ordinal() >= ProfileItem.REQ_AGE.ordinal()) && (item.ordinal()
                <= ProfileItem.REQ_SALARY.ordinal())) {
            SFBridgeManager.send(1026);
        }
        // 更新完成度
        userPageInfo.profilePercent = percent;
        updateProgress();

        isLuckyDialogShown = canShowLucky;

        ProfileItemListAdapter.DataBean dataBean = adapter.findBean(item);

        // Items that have no row in the adapter update only the percent and the flags.
        if (dataBean == null) return;

        dataBean.value = newValue;

        switch (item) {
            case WEIGHT:
                // A weight of "0" is shown as a fill-in prompt on the user's own profile and as
                // blank on other profiles; otherwise the value is formatted with the weight
                // string.
                if ("0".equals(dataBean.value)) {
                    dataBean.value = isOwnProfile ? ResUtil.getString(R.string.please_fill_in) : "";
                } else {
                    dataBean.value = String.format(ResUtil.getString(R.string.profile_weight_value), dataBean.value);
                }
                break;
            case MARRIAGE_STATUS:
                // A status containing "已婚" offers the love-story editor.
                boolean shouldShowHappyContentTips = !TextUtils.isEmpty(dataBean.value) && dataBean.value.contains("已婚");

                if (shouldShowHappyContentTips) {
                    // The dialog is built once and reused on later updates.
                    if (marriageDialog == null) {
                        marriageDialog = new CustomDialog(getActivity());
                        marriageDialog.setMessage(getResources().getString(R.string.show_happy_content_dialog));
                        marriageDialog.setLeftButtonText(getResources().getString(R.string.sure_later), null);
                        marriageDialog.setRightButton(R.string.happy_event_show, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Router.build("lovestory/edit").navigate(getContext());
                            }
                        });
                    }
                    marriageDialog.show();
                }
                break;
            case INDUSTRY:
                // Choosing a student industry also rewrites the POSITION row to the student label.
                if (ProfileIndustryModel.getInstance().isStudentKey(newValue)) {
                    ProfileItemListAdapter.DataBean posBean = adapter.findBean(ProfileItem.POSITION);
                    if (posBean != null)
                        posBean.value = ResUtil.getString(R.string.posts_student);
                }
                break;
            case SCHOOL:
            case COMPANY:
                dataBean.value = ProfileMapUtils.getTextOrFillHint(dataBean.value, isOwnProfile);
                break;
            default:
                break;
        }

        // One notify after all the row changes above redraws the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        //根布局
        initList(view);
    }

    /**
     * When no dialog exists and the activity is present, this reports the event and builds a
     * LuckyTouchDialog whose dismiss clears the field; a male user (gender 1) gives event value 1
     * and dialog type 2, and anyone else gives 2 and 3. In every other case it hides the keyboard
     * and finishes.
     */
    private void showLuckyOrExit() {
        if (luckyDialog == null && getActivity() != null) {
            int gender = GenderUtils.getGender() == 1 ? 1 : 0;
            AnchorUtil.trackEventWithSex(getContext(), "greet_show_by_edit_request", gender == 0 ? 2 : 1);
            luckyDialog = new LuckyTouchDialog(getContext(), gender == 0 ? 3 : 2, false);
            luckyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    luckyDialog = null;
                }
            });
        } else {
            hideKeyboardAndFinish();
        }
    }

    private void initList(View view) {

        view.findViewById(R.id.empty).setVisibility(View.GONE);
        view.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The header takes list position 0, so adapter index = position - 1, and the
                // header itself is ignored.
                int index = position - 1;
                if (index < 0) {
                    return;
                }
                ProfileItemListAdapter.DataBean itemData = adapter.getBean(index);
                // Rows of type 0 do nothing when tapped.
                if (itemData.type == 0)
                    return;
                ProfileShowItem opItem = itemData.profileItem;
                // Only ProfileItem rows other than URL open the editor, and every other row shows
                // the not-editable toast.
                if (opItem instanceof ProfileItem && opItem != ProfileItem.URL) {
                    ProfileUtils.showEditor(getActivity(), (ProfileItem) opItem, isOwnProfile, valueListener, presenter.getProfileParams(), true);
                } else {
                    CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.item_unediteable);
                }
            }
        });
        View header = LayoutInflater.from(getContext()).inflate(R.layout.profile_detail_header_layout, listView, false);
        header.findViewById(R.id.my_percent_layout).setVisibility(View.VISIBLE);
        percentProgress = (ProgressBar) header.findViewById(R.id.my_percent_img);
        percentText = (TextView) header.findViewById(R.id.my_percent_text);
        // false makes the header unselectable, so taps on it do not reach onItemClick.
        listView.addHeaderView(header, null, false);
        adapter = new ProfileItemListAdapter(getContext(), false);
        // Rows are enabled only on the user's own profile.
        adapter.setEnabled(isOwnProfile);
        listView.setAdapter(adapter);
    }

    private void scrollToLastIfMatch() {
        String channel = BundleUtils.getStringOrDefault(getArguments(), "channel_type",
                "channel_profile");
        // Only the "channel_match" channel jumps to the end; setSelection(count) targets the last
        // list position because the header shifts every item down by one.
        if (null != adapter && "channel_match".equals(channel)) {
            int count = adapter.getCount();
            listView.setSelection(count);
        }
    }
}
