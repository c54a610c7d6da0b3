/*
 * Runs the login screen. It handles password login and third-party sign-in through Weibo, QQ,
 * WeChat and, on Huawei ROMs, Huawei ID, then sends the user on once the account is known. Each
 * path starts a map loader keyed by one of the id constants, and onLoadFinished dispatches on that
 * id. Password and third-party results both pass through handleLogin, which on success starts the
 * user-data loader; that loader's result code picks the main page, the ActivityHappyEventShare
 * screen, the verification page or the profile-completion flow. Fields such as mType and
 * needMobileCode/needVerifyCode carry state between these asynchronous steps, and the username
 * field offers autocomplete hints built from fixed mail domains.
 */
package com.netease.huatian.module.welcome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.adapter.TextListAdapter;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.fragment.SimpleWebFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.debug.DebugConfig;
import com.netease.huatian.happyevent.view.ActivityHappyEventShare;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONWeiboLogin;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileLoaders;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.profile.info.ProfileInfoManager;
import com.netease.huatian.module.sns.QQAuthHelper;
import com.netease.huatian.module.sns.SnsAuthActivity;
import com.netease.huatian.module.sns.SnsHelper;
import com.netease.huatian.module.sns.SnsUserStore;
import com.netease.huatian.module.sns.SsoHandler;
import com.netease.huatian.module.sns.WeixinAuthorizer;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.ForegroundTracker;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.urs.callback.UrsCallback;
import com.netease.urs.client.UrsClient;
import com.netease.util.fragment.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.crypto.PasswordEncrypter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.module.profile.info.UserInfoManager;

/**
 * Implements KeyInterceptor and registers itself in onCreateViewNR. Both key handlers return
 * false, so key events are never consumed here.
 */
public class LoginFragment extends BaseLoaderFragment implements FragmentActivity.KeyInterceptor {
    /**
     * Bundle keys for JOIN_LOGIN_LOADER. TYPE is also reused, holding an int, as the key for
     * SNS_INFO_LOADER.
     */
    private static final String TYPE = "type";
    private static final String UID = "uid";
    private static final String UNION_ID = "union_id";
    /**
     * Preference flag that is reset to false in onCreate and set to true only after a successful
     * Huawei sign-in.
     */
    public static final String IS_HUAWEI_LOGIN = "is_huawei_login";

    /**
     * Loader ids. onCreateLoader and onLoadFinished both switch on these values, so each id must
     * stay distinct.
     */
    private static final int LOGIN_LOADER = 1;
    public static final int USER_DATA_LOADER = 2;
    private static final int JOIN_LOGIN_LOADER = 3;
    private static final int SNS_INFO_LOADER = 4;
    public static final String VERIFY_CODE_TYPE = "verify_code_type";
    public static final String WEIBO_LOGIN_URL = "weibo_login_url";
    private static final int WEIBO_LOGIN_LOADER = 5;

    /**
     * Parsed from the login response by needMobileOrVerifyCode. When it is 1, toCompleteUserInfo
     * opens the verification page instead of MainActivity.
     */
    private int needMobileCode = 0;

    /**
     * Parsed from the login response and passed to MainActivity as the VERIFY_CODE_TYPE extra.
     */
    private int needVerifyCode = 0;
    /**
     * Filled from the WeiboLoader result and handed to SnsAuthActivity. It stays null if the Weibo
     * button is tapped before that loader finishes.
     */
    private String mSinaUrl;
    private Button mLoginButton;
    private Button mFindSecretButton;
    private Button mRegisterButton;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private ListView mListView;
    /**
     * Shared backing list of mAdapter. It is mutated in place and followed by
     * notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private ArrayList<String> mHints;
    private ArrayAdapter<String> mAdapter;
    /**
     * Set when a hint is applied, so that the setText it causes does not rebuild the hints. The
     * next text change hides the list and clears the flag again.
     */
    private boolean mSelected = false;

    private CustomProgressDialog mProgressDialog;
    private Tencent mTecent;
    /**
     * Which sign-in the current attempt uses: 0 for password, 1 for Weibo (the request code), 2
     * for QQ and 3 for Huawei. WeChat leaves it unchanged. A nonzero value makes an incomplete
     * profile fetch SNS info before toCompleteUserInfo runs.
     */
    private int mType = 0;
    /**
     * Request code for ActivityHappyEventShare. Any non-cancelled result with this code finishes
     * the host activity.
     */
    private static final int LOVE_REQUESET = 1001;
    private SsoHandler mSsoHandler;
    private boolean mResolvingError = false;


    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    private static final int REQUEST_SIGN_IN_AUTH = 1003;
    private static final int REQUEST_SIGN_IN_UNLOGIN = 1002;
    private static final int REQUEST_SIGN_IN_CHECK_PASSWORD = 1005;

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    /**
     * Page shown in SimpleWebFragment when the find-password button is tapped.
     */
    private String mFindSecretURL ="http://reg.passport.example/getpasswd/mobile/RetakePasswordByMobileClient1.do";

    /**
     * Starts Huawei ID sign-in through HMSAgent. Success requires retCode 0 and a non-null
     * account. On success it sets mType 3, shows the progress dialog, starts a join login of type
     * "huawei" with an empty union id, stores the display name and photo in SnsUserStore, and
     * raises the IS_HUAWEI_LOGIN flag. Any other result only shows a toast.
     */
    private void huaWeiSignIn() {
        HMSAgent.Hwid.signIn(true, new SignInHandler() {

            @Override
            public void onResult(int retCode, SignInHuaweiId signInHuaweiId) {
                if (retCode == 0 && signInHuaweiId != null) {
                    mType = 3;
                    mProgressDialog.show();
                    oldJoinLogin(signInHuaweiId.getOpenId(), "huawei", "");
                    saveHuaWeiInfo(signInHuaweiId);
                    PrefHelper.putBoolean3(IS_HUAWEI_LOGIN, true);
                } else {
                    ToastUtils.showShort(getActivity(), "登录失败");

                }
            }
        });
    }

    /**
     * Listens for two local broadcasts. "close_receiver" makes sure the dialog is showing and
     * fetches user data. "weixin_login" carries the WeChat open id and union id and starts a join
     * login of type "wx".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent maps to an empty action, which matches neither branch, so the
            // broadcast is ignored.
            String action = intent == null ? "" : intent.getAction();
            if ("close_receiver".equals(action)) {
                L.info(this, "kai mpro" + String.valueOf(mProgressDialog) + "eq"
                        + mProgressDialog.isShowing());
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                startMapLoader(USER_DATA_LOADER, null);
            }
            if ("weixin_login".equals(action)) {
                // Assumes the broadcast has extras. A "weixin_login" intent without them throws a
                // NullPointerException here.
                Bundle extras = intent.getExtras();
                String weixinOpenId = extras.getString("weixin_openId");
                String unionId = extras.getString("weixin_unionId");
                L.info(this, "kai weixin" + weixinOpenId);
                // Dialog.show throws BadTokenException when the activity window is no longer
                // valid. Swallowing it lets the join login below still start.
                try {
                    mProgressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    ;
                }
                AnchorUtil.report(getActivity(), "register", "wx_success");
                oldJoinLogin(weixinOpenId, "wx", unionId);
                AnchorUtil.report(getActivity(), "login", "weixin");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout for the soft keyboard and keeps the keyboard hidden when the screen
        // opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_receiver");
        intentFilter.addAction("weixin_login");
        // Registered here and unregistered in onDestroy, so the receiver outlives view recreation
        // and covers the whole fragment lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
        // Fetches the Weibo authorization URL early so that mSinaUrl is normally ready before the
        // Weibo button is tapped.
        startMapLoader(WEIBO_LOGIN_LOADER, null);

//        初始化时设置为false
        PrefHelper.putBoolean3(IS_HUAWEI_LOGIN, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroy();
        needMobileCode = -1;
        needVerifyCode = -1;
        mSinaUrl = null;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment_layout, container, false);
        // The Huawei margin adjustment runs before initViews, on the freshly inflated view.
        if (Rom.isRom(Rom.RomConst.HUAWEI)) {
            LayoutAgain(v);
        }
        initViews(v);
        // Paired with clearKeyIntercepter in onDestroyView.
        requestKeyIntercepter(this);
        return v;
    }

    /**
     * 华为设备上调整授权按钮的左右边距
     */
    public void LayoutAgain(View v) {
        // Sets both horizontal margins to 60 dp converted to pixels. The cast requires the
        // button's parent to be a RelativeLayout, otherwise it throws ClassCastException.
        final View authView = v.findViewById(R.id.auth_button);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) authView.getLayoutParams();
        layoutParams.leftMargin = Utils.dipToPx(getActivity(), 60.0F);
        layoutParams.rightMargin = Utils.dipToPx(getActivity(), 60.0F);
        authView.setLayoutParams(layoutParams);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Adds status-bar padding above the logo view.
        StatusBarCompat.setStatusBarPadding(getActivity(), v.findViewById(R.id.login_logo));
        // Runs after initViews, so both text fields and their watchers already exist when the
        // saved account name is filled in.
        initUsername();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the hint list and refreshes the adapter before the loaders are destroyed and the
        // key interceptor is removed.
        mHints.clear();
        mAdapter.notifyDataSetChanged();
        destroyLoader(LOGIN_LOADER);
        destroyLoader(USER_DATA_LOADER);
        destroyLoader(JOIN_LOGIN_LOADER);
        destroyLoader(SNS_INFO_LOADER);
        clearKeyIntercepter(this);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle bundle) {
        Loader<HashMap<String, Object>> loader = null;
        switch (id) {
            case LOGIN_LOADER:
                String username = bundle.getString(USERNAME);
                String password = bundle.getString(PASSWORD);
                loader = new LoginLoader(getActivity(), username, password);
                break;
            case USER_DATA_LOADER:
                loader = new ProfileLoaders.UserInfoNetLoader(getActivity());
                break;
            case JOIN_LOGIN_LOADER:
                String uid = bundle.getString(UID);
                String type = bundle.getString(TYPE);
                String unionId = bundle.getString(UNION_ID);
                loader = new JoinLoginLoader(getActivity(), uid, type, unionId);
                break;
            case SNS_INFO_LOADER:
                int snsType = bundle.getInt(TYPE);
                loader = new SnsInfoLoader(getActivity(), snsType);
                break;

            case WEIBO_LOGIN_LOADER:
                loader = new WeiboLoader(getActivity());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader,
                               HashMap<String, Object> value) {
        // Any forbidden code dismisses the dialog, shows the forbidden dialog and returns, so none
        // of the per-loader branches below run for it.
        int code = Utils.getCodeFromMap(value);
        if (ForbidenUtil.isForbidenCode(code)) {
            mProgressDialog.dismiss();
            ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
            return;
        }
        if (ForbidenUtil.isForbidenCode(code)) {
            mProgressDialog.dismiss();
        }
        switch (loader.getId()) {
            case LOGIN_LOADER:
                // The boolean from handleLogin only selects which analytics event is reported; the
                // navigation itself happens inside handleLogin.
                boolean loginRst = handleLogin(value, code);
                if (loginRst) {
                    AnchorUtil.report(getActivity(), "register", "passport_success");
                    AnchorUtil.report(getActivity(), "login", "fillin");
                } else {
                    AnchorUtil.report(getActivity(), "register", "passport_fail");
                }
                break;
            case USER_DATA_LOADER:
                // guideStep is read before branching. Code 0 shows a failure toast, and 550 shows
                // a rejection toast and clears the access token. Code 900, or code 1 with step 3,
                // counts as a complete profile. Code 522, or code 1 with any other step, counts as
                // incomplete. For example, code 1 with step 2 after a QQ login (mType 2) starts
                // SNS_INFO_LOADER with TYPE 2. A code outside these cases skips every branch and
                // leaves the dialog as it is.
                int step = Utils.getIntValue(value, "guideStep");
                if (code == 0) {
                    ToastUtils.show(getActivity(), R.string.user_info_failed);
                    mProgressDialog.dismiss();
                } else if (ForbidenUtil.isForbidenCode(code)) {
                    ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
                    mProgressDialog.dismiss();
                } else if (code == 550) {
                    ToastUtils.show(getActivity(), R.string.login_reject_msg);
                    PrefHelper.putString3("access_token", "");
                    mProgressDialog.dismiss();
                } else if (code == 900 ||
                        (code == 1 && step == 3)) {
                    // Saves the step and marks the profile complete, then makes sure the profile
                    // rows exist before leaving. For code 900, toMainPage needs weddingStatus and
                    // nickName in the map.
                    WelcomeUtils.saveGuideStep(getActivity(), step);
                    BaseFragment.USER_INFO_COMPLETE = true;
                    ProfileTableUtils.ensureProfileRows(getActivity());
                    mProgressDialog.dismiss();
                    toMainPage(value, code);
                } else if (code == 522 ||
                        (code == 1 && step != 3)) {
                    if (mType != 0) {
                        mProgressDialog.show();
                        Bundle bundle = new Bundle();
                        bundle.putInt(TYPE, mType);
                        startMapLoader(SNS_INFO_LOADER, bundle);
                    } else {
                        toCompleteUserInfo();
                    }
                }

                /**
                 * 清除关于注册页面本地缓存的数据
                 */
                clearCacheFile(getActivity());
                break;
            case JOIN_LOGIN_LOADER:
                boolean joinLoginRst = handleLogin(value, code);
                if (joinLoginRst) {
                    AnchorUtil.report(getActivity(), "register", "join_login_success");
                } else {
                    AnchorUtil.report(getActivity(), "register", "join_login_fail");
                }
                break;
            case SNS_INFO_LOADER:
                // The SNS info result itself is not read; only its arrival matters, which moves on
                // to profile completion.
                toCompleteUserInfo();
                break;

            case WEIBO_LOGIN_LOADER:
                // Even when the Weibo request reports failure, its URL is still stored before the
                // error message is shown.
                if (value == null) {
                    break;
                }
                Object weiboLoginObject = value.get("JSONWeiboLogin");
                if (weiboLoginObject != null && weiboLoginObject instanceof JSONWeiboLogin) {
                    JSONWeiboLogin weiboLogin = (JSONWeiboLogin) weiboLoginObject;
                    mSinaUrl = weiboLogin.getUrl();
                    if (!weiboLogin.isSuccess()){
                        ToastUtils.show(getActivity(), weiboLogin.apiErrorMessage);
                    }
                }
                break;
        }
    }

    //跳转到主页
    private void toMainPage(HashMap<String, Object> value, int code) {
        // Code 1 opens MainActivity and finishes. Any other code, which is 900 from the caller,
        // launches ActivityHappyEventShare for LOVE_REQUESET. That path needs weddingStatus to be
        // an Integer present in the map, or the unboxing cast throws.
        if (code == 1) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            int weddingStatus = (int) value.get("weddingStatus");
            String nickName = (String) value.get("nickName");
            ActivityHappyEventShare.startActivityForResult(this, weddingStatus, nickName, LOVE_REQUESET);

        }
    }

    //跳转到完善资料页面
    private void toCompleteUserInfo() {
        // Dismisses the dialog first. It routes to verification only when cached user page info
        // exists, the fragment's own needMobileCode field is 1, and the fragment is still
        // attached. In that case it opens VerificationFragment with task_type 3 and finishes the
        // activity. Every other case marks the profile incomplete, saves guide step -1, and opens
        // MainActivity.
        mProgressDialog.dismiss();
        JSONUserPageInfo userData = UserInfoManager.getManager().getUserPageInfo();
//        立即处理跳转手机验证码页面的事件
        if (userData != null) {
            L.info(TAG, "method->toCompleteUserInfo," +
                    "needMobileCode: " + userData.needMobileCode +
                    " needVerifyCode: " + userData.needVerifyCode);
            if (needMobileCode == 1) {
                if (getActivity() != null) {

                    Bundle intentBundle = new Bundle();
                    intentBundle.putInt("task_type", 3);
                    Intent nextIntent = SingleFragmentHelper.createIntentByName(getActivity(),
                            VerificationFragment.class.getName(),
                            "VerificationFragment", intentBundle, null, BaseFragmentActivity.class);
                    //            启动之后，本页就可以销毁
                    getActivity().startActivity(nextIntent);
                    getActivity().finish();
                    return;
                }
            }
        }


        BaseFragment.USER_INFO_COMPLETE = false;
        WelcomeUtils.saveGuideStep(getActivity(), -1);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (userData != null ){
            // The verify-code type is attached only when user page info was found; otherwise
            // MainActivity receives no extra.
            intent.putExtra(VERIFY_CODE_TYPE, needVerifyCode);
        }

        startActivity(intent);
        getActivity().finish();
    }

    private boolean handleLogin(HashMap<String, Object> value, int code) {
        // Only code 1 counts as success. The return value is used only for analytics in
        // onLoadFinished.
        final boolean isSuccess = code == 1 ? true : false;
        if (code == 1) {
            // The mobile and verify flags are parsed before the user-data loader starts, so they
            // are set by the time its result reaches toCompleteUserInfo.
            needMobileOrVerifyCode(value);
            Utils.saveAccountInfo(getActivity(), value);
            startMapLoader(USER_DATA_LOADER, null);

            // The URS login uses whatever is in the text fields, not the server response. After a
            // third-party join login these fields hold only what the user typed, if anything.
            String id = mUsernameText.getText().toString();
            String pw = mPasswordText.getText().toString();

            // Only the account id is logged, never the password.
            L.debug("URS", String.format("Login id:%1$s", id));

            // The current_account preference is read after saveAccountInfo has run above. The QQ
            // ("qzone") and Weibo ("weibo") values skip the avatar removal and the URS login.
            String currentAccount = PrefHelper.getString2("current_account", "");

            if ("qzone".equals(currentAccount) || "weibo".equals(currentAccount) ){
//                过滤第三方登录，既QQ和微博，的登陆方式
            }else{
                PrefHelper.remove2("sns_avatar_url");
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)){
//                id 或者 pw 为空
                }else{
                    // The password is encrypted from its platform-default bytes before being sent.
                    // A successful URS login is recorded through saveUrsLogin; a failure is only
                    // logged.
                    UrsClient.getInstance().login(id, PasswordEncrypter.encrypt(pw.getBytes()), new UrsCallback() {
                        @Override
                        public void onSuccess(String arg0, String arg1, String arg2) {
                            L.debug("URS", String.format("Success arg0:%1$s,arg1:%2$s,arg2:%3$s", arg0, arg1, arg2));
                            Utils.saveUrsLogin(getActivity());
                        }

                        @Override
                        public void onFail(int arg0, String arg1) {
                            L.debug("URS", String.format("Fail arg0:%1$s,arg1:%2$s", arg0, arg1));
                        }
                    });
                }
            }
        } else {
            // A forbidden code shows its dialog without dismissing the progress dialog. Any other
            // failure dismisses it and shows the server "message", or the login_failed string when
            // the map has none.
            if (ForbidenUtil.isForbidenCode(code)) {
                ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
            } else if (!ForbidenUtil.isForbidenCode(code)) {
                mProgressDialog.dismiss();
                ToastUtils.show(getActivity(), HashMapUtils.getString(value, "message", mProgressDialog
                        .getContext().getString(R.string.login_failed)));
            }
        }
        return isSuccess;
    }

    /**
     * Only String values are parsed; a missing, non-string or empty value keeps the field's
     * previous value. For example, "needMobileCode":"1" sets 1. Both parses share one try block,
     * so a malformed mobile value is logged and the verify value is not parsed.
     */
    private void needMobileOrVerifyCode(HashMap<String, Object> value) {
        if (value != null) {
            try {
//                增加判断用户是否需要手机验证码判断
                Object objectMobile = value.get("needMobileCode");
                if (objectMobile instanceof String) {
                    String mobileStr = (String) objectMobile;
                    if (!TextUtils.isEmpty(mobileStr)) {
                        needMobileCode = Integer.parseInt(mobileStr);
                    }
                }
                Object objectVerify = value.get("needVerifyCode");
                if (objectVerify instanceof String) {
                    String verifyStr = (String) objectVerify;
                    if (!TextUtils.isEmpty(verifyStr)) {
                        needVerifyCode = Integer.parseInt(verifyStr);
                    }
                }

            } catch (Exception e) {
                L.error(TAG, "method->onLoadFinished," +
                        "loadid: JOIN_LOGIN_LOADER," +
                        "erro" +
                        " message: " + e);
            }
        }
    }

    @Override
    public void initViews(View v) {
        // In the debug configuration the whole layout is hidden and a login with the debug
        // credentials starts at the end of this method.
        if (DebugConfig.enabled) {
            v.setVisibility(View.GONE);
        }

        AnchorUtil.report(getActivity(), "register", "start");
        mHints = new ArrayList<String>();
        mProgressDialog = new CustomProgressDialog(getActivity());
        mListView = (ListView) v.findViewById(R.id.auto_listview);
        // The adapter reads mHints directly, so the text watcher can rebuild hints by clearing and
        // refilling that list.
        mAdapter = new TextListAdapter<String>(getActivity(), R.layout.email_list_item, R.id.email_text, mHints);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Raises mSelected before setText so that the resulting text change hides the list
                // instead of rebuilding it. The cursor is then placed at the end of the chosen
                // hint.
                mSelected = true;
                mUsernameText.setText(mHints.get(position));
                mUsernameText.setSelection(mHints.get(position).length());
            }
        });
        final ImageButton cancelUsernameButton = (ImageButton) v.findViewById(R.id.cancel_username_button);
        cancelUsernameButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mUsernameText.setText("");
            }
        });
        final ImageButton cancelPasswordButton = (ImageButton) v.findViewById(R.id.cancel_password_button);
        cancelPasswordButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPasswordText.setText("");
            }
        });
        mUsernameText = (EditText) v.findViewById(R.id.username_text);
        mPasswordText = (EditText) v.findViewById(R.id.password_text);
        mUsernameText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (s.length() != 0 && !mSelected) {
                    mHints.clear();
                    if (StringUtils.isPhoneNumber(text)) {
                        mHints.add(text);
                    }
                    int at = text.indexOf("@");
                    // An "@" at index 0 makes at > 0 false, so text such as "@a" is treated as
                    // having no domain part and gets every domain appended.
                    String namepart = at > 0 ? text.substring(at) : null;
                    for (int i = 0; i < sEmails.length; ++i) {
                        if (namepart == null) {
                            mHints.add(text + sEmails[i]);
                        } else {
                            if (sEmails[i].startsWith(namepart)) {
                                mHints.add(text.substring(0, at) + sEmails[i]);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The list is shown and scrolled to the top only when it was hidden. It is
                    // hidden only when no hint matched.
                    if (mHints.size() > 0 && mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.setSelectionFromTop(0, 0);
                    } else {
                        if (mHints.size() <= 0) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mSelected = false;
                    mListView.setVisibility(View.GONE);
                }
                // The clear button is shown only while the field has text, and the login button
                // state is recomputed on every change.
                setViewVisibility(cancelUsernameButton, s.length() > 0 ? true : false);
                checkCompleted();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mUsernameText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                checkCompleted();
                if (!hasFocus) {
                    // On focus loss the hint list is hidden 150 ms later rather than at once, so
                    // it stays on screen for that interval.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mListView.setVisibility(View.GONE);
                        }
                    }, 150);
                }
                setViewVisibility(cancelUsernameButton,
                        hasFocus && mUsernameText.getText().length() > 0 ? true : false);
            }
        });
        mUsernameText.setNextFocusDownId(R.id.password_text);
        // Focusing the password field hides the hint list immediately. Its clear button shows only
        // while the field is focused and not empty.
        mPasswordText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mListView.setVisibility(View.GONE);
                }
                setViewVisibility(cancelPasswordButton,
                        hasFocus && mPasswordText.getText().length() > 0 ? true : false);
            }
        });
        mPasswordText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCompleted();
                mListView.setVisibility(View.GONE);
                // Typing a password hides both the hint list and the username clear button.
                cancelUsernameButton.setVisibility(View.GONE);
                setViewVisibility(cancelPasswordButton, s.length() > 0 ? true : false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mLoginButton = (Button) v.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown before the login loader starts. It is dismissed by the
                // failure paths in handleLogin or by the later user-data result.
                mProgressDialog.show();
                oldLoginWithPassword();
                AnchorUtil.report(getActivity(), "register", "passport");
            }
        });
        mFindSecretButton = (Button) v.findViewById(R.id.find_secret_button);
        mFindSecretButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("webview_url", mFindSecretURL);
                bundle.putString("bundle_title", getString(R.string.login_find_secret_button));
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        SimpleWebFragment.class.getName(),
                        "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
        mRegisterButton = (Button) v.findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the same VerificationFragment as the mobile-code path, but without the
                // task_type argument.
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        VerificationFragment.class.getName(), "VerificationFragment", null, null,
                        BaseFragmentActivity.class);
                getActivity().startActivity(intent);
                AnchorUtil.report(getActivity(), "register", "register");
                AnchorUtil.report(getActivity(), "registclick", "registclick");
            }
        });
        View weiboLogin = v.findViewById(R.id.weibo_button);
        weiboLogin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SnsAuthActivity.class);
                intent.putExtra("sns_type", 1);
                intent.putExtra(WEIBO_LOGIN_URL, mSinaUrl);
                // Request code 1 is the one onActivityResult treats as a Weibo result.
                startActivityForResult(intent, 1);
                AnchorUtil.report(getActivity(), "register", "weibo");
            }
        });

        // The Huawei button is wired only on Huawei ROMs and hidden everywhere else. A click first
        // checks for a network connection.
        if (Rom.isRom(Rom.RomConst.HUAWEI)) {
            View huaweiLogin = v.findViewById(R.id.huawei_button);
            huaweiLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
//                执行华为登录
                        huaWeiSignIn();
                    } else {
                        ToastUtils.showShort(getActivity(), R.string.network_err);
                    }


                }
            });
        } else {
            View authView = v.findViewById(R.id.huawei_button);
            authView.setVisibility(View.GONE);
        }



        View weixinLogin = v.findViewById(R.id.weixin_button);
        weixinLogin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This click only starts authorization. The WeChat login itself continues when
                // mReceiver gets a "weixin_login" broadcast.
                WeixinAuthorizer weixinAuth = new WeixinAuthorizer(0, null, null, null, null);
                weixinAuth.authorize(getActivity());
            }
        });

        View qqLogin = v.findViewById(R.id.qq_button);
        qqLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast is shown only when the QQ client is required but not installed.
                // Otherwise the SDK login starts with this listener.
                if (Utils.needQQClient(getActivity()) && !Utils.isQQInstalled(getActivity())) {
                    ToastUtils.showShort(getActivity(), R.string.install_qq);
                } else {
                    AnchorUtil.report(getActivity(), "register", "qq");
                    IUiListener listener = new IUiListener() {

                        @Override
                        public void onError(UiError arg0) {
                            AnchorUtil.report(getActivity(), "register", "qq_fail");
                        }

                        @Override
                        public void onComplete(Object arg0) {
                            // Completion marks the attempt as QQ, saves the returned JSON auth
                            // data, and resets the stored expiry to 0 before the join login
                            // starts. The cast assumes the SDK returns a JSONObject.
                            mType = 2;
                            SnsHelper.saveAuthInfo(getActivity(), (JSONObject) arg0, mType);
                            PrefHelper.putLong2("qq_expires_in", 0L);
                            startJoinLogin();
                            AnchorUtil.report(getActivity(), "register", "qq_success");
                            AnchorUtil.report(getActivity(), "login", "qq");
                        }

                        @Override
                        public void onCancel() {
                            AnchorUtil.report(getActivity(), "register", "qq_fail");
                        }
                    };
                    BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
                    // Makes this fragment the host's content fragment for the QQ flow.
                    // onActivityResult sets it back to null after a non-cancelled result.
                    baseActivity.setContentFragment(LoginFragment.this);

                    // Starts cookie sync and removes session cookies before the QQ login screen
                    // opens.
                    CookieSyncManager.createInstance(getActivity());
                    CookieSyncManager.getInstance().startSync();
                    CookieManager.getInstance().removeSessionCookie();
                    mTecent = QQAuthHelper.login(getActivity(), listener);
                }
            }
        });

        v.findViewById(R.id.parent_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background while hints are visible applies the first hint, the same
                // way as selecting it. The list is visible only while mHints is not empty.
                if (mListView.getVisibility() == View.VISIBLE) {
                    mSelected = true;
                    mUsernameText.setText(mHints.get(0));
                    mUsernameText.setSelection(mHints.get(0).length());
                }
            }
        });
        // Sets the initial login button state from the still-empty fields.
        checkCompleted();

        if (DebugConfig.enabled) {
            oldLoginWithPassword();
        }
    }

    private void oldLoginWithPassword() {
        Bundle bundle = new Bundle();
        // In debug mode the debug credentials are also written into the fields. This fires their
        // watchers, and handleLogin later reads the fields for the URS login.
        if (DebugConfig.enabled) {
            bundle.putString(USERNAME, DebugConfig.username);
            bundle.putString(PASSWORD, DebugConfig.password);
            mUsernameText.setText(DebugConfig.username);
            mPasswordText.setText(DebugConfig.password);
        } else {
            bundle.putString(USERNAME, mUsernameText.getText().toString());
            bundle.putString(PASSWORD, mPasswordText.getText().toString());
        }
        // Marks the login source as NORMAL before starting the loader. Join logins set their own
        // source in updateLoginType.
        ProfileInfoManager.getInstance().getLoginInfo().setSource(
                ProfileInfoManager.InfoSource.NORMAL);
        startMapLoader(LOGIN_LOADER, bundle);
    }

    public void checkCompleted() {
        // Enabled only when the username is non-empty and the password has 6 to 16 characters
        // inclusive. For example, 5 characters disables the button, 6 and 16 enable it, and 17
        // disables it again.
        mLoginButton.setEnabled(!TextUtils.isEmpty(mUsernameText.getText())
                && mPasswordText.getText().length() >= 6
                && mPasswordText.getText().length() <= 16);
    }

    private void clearCacheFile(Context context) {
        // Deletes each entry directly inside the app-private "fragment" directory. It then resets
        // the "condition" preference to 0 and removes the daily coin message preference.
        File f = context.getFileStreamPath("fragment");
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

        PrefHelper.putInt2("condition", 0);
        PrefHelper.remove2("pref_key_daily_coin_msg");
    }

    /**
     * The order of this array sets the order in which domain hints appear.
     */
    private static final String[] sEmails = {"@163.com", "@126.com", "@yeah.net", "@qq.com", "@gmail.com"};

    public void setViewVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initUsername() {
        String username = Utils.getCurrentAccountName(getActivity());
        // Prefills the last account name. Moving focus to the password field then hides the hint
        // list that this setText opened, through the password focus listener.
        if (!TextUtils.isEmpty(username)) {
            mUsernameText.setText(username);
            mPasswordText.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED counts as a failure; any other result code is handled as
        // completion. A cancelled result is reported only for the Weibo request.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                AnchorUtil.report(getActivity(), "register", "weibo_fail");
            }
        } else {
            if (requestCode == 1) {
                // A Weibo result sets mType to 1 and saves the returned auth data. startJoinLogin
                // then reads the Weibo uid.
                mType = requestCode;
                SnsHelper.saveAuthInfo(getActivity(), data, requestCode, this);
                AnchorUtil.report(getActivity(), "register", "weibo_success");
                AnchorUtil.report(getActivity(), "login", "weibo");
                startJoinLogin();
            }
            else if (mTecent != null) {
                ((BaseFragmentActivity) getActivity()).setContentFragment(null);
            }

            if (requestCode == LOVE_REQUESET) {
                getActivity().finish();
            }

            ((BaseFragmentActivity) getActivity()).setContentFragment(null);
        }
    }

    public void saveHuaWeiInfo(SignInHuaweiId signInHuaweiId) {
        // Clears earlier SNS profile data before storing the Huawei display name and photo URL.
        SnsUserStore.getInstance().clear();
        String nickName = signInHuaweiId.getDisplayName();
        String headPicUrl = signInHuaweiId.getPhotoUrl();
        SnsUserStore.getInstance().setNickName(nickName);
        SnsUserStore.getInstance().setAvatarUrl(headPicUrl);
    }

    private void startJoinLogin() {
        L.info(this, " " + SnsHelper.getQQOpenId(getActivity()) + " "
                + SnsHelper.getWeiboUid(getActivity()));
        String snsOpenId = null;
        // Only mType 2 reads the QQ open id; every other value reads the Weibo uid. For example,
        // mType 1 sends the Weibo uid with type "weibo". An empty id shows login_failed and
        // reports a failure, and no loader starts.
        if (mType == 2) {
            snsOpenId = SnsHelper.getQQOpenId(getActivity());
        } else {
            snsOpenId = SnsHelper.getWeiboUid(getActivity());
        }
        if (TextUtils.isEmpty(snsOpenId)) {
            ToastUtils.show(getActivity(), R.string.login_failed);
            if (mType == 2) {
                AnchorUtil.report(getActivity(), "register", "qq_fail");
            } else {
                AnchorUtil.report(getActivity(), "register", "weibo_fail");
            }
        } else {
            showProgressDialog();
            oldJoinLogin(snsOpenId, mType == 2 ? "qzone" : "weibo", "");
        }
    }

    private void showProgressDialog() {
        try {
            // Creates the dialog lazily if it does not exist yet. A BadTokenException from show is
            // ignored, so the caller's join login still goes ahead.
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(getActivity());
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {

        }
    }

    /**
     * Records the login source from the type before starting JOIN_LOGIN_LOADER. The union id is
     * non-empty only for WeChat, whose broadcast supplies it.
     */
    public void oldJoinLogin(String uid, String type, String unionId) {
        Bundle bundle = new Bundle();
        bundle.putString(UID, uid);
        bundle.putString(TYPE, type);
        bundle.putString(UNION_ID, unionId);
        updateLoginType(type);
        startMapLoader(JOIN_LOGIN_LOADER, bundle);
    }

    private void updateLoginType(String type) {
        // Maps "wx", "qzone", "weibo" and "huawei" to their sources. An empty or unknown type
        // leaves the current source unchanged.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if ("wx".equals(type)) {
            ProfileInfoManager.getInstance().getLoginInfo().setSource(
                    ProfileInfoManager.InfoSource.WEIXIN);
        } else if ("qzone".equals(type)) {
            ProfileInfoManager.getInstance().getLoginInfo().setSource(
                    ProfileInfoManager.InfoSource.QQ);
        } else if ("weibo".equals(type)) {
            ProfileInfoManager.getInstance().getLoginInfo().setSource(
                    ProfileInfoManager.InfoSource.WEIBO);
        } else if ("huawei".equals(type)) {
            ProfileInfoManager.getInstance().getLoginInfo().setSource(
                    ProfileInfoManager.InfoSource.HUAWEI);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        L.info(this, "onresume");
        super.onResume();
        // Cleared every time the screen resumes.
        BaseFragment.USER_INFO_FROM_VERFICATION = false;
    }

    private void dimissProgressDialog() {
        // Dismisses only while the fragment is attached, its activity is not finishing, and the
        // dialog is showing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Raw AsyncTaskLoader whose background result is the map returned by LoginApi.login for the
     * given credentials.
     */
    public static class LoginLoader extends AsyncTaskLoader {

        private String username;
        private String password;

        public LoginLoader(Context context, String username, String password) {
            super(context);
            this.username = username;
            this.password = password;
        }

        @Override
        public Object loadInBackground() {
            return loadLogin();
        }

        public HashMap<String, Object> loadLogin() {
            return LoginApi.login(getContext(), username, password);
        }
    }

    /**
     * Background loader for a third-party join login. The type is "wx", "qzone", "weibo" or
     * "huawei", and the union id is empty except for WeChat.
     */
    public static class JoinLoginLoader extends AsyncTaskLoader {

        private String uid;
        private String type;
        private String unionId;

        public JoinLoginLoader(Context context, String uid, String type, String unionId) {
            super(context);
            this.uid = uid;
            this.type = type;
            this.unionId = unionId;
        }

        @Override
        public Object loadInBackground() {
            return loadJoinLogin();
        }

        public HashMap<String, Object> loadJoinLogin() {
            return LoginApi.joinLogin(getContext(), uid, type, unionId);
        }

    }

    /**
     * Background loader that fetches SNS profile info for an mType value, 1 or 2 or 3, before
     * profile completion.
     */
    public static class SnsInfoLoader extends AsyncTaskLoader {

        private int type;

        public SnsInfoLoader(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        public Object loadInBackground() {
            return loadSnsInfo();
        }

        public HashMap<String, Object> loadSnsInfo() {
            return LoginApi.loadSnsInfo(getContext(), type);
        }

    }

    /**
     * Background loader for the Weibo authorization data. Its map holds a JSONWeiboLogin under the
     * "JSONWeiboLogin" key, which onLoadFinished reads.
     */
    public static class WeiboLoader extends AsyncTaskLoader {

        public WeiboLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            return loadWeiboLogin();
        }

        public HashMap<String, Object> loadWeiboLogin() {
            return LoginApi.loadWeiboLogin(getContext());
        }
    }

}
