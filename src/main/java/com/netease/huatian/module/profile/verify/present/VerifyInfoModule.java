/*
 * Loads a user's certification list and changes the visibility switches of a certification, each
 * through an asynchronous NetApi request. The view is held as a BaseMVPView and narrowed with
 * instanceof to VerifyInfoView or ModifyCertInfoView for result callbacks, so one module can serve
 * either kind of screen. onDestroy sets the view to null, and every callback checks for that
 * before touching it.
 */
package com.netease.huatian.module.profile.verify.present;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONCertList;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.verify.present.RequestBeanManager.SwitchContentBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

import java.util.List;

public class VerifyInfoModule extends BaseMVPMoudle implements VerifyInfoMVP.VerifyInfoPresent{

    /**
     * Typed as the base view so that either view kind can be passed in. Result data only reaches a
     * view that implements the narrower interface.
     */
    private BaseMVPView view;
    public VerifyInfoModule(Context context, BaseMVPView view) {
        super(context);
       this.view = view;
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * Gives "switch" plus the type; for example, type 1 gives "switch1".
     */
    private String switchKey(int index) {
        return "switch" + index;
    }

    @Override
    public void loadCertList(String uid, int certType) {

        // Without a network connection, the method only shows a tip and starts no request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if(null != view){
                view.showTips(R.string.net_err);
            }
            return;
        }

        if(view != null){
            view.onViewStart();
        }

        NetApi api = new NetApi<JSONCertList>(){
            @Override
            public void onCancelled() {
                super.onCancelled();
                if(view != null){
                    view.onViewFinish(false);
                    view.showTips(R.string.base_loading_failed);
                }
            }

            // With a view attached, the error is reported and true is returned. Without one, the
            // method falls back to NetApi's own onError.
            @Override
            protected boolean onError(NetException e) {
                if(view != null){
                    view.onViewFinish(false);
                    view.showTips(R.string.base_loading_failed);
                    return true;
                }

                return super.onError(e);
            }

            @Override
            protected void onSuccess(JSONCertList t) {

                // Only a VerifyInfoView receives the list and onViewFinish here. Any other view
                // gets no callback on success.
                if(view != null && view instanceof VerifyInfoMVP.VerifyInfoView){
                    ((VerifyInfoMVP.VerifyInfoView)view).notifyInfoListResult(t);
                    view.onViewFinish(t.isSuccess());
                }
            }
        };

        api.setUrl(ApiUrls.CERT_LIST);
        api.addParam("certType", certType);
        api.addParam("uid", uid);
        Net.executeAsync(api);
    }

    /**
     * Unlike loadCertList, this method runs no network check and calls no onViewStart before
     * sending.
     */
    @Override
    public void modifyCertInfo(String uid, final List<SwitchContentBean> switchContents, final int certType, int openPrivacy) {

        NetApi api = new NetApi<JSONBase>(){
            @Override
            public void onCancelled() {
                super.onCancelled();
                if(view != null){
                    view.onViewFinish(false);
                    view.showTips(R.string.base_loading_failed);
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if(view != null){
                    view.onViewFinish(false);
                    view.showTips(R.string.base_loading_failed);
                    return true;
                }
                return super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Only switch<type> = position is added for each bean. No content parameters are
                // sent here, unlike in HouseCarModule.
                if (switchContents != null && !switchContents.isEmpty()) {

                    for (SwitchContentBean b : switchContents) {
                        addParam(switchKey(b.type), b.position);
                    }
                }
            }

            @Override
            protected void onSuccess(JSONBase t) {

                if(view != null){

                    // Only a ModifyCertInfoView is told the result. onViewFinish still reaches any
                    // attached view.
                    if(view instanceof VerifyInfoMVP.ModifyCertInfoView){
                        ((VerifyInfoMVP.ModifyCertInfoView)view).notifyModifyResult(t.isSuccess());
                    }

                    view.onViewFinish(t.isSuccess());

                    // On success, the user page info is reloaded, but only while a view is still
                    // attached.
                    if(t.isSuccess()){
                        UserInfoManager.getManager().loadUserPageInfo();
                    }
                }
            }
        };
        api.setUrl(ApiUrls.MODIFY_CERT_INFO);
        api.addParam("certType", certType);
        api.addParam("privacy", openPrivacy);
        api.addParam("uid", uid);
        api.get();
        Net.executeAsync(api);
    }
}
