package com.netease.huatian.module.welcome.contract;

import com.netease.huatian.base.mvp.IModel;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface WelcomeContract {

    interface View extends IView {

        /**
         * 跳转到主界面
         */
        void toMainPage();

        /**
         * 跳转到登录页面
         */
        void toLoginPage();

        /**
         * 设置默认"跳过"界面icon
         *
         * @param id id
         */
        void setFirstIcon(int id);

        /**
         * 加载开屏广告图
         *
         * @param url url
         */
        void setImage(String url);

        /**
         * 剩余倒数时间
         *
         * @param second second
         */
        void remainSecond(int second);

        /**
         * 跳转到广告内页
         *
         * @param adsUrl adsUrl
         */
        void toAdsPage(String adsUrl);

        /**
         * 是否已到后台运行
         *
         * @return 是否已到后台运行
         */
        boolean isPause();
    }

    /**
     * Handles the countdown, skipping the ad, entering the main page and fetching the start image.
     * The view is told the result through its callbacks.
     */
    interface Presenter extends IPresenter<View> {

        /**
         * 开始倒计时
         */
        void startCountdown();

        /**
         * 跳开广告页面
         */
        void skip();

        /**
         * 进入主界面
         */
        void onEnter();

        /**
         * 拉取启动图数据
         */
        void showContent();

    }

    interface Model extends IModel {
        /**
         * The start-up image service and the welcome model share this directory. The trailing "/"
         * lets callers append a file name directly.
         */
        String cacheDir = Constant.huatianDirPath + "startup/";

        /**
         * The welcome icon of the app's channel.
         */
        int getFirstIconRes();

        boolean isUserLoggedIn();

        void skip();

        String getImageAction();

        /**
         * 数据加载（包括读缓存和从网络拉取数据）
         */
        void refreshStartUpImages();

        /**
         * 计时回调
         */
        interface TimingCallback {
            /**
             * remainSecond receives the seconds value for each tick. onTimingFinished marks the end
             * of timing.
             */
            void remainSecond(int second);
            void onTimingFinished();
        }
        /**
         * 计时回调
         *
         * @param callback 回调
         */
        void setTimingCallback(TimingCallback callback);

        /**
         * 开始计时
         */
        void startTiming();

        /**
         * 是否正在启动页倒计时
         * @return 启动页计时
         */
        boolean isCountingDown();

        /**
         * 获取剩余计时时长
         * @return 剩余倒计时时长
         */
        int getRemainSeconds();

        /**
         * 获取图片
         * @return 图片数据
         */
        String getStartUpImagePath();

        /**
         * 终止倒计时
         */
        void cancelTiming();

    }

}
