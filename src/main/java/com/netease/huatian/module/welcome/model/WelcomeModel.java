/*
 * Supplies the welcome screen's data and runs its skip countdown. A Handler built with the model
 * runs TimingRunnable once a second. Each run reports the remaining seconds to the registered
 * TimingCallback and fires onTimingFinished at zero; stopTiming, reached through cancelTiming or
 * skip, halts the chain. getStartUpImagePath picks a splash image from a JSON list kept in
 * preferences, rotating through entries with a saved index, and stores the chosen entry in
 * currentImage so that getImageAction can return its action. setTimingCallback must be called
 * before startTiming or skip, since both call the callback directly.
 */
package com.netease.huatian.module.welcome.model;

import android.content.Context;
import android.os.Handler;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.mvp.BaseModel;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.welcome.StartUpImageManager;
import com.netease.huatian.module.welcome.bean.StartUpImageBean;
import com.netease.huatian.module.welcome.bean.StartUpImageList;
import com.netease.huatian.module.welcome.contract.WelcomeContract;
import com.netease.huatian.utils.Utils;

import java.io.File;

public class WelcomeModel extends BaseModel implements WelcomeContract.Model {

    private Context context;
    private Handler handler;
    /**
     * Entry chosen by the last getStartUpImagePath call; cleared whenever a candidate has no
     * cached file, so getImageAction returns null in that case.
     */
    private StartUpImageBean currentImage;
    private TimingCallback timingCallback;

    /**
     * Seconds still to show; isCountingDown reports true only while this is above zero and stopped
     * is false.
     */
    private int remainingSeconds;
    private boolean stopped;

    private TimingRunnable timingRunnable;

    public WelcomeModel(Context context) {
        this.context = context;
        // The no-argument Handler binds to the looper of the constructing thread, so the model
        // must be built on a thread with a looper, and the ticks and callbacks run on that thread.
        handler = new Handler();
        timingRunnable = new TimingRunnable();
    }

    /**
     * Chooses the first-screen drawable by build channel; several channels share one drawable, and
     * any channel not listed gets welcome_slogan.
     */
    @Override
    public int getFirstIconRes() {
        String channel = Env.getChannel(context);
        int welcome_icon;
        if (channel.equals("baidu_huatian")) {
            welcome_icon = R.drawable.huatian_baidu_first_show;
        } else if (channel.equals("91_huatian")) {
            welcome_icon = R.drawable.huatian_baidu_first_show;
        } else if (channel.equals("anzhuo_huatian")) {
            welcome_icon = R.drawable.huatian_baidu_first_show;
        } else if (channel.equals("netease.360_cps_dev")) {
            welcome_icon = R.drawable.welcome_360_market;
        } else if (channel.equals("yingyongbao_huatian")) {
            welcome_icon = R.drawable.welcome_channel_slogan_yingyongbao;
        } else if (channel.equals("netease.hicloud_cps_dev")) {
            welcome_icon = R.drawable.welcom_huawei_huatian_logo;
        } else if (channel.equals("netease.alipay_cps_dev") || channel.equals("ucshop_huatian_activity")) {
            // 支付宝版本替换图标
            welcome_icon = R.drawable.welcome_pp_market_first;
        } else if (channel.equals("ucshop_huatian")) {
            welcome_icon = R.drawable.welcome_pp_market;
        } else if (channel.equals("xiaomi_huatian")) {
            welcome_icon = R.drawable.welcom_xiaomi_mix_huatian_logo;
        } else if ("netease.sogou_cpt_dev".equals(channel)) {
            welcome_icon = R.drawable.welcome_sogou_logo;
        } else {
            welcome_icon = R.drawable.welcome_slogan;
        }
        return welcome_icon;
    }

    @Override
    public void setTimingCallback(TimingCallback callback) {
        this.timingCallback = callback;
    }

    @Override
    public void startTiming() {
        // Restarting resets the count to 5 and clears stopped. The callback hears 5 at once and
        // again when the posted runnable first runs, so a full run reports 5, 5, 4, 3, 2, 1, 0 and
        // finishes about five seconds after the start.
        remainingSeconds = 5;
        stopped = false;
        timingCallback.remainSecond(remainingSeconds);
        handler.post(timingRunnable);
    }

    private class TimingRunnable implements Runnable {
        @Override
        public void run() {
            // A run already dispatched before stopTiming returns here without calling back or
            // reposting.
            if (stopped) {
                return;
            }
            timingCallback.remainSecond(remainingSeconds);
            // At zero the runnable stops reposting, so the chain ends right after
            // onTimingFinished.
            if (remainingSeconds <= 0) {
                timingCallback.onTimingFinished();
            } else {
                remainingSeconds--;
                handler.postDelayed(this, 1000);
            }
        }
    }

    private void stopTiming() {
        stopped = true;
        // Removing the pending post ends the one-second chain, and the flag covers a run that was
        // already dispatched.
        handler.removeCallbacks(timingRunnable);
    }

    /**
     * 是否缓存完成
     */
    private String getCachedFilePath(String file) {
        // Joins cacheDir and the name directly, so cacheDir must end with a separator for the path
        // to point inside it. A null name or a missing file yields null and also clears
        // currentImage.
        String imagePath = null;
        if (file != null) {
            File temp = new File(cacheDir + file);
            if (temp.exists()) {
                imagePath = temp.getPath();
            }
        }
        if (imagePath == null) {
            currentImage = null;
        }
        return imagePath;
    }

    @Override
    public boolean isCountingDown() {
        // Reports whether the countdown is still running: false once it was stopped or has reached
        // zero.
        return !stopped && remainingSeconds > 0;
    }

    @Override
    public int getRemainSeconds() {
        return remainingSeconds;
    }

    @Override
    public void cancelTiming() {
        stopTiming();
    }

    @Override
    public void skip() {
        // Stops first so no further tick arrives, then finishes at once whatever the remaining
        // seconds.
        stopTiming();
        timingCallback.onTimingFinished();
    }

    @Override
    public boolean isUserLoggedIn() {
        return Utils.hasUserId(context);
    }

    @Override
    public String getStartUpImagePath() {
        String startUpImagePath = null;

        //获取保存的闪屏图json串
        String imageJson = PrefHelper.getString2("pref_key_welcome_image_data", null);
        // With no saved JSON, no image is chosen and null is returned.
        if (imageJson != null) {
            try {
                //转换成对象，若以下条件有任一条成立，则放弃使用闪屏图
                //1.闪屏图列表为空
                //2.列表中所有闪屏图都不存在缓存文件
                StartUpImageList imageList = GsonUtil.fromJson(imageJson, StartUpImageList.class);
                if (imageList != null &&
                        imageList.list != null) {

                    //获取保存的索引
                    int index = PrefHelper.getInt2("pref_key_welcome_image_index", 0);
                    // A saved index at or past the list size restarts the search at the first
                    // entry.
                    if (index >= imageList.list.size()) {
                        index = 0;
                    }

                    // Searches from the saved index to the end, then wraps to the entries before
                    // it; with 3 entries and index 2 the order is 2, 0, 1. An entry qualifies when
                    // now lies within its startTime and endTime inclusive and its cached file
                    // exists.
                    long currentTime = System.currentTimeMillis();

                    //查找合适的闪屏图
                    for (int i = index; i < imageList.list.size(); i++) {
                        StartUpImageBean tempImage = imageList.list.get(i);
                        // 如果当前时间大于startTime小于endTime,则认为该图片可展示
                        if (currentTime >= tempImage.startTime &&
                                currentTime <= tempImage.endTime) {
                            //判断本地是否有缓存文件放心，若没有，则跳过当前闪屏图
                            startUpImagePath = getCachedFilePath(tempImage.getCacheFileName());
                            // Saving i + 1 makes the next launch start after the entry shown now,
                            // so launches rotate through the list.
                            if (startUpImagePath != null) {
                                //保存索引
                                PrefHelper.putInt2("pref_key_welcome_image_index", i + 1);

                                //保存当前闪屏图数据
                                currentImage = tempImage;
                                break;
                            }
                        }
                    }

                    //再次查找(从头查找到index处)
                    if (startUpImagePath == null &&
                            index > 0) {
                        // Runs only when the first pass found nothing; an index of 0 means the
                        // first pass already covered the whole list.
                        for (int i = 0; i < index; i++) {
                            StartUpImageBean tempImage = imageList.list.get(i);

                            if (currentTime >= tempImage.startTime &&
                                    currentTime <= tempImage.endTime) {
                                //判断本地是否有缓存文件放心，若没有，则跳过当前闪屏图
                                startUpImagePath = getCachedFilePath(tempImage.getCacheFileName());
                                if (startUpImagePath != null) {
                                    //保存索引
                                    PrefHelper.putInt2("pref_key_welcome_image_index", i + 1);

                                    //保存当前闪屏图数据
                                    currentImage = tempImage;
                                    return startUpImagePath;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse or lookup errors are logged and the method returns the path found so far.
                L.error(e);
            }
        }
        return startUpImagePath;
    }

    @Override
    public String getImageAction() {
        // Meaningful only after getStartUpImagePath has run; null when no image was chosen.
        String action = null;
        if (currentImage != null) {
            action = currentImage.action;
        }
        return action;
    }

    @Override
    public void refreshStartUpImages() {
        StartUpImageManager.getInstance().updateStartUpImages();
    }
}
