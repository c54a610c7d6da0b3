/*
 * Runs after an SSO login: it stores the login data through the model, loads the user's profile,
 * and then routes the view by the returned code. The needVerifyCode flag is parsed once up front
 * and passed to the profile completion screen. The result handler first tells the view the request
 * finished and stores whether the mobile number is verified. It then chooses the main page,
 * profile completion, a sharing page, the forbidden page or an error message.
 */
package com.netease.huatian.module.sso.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.sso.model.LoginUserInfoModel;
import com.netease.huatian.widget.mvp.BasePresenter;

public class LoginUserInfoPresenter extends BasePresenter<LoginUserInfoContract.View> implements LoginUserInfoContract.Presenter {

    private LoginUserInfoContract.Model model;

    public LoginUserInfoPresenter(Context context, LoginUserInfoContract.View view) {
        super(view);
        model = new LoginUserInfoModel(context);
    }

    @Override
    public void detachView() {
        super.detachView();
        model.release();
    }

    @Override
    public void loadUserInfo(SSOBean ssoBean) {
        model.saveSsoInfo(ssoBean);

        final int verifyCode;
        // A null or empty needVerifyCode means 0. A non-numeric value throws NumberFormatException
        // here, before the profile request is made.
        if (!TextUtils.isEmpty(ssoBean.needVerifyCode)) {
            verifyCode = Integer.parseInt(ssoBean.needVerifyCode);
        } else {
            verifyCode = 0;
        }

        model.getUserInfo(new LoginUserInfoContract.Model.UserInfoCallback() {
            @Override
            public void onResult(JSONUserPageInfo userInfo) {
                if(!isViewAttached()){
                    return;
                }
                getView().onRequestUserInfoComplete();
                // A code that does not parse ends the handler with an error, after
                // onRequestUserInfoComplete has already run.
                int codeInt = -1;
                try {
                    codeInt = Integer.valueOf(userInfo.code);
                } catch (Exception e) {
                    L.error(e);
                    getView().showErrorMsg(R.string.user_info_failed);
                    return;
                }

                // The value is stored as 1 or 0 before branching, so every parseable code updates
                // it.
                int phoneVerifyState = userInfo.authMobile ? 1 : 0;
                PrefHelper.putInt2("phone_verify_state", phoneVerifyState);

                if (codeInt == 1) {
                    // With code 1 and no verified phone, the view is finished first and is still
                    // routed by guideStep below.
                    if (phoneVerifyState == 0) {
                        getView().finishLogin();
                    }

                    // guideStep stays -2 if it does not parse. The error is shown and the flow
                    // falls through to profile completion, as it does for any step other than 3.
                    int guideStep = -2;
                    try {
                        guideStep = Integer.valueOf(userInfo.guideStep);
                    } catch (Exception e) {
                        L.error(e);
                        getView().showErrorMsg(R.string.other_error);
                    }
                    // Only guideStep 3 records login success and opens the main page. Every other
                    // value resets the step and opens profile completion.
                    if (guideStep == 3) {
                        model.onLoginSuccess();
                        getView().toMainPage();
                    } else {
                        model.resetStep();
                        getView().toCompleteUserInfo(phoneVerifyState, verifyCode);
                    }
                } else if (codeInt == 522) {
                    // Code 522 goes straight to profile completion without looking at guideStep.
                    if (phoneVerifyState == 0) {
                        getView().finishLogin();
                    }
                    model.resetStep();
                    getView().toCompleteUserInfo(phoneVerifyState, verifyCode);
                } else if (codeInt == 900) {
                    // Code 900 finishes login and opens the sharing page with the wedding status
                    // and nick name.
                    getView().finishLogin();
                    getView().toHappyEventShare(userInfo.weddingStatus, userInfo.nickName);
                } else if (ForbidenUtil.isForbidenCode(codeInt)) {
                    // 已被封号
                    getView().finishLogin();
                    getView().forbidden(userInfo.userId);
                } else if(codeInt == 550){
                    // 屏蔽登录
                    model.clearUserData();
                    getView().showErrorMsg(R.string.login_reject_msg);
                } else if(codeInt == 0){
                    // Code 0 shows an error. Codes that match none of these branches leave the
                    // view as it is.
                    getView().showErrorMsg(R.string.user_info_failed);
                }
            }
        });
    }

}
