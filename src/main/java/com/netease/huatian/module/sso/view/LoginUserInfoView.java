/*
 * Carries out the post-login steps for a BaseFragment host: error toasts, hiding the loading
 * dialog, recording a banned user id, and navigation to phone verification, a profile popup, the
 * share screen or the main page. It holds only the fragment and reaches the activity through it,
 * so calls need the fragment to be attached.
 */
package com.netease.huatian.module.sso.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.ProfilePopFragment;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.view.ActivityHappyEventShare;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.sfmsg.SFBridgeManager;

public class LoginUserInfoView implements LoginUserInfoContract.View {
    private BaseFragment fragment;
    public LoginUserInfoView(BaseFragment fragment) {
        this.fragment = fragment;
    }

    private Activity getHostActivity() {
        return fragment.getActivity();
    }

    @Override
    public void finishLogin() {
        SFBridgeManager.send(1070);
    }

    @Override
    public void forbidden(String id) {
        ForbidenUtil.setForbidenUserId(id);
    }

    //用户信息请求完成
    @Override
    public void onRequestUserInfoComplete() {
        fragment.showLoadingDialog(false);
    }

    @Override
    public void setPresenter(IPresenter presenter) {
        fragment.setPresenter(presenter);
    }

    @Override
    public void showErrorMsg(String msg) {
        // An empty or null message falls back to the generic login-failed string.
        if (TextUtils.isEmpty(msg)) {
            msg = fragment.getContext().getString(R.string.login_failed);
        }
        CustomToast.showThrottledShortText(fragment.getContext(), msg);
    }

    /**
     * A lockType of 1 opens PhoneVerifyFragment with the code type in a bundle. Any other value
     * shows ProfilePopFragment, whose arguments wrap an Intent carrying the same code type under
     * the key intent. The cast requires the host activity to be a FragmentActivity.
     */
    @Override
    public void toCompleteUserInfo(int lockType, final int verifyCodeType) {
        if (lockType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt(LoginFragment.VERIFY_CODE_TYPE, verifyCodeType);
            PhoneVerifyFragment.start(fragment.getActivity(), bundle);
        } else {
            Intent intent = new Intent();
            intent.putExtra(LoginFragment.VERIFY_CODE_TYPE, verifyCodeType);
            ProfilePopFragment profilePopupFragment = new ProfilePopFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent", intent);
            profilePopupFragment.setArguments(bundle);

            profilePopupFragment.show(((FragmentActivity) getHostActivity()).getSupportFragmentManager(),
                    "ProfilePopFragment");
        }
    }

    @Override
    public void toHappyEventShare(int source, final String topic) {
        // The share screen starts for result with request code 0, and then the host activity
        // finishes so the login screen is closed.
        ActivityHappyEventShare.startActivityForResult(fragment, source, topic, 0);
        getHostActivity().finish();
    }

    @Override
    public void toMainPage() {
        // Opens MainActivity and finishes the login activity behind it.
        Intent intent = new Intent(getHostActivity(), MainActivity.class);
        fragment.startActivity(intent);
        getHostActivity().finish();
    }

    @Override
    public void showErrorMsg(int msg) {
        // Resolves the resource id and reuses the string overload, so an empty resource also falls
        // back to login_failed.
        String message = ResUtil.getString(msg);
        showErrorMsg(message);
    }
}
