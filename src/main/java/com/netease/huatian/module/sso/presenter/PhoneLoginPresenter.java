/*
 * Logs in with a phone token obtained elsewhere. It marks the global login type as mobile, then
 * posts the appId, the token and fixed client fields to the token login endpoint. A successful
 * response saves the phone number as the current account. The view receives the SSO data through
 * onCheckTokenComplete, or null plus an exception on failure. isCodeLogin picks the statistic
 * label, either "phone_code" or "phone_psw".
 */
package com.netease.huatian.module.sso.presenter;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.jsonbean.SSOElkBean;
import com.netease.huatian.module.profile.info.GlobalLoginInfo;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.PhoneLoginContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.widget.mvp.BasePresenter;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginContract.View> implements PhoneLoginContract.Presenter {

    public PhoneLoginPresenter(PhoneLoginContract.View view) {
        super(view);
    }

    @Override
    public void login(final String username, String appId, String token, final boolean isCodeLogin) {
        GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.MOBILE);
        NetApi<SSOBean> netApi = new NetApi<SSOBean>() {
            @Override
            protected void onSuccess(SSOBean ssoBean) {
                // The account is saved even if the view is gone. The view, when attached, receives
                // the bean whatever its state, including null.
                if (ssoBean != null && ssoBean.isSuccess()) {
                    PrefHelper.putString3("current_account", username);
                    PrefHelper.putString3("current_account_is_mobile", "1");
                }

                if (isViewAttached()) {
                    getView().onCheckTokenComplete(ssoBean, null);
                }
            }

            @Override
            protected boolean shouldRetry(final SSOBean ssoBean) {
                if(ssoBean != null && isViewAttached()){
                    SendStatistic.reportStatistic("login_fail", "sso", new SSOElkBean().setLoginType(isCodeLogin ? "phone_code":"phone_psw").setResponseCode(ssoBean.code).setErrmsg(ssoBean.apiErrorMessage));
                    // The view is told the check failed before the forbidden page or the error
                    // message is shown.
                    getView().onCheckTokenComplete(null, new Exception());

                    // Here forbidden status comes from ssoBean.isForbiden rather than from parsing
                    // the code.
                    if (ssoBean.isForbiden()) {
                        getView().finishLogin();
                        getView().forbidden(ssoBean.userId);
                    } else {
                        getView().showErrorMsg(ssoBean.apiErrorMessage);

                    }
                    return true;
                }
                return false;
            }

            @Override
            protected boolean onError(NetException exception) {
                if(isViewAttached()){
                    SendStatistic.reportStatistic("login_fail", "sso", new SSOElkBean().setLoginType(isCodeLogin ? "phone_code":"phone_psw")
                            .setErrmsg("apiErrorMsg:" + exception.getApiErrorMessage() + " exception: " + ResponseElkBean.exceptionMsg(exception)));
                    getView().onCheckTokenComplete(null, exception);
                    getView().showErrorMsg(ResUtil.getString(R.string.common_error));
                }
                // Returns true whether or not the view is attached. Statistics and view updates
                // run only when it is.
                return true;
            }
        };

        // Parameters are added first, then the method and URL are set, and Net.enqueue runs last,
        // after everything is in place.
        netApi.addParam("appId", appId);
        netApi.addParam("token", token);
        netApi.addParam("oauth1Flag", "oauth1");
        netApi.addParam("clientId", "YOUR_CLIENT_ID");
        netApi.addParam("clientSecret", "YOUR_CLIENT_SECRET");
        netApi.post();
        netApi.setUrl(ApiUrls.TOKEN_LOGIN);
        Net.enqueue(netApi);
    }

}
