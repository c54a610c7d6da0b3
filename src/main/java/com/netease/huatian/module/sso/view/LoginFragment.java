/*
 * Shows the login screen and routes each sign-in choice to a presenter or to a new screen. On
 * first creation, if the stored agreement flag is unset, a policy dialog appears that cannot be
 * cancelled; agreeing stores the flag and runs the deferred app setup, which also builds the
 * presenters and shows the QQ and Weixin buttons when those apps are installed. When the flag is
 * already set, onViewCreated builds the presenters instead. Sign-in results arrive through the
 * contract callbacks, and several of them are forwarded to a LoginUserInfoView helper created in
 * onViewCreated.
 */
package com.netease.huatian.module.sso.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.netease.componentlib.component.IComponent;
import com.netease.huatian.AppInitializer;
import com.netease.huatian.R;
import com.netease.huatian.base.ComponentManager;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.setting.TestingFragment;
import com.netease.huatian.module.sso.PolicyHandler;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.adapter.LoginImageAdapter;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginContract;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.sso.model.LoginModel;
import com.netease.huatian.module.sso.presenter.LoginPresenter;
import com.netease.huatian.module.sso.presenter.LoginUserInfoPresenter;
import com.netease.huatian.module.sso.thridparty.QQLogin;
import com.netease.huatian.module.welcome.StartUpImageManager;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HuaWeiChannelHelp;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.weibo.WBApi;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.router.annotation.RouteNode;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Acts as the view for two contracts: LoginContract drives the sign-in flows and
 * LoginUserInfoContract handles the steps after a token is checked. It also handles its own button
 * clicks and back presses.
 */
@RouteNode
public class LoginFragment extends BaseFragment implements LoginContract.View,
        LoginUserInfoContract.View, View.OnClickListener, OnBackPressedListener {

    /**
     * Key for the verification code type, which LoginUserInfoView puts into the bundle or intent
     * it passes to the phone-verify and profile-completion screens.
     */
    public static final String VERIFY_CODE_TYPE = "verify_code_type";

    public static final String WEIBO_LOGIN_URL = "weibo_login_url";

    public static final String VERIFY_MOBILE_NUM = "verify_mobile_num";

    /**
     * Agreement checkbox; onClick refuses every action until it is checked.
     */
    private CheckBox mTerm;

    /**
     * Stays null until the user has agreed, and is then set either in onViewCreated or by
     * doOtherInit after the dialog's agree button.
     */
    private LoginContract.Presenter presenter;

    private RecyclerView imageRv;

    private LoginUserInfoContract.Presenter loginUserInfoPresenter;
    /**
     * Helper that carries out navigation and messages for the forwarding callbacks; assigned in
     * onViewCreated.
     */
    private LoginUserInfoContract.View loginUserInfoView;

    /**
     * Pixel values read from dimension resources in initCustomBtnLayoutHeight; the larger one is
     * used when the container has room to spare, the smaller one when space is tight.
     */
    private int CUSTOM_LOGIN_LAYOUT_MIN_PADDING; // 自定义登录layout上下padding尺寸
    private int CUSTOM_LOGIN_LAYOUT_MAX_PADDING; // 自定义登录layout上下padding尺寸

    /**
     * Starts true, so a first layout pass that finds enough height changes nothing; the layout
     * listener only acts when this flag flips.
     */
    private boolean btnLayoutHeightEnough = true; // 自定义登录layout的高度是否够用

    private LinearLayout customLoginLL;
    private RelativeLayout customLoginRL;

    private View registerBtn;
    private View phoneLoginBtn;
    private View emailLoginBtn;
    private View huaweiLoginBtn;
    private View weiboLoginBtn;
    private View qqLoginBtn;
    private View weixinLoginBtn;
    private View loginLogo;

    /**
     * Consulted on each button click other than the logo, before the chosen login flow runs.
     */
    private PolicyHandler policyHandler = new PolicyHandler();

    /**
     * Routes all seven buttons to this fragment's onClick, which dispatches on the view id.
     */
    private void bindAction() {
        registerBtn.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        emailLoginBtn.setOnClickListener(this);
        huaweiLoginBtn.setOnClickListener(this);
        weiboLoginBtn.setOnClickListener(this);
        qqLoginBtn.setOnClickListener(this);
        weixinLoginBtn.setOnClickListener(this);
    }

    /**
     * Deferred startup work that runs only after the user agrees in the policy dialog:
     * main-process init runs on each AppInitializer component, the enter-login event is reported,
     * and the startup images are refreshed.
     */
    private void doOtherInit() {
        LocationClient.setAgreePrivacy(true);//同意隐私策略
        for (IComponent component : ComponentManager.components) {
            if (component instanceof AppInitializer) {
                ((AppInitializer) component).initMainProcess();
            }
        }

        elkForEnterLogin();

        StartUpImageManager.getInstance().updateStartUpImages();

        // Runs off the main thread: the sending messages are marked failed, the city table is
        // initialised and the no-media file is created.
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                MessageHelper.markSendingAsFailed(AppUtil.getApplication());
                CityTableUtils.initCityTable(AppUtil.getApplication());
                HTUtils.createNoMediaFile();
            }
        });

        // Must run here because onViewCreated skipped initPresenter while the flag was still
        // unset.
        initPresenter();
        updateLoginState();
    }

    /**
     * Reported once per entry: from onCreate when the user had already agreed, otherwise from
     * doOtherInit after agreement.
     */
    private void elkForEnterLogin() {
        SendStatistic.reportEvent("enter_login", "user_login", new ResponseElkBean());
    }

    /**
     * Turns the three bracketed titles in the dialog text into clickable blue spans. Each title's
     * start comes from indexOf and its end is start plus title length; a PrivacyTerms span with
     * index 0, 1 or 2 is attached, then a colour span over the same range.
     */
    private void formatContent(TextView tvContent) {
        String content = tvContent.getText().toString();
        String policyServiceTag = "《服务条款》";
        int policyServiceStart = content.indexOf(policyServiceTag);

        // Built from the TextView's CharSequence so existing styling is kept; the plain content
        // string is only used for searching.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tvContent.getText());
        ProfilePopUpDialog.PrivacyTerms termsServiceTags = new ProfilePopUpDialog.PrivacyTerms(0, getActivity());
        int policyServiceEnd = policyServiceStart + policyServiceTag.length();
        spanBuilder.setSpan(termsServiceTags, policyServiceStart, policyServiceEnd, 0);

        String policyPrivacyTag = "《隐私政策》";
        int policyPrivacyStart = content.indexOf(policyPrivacyTag);

        ProfilePopUpDialog.PrivacyTerms privacyPolicyTerms = new ProfilePopUpDialog.PrivacyTerms(1, getActivity());
        int policyPrivacyEnd = policyPrivacyStart + policyPrivacyTag.length();
        spanBuilder.setSpan(privacyPolicyTerms, policyPrivacyStart, policyPrivacyEnd, 0);

        String thirdPartPolicy = "《个人信息第三方共享清单》";
        int thirdPartPolicyStart = content.indexOf(thirdPartPolicy);

        ProfilePopUpDialog.PrivacyTerms privacyTerms = new ProfilePopUpDialog.PrivacyTerms(2, getActivity());
        int thirdPartPolicyEnd = thirdPartPolicyStart + thirdPartPolicy.length();
        spanBuilder.setSpan(privacyTerms, thirdPartPolicyStart, thirdPartPolicyEnd, 0);

        spanBuilder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), policyServiceStart, policyServiceEnd, 0);
        spanBuilder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), policyPrivacyStart, policyPrivacyEnd, 0);
        spanBuilder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), thirdPartPolicyStart, thirdPartPolicyEnd, 0);
        tvContent.setText(spanBuilder);
        //设置TextView可点击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Base colour for the non-link text; the link colour comes from the ForegroundColorSpans
        // above.
        tvContent.setTextColor(0xFF828282);
    }

    /**
     * Keeps the login button row fitted to its space. On each global layout the container height
     * is compared with one button's height plus twice the maximum padding: a taller container gets
     * large paddings and bottom alignment, otherwise small paddings and vertical centring.
     * Example: a 120px button with 40px max padding gives a limit of 200px, so a 180px container
     * takes the compact branch.
     */
    private void initCustomBtnLayoutHeight() {
        CUSTOM_LOGIN_LAYOUT_MIN_PADDING = getResources()
                .getDimensionPixelOffset(R.dimen.layout_auth_btn_min_padding_top_bottom);
        CUSTOM_LOGIN_LAYOUT_MAX_PADDING = getResources()
                .getDimensionPixelOffset(R.dimen.layout_auth_btn_max_padding_top_bottom);

        customLoginRL.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int itemHeight = emailLoginBtn.getHeight();
                        int maxHeight = itemHeight + 2 * CUSTOM_LOGIN_LAYOUT_MAX_PADDING;

                        if (customLoginRL.getHeight() > maxHeight) {

                            if (btnLayoutHeightEnough) { // 避免反复处理消耗资源
                                return;
                            }

                            // The flag is set before changing the layout because setPadding and
                            // setLayoutParams trigger another layout pass, which re-enters this
                            // listener and must then return early.
                            btnLayoutHeightEnough = true;

                            customLoginLL.setPadding(0, CUSTOM_LOGIN_LAYOUT_MAX_PADDING, 0,
                                    CUSTOM_LOGIN_LAYOUT_MAX_PADDING);

                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) customLoginLL
                                    .getLayoutParams();
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            customLoginLL.setLayoutParams(relativeParams);

                        } else {
                            if (!btnLayoutHeightEnough) { // 避免反复处理功耗资源
                                return;
                            }

                            // Same ordering as the other branch: the flag flips first so the
                            // relayout caused below does not repeat this work.
                            btnLayoutHeightEnough = false;

                            customLoginLL.setPadding(0, CUSTOM_LOGIN_LAYOUT_MIN_PADDING, 0,
                                    CUSTOM_LOGIN_LAYOUT_MIN_PADDING);

                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) customLoginLL
                                    .getLayoutParams();
                            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            customLoginLL.setLayoutParams(relativeParams);
                        }

                    }
                });

    }

    /**
     * Makes two fixed character ranges of the declaration text clickable: offsets 13 to 17 get
     * PrivacyTerms 0 and offsets 18 to 22 get PrivacyTerms 1. The offsets are tied to the exact
     * wording of the string resource, so any change to that text needs new offsets.
     */
    private void initDeclare(TextView tvDeclare) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tvDeclare.getText());
        spanBuilder.setSpan(new ProfilePopUpDialog.PrivacyTerms(0, getContext()), 13, 17,
                0);
        spanBuilder.setSpan(new ProfilePopUpDialog.PrivacyTerms(1, getContext()), 18, 22,
                0);
        tvDeclare.setText(spanBuilder);
        tvDeclare.setMovementMethod(LinkMovementMethod.getInstance());
        tvDeclare.setTextColor(0xFF747474);
    }

    /**
     * On the Huawei channel this connects the HMS agent, logging only the result code, and shows
     * the Huawei button; on other channels it stores is_huawei_login as false and hides the
     * button.
     */
    private void initHuaweiState() {
        if (HuaWeiChannelHelp.isHuaweiChannel(getContext())) {
            HMSAgent.connect(getActivity(), new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    L.log(TAG, "HMSAgent.connect rst: " + rst);
                }
            });
            huaweiLoginBtn.setVisibility(View.VISIBLE);
        } else {
            PrefHelper.putBoolean3("is_huawei_login", false);
            huaweiLoginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds both presenters. The login presenter gets this fragment as its view and a model bound
     * to the activity; the user-info presenter also reports back to this fragment.
     */
    private void initPresenter() {
        LoginModel loginModel = new LoginModel(getActivity());
        presenter = new LoginPresenter(this, loginModel);
        loginUserInfoPresenter = new LoginUserInfoPresenter(getContext(), this);
    }

    /**
     * A horizontal grid with a span count of 2 lays the login images out in two rows.
     */
    private void initRecyclerView() {
        LoginImageAdapter loginImageAdapter = new LoginImageAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager
                .HORIZONTAL, false);
        imageRv.setLayoutManager(layoutManager);
        imageRv.setAdapter(loginImageAdapter);
    }

    /**
     * Agreement gate shown from onCreate when the flag is unset. Back presses and outside taps
     * cannot dismiss it, so the user must choose: agree stores pref_key_agree_term and runs
     * doOtherInit, exit finishes the activity and ends the process.
     */
    private void showPrivatePolicyDialog() {
        HTCustomDialog customDialog = new HTCustomDialog(getContext());
        View dialogRoot = LayoutInflater.from(getActivity()).inflate(R.layout.private_policy_dialog, null);
        String privateContent = getContext().getString(R.string.private_content);

        TextView tvPrivateContent = (TextView) dialogRoot.findViewById(R.id.private_content_tv);
        tvPrivateContent.setText(privateContent);
        // The text must be set before formatContent runs, because formatContent reads it to find
        // the titles.
        formatContent(tvPrivateContent);

        Button btnAgree = (Button) dialogRoot.findViewById(R.id.agree_do);
        TextView tvExit = (TextView) dialogRoot.findViewById(R.id.disagree_exit_tv);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                PrefHelper.putBoolean3("pref_key_agree_term", true);
                doOtherInit();
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                getActivity().finish();
                System.exit(0);
            }
        });

        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(dialogRoot);
        customDialog.show();
    }


    /**
     * Shows the QQ and Weixin buttons only when the matching app is installed; both start hidden
     * in initViews.
     */
    private void updateLoginState() {
        if (!QQLogin.isQQInstalled(getActivity())) {
            qqLoginBtn.setVisibility(View.GONE);
        } else {
            qqLoginBtn.setVisibility(View.VISIBLE);
        }

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID", false);
        if (!msgApi.isWXAppInstalled()) {
            weixinLoginBtn.setVisibility(View.GONE);
        } else {
            weixinLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishLogin() {

    }

    @Override
    public void forbidden(final String id) {
        loginUserInfoView.forbidden(id);
    }

    /**
     * 去完善资料
     */
    @Override
    public void goToComplete(int lockType, final int verifyCodeType) {
        // LoginUserInfoView opens phone verification when lockType is 1 and a profile popup
        // otherwise.
        loginUserInfoView.toCompleteUserInfo(lockType, verifyCodeType);
    }

    /**
     * Loading state is shown through the base fragment's loading dialog.
     */
    @Override
    public void hideLoading() {
        showLoadingDialog(false);
    }

    /**
     * Both third-party buttons are hidden first and only revealed by updateLoginState. That runs
     * here only if the user already agreed; otherwise doOtherInit calls it after agreement.
     */
    @Override
    public void initViews(View view) {
        loginLogo = view.findViewById(R.id.login_logo);
        registerBtn = view.findViewById(R.id.fast_register);
        phoneLoginBtn = view.findViewById(R.id.login_button);
        emailLoginBtn = view.findViewById(R.id.email_button);
        huaweiLoginBtn = view.findViewById(R.id.huawei_button);
        weiboLoginBtn = view.findViewById(R.id.weibo_button);
        qqLoginBtn = view.findViewById(R.id.qq_button);
        qqLoginBtn.setVisibility(View.GONE);
        weixinLoginBtn = view.findViewById(R.id.weixin_button);
        weixinLoginBtn.setVisibility(View.GONE);
        imageRv = (RecyclerView) view.findViewById(R.id.login_image_rv);
        customLoginRL = (RelativeLayout) view.findViewById(R.id.auth_btn_rl);
        customLoginLL = (LinearLayout) view.findViewById(R.id.auth_button_ll);
        TextView tvDeclare = (TextView) view.findViewById(R.id.register_declare_item);
        initDeclare(tvDeclare);
        mTerm = (CheckBox) view.findViewById(R.id.term_check);

        if (PrefHelper.getBoolean2("pref_key_agree_term", false)) {
            updateLoginState();
        }
    }

    @Override
    public void loading() {
        showLoadingDialog(true);
    }

    /**
     * Dispatches on the request code: one code goes to the presenter, another to the Weibo API's
     * authorize callback, and any other code goes to the URS OAuth instance for this product as a
     * Sina Weibo result, but only when that instance exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101) {
            presenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 32973) {
            WBApi.getWbApi().authorizeCallback(getActivity(), requestCode, resultCode, data);
        } else {
            if (URSOauth.obtain(SSOUtils.getProductName()) != null) {
                URSOauth.obtain(SSOUtils.getProductName()).onActivityResult(AuthConfig.AuthChannel.SINAWEIBO, requestCode, resultCode, data);
            }
        }
    }

    /**
     * When the presenter reports SNS available, back sends the user to the home screen instead of
     * leaving login, and true marks the press as handled; otherwise false leaves it unconsumed.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter.isSnsAvailable()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Once the token check finishes, the user-info presenter loads the profile for this SSO
     * result.
     */
    @Override
    public void onCheckTokenComplete(SSOBean ssoBean) {
        loginUserInfoPresenter.loadUserInfo(ssoBean);
    }

    /**
     * Every click first requires the agreement checkbox, and shows a tip toast when it is
     * unchecked. The logo opens a testing screen directly; other buttons go through policyHandler,
     * and the chosen flow runs inside its callback.
     */
    @Override
    public void onClick(View v) {

        if (!mTerm.isChecked()) {
            CustomToast.showTextImmediately(getContext(), getContext().getString(R.string.term_tips));
            return;
        }

        // Kept final because the policy callback runs later and still needs the clicked id.
        final int clickedId = v.getId();
        if (clickedId == R.id.login_logo) {


            Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                    TestingFragment.class.getName(), "TestingFragment", null, null, BaseFragmentActivity.class);
            startActivity(intent);
        } else {

            policyHandler.checkPolicy(getActivity(), new PolicyHandler.Callback() {
                @Override
                public void onResult(Boolean allow) {
                    switch (clickedId) {
                        case R.id.qq_button:
                            presenter.loginWithQq(getActivity());
                            break;
                        case R.id.weibo_button:
                            presenter.requestWeiboUrl();
                            break;
                        case R.id.weixin_button:
                            presenter.loginWithWeixin();
                            break;
                        case R.id.email_button:
                            Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                    MailLoginFragment.class.getName(), "MailLoginFragment", null, null, BaseFragmentActivity.class);

                            startActivity(intent);
                            break;
                        case R.id.huawei_button:
                            presenter.loginWithHuawei();
                            break;
                        // Register and phone login both open the phone login screen.
                        case R.id.fast_register:
                        case R.id.login_button:
                            PhoneLoginFragment.start(getContext());
                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }

    /**
     * The keyboard resizes the window and stays hidden at start. Without prior agreement the
     * policy dialog is shown and the event report is left to doOtherInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (!PrefHelper.getBoolean2("pref_key_agree_term", false)) {
            showPrivatePolicyDialog();
        } else {
            elkForEnterLogin();
        }
    }

    @Override
    public boolean needActionBarHelper() {
        return false;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Order matters: views must be looked up before the height listener, click binding, Huawei
     * state and image list use them.
     */
    @Override
    public View onCreateViewNR(LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment_layout, container, false);
        initViews(view);
        initCustomBtnLayoutHeight();
        bindAction();
        initHuaweiState();
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onLoginFinish() {
        getActivity().finish();
    }

    /**
     * The null check covers calls that arrive after the fragment has left its activity.
     */
    public void onPhoneVCLoginFinish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestUserInfoComplete() {
        loginUserInfoView.onRequestUserInfoComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When translucent status bars are supported, the logo is padded below the status bar;
     * otherwise the bar is painted black. Presenters are built here only for users who already
     * agreed, while the LoginUserInfoView helper is created in every case.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), view.findViewById(R.id.login_logo));
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }
        if (PrefHelper.getBoolean2("pref_key_agree_term", false)) {
            initPresenter();
        }

        loginUserInfoView = new LoginUserInfoView(this);
    }

    /**
     * Builds a Weibo auth listener whose success path logs in with the returned uid through the
     * presenter, while errors and cancellation show toasts. Web authorization is used when the
     * Weibo app is absent and client authorization when it is installed.
     */
    @Override
    public void openWeiboLogin(String url) {

        WbAuthListener mAuthListener = new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                presenter.loginWithWeibo(LoginFragment.this, oauth2AccessToken.getUid());
            }

            @Override
            public void onError(UiError uiError) {
                CustomToast.showShortToast(R.string.login_failed);
            }

            @Override
            public void onCancel() {
                CustomToast.showShortToast(R.string.cancel_sina_login);
            }
        };

        if (!WBApi.isWbAppInstalled()) {
            WBApi.getWbApi().authorize(getActivity(), mAuthListener);
        } else {
            WBApi.getWbApi().authorizeClient(getActivity(), mAuthListener);
        }
    }

    @Override
    public void showErrorMsg(String msg) {
        loginUserInfoView.showErrorMsg(msg);
    }

    /**
     * Handled by the login presenter rather than the helper, which decides the next step after an
     * SNS login.
     */
    @Override
    public void toCompleteUserInfo(int lockType, int verifyCodeType) {
        presenter.onSnsLoginComplete(lockType, verifyCodeType);
    }

    /**
     * 跳转到分享页面
     */
    @Override
    public void toHappyEventShare(int source, final String topic) {
        loginUserInfoView.toHappyEventShare(source, topic);
    }

    @Override
    public void toMainPage() {
        loginUserInfoView.toMainPage();
    }

    @Override
    public void showErrorMsg(int msg) {
        loginUserInfoView.showErrorMsg(msg);
    }
}
