/*
 * Connects the welcome view to the model's countdown and splash data. The constructor registers
 * the presenter as the model's timing callback, so ticks and the finish event arrive here and
 * reach the view only while it is attached. Tapping the splash image and the end of the countdown
 * both send users who are not logged in, or whose phone_verify_state is 1, to the login page.
 */
package com.netease.huatian.module.welcome.presenter;

import android.text.TextUtils;

import com.netease.componentlib.router.Router;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.welcome.contract.WelcomeContract;
import com.netease.huatian.widget.mvp.BasePresenter;

public class WelcomePresenter extends BasePresenter<WelcomeContract.View> implements WelcomeContract.Presenter, WelcomeContract.Model.TimingCallback {

    private WelcomeContract.Model model;

    public WelcomePresenter(WelcomeContract.View view, WelcomeContract.Model model) {
        super(view);
        this.model = model;
        this.model.setTimingCallback(this);
    }

    @Override
    public void startCountdown() {
        model.startTiming();
    }

    @Override
    public void showContent() {
        int iconRes = model.getFirstIconRes();
        getView().setFirstIcon(iconRes);

        // Must run before onEnter, since it also records the chosen image whose action onEnter
        // reads.
        String path = model.getStartUpImagePath();
        getView().setImage(path);
        // The image set is refreshed only while the view is not paused.
        if (!getView().isPause()) {
            model.refreshStartUpImages();
        }
    }

    @Override
    public void detachView() {
        // Timing is cancelled first so no tick reaches a view that is being detached.
        model.cancelTiming();
        model.release();
        super.detachView();
    }

    @Override
    public void skip() {
        model.skip();
    }

    @Override
    public void onEnter() {
        // 未登录或手机号待验证时进入登录页
        if (!model.isUserLoggedIn() || PrefHelper.getInt2("phone_verify_state", 0) == 1) {
            model.cancelTiming();
            getView().toLoginPage();
            return;
        }

        //判断是否有跳转
        String action = model.getImageAction();
        // An empty action leaves the countdown running, and so does a jiaoyou route that fails to
        // prepare.
        if(!TextUtils.isEmpty(action)) {
            if(action.startsWith("jiaoyou")){
                if(!Router.build(action).prepare().isSuccess()){
                    //路由无效，不跳转
                    return;
                }
            }
            model.cancelTiming();
            getView().toAdsPage(action);
        }
    }

    @Override
    public void remainSecond(int seconds) {
        if (isViewAttached()) {
            getView().remainSecond(seconds);
        }
    }

    @Override
    public void onTimingFinished() {
        if (isViewAttached()) {
            if (model.isUserLoggedIn() && PrefHelper.getInt2("phone_verify_state", 0) != 1) {
                getView().toMainPage();
            } else {
                getView().toLoginPage();
            }
        }
    }
}
