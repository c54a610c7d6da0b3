/*
 * Binds one recommended trend and its author into a feed row and handles that row's clicks. A
 * caller calls bind or bindTrend. That stores the trend and listeners, fills the user header
 * through bindUserInfo, hands the trend to the embedded DynamicItemView and then sets the trend
 * icons. onClick serves the row, its report button and the items of the option dialogs it opens.
 * The unlike, cancel-follow and report items each start an AsyncTask, and on a success code that
 * task hands the bound trend to the adapter's UnlikeAndReportListener. A click on the row itself,
 * or on any id without its own case, opens the author's profile.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONTagTrendList;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.fate.FateDataApi;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.DynamicItemViewProvider;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class RecommendUserViewHolder implements View.OnClickListener, DynamicItemViewProvider {

    /**
     * Longest name shown in full. Longer names are cut to this many characters plus an ellipsis.
     * Defaults to 10 and can be changed with setNameMaxLength.
     */
    private int nameMaxLength = 10;
    /**
     * Read once at construction. The follow and unlike tasks use it to pick the pronoun in their
     * success toast: her_string when it is 1, his_string otherwise.
     */
    private int myGender;
    /**
     * The trend currently bound. The dialogs and background tasks read this field when they run or
     * finish, not when they are created, so a rebind in between changes which trend they act on.
     */
    private JSONTrendIndexBase trendData;
    private HeadView avatarView;
    private TextView nameView;
    private ImageView matchFlagView;
    private ImageView companyCertIcon;
    private ImageView houseCertIcon;
    private ImageView carCertIcon;
    private ImageView educationCertIcon;
    private ImageView zmCreditIcon;
    private ImageView officeIcon;
    private ImageView creditLevelIcon;
    private TextView ageView;
    private TextView heightView;
    private TextView degreeView;
    private TextView salaryView;
    private ImageView reportButton;
    /**
     * Only the more dialog built by showMoreDialog is kept here. The report and unlike dialogs
     * live in locals, so dismissDialog can close just this one.
     */
    private CustomDialog dialog;
    /**
     * Replaced on each successful bindTrend. The tasks call it with trendData after a success code
     * from the server.
     */
    private RecommendAdapter.UnlikeAndReportListener unlikeListener;
    /**
     * The dividers are looked up only when viewMode is 1 and stay null otherwise. bindUserInfo
     * null-checks the second to fourth before showing or hiding them together with degree, salary
     * and place.
     */
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;
    /**
     * Chooses the content of the more dialog: 1, 2 or any other value, each with its own option
     * items.
     */
    private int layoutType;
    private TextView reasonView;
    private TextView placeView;
    /**
     * Compared with the string "true"; the match flag can show only when it equals that.
     */
    private String recommendFrom;
    /**
     * Called for every click this holder receives, before its own handling, including clicks on
     * the items inside the more dialog.
     */
    private View.OnClickListener externalClickListener;
    public DynamicItemView dynamicItemView;
    /**
     * The value 1 selects the variant with the tiny avatar, the divider lookups and the moved
     * operation spacer. Any other value uses the small avatar.
     */
    private int viewMode;

    /**
     * Uses viewMode 0, so no dividers are looked up and the avatar loads in small size.
     */
    public RecommendUserViewHolder(View view, int layoutType) {
        this(view, layoutType, 0);
    }

    /**
     * Tags the view with this holder so it can be fetched back from a reused view, and registers
     * this as click listener on the whole row and on the report button. dynamicView, report and,
     * in mode 1, operationLayout are dereferenced without null checks, so the layout must contain
     * them.
     */
    public RecommendUserViewHolder(View view, int layoutType, int viewMode) {
        view.setTag(this);
        myGender = GenderUtils.getGender();

        view.getContext();
        creditLevelIcon = (ImageView) view.findViewById(R.id.middle_high_credit_rec);
        avatarView = (HeadView) view.findViewById(R.id.avatar_rec);
        matchFlagView = (ImageView) view.findViewById(R.id.match_flag);
        nameView = (TextView) view.findViewById(R.id.name_rec);
        officeIcon = (ImageView) view.findViewById(R.id.office_rec);
        zmCreditIcon = (ImageView) view.findViewById(R.id.credit_rec);
        educationCertIcon = (ImageView) view.findViewById(R.id.certificate_education);
        companyCertIcon = (ImageView) view.findViewById(R.id.certificate_company);
        carCertIcon = (ImageView) view.findViewById(R.id.certificate_car);
        houseCertIcon = (ImageView) view.findViewById(R.id.certificate_house);
        ageView = (TextView) view.findViewById(R.id.age_rec);
        heightView = (TextView) view.findViewById(R.id.height_rec);
        degreeView = (TextView) view.findViewById(R.id.degree_rec);
        salaryView = (TextView) view.findViewById(R.id.salary_rec);
        reasonView = (TextView) view.findViewById(R.id.reason_rec);
        placeView = (TextView) view.findViewById(R.id.place_rec);

        dynamicItemView = (DynamicItemView) view.findViewById(R.id.dynamicView);
        dynamicItemView.setMultiImageViewSizeMode(1);
        dynamicItemView.setInDynamicPage(false);

        reportButton = (ImageView) view.findViewById(R.id.report);
        reportButton.setOnClickListener(this);

        view.setOnClickListener(this);
        this.layoutType = layoutType;
        this.viewMode = viewMode;
        if (viewMode == 1) {
            firstDivider = view.findViewById(R.id.divider1);
            secondDivider = view.findViewById(R.id.divider2);
            thirdDivider = view.findViewById(R.id.divider3);
            fourthDivider = view.findViewById(R.id.divider4);
            // move the spacer to the front of the operation bar
            LinearLayout operationLayout = (LinearLayout) dynamicItemView.findViewById(R.id.operationLayout);
            View space = operationLayout.findViewById(R.id.operation_space);
            // addView throws if the child still has a parent, so the spacer is removed first.
            // Reinserting it at index 0 leaves the other operation items in their order.
            operationLayout.removeView(space);
            operationLayout.addView(space, 0);
        }
    }

    /**
     * Closes the more dialog and sends a follow request for the bound author in the background. It
     * needs trendData.user to be non-null. UpdateFollowingTask reports the outcome.
     */
    private void followUser() {
        dismissDialog();
        FollowRequestBean mFollowRequestBean = new FollowRequestBean(trendData.user.id, true, false);
        new UpdateFollowingTask(mFollowRequestBean).execute();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Logs the report view event and closes the more dialog before listing the report types.
     * Picking item n (zero based) sends reportType n + 1, so the first item sends "1". It goes
     * with report=1 and the author id to BlackListAddTask.
     */
    private void showReportDialog(Context context) {
        AnchorUtil.report(context, "report_show", "home_report");
        dismissDialog();
        CustomDialog dialog = new CustomDialog(context);
        dialog.setDialogTitle(context.getString(R.string.report_blacking_title));
        final Resources res = context.getResources();
        dialog.setItems(res.getStringArray(R.array.report_type),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点了之后，要通知上层刷新首页的数据
                        Bundle args = new Bundle();
                        args.putString("report", "1");
                        args.putString("reportType", String.valueOf(which + 1));
                        args.putString("userId", RecommendUserViewHolder.this.trendData.user.id);
                        (new BlackListAddTask(args)).execute();
                    }
                });

        dialog.show();

    }

    /**
     * Builds a new more dialog on each call and keeps it in the dialog field. The unlike item is
     * wired only for layoutType 1, and the cancel-follow item only for types other than 1 and 2.
     * Those items route back through onClick.
     */
    private void showMoreDialog(Context context) {
        dialog = new CustomDialog(context);

        View contextView;
        if (layoutType == 1) {
            contextView = View.inflate(context, R.layout.home_choice_dialog_layout, null);
            View cancelLikeLayout = contextView.findViewById(R.id.no_interest_layout);
            cancelLikeLayout.setOnClickListener(this);
        } else if (layoutType == 2) {
            contextView = View.inflate(context, R.layout.tag_trend_choice_dialog_layout, null);
        } else {
            contextView = View.inflate(context, R.layout.dynamic_concerned_choice_dialog_layout, null);
            View cancelFollowLayout = contextView.findViewById(R.id.cancel_follow_layout);
            cancelFollowLayout.setOnClickListener(this);
        }

        dialog.setContentView(contextView);
        // The report item is wired for every layoutType. The lookup result is used without a null
        // check, so each of the three layouts must contain report_layout.
        View reportLayout = dialog.findViewById(R.id.report_layout);
        reportLayout.setOnClickListener(this);
        dialog.show();
    }

    /**
     * True unless the trend is a JSONIndexBean or a TagTrend. bindTrend passes it to
     * DynamicItemView.bind right after the self-trend flag.
     */
    private boolean isPlainTrend(JSONTrendIndexBase trendBase) {
        return !(trendBase instanceof JSONIndexBean) && !(trendBase instanceof JSONTagTrendList.TagTrend);
    }

    /**
     * Ignores rapid repeat clicks and rows without a bound author. It logs the click events: an
     * extra one for trend type 14, and an official-account report for operator trends. It then
     * starts a BaseFragmentActivity hosting NewProfileFragment with the author's id and nickname
     * plus fixed source markers.
     */
    private void openProfile(Context context) {

        if (ClickUtil.isFastClick()) {
            return;
        }
        if (trendData == null || trendData.user == null) {
            return;
        }
        if (trendData.type == 14) {
            AnchorUtil.onEvent("app_index_clickview");
        }
        AnchorUtil.onEvent("app_index_clickinformation");
        if (trendData.trend != null && trendData.trend.isOperatorTrend) {
            AnchorUtil.reportOfficialAccount(context, 0);
        }
        Bundle args = new Bundle();
        args.putString("user_id", trendData.user.id);
        args.putInt("from", 1);
        args.putString("user_name", trendData.user.nickName);
        args.putString("from_index", "recommend328");
        args.putString("source", "feeds_recommend");
        Intent intent = SingleFragmentHelper.createIntentByName(context, NewProfileFragment.class.getName(), "NewProfileFragment", args, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same flow as the report dialog but for unlike reasons. Item n (zero based) becomes reason n
     * + 1, which is sent with the author id to UnlikeTask.
     */
    private void showUnlikeDialog(Context context) {
        AnchorUtil.report(context, "uninterest_show", "home_uninterest");
        dismissDialog();
        CustomDialog dialog = new CustomDialog(context);
        dialog.setDialogTitle(context.getString(R.string.unlike_dialog_title));
        final Resources res = context.getResources();
        dialog.setItems(res.getStringArray(R.array.unlike_reason),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点了之后，要通知上层刷新首页的数据
                        Bundle args = new Bundle();
                        args.putInt("reason", which + 1);
                        args.putString("uid", RecommendUserViewHolder.this.trendData.user.id);
                        (new UnlikeTask(args)).execute();
                    }
                });

        dialog.show();
    }

    /**
     * Shows the official icon only for an operator trend, and the credit icon only when the user
     * has isCheckZmcredit set. Each icon is hidden otherwise, so a reused row does not keep the
     * previous state.
     */
    private void updateTrendIcons() {
        if (trendData.trend != null && trendData.trend.isOperatorTrend) {
            officeIcon.setVisibility(View.VISIBLE);
        } else {
            officeIcon.setVisibility(View.GONE);
        }
        if (trendData.user != null && trendData.user.isCheckZmcredit) {
            zmCreditIcon.setVisibility(View.VISIBLE);
        } else {
            zmCreditIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from trendData.user and does nothing when it is null. Each optional view is
     * explicitly shown or hidden, so a reused row never keeps the previous user's state.
     */
    private void bindUserInfo() {
        JSONUser user = trendData.user;
        if (user == null) {
            return;
        }
        Context context = avatarView.getContext();
        if (viewMode == 1) {
            HeadViewWrapper.showTiny(user.id, avatarView, 1);
        } else {
            HeadViewWrapper.showSmall(user.id, avatarView, 1);
        }

        // The match flag needs both the user's bothMatched and recommendFrom to equal "true".
        if ("true".equals(user.bothMatched)
                && "true".equals(recommendFrom)) {
            matchFlagView.setVisibility(View.VISIBLE);
        } else {
            matchFlagView.setVisibility(View.GONE);
        }
        // vipType 7 and 8 each get their own name color and trailing icon. Any other value resets
        // both, clearing earlier styling.
        if (user.vipType == 7) {
            nameView.setTextColor(context.getResources().getColor(R.color.vip_junior_name));
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
        } else if (user.vipType == 8) {
            nameView.setTextColor(context.getResources().getColor(R.color.vip_senior_name));
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.vip_common_name));
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        String nameStr = user.name;
        // With the default limit of 10, a 13-character name becomes its first 10 characters plus
        // "...", while a 10-character name is shown as is. An empty or null name skips the cut.
        if (!TextUtils.isEmpty(nameStr) && nameStr.length() > nameMaxLength) {
            nameStr = user.name.substring(0, nameMaxLength) + "...";
        }
        nameView.setText(nameStr);
        String ageStr = String.format(context.getString(
                R.string.index_user_age), user.age);
        ageView.setText(ageStr);
        String heightStr = String.format(context.getString(
                R.string.index_user_height), user.height);
        heightView.setText(heightStr);
        // Education values below 3 hide the degree and its divider. Other values are turned into
        // text by ProfileMapUtils.
        if (user.education < 3) {
            degreeView.setVisibility(View.GONE);
            if (secondDivider != null)
                secondDivider.setVisibility(View.GONE);
        } else {
            String degreeStr = ProfileMapUtils.getDegreeText(
                    context, user.education);
            degreeView.setText(degreeStr);
            degreeView.setVisibility(View.VISIBLE);
            if (secondDivider != null)
                secondDivider.setVisibility(View.VISIBLE);
        }
        // Salary values below 2 hide the salary text and its divider.
        if (user.salary < 2) {
            salaryView.setVisibility(View.GONE);
            if (thirdDivider != null)
                thirdDivider.setVisibility(View.GONE);
        } else {
            String salaryStr = ProfileMapUtils.getIncomeRangeText(context,
                    user.salary);
            salaryView.setText(salaryStr);
            salaryView.setVisibility(View.VISIBLE);
            if (thirdDivider != null)
                thirdDivider.setVisibility(View.VISIBLE);
        }
        if (placeView != null) {
            // A place needs both province and city, and a 0 in either hides it. placeView may be
            // absent from the layout, hence the outer null check.
            if (user.province == 0 || user.city == 0) {
                placeView.setVisibility(View.GONE);
                if (fourthDivider != null)
                    fourthDivider.setVisibility(View.GONE);
            } else {
                String placeStr = CityTableUtils.getPlaceName(context,
                        user.province, user.city);
                placeView.setText(placeStr);
                placeView.setVisibility(View.VISIBLE);
                if (fourthDivider != null)
                    fourthDivider.setVisibility(View.VISIBLE);
            }
        }
        if (reasonView != null) {
            // Only JSONIndexBean trends carry a recommendation reason; other trend types hide the
            // reason view.
            if (this.trendData instanceof JSONIndexBean) {
                reasonView.setVisibility(View.VISIBLE);
                reasonView.setText(((JSONIndexBean) this.trendData).reason);
            } else {
                reasonView.setVisibility(View.GONE);
            }

        }

        // The level is lowercased before comparing, so "HIGH" and "high" both show the high icon.
        // An empty or unknown level hides the icon.
        if (!TextUtils.isEmpty(user.creditLevel)) {
            if (user.creditLevel.toLowerCase().equals("high")) {
                creditLevelIcon.setImageResource(R.drawable.home_highcredit);
                creditLevelIcon.setVisibility(View.VISIBLE);
            } else if (user.creditLevel.toLowerCase().equals("middle")) {
                creditLevelIcon.setImageResource(R.drawable.home_midcredit);
                creditLevelIcon.setVisibility(View.VISIBLE);
            } else {
                creditLevelIcon.setVisibility(View.GONE);
            }
        } else {
            creditLevelIcon.setVisibility(View.GONE);
        }

        int educationCert = user.isCheckEducation ? View.VISIBLE : View.GONE;
        int companyCert = user.isCheckOccupation ? View.VISIBLE : View.GONE;
        int carCert = user.isCheckVehicle ? View.VISIBLE : View.GONE;
        int houseCert = user.isCheckHouse ? View.VISIBLE : View.GONE;
        educationCertIcon.setVisibility(educationCert);
        companyCertIcon.setVisibility(companyCert);
        carCertIcon.setVisibility(carCert);
        houseCertIcon.setVisibility(houseCert);
    }

    @Override
    public DynamicItemView getItemView() {
        return dynamicItemView;
    }

    /**
     * Not called inside this class. A caller must invoke it for taps on a trend-less item to open
     * the author's profile.
     */
    public void setupTrendClick() {
        dynamicItemView.setOnTrendNullClickListener(new DynamicItemView.OnTrendNullClickListener() {
            @Override
            public void onTrendNullClick(View v) {
                openProfile(dynamicItemView.getContext());
            }
        });
    }

    /**
     * bindUserInfo reads this during bind, so it must be set before binding for the match flag to
     * use it.
     */
    public void setRecommendFrom(String from) {
        this.recommendFrom = from;
    }

    /**
     * Takes effect on the next bind, since the cut happens in bindUserInfo.
     */
    public void setNameMaxLength(int length) {
        this.nameMaxLength = length;
    }

    public void setPraiseListener(DynamicItemView.OnPraiseViewClickedListener listener) {
        dynamicItemView.setOnPraiseViewClickedListener(listener);
    }

    public void setQAListener(DynamicItemView.OnQAViewClickedListener listener) {
        dynamicItemView.setOnQAViewClickedListener(listener);
    }

    public void setSealTestListener(DynamicItemView.OnSealTestClickedListener listener) {
        dynamicItemView.setOnSealTestClickedListener(listener);
    }

    /**
     * Handles clicks from the row, the report button and the more dialog's items, after first
     * passing the view to externalClickListener.
     */
    @Override
    public void onClick(View v) {

        if (externalClickListener != null) {
            externalClickListener.onClick(v);
        }
        switch (v.getId()) {
            // The report button opens the option dialog, not the report list itself.
            case R.id.report:
                showMoreDialog(v.getContext());
                break;
            case R.id.no_interest_layout:
                showUnlikeDialog(v.getContext());
                break;
            case R.id.cancel_follow_layout:
                followUser();
                break;
            case R.id.report_layout:
                showReportDialog(v.getContext());
                break;
            // These ids leave the switch without any action, so they never open the profile.
            case R.id.msg_rec:
                break;
            case R.id.tv_rec:
            case R.id.praise_layout:
                break;
            // Anything else, including a click on the row itself, opens the author's profile.
            default:
                openProfile(v.getContext());
                break;
        }
    }

    public void setSendMessageListener(DynamicItemView.OnSendMessageViewClickedListener listener) {
        dynamicItemView.setOnSendMessageViewClickedListener(listener);
    }

    /**
     * Treats the trend as the current user's own when the logged-in user's page id equals the
     * author id. Without page info or an author it counts as not own, and then it hands off to
     * bindTrend.
     */
    public void bind(int position, @Nullable String fromScene,
                     JSONTrendIndexBase trendData, View.OnClickListener listener, RecommendAdapter.UnlikeAndReportListener unlikeListener) {
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        boolean isSelfTrend = false;
        if (pageInfo != null && trendData != null && trendData.user != null) {
            isSelfTrend = pageInfo.userId.equals(trendData.user.id);
        }
        bindTrend(position, fromScene, trendData, listener, unlikeListener, isSelfTrend);
    }

    public void bindTrend(int position, @Nullable String fromScene,
                          JSONTrendIndexBase trendData, View.OnClickListener listener, RecommendAdapter.UnlikeAndReportListener unlikeListener, boolean selfTrend) {
        // A null trend or listener returns early and leaves the previous binding untouched.
        if (trendData == null || unlikeListener == null) {
            return;
        }
        this.unlikeListener = unlikeListener;
        externalClickListener = listener;
        // Stored before bindUserInfo and updateTrendIcons run, because both read the field rather
        // than a parameter.
        this.trendData = trendData;
        bindUserInfo();
        dynamicItemView.setJSONTrendIndexBase(trendData);
        dynamicItemView.bind(trendData.trend, trendData.type, position,
                selfTrend, isPlainTrend(trendData), fromScene);
        updateTrendIcons();
    }

    /**
     * Sends the follow request off the main thread, and onPostExecute runs back on the main
     * thread. The toasts use the application context, which stays valid after the launching screen
     * is gone.
     */
    private class UpdateFollowingTask extends AsyncTask<Void, Void, JSONBase> {

        private Context context;
        private FollowRequestBean bean;

        public UpdateFollowingTask(FollowRequestBean bean) {
            context = AppUtil.getApplication();
            this.bean = bean;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            return FateDataApi.sendFollowRequest(context, bean);
        }

        @Override
        protected void onPostExecute(JSONBase data) {
            super.onPostExecute(data);
            // A null response gets a generic error toast. Otherwise code 1 counts as success and
            // hands the trend to unlikeListener, and any other code shows the server's error
            // message.
            if (data == null) {
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.common_error);
                return;
            } else {
                int result = NumberUtils.parseInt(data.code);

                if (result == 1) {
                    unlikeListener.unlikeAndReportProcess(trendData);
                    String pronoun = myGender == 1 ? context.getString(R.string.her_string)
                            : context.getString(R.string.his_string);
                    CustomToast.showThrottledShortText(context, context.getString(R.string.cancel_like, pronoun));
                } else {
                    CustomToast.showThrottledShortText(context, data.getErrorMessage());
                }
            }
        }
    }

    /**
     * Sends the unlike using the uid and reason from the bundle built by showUnlikeDialog.
     */
    class UnlikeTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private Bundle args;

        public UnlikeTask(Bundle args) {
            this.context = AppUtil.getApplication();
            this.args = args;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return ProfileDataApi.unlikeUser(context, args.getString("uid"), args.getInt("reason"));
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Code 1 is success. Code 423 passes the server's apiErrorMessage to
            // HomeFragment.followUpgrade. User-invalid codes and any other failure show that
            // message as a toast.
            int code = Utils.getCodeFromMap((HashMap<String, Object>) result);
            if (code == 1) {
                unlikeListener.unlikeAndReportProcess(trendData);
                String pronoun = myGender == 1 ? context.getString(R.string.her_string)
                        : context.getString(R.string.his_string);
                CustomToast.showThrottledShortText(context,
                        context.getString(R.string.cancel_like, pronoun));
            } else if (ResultParser.isUserInvalidCode(code)) {
                CustomToast.showThrottledShortText(context, (String) result.get("apiErrorMessage"));
            } else if (code == 423) {
                HomeFragment.followUpgrade(context, code, (String) result.get("apiErrorMessage"));
            } else {
                CustomToast.showThrottledShortText(context, (String) result.get("apiErrorMessage"));
            }
        }
    }

    /**
     * Sends the report bundle exactly as showReportDialog built it.
     */
    class BlackListAddTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private Bundle args;

        public BlackListAddTask(Bundle args) {
            this.context = AppUtil.getApplication();
            this.args = args;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return ProfileDataApi.reportBlackingFriends(context, args);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
            // On code 1 the trend goes to unlikeListener and a fixed success toast shows.
            // User-invalid codes show the server message, and any other code shows a fixed failure
            // toast.
            if (Utils.getCodeFromMap(resultMap) == 1) {
                unlikeListener.unlikeAndReportProcess(trendData);
                CustomToast.showThrottledShortToast(context, R.string.report_blacking_succeed);
            } else if (ResultParser.isUserInvalidCode(Utils.getCodeFromMap(resultMap))) {
                CustomToast.showThrottledShortText(context, (String) result.get("apiErrorMessage"));
            } else {
                CustomToast.showThrottledShortToast(context, R.string.report_blacking_failed);
            }
        }
    }
}
