/*
 * Drives email login. Address suggestions come straight from the model, and login builds a NetApi
 * whose hooks handle the outcomes, then hands it to the model to configure and send. On success,
 * the result is recorded, the URS SDK is asked to log in with the same credentials, and the SSO
 * data, filled in with a user name and email, goes to the view. A response passed to shouldRetry,
 * or a network error, hides loading, shows a message and reports a login_fail statistic.
 */
package com.netease.huatian.module.sso.presenter;

import com.netease.huatian.R;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.jsonbean.SSOElkBean;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.MailLoginContract;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.BasePresenter;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.List;

public class MailLoginPresenter extends BasePresenter<MailLoginContract.View> implements MailLoginContract.Presenter {

    private MailLoginContract.Model model;

    public MailLoginPresenter(MailLoginContract.View view, MailLoginContract.Model model) {
        super(view);
        this.model = model;
    }

    @Override
    public void detachView() {
        model.release();
        super.detachView();
    }

    @Override
    public List<String> getEmailSuggestions(String account) {
        return model.getEmailSuggestions(account);
    }

    @Override
    public void login(final String username, final String password) {
        // The hooks capture username and password, which must be final for the anonymous class,
        // because loginWithUrs needs them once the response arrives.
        NetApi<SSOBean> netApi = new NetApi<SSOBean>() {
            @Override
            protected void onSuccess(SSOBean ssoBean) {
                if(!isViewAttached()){
                    return;
                }
                model.recordLoginResult(true);
                loginWithUrs(ssoBean, username, password);
            }

            @Override
            protected boolean shouldRetry(SSOBean ssoBean) {
                // Only a non-null response with an attached view is handled, and the hook then
                // returns true. Otherwise it returns false and nothing is shown.
                if(ssoBean != null && isViewAttached()){
                    SendStatistic.reportStatistic("login_fail", "sso", new SSOElkBean().setLoginType("email").setResponseCode(ssoBean.code).setErrmsg(ssoBean.apiErrorMessage));
                    getView().hideLoading();

                    model.recordLoginResult(false);
                    // The code must parse as an int here. A non-numeric code throws from this hook
                    // after the statistic and hideLoading have already run.
                    if (ForbidenUtil.isForbidenCode(Integer.parseInt(ssoBean.code))) {
                        getView().finishLogin();
                        getView().forbidden(ssoBean.userId);
                    } else {
                        getView().showErrorMsg(ssoBean.apiErrorMessage);
                    }
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            protected boolean onError(NetException exception) {
                if(!isViewAttached()){
                    // Returns true whether or not the view is attached. Reporting and view updates
                    // happen only when it is attached.
                    return true;
                }
                SendStatistic.reportStatistic("login_fail", "sso", new SSOElkBean().setLoginType("email").setErrmsg("apiErrorMsg:" + exception.getApiErrorMessage() + " exception: " + ResponseElkBean.exceptionMsg(exception)));
                getView().hideLoading();
                getView().showErrorMsg(R.string.net_err);
                return true;
            }
        };

        model.login(username, password, netApi);
    }

    private void loginWithUrs(SSOBean ssoBean, final String username, final String password) {
        // The URS login sits in its own try block, so an exception from the SDK is logged and does
        // not stop the view from receiving the SSO data below.
        try {
            URSdk.customize(SSOUtils.getProductName(), new URSAPICallback() {
                @Override
                public void onSuccess(URSAPI ursapi, int i, Object o, Object o1) {
                    // On URS success, null is passed to Utils.saveUrsLogin. URS errors are not
                    // acted on.
                    Utils.saveUrsLogin(null);
                }

                @Override
                public void onError(URSAPI ursapi, int i, int i1, String s, Object o, Object o1) {

                }
            }).build().requestURSLogin(username, password, null);
        }catch (Exception e){
            L.logException(e);
        }

        // A name without @ gets the fixed domain suffix appended, and a name with @ is used as the
        // email unchanged. username keeps exactly what was typed.
        String email = username.contains("@") ? username : username + "@163.com";
        ssoBean.username = username;
        ssoBean.email = email;

        // There is no attach check here; onSuccess checked isViewAttached just before calling this
        // method.
        getView().onCheckTokenComplete(ssoBean);
    }

}
