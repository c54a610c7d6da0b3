/*
 * Declares the greeting screen's contract. RGType tells which greeting-data request has finished,
 * and that result arrives together with any network error. The view also receives text-greeting
 * and avatar-example results. The presenter adds nothing beyond IPresenter bound to this View.
 */
package com.netease.huatian.module.greet;

import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.net.NetException;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public class GreetContract {

    public enum RGType {
        Home,
        Luckytouch,
        RandomText
    }

    public interface View extends IView {
        boolean requestGreetDataFinish(RGType type, JSONLuckyTouchExample example
                , NetException e);

        void sendTextGreetFinish(JSONGreetBean data);

        void requestGreetAvatarExampleFinish(JSONLuckyAvatar data);
    }

    public interface Presenter extends IPresenter<View> {
    }
}
