/*
 * Runs the settings screen: it inflates the layout, fills in the current account label and the
 * cache size, and wires each row either to onClick or to its own listener. Rows mostly open other
 * screens, while the hidden-visit switch, the unwanted switch and the password row go through
 * loaders. The loader id picks both the loader built in onCreateLoader and the branch in
 * onLoadFinished, which then writes the result into Notifier or preferences. Plain logout and
 * account close both end in logOutMain, which tears down local session state and finishes the
 * hosting activity with RESULT_OK. The field key carries the chosen close reason from the reason
 * dialog to LogOffTask and logOutMain.
 */
package com.netease.huatian.module.setting;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.view.ActivityHappyEventShare;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPasswordData;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.huatian.module.introduction.NewerIntroductionFragment;
import com.netease.huatian.module.profile.ProfileQrCodeFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.qrcode.MipcaActivityCapture;
import com.netease.huatian.module.sso.model.PhoneUserModel;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.update.CheckUpdateUtils;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GetMarketUri;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HashMapLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.HuaWeiChannelHelp;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.SendShuYiStatistic;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also its own click listener, so every row wired with this is routed by view id
 * in onClick.
 */
@RouteNode
public class SettingFragment extends BaseLoaderFragment implements View.OnClickListener {
    /**
     * Loader ids must stay distinct because onCreateLoader and onLoadFinished both switch on them;
     * VISIT_INVISIBLE_KEY below takes id 1.
     */
    private static final int LOADER_ID_PWD_SETTING = 3;
    private static final int LOADER_ID_UNWANTED = 2;
    /**
     * Request code used by shareLoveEvent; onActivityResult here only forwards to the superclass.
     */
    private static final int LOGOUT_REQUEST = 1;
    /**
     * Extra set to true on the result intent only when logOutMain takes the reason-1 path.
     */
    public static final String LOVE_STORY = "love_story";
    /**
     * Stored password status meaning a password is already set, where requestPasswordSettingIfNeed
     * stops early; "2" means not set with a red dot and "1" means not set without one.
     */
    public static final String PASSWORD_SETTING = "3";
    private final int VISIT_INVISIBLE_KEY = 1;

    /**
     * Close reason, equal to the wheel position plus one, so it runs from 1 to the number of
     * reasons; it stays 0 until the reason dialog is confirmed.
     */
    private int key;

    private View mExceptionContainer;
    private CheckBox mNoAvatarCheckBox;
    // 隐身拜访
    private CheckBox mVisibilityCheckBox;
    /**
     * Row that holds mUnwantCheckBox; it is made unclickable while the unwanted-filter request is
     * in flight.
     */
    private View mUnwantedContainer;
    // 屏蔽不想要的信息
    private CheckBox mUnwantCheckBox;
    /**
     * Local store of the hidden-visit and unwanted flags; the check boxes are seeded from it, and
     * it is only written after the server reports success.
     */
    private Notifier mNotifier;

    private TextView mCacheSizetTextView;

    /**
     * Built in initViews and shown by logOutMain; it is dismissed when logout finishes or when the
     * view is destroyed.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * Created lazily on the first password-row click and reused; each click replaces its callback.
     */
    private PhoneUserModel mPhoneUserModel;

    /**
     * Hosting activity, captured in onCreate and used to start the introduction, policy and SDK
     * screens.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the view is built, since initSettings seeds both check boxes from it.
        mNotifier = new Notifier(getActivity());
        mContext = getActivity();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_fragment_layout, container,
                false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the logout progress dialog from staying on screen after the view
        // it belongs to is gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.setting_fragment_title));
        // Runs here rather than in initViews because updatePasswordSetting finds its rows through
        // getView(), which is only set once the view has been created.
        requestPasswordSettingIfNeed();
    }

    @Override
    public void initViews(View contentView) {
        // Must be built before any click can reach logOutMain, which calls isShowing on it with no
        // null check.
        mProgressDialog = new CustomProgressDialog(getActivity());
        mProgressDialog.setMessage(R.string.logout_msg);

        initAccountInfo(contentView);
        // 隐身拜访
        initSettings(contentView);
        initActions(contentView);
        // 清理缓存
        initCache(contentView);

        aboutPatchTest(contentView);

        unregisterPatchTest(contentView);
        //test for app_rec.
        appRecommendTest(contentView);
    }

    private void aboutPatchTest(View v) {
        TextView about = (TextView) v.findViewById(R.id.about);
    }

    private void unregisterPatchTest(View v) {
        TextView logoff = (TextView) v.findViewById(R.id.log_off);
    }

    /**
     * 拔掉下载 点击下载流程
     */
    private void appRecommendTest(View v) {
        TextView app_rec = (TextView) v.findViewById(R.id.app_rec);
        // initViews calls this after initActions, so app_rec ends up hidden whichever way the
        // channel check in initActions went.
        app_rec.setVisibility(View.GONE);
    }

    /**
     * 获取缓存大小
     */
    private String getCache(long len) {
        // Sizes above 1048576 bytes are shown in M and everything else in K; the digits after the
        // point are the first two digits of the remainder below the unit. For 1536 bytes the
        // remainder 512 gives "51" and the whole part is 1, so "1.51K"; 3145728 bytes gives
        // "3.0M"; exactly 1048576 stays in K as "1024.0K".
        String unit = "K";
        String decimal;
        if (len > 1048576) {
            unit = "M";
            decimal = String.valueOf(len % (1024 * 1024) / 1024);
            if (decimal.length() >= 2) {
                decimal = decimal.substring(0, 2);
            }
            len = len / 1024 / 1024;
        } else {
            decimal = String.valueOf(len % 1024);
            if (decimal.length() >= 2) {
                decimal = decimal.substring(0, 2);
            }
            len = len / 1024;
        }

        String amount = String.valueOf(len) + "." + decimal + unit;
        return amount;

    }

    private void initAccountInfo(View contentView) {
        TextView accountInfo = (TextView) contentView
                .findViewById(R.id.current_account);
        // Stored login type: one of three social values, otherwise the account name itself.
        String account = PrefHelper.getString2("current_account", "");
        StringBuilder builder = new StringBuilder(
                getString(R.string.current_account_title));
        if ("qzone".equals(account)) {
            builder.append(getString(R.string.qq_account));
        } else if ("weibo".equals(account)) {
            builder.append(getString(R.string.weibo_account));
        } else if ("wx".equals(account)) {
            builder.append(getString(R.string.wx_account));
        } else {
            String isMobile = PrefHelper.getString2("current_account_is_mobile", "");
            if ("1".equals(isMobile)) {
                // Masking needs more than six characters so that the kept first three and last
                // three do not overlap; 12345678901 becomes 123*****901. Shorter names are shown
                // unmasked.
                if (account != null && account.length() > 6) {
                    try {
                        account = account.substring(0, 3) + "*****" + account.substring(account.length() - 3, account.length());
                    } catch (Exception e) {
                        L.error(e);
                    }
                }
                builder.append(account);
            } else {
                // A name with neither an @ nor a valid phone prefix gets a fixed mail domain
                // appended before it is shown.
                if (!account.contains("@") && !HTUtils.isPhonePrefixValid(account)) {
                    account = account + "@mail.example";
                }

                builder.append(account);
            }
        }
        accountInfo.setText(builder);
    }

    /**
     * initialize settings
     */
    private void initSettings(View contentView) {
        contentView.findViewById(R.id.saoyisao).setOnClickListener(this);
        contentView.findViewById(R.id.my_qr_code).setOnClickListener(this);

        View invisibleContainer = contentView.findViewById(R.id.hidden_notify);
        mVisibilityCheckBox = (CheckBox) invisibleContainer
                .findViewById(R.id.list_item_value);
        // The box mirrors the local flag only; the click handler never toggles it, and
        // onLoadFinished flips it after the server accepts.
        mVisibilityCheckBox.setChecked(mNotifier.isHiddenEnabled());
        invisibleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int vipType = VipUtils.getVipType();
                if (vipType == 0 || vipType == 7) {// 0：未开通VIP，7：青春版，非VIP发起弹框
                    popupVipSettingDialog(vipType);
                } else {
                    // Asks the server for the opposite of the current local state: enabled sends 0
                    // and disabled sends 1.
                    boolean isEnabled = mNotifier.isHiddenEnabled();
                    Bundle bundle = new Bundle();
                    // 统一隐身状态
                    if (isEnabled) {
                        bundle.putInt("visibility", 0);
                    } else {
                        bundle.putInt("visibility", 1);
                    }
                    // The bundle is required, because onCreateLoader reads visibility from args
                    // with no null check.
                    startMapLoader(VISIT_INVISIBLE_KEY, bundle);
                }

            }
        });
        mUnwantedContainer = contentView.findViewById(R.id.un_wanted);
        mUnwantCheckBox = (CheckBox) mUnwantedContainer
                .findViewById(R.id.list_item_value);
        mUnwantCheckBox.setChecked(mNotifier.isBlockUnwanted());
        mUnwantedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vipType = VipUtils.getVipType();
                if (vipType == 0 || vipType == 7) {// 0：未开通VIP，7：青春版，非VIP发起弹框
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setMessageRes(R.string.unwanted_message);
                    dialog.setLeftButton(R.string.negative_button, null);
                    // Read again for both the button label and the click branch: 0 gets the open
                    // label, while any other type reaching here (only 7) gets upgrade.
                    final int vipTypeForButton = VipUtils.getVipType();
                    dialog.setRightButtonText(getActivity().getString((vipTypeForButton == 0) ? R.string.open_vip : R.string.upgrade_vip), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.reportVipGuide(getActivity(), 12);
                            Bundle bundle = new Bundle();
                            bundle.putString("vipfrom", "message_condition");
                            if (vipTypeForButton == 0) {
                                bundle.putString("title", getActivity().getString(R.string.open_vip));
                            } else {
                                bundle.putString("title", getActivity().getString(R.string.upgrade_vip));
                            }
                            // Opens VipMemberProductFragment tagged with this entry point, with a
                            // title that matches the button label.
                            Intent it = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                            getActivity().startActivity(it);
                        }
                    });
                    dialog.show();
                    // Non-member types stop here, and the box is left untouched.
                    return;
                }


                // Optimistic update: the box flips now and the row stays locked until
                // onLoadFinished either keeps the flip or undoes it, so a second tap cannot send a
                // request while one is pending.
                mUnwantedContainer.setClickable(false);
                mUnwantCheckBox.toggle();
                AnchorUtil.report(v.getContext(), "block_message", "unwanted");
                // No args are needed, since UnwantedLoader takes as its target the negation of the
                // stored flag.
                startMapLoader(LOADER_ID_UNWANTED, null);
            }
        });

        contentView.findViewById(R.id.block_setting).setOnClickListener(this);
        contentView.findViewById(R.id.blacklist).setOnClickListener(this);

        contentView.findViewById(R.id.notification_setting).setOnClickListener(
                this);
        contentView.findViewById(R.id.reminder_setting).setOnClickListener(
                this);

        initTest(contentView);
    }

    //test
    private void initTest(View contentView) {
        // The test row is always hidden.
        contentView.findViewById(R.id.test_rl).setVisibility(View.GONE);
    }

    /**
     * Wiring that tolerates nulls: a missing parent, or a layout without this id, is skipped
     * instead of throwing.
     */
    private void setOnClickListener(View parent, int id, View.OnClickListener l) {
        if (parent == null)
            return;
        View v = parent.findViewById(id);
        if (v == null)
            return;
        v.setOnClickListener(l);
    }

    private void initActions(View contentView) {
        // 评分
        setOnClickListener(contentView, R.id.score, this);
        // 意见反馈
        setOnClickListener(contentView, R.id.feedback, this);
        // 检查更新
        setOnClickListener(contentView, R.id.check_update, this);

        // The recommendation row is wired and shown only for channels that are neither whitelisted
        // nor Google Play.
        if (Utils.isNotWhitelistedChannel(getActivity())
                && !Utils.isGooglePlayChannel(getActivity())) {
            setOnClickListener(contentView, R.id.app_rec, this);
            contentView.findViewById(R.id.app_rec).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.app_rec).setVisibility(View.GONE);
        }
        View v = contentView.findViewById(R.id.score);
        View feedback = contentView.findViewById(R.id.feedback);
        // On the Google Play channel the rating row is hidden, so feedback becomes the first
        // visible row and takes the top background.
        if (Utils.isGooglePlayChannel(getActivity())) {
            v.setVisibility(View.GONE);
            // 谷歌
            feedback.setBackgroundResource(R.drawable.top_item_bg);
        }
        // 注销
        setOnClickListener(contentView, R.id.log_off, this);
        // 关于
        setOnClickListener(contentView, R.id.about, this);

        // 注册并认证
        setOnClickListener(contentView, R.id.account_setting, this);

        setOnClickListener(contentView, R.id.newer_introduction_tv, this);
        // 退出当前账号
        setOnClickListener(contentView, R.id.logout_button, this);
        //用户协议
        setOnClickListener(contentView, R.id.policy, this);
        //SDK与第三方服务使用说明
        setOnClickListener(contentView, R.id.sdk, this);
    }

    private void initCache(View contentView) {
        // mLen is shared with getCacheSize and adds up across both directories, so it must be
        // reset before each count.
        mLen = 0;
        getCacheSize(getActivity().getCacheDir());
        // getExternalCacheDir can return null; getCacheSize counts a null or missing directory as
        // zero.
        getCacheSize(getActivity().getExternalCacheDir());

        mCacheSizetTextView = (TextView) contentView.findViewById(R.id.size);
        mCacheSizetTextView.setText(getCache(mLen));

        contentView.findViewById(R.id.cacheL).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle(R.string.clear_cache);
                        dialog.setMessageRes(R.string.clear_cache_content);
                        dialog.setRightButton(R.string.positive_button,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The label shows zero at once rather than after the task
                                        // finishes; the task reports completion with its own
                                        // toast.
                                        new ClearCacheTask(getActivity())
                                                .execute();
                                        mCacheSizetTextView.setText("0.00K");
                                    }
                                });
                        dialog.setLeftButton(R.string.negative_button, null);
                        dialog.show();
                    }
                });
    }

    /**
     * Running byte total filled by getCacheSize; it is only meaningful right after the reset and
     * the two calls in initCache.
     */
    private long mLen = 0;

    /**
     * Recurses into directories and adds the length of each plain file; a directory with no
     * entries, or one that cannot be listed, adds its own length instead. A cache holding files of
     * 100 and 200 bytes totals 300.
     */
    private void getCacheSize(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                getCacheSize(file);
            }
        } else {
            mLen += dir.length();
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; it works only through the application
     * object and can therefore still run after the screen is gone. Setting showToast to false
     * before execute makes the clear silent.
     */
    public static class ClearCacheTask extends
            AsyncTask<Void, Void, Void> {
        public boolean showToast = true;

        public ClearCacheTask(Context context) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both cache trees are deleted first, then three WebView database files by name.
            FileUtil.deleteRecursively(AppUtil.getApplication().getCacheDir());
            FileUtil.deleteRecursively(AppUtil.getApplication()
                    .getExternalCacheDir());
            AppUtil.getApplication().deleteDatabase("webview.db");
            AppUtil.getApplication().deleteDatabase("webviewCache.db");
            AppUtil.getApplication().deleteDatabase("webviewCookiesChromium.db");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showToast) {
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.complete_clear_cache);
            }
        }
    }

    /**
     * Type 7 gets the member-specific message and every other type the common one; the button
     * reads open for 0 and upgrade otherwise. Only types 0 and 7 launch VipMemberProductFragment,
     * each from the activity with request code 0 and with its own page title.
     */
    private void popupVipSettingDialog(final int vipType) {
        int conStr = (vipType == 7) ? R.string.vip_hidden_visit_message : R.string.common_hidden_visit_message;
        int rightStr = (vipType == 0) ? R.string.open_vip : R.string.upgrade_vip;
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.hidden_visit_title);
        dialog.setMessageRes(conStr);
        dialog.setLeftButton(R.string.negative_button, null);
        dialog.setRightButton(rightStr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (vipType == 0) {//打开vip
                    AnchorUtil.report(getActivity(), "vip_guide", "Unwanted");
                    Bundle bundle = new Bundle();
                    bundle.putString("vipfrom", "visit_no_state");
                    bundle.putString("title", getActivity().getResources().getString(R.string.open_vip));
                    bundle.putString("buyfrom", "svip_no_visit_record");
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                    getActivity().startActivityForResult(intent, 0);
                } else if (vipType == 7) {//青春版
                    AnchorUtil.report(getActivity(), "vip_guide", "Unwanted");
                    Bundle bundle = new Bundle();
                    bundle.putString("vipfrom", "visit_no_state");
                    bundle.putString("title", getActivity().getResources().getString(R.string.vip_junior_banner_text));
                    bundle.putString("buyfrom", "svip_no_visit_record");
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        });
        dialog.show();
    }

    /**
     * 提交注销请求
     */
    private void requestLogout(int reasons) {
        // The reason is carried into the task; the report uses the third logout label.
        LogOffTask logOffTask = new LogOffTask(reasons);
        AnchorUtil.report(getActivity(), "CLOSE", AnchorUtil.logoutLabels[2]);
        logOffTask.execute();
    }

    /**
     * Inner, non-static task, because both steps use the fragment's activity; on success it hands
     * over to logOutMain as LOGOFF_FROM_SB.
     */
    private class LogOffTask extends AsyncTask<Integer, Integer, JSONBase> {
        private int logoffType;

        LogOffTask(int log) {
            logoffType = log;
        }

        @Override
        protected JSONBase doInBackground(Integer... params) {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            // Form fields are the reason number and the user id, sent as access_token.
            formParams.add(new BasicNameValuePair("type", "" + logoffType));
            formParams.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
            String ret = HttpUtils.postFormLegacy(getActivity(), ApiUrls.LOG_OFF_URL, formParams);
            // An empty response yields null, which onPostExecute treats as failure: the user stays
            // on the screen and sees no message.
            if (!TextUtils.isEmpty(ret)) {
                return GsonUtil.fromJson(ret, JSONBase.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            if (result != null && result.isSuccess()) {
                PrefHelper.getInt2("search_love_success" + Utils.getSessionToken(getActivity()), key);
                logOutMain(LOGOFF_FROM_SB);
            }
        }
    }

    private void logOut() {
        try {
            // Only the confirm button logs out; an exception while the dialog is being built is
            // logged, and the click does nothing.
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.logout_text);
            dialog.setMessageRes(R.string.logout_dialog_msg);
            dialog.setRightButton(R.string.positive_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logOutMain(LOGOFF_FROM_NORMAL);
                        }
                    });

            dialog.setLeftButton(R.string.negative_button, null);
            dialog.show();
        } catch (Exception e) {
            L.warn(e);
        }
    }

    private boolean searchLoveSuccess(int logoffType) {
        // Only reason 1 takes the short path in logOutMain; 0 (no reason chosen yet) and higher
        // reasons go through AccountUtils.logout.
        boolean searchLoveSuccess = logoffType == 1;
        return searchLoveSuccess;
    }

    /**
     * Origins passed to logOutMain: 3 marks a closed account and adds a toast on finish, while 4
     * marks a plain logout.
     */
    private final int LOGOFF_FROM_SB = 3;
    private final int LOGOFF_FROM_NORMAL = 4;

    private void logOutMain(int type) {
        // When Utils.isActivityUnusable reports the host as unusable, no teardown happens and no
        // dialog is shown.
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }
        // Guarded so that a repeated call does not show the dialog twice.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        SendShuYiStatistic.sendEvent(getContext(), "LogoutRole");
        // 清空微博个人信息
        SnsManager.clearShareWeiboExpiresIn();
        // key 1 (the first log-off reason) finishes the activity with LOVE_STORY set and does the
        // local teardown here, without calling AccountUtils.logout. key holds the reason last
        // chosen in the log-off dialog and is 0 until one is chosen.
        if (searchLoveSuccess(key)) {
            Intent it = new Intent();
            it.putExtra(LOVE_STORY, true);
            getActivity().setResult(Activity.RESULT_OK, it);
            getActivity().finish();
            if (WebMusicManager.isShowing()) {
                WebMusicManager.getInstance().close();
            }
            SocketManager.getInstance().disconnect();
            HeadDataMonitorHelper.getInstance().clear();
            PrefHelper.putBoolean3("never_show", false);
            SFBridgeManager.send(1067, Boolean.FALSE);
            return;
        }
        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {
            @Override
            public void onLogoutFinished() {
                // HMS sign-out runs only on that channel, and only when the stored flag says the
                // user signed in through it.
                if (getActivity() != null && HuaWeiChannelHelp.isHuaweiChannel(getActivity()) && PrefHelper.getBoolean2("is_huawei_login", false)) {
                    huaWeiSignOut();
                }
                // The IllegalArgumentException catch keeps a dialog whose window is already gone
                // from crashing the callback.
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    L.warn(e);
                }
                // The callback can arrive after the fragment has detached; with no activity there
                // is nothing to finish, and the rest of the teardown is skipped as well.
                if (getActivity() == null) {
                    return;
                }
                Intent it = new Intent();

                if (type == LOGOFF_FROM_SB) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.close_profile_toast);
                }
                // The result intent carries no LOVE_STORY extra, which lets the caller tell this
                // path from the reason-1 path.
                getActivity().setResult(Activity.RESULT_OK, it);
                getActivity().finish();
                if (WebMusicManager.isShowing()) {
                    WebMusicManager.getInstance().close();
                }
                // Same local teardown as the reason-1 path; only this path adds the push manager
                // reset that follows.
                SocketManager.getInstance().disconnect();
                HeadDataMonitorHelper.getInstance().clear();
                PrefHelper.putBoolean3("never_show", false);
                SFBridgeManager.send(1067, Boolean.FALSE);
                NGPushManager.getInstance().reset();
            }
        });
    }

    /**
     * 华为退出登录
     */
    private void huaWeiSignOut() {
        // A null handler is passed, so the sign-out outcome is not observed here.
        HMSAgent.Hwid.signOut(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 直接发朋友圈
     */
    private void shareLoveEvent() {
        Intent intent = new Intent(getActivity(), ActivityHappyEventShare.class);
        intent.putExtra("happEvent", 2);
        startActivityForResult(intent, LOGOUT_REQUEST);

    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // Ids not listed here fall back to the base class.
        switch (id) {
            case VISIT_INVISIBLE_KEY:
                // args must be the bundle built in the hidden-visit click handler.
                return new InvisibleVisitLoader(getActivity(), args.getInt("visibility"));
            case LOADER_ID_UNWANTED:
                // The target is the opposite of the stored flag, which matches the box already
                // flipped in the click handler.
                return new UnwantedLoader(getActivity(), !mNotifier.isBlockUnwanted());
            case LOADER_ID_PWD_SETTING:
                return new PwdSettingLoader(getActivity());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader,
                               HashMap<String, Object> data) {
        super.onLoadFinished(loader, data);
        int loaderId = loader.getId();
        switch (loaderId) {
            case VISIT_INVISIBLE_KEY:
                // A missing or unparsable response leaves code at its default of 0 and counts as
                // failure.
                int code = HashMapUtils.getInt(data, "code", 0);
                // On success, the flag and the box are flipped from the current local value, not
                // set from the value that was sent.
                if (code == 1) {
                    if (mNotifier.isHiddenEnabled()) {
                        mNotifier.setHiddenEnabled(false);
                        mVisibilityCheckBox.setChecked(false);
                    } else {
                        mNotifier.setHiddenEnabled(true);
                        mVisibilityCheckBox.setChecked(true);
                    }
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.modify_invisible_state_failed);
                }
                break;
            case LOADER_ID_UNWANTED:
                int resultCode = HashMapUtils.getInt(data, "code", 0);
                // The row is re-enabled on both outcomes so the next click works.
                mUnwantedContainer.setClickable(true);
                if (resultCode == 1) {
                    // Stores the box state, which already holds the flipped value.
                    mNotifier.setBlockUnwanted(mUnwantCheckBox.isChecked());
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.modify_invisible_state_failed);
                    // Undoes the optimistic flip made in the click handler.
                    mUnwantCheckBox.toggle();
                }
                break;
            case LOADER_ID_PWD_SETTING:
                // Missing or unparsable data leaves the row as requestPasswordSettingIfNeed drew
                // it from the stored status.
                if (data != null) {
                    Object obj = data.get("data");
                    if (obj != null && obj instanceof JSONPasswordData) {
                        JSONPasswordData jsonData = (JSONPasswordData) obj;
                        JSONPasswordData.PasswordData pwdData = jsonData.getData();
                        if (pwdData != null) {
                            updatePasswordSetting(!pwdData.passSet, pwdData.redPot);
                            // Stored status: a set password gives "3", otherwise a red dot gives
                            // "2", otherwise "1". A set password also hides the row through the
                            // needShow=false call above.
                            PrefHelper.putString3("current_account_setting_password", pwdData.passSet ? "3" : (pwdData.redPot ? "2" : "1"));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the requested hidden-visit value (0 or 1) and returns the server's code under the key
     * code.
     */
    private static class InvisibleVisitLoader extends HashMapLoader {

        int visibility;

        public InvisibleVisitLoader(Context context, int visibility) {
            super(context);
            this.visibility = visibility;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            String visibilityUrl = ApiUrls.STEALTH_VISIT_URL;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
            params.add(new BasicNameValuePair("stealthVisit", (visibility + "")));
            String ret = HttpUtils.postFormLegacy(getContext(), visibilityUrl, params);
            // The map gets code only when the reply is non-empty and parses as JSON, so a failed
            // request yields an empty map.
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject retObj = new JSONObject(ret);
                    int code = JsonUtils.optInt(retObj, "code", 0);
                    hashMap.put("code", code);
                } catch (JSONException e) {
                    L.error(e);
                }
            }
            return hashMap;
        }

    }

    /**
     * Posts the filter as "1" when filterNotMet is true and "0" otherwise, and returns code the
     * same way InvisibleVisitLoader does.
     */
    private static class UnwantedLoader extends HashMapLoader {

        boolean filterNotMet;

        Context context;

        public UnwantedLoader(Context context, boolean filterNotMet) {
            super(context);
            this.filterNotMet = filterNotMet;
            this.context = context;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair("notMeetRequireFilter", filterNotMet ? "1" : "0"));
            String ret = HttpUtils.postFormLegacy(context, ApiUrls.UNWANTED_FILTER_URL, params);
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject retObj = new JSONObject(ret);
                    int code = JsonUtils.optInt(retObj, "code", 0);
                    hashMap.put("code", code);
                } catch (JSONException e) {
                    L.error(e);
                }
            }
            return hashMap;
        }

    }

    /**
     * Fetches the password status by GET, sending the account name as access_token in a UTF-8
     * encoded query string, and stores the parsed JSONPasswordData under data.
     */
    private static class PwdSettingLoader extends HashMapLoader {

        Context context;

        public PwdSettingLoader(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils.getCurrentAccountName(context)));
            StringBuilder urlBuilder = new StringBuilder(ApiUrls.PASSWORD_STATUS_URL).append("?").append(URLEncodedUtils.format(params, "utf-8"));
            String ret = HttpUtils.httpGetLegacy(context, null, urlBuilder.toString());
            if (!TextUtils.isEmpty(ret)) {
                // The parsed result is stored as it comes back; onLoadFinished checks it for null
                // and for its type before use.
                JSONPasswordData data = GsonUtil.fromJson(ret, JSONPasswordData.class);
                hashMap.put("data", data);
            }
            return hashMap;
        }
    }

    /**
     * Requests a one-time web ticket and opens it as the page URL in a SimpleWebFragment titled
     * with the password-setting string.
     */
    private void onClickPasswordSetting() {
        if (mPhoneUserModel == null) {
            mPhoneUserModel = new PhoneUserModel();
        }
        mPhoneUserModel.setCallback(new PhoneUserModel.WebTicketCallback() {
            @Override
            public void onResult(String ticket, Exception error) {
                // Results that arrive after the loading dialog has closed are dropped, so each
                // shown dialog lets through at most one navigation.
                if (isLoadingDialogShowing()) {
                    showLoadingDialog(false);
                    if (error == null && ticket != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_url", ticket);
                        bundle.putString("bundle_title", SettingFragment.this.getString(R.string.password_setting));
                        bundle.putBoolean("bundle_back_direct", true);
                        Intent intent = SingleFragmentHelper.createIntentByName(SettingFragment.this.getActivity(),
                                SimpleWebFragment.class.getName(), "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
                        SettingFragment.this.startActivity(intent);
                    } else {
                        CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                    }

                    // Whether the page opened or failed, a pending red dot (status "2") is then
                    // cleared on the server; other statuses need no call.
                    String status = PrefHelper.getString2("current_account_setting_password", "");
                    if (!"2".equals(status)) {
                        return;
                    }
                    updatePasswordSetting();
                }
            }
        });
        // The dialog is shown before the request is sent so that the isLoadingDialogShowing check
        // in the callback passes.
        showLoadingDialog(true);
        mPhoneUserModel.requestWebTicket(1);
    }

    /**
     * Clears the red dot on the server. On success, status "2" becomes "1" and the row is redrawn
     * without the dot if the screen is visible; a status that changed in the meantime is left
     * alone.
     */
    private void updatePasswordSetting() {
        NetApi net = new NetApi<JSONBase>() {
            @Override
            protected void onSuccess(JSONBase data) {
                if (data != null && data.isSuccess()) {
                    String status = PrefHelper.getString2("current_account_setting_password", "");
                    if ("2".equals(status)) {
                        PrefHelper.putString3("current_account_setting_password", "1");
                        if (isVisible()) {
                            updatePasswordSetting(true, false);
                        }
                    }
                }
            }
        };
        net.setUrl(ApiUrls.CLEAR_PASSWORD_RED_DOT_URL);
        Net.executeAsync(net);
    }

    private void requestPasswordSettingIfNeed() {
        // Only accounts whose stored is_mobile flag is "1" get a password row.
        boolean isMobileLogin = "1".equals(PrefHelper.getString2("current_account_is_mobile", ""));
        if (!isMobileLogin) {
            return;
        }
        String status = PrefHelper.getString2("current_account_setting_password", "");
        if (PASSWORD_SETTING.equals(status)) {
            return;
        }
        // The row is drawn from the stored status first so it appears without waiting; an empty
        // status draws nothing yet. The loader then refreshes from the server for every status
        // except "3".
        if ("2".equals(status)) {
            updatePasswordSetting(true, true);
        } else if ("1".equals(status)) {
            updatePasswordSetting(true, false);
        }
        startMapLoader(LOADER_ID_PWD_SETTING, null);
    }

    /**
     * needShow true reveals the password row, wires it to onClick and sets or clears a red dot on
     * its tip; false hides the row. The scan row switches between middle and top item backgrounds
     * to match. getView() must be non-null when this runs.
     */
    private void updatePasswordSetting(boolean needShow, boolean needShowRed) {
        if (needShow) {
            SettingFragment.this.getView().findViewById(R.id.saoyisao).setBackgroundResource(R.drawable.middle_item_bg);
            View content = SettingFragment.this.getView().findViewById(R.id.password_setting);
            content.setVisibility(View.VISIBLE);
            content.setOnClickListener(SettingFragment.this);
            TextView passwordSettingTv = (TextView) SettingFragment.this.getView().findViewById(R.id.password_setting_tip_tv);
            if (needShowRed) {
                // An 8dp square with 5dp corners draws a round dot; setBounds is required because
                // setCompoundDrawables uses each drawable's bounds as given.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#FF6B7A"));
                drawable.setCornerRadius(Utils.dipToPxSystem(5.0F));
                int dotSize = Utils.dipToPxSystem(8.0F);
                drawable.setBounds(0, 0, dotSize, dotSize);
                passwordSettingTv.setCompoundDrawables(null, null, drawable, null);
            } else {
                passwordSettingTv.setCompoundDrawables(null, null, null, null);
            }
        } else {
            SettingFragment.this.getView().findViewById(R.id.saoyisao).setBackgroundResource(R.drawable.top_item_bg);
            SettingFragment.this.getView().findViewById(R.id.password_setting).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every row wired with this by its view id; rows that have their own listeners
        // never reach here.
        switch (v.getId()) {
            case R.id.account_setting:
                AccountSettingFragment.startFragment(getActivity());
                break;
            case R.id.my_qr_code:
                JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
                // Does nothing until the profile page info has been loaded.
                if (userInfo == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("user_id", userInfo.url);
                args.putString("user_name", userInfo.nickName);
                args.putString("user_vip", userInfo.vipType);

                Intent indent = SingleFragmentHelper.createIntentByName(getActivity(), ProfileQrCodeFragment.class.getName(), "ProfileQrCodeFragment", args, null, BaseFragmentActivity.class);
                startActivity(indent);
                AnchorUtil.report(getActivity(), "my_profile", "我的二维码");
                break;
            case R.id.about:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), AboutFragment.class.getName(), "AboutFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.newer_introduction_tv:
                NewerIntroductionFragment.start(mContext, false);
                break;
            case R.id.score:
                AnchorUtil.report(getActivity(), "RATING", "设置页");
                // The Google Play channel opens its store page directly. Other channels build a
                // market intent, show a toast when none can handle it, and also catch
                // ActivityNotFoundException in case resolving the intent and launching it
                // disagree.
                if (Utils.isGooglePlayChannel(getActivity())) {
                    Utils.openGooglePlayMarket(getActivity(), getActivity().getPackageName());
                    break;
                } else {
                    Intent marketIntent = GetMarketUri.getMarketIntent(getActivity());
                    if (GetMarketUri.isMarketMissing(getActivity(), marketIntent)) {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.no_market_manager);
                    } else {
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            CustomToast.showThrottledShortToast(v.getContext(), R.string.no_market_manager);
                        }
                    }
                    break;
                }
            case R.id.feedback:
                MessageFragment.getDefaultFriendsPostCard()
                        .navigate(getContext());
                break;
            case R.id.check_update:
                CheckUpdateUtils.checkUpdate(getActivity(), true);
                break;
            case R.id.log_off:
                AnchorUtil.report(getActivity(), "CLOSE", AnchorUtil.logoutLabels[0]);
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setDialogTitleRes(R.string.log_dialog_title);
                dialog.setCustomViewRes(R.layout.string_item_layout);
                // The wheel lists the reasons from the logoff_reason array and starts at the first
                // one.
                final WheelView wheel = (WheelView) dialog
                        .findViewById(R.id.string_item);
                String[] arrayItems = getActivity().getResources().getStringArray(
                        R.array.logoff_reason);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                        getActivity(), arrayItems);
                wheel.setViewAdapter(adapter);
                wheel.setCurrentItem(0);
                wheel.setViewWidth(280);

                dialog.setTitle(R.string.log_dialog_title);
                dialog.setRightButton(R.string.log_dialog_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored in the field before the request so that logOutMain,
                                // reached after LogOffTask succeeds, sees the same reason;
                                // position 0 becomes 1, which takes the reason-1 path.
                                key = wheel.getCurrentItem() + 1;
                                requestLogout(key);
                            }
                        });
                dialog.setLeftButton(R.string.log_dialog_negtive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AnchorUtil.report(getActivity(), "CLOSE", AnchorUtil.logoutLabels[1]);
                            }
                        });
                dialog.show();
                break;
            case R.id.notification_setting:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), NotifySettingFragment.class.getName(), "NotifySettingFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.reminder_setting:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), ReminderSettingFragment.class.getName(), "ReminderSettingFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.blacklist:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), BlacklistFragment.class.getName(), "BlacklistFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.block_setting:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), BlockSettingFragment.class.getName(), "BlockSettingFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.logout_button:
                logOut();
                break;
            case R.id.policy:
            case R.id.sdk:
                String url;
                // The policy and SDK rows share one web screen and differ only in the URL chosen
                // here.
                if (v.getId() == R.id.sdk) {
                    url = ApiUrls.SDK_INSTRUCTION_URL;
                } else {
                    url = "https://app.example/webapp/special/legal/index.html?style=E";
                }
                Bundle bundle = new Bundle();
                bundle.putString("bundle_url", url);
                bundle.putString("key_from", "setting");
                Intent intent = SingleFragmentHelper.createIntentByName(mContext,
                        SimpleWebFragment.class.getName(),
                        "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.app_rec:
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), RecommendAppsFragment.class.getName(), "RecommendAppsFragment", null, null, BaseFragmentActivity.class));
                break;
            case R.id.saoyisao:
                // The scanner opens only once camera permission is granted; the fast-click check
                // then drops repeated taps.
                PhotoHelper.requestCamera(SettingFragment.this.getActivity(), new Action.Action0<Boolean>() {
                    @Override
                    public void invoke(Boolean hasPermission) {
                        if (hasPermission) {
                            if (ClickUtil.isFastClick()) {
                                return;
                            }
                            Intent intent = new Intent(SettingFragment.this.getActivity(), MipcaActivityCapture.class);
                            startActivity(intent);
                            AnchorUtil.report(SettingFragment.this.getActivity(), "my_profile", "扫一扫");
                            return;
                        }

                    }
                });
                break;
            case R.id.password_setting:
                onClickPasswordSetting();
                break;
        }

    }

}
