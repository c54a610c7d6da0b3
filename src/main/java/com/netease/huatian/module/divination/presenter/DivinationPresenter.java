/*
 * Drives the day-sign and fortune tabs: init loads both data sets asynchronously, and the
 * callbacks push them to the view and set the shared background for the active tab. changeDay
 * moves through the loaded daily list, and share or download renders the current tab's card as a
 * bitmap through the view after a short delay. The active flag, set by init and cleared by detach,
 * gates every callback and delayed task, and most calls also report an analytics event tagged with
 * the user's gender.
 */
package com.netease.huatian.module.divination.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.divination.bean.JSONDaily;
import com.netease.huatian.module.divination.bean.JSONDailyResult;
import com.netease.huatian.module.divination.bean.JSONFortune;
import com.netease.huatian.module.divination.contract.DivinationContract;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DivinationPresenter implements DivinationContract.Presenter {

    /**
     * 0 selects the day-sign tab and any other value the fortune tab; it chooses event ids and
     * decides which loaded data may replace the background.
     */
    private int tabType;
    private DivinationContract.View view;

    /**
     * Index into dailyList; changeDay clamps it to 0..size-1, and init resets it to 0.
     */
    private int dayIndex;
    private List<JSONDaily> dailyList;
    private JSONFortune fortune;

    /**
     * Built in the constructor, so tasks post to the looper of the thread that created the
     * presenter.
     */
    private Handler handler;

    /**
     * Network callbacks and delayed tasks return early while this is false, so nothing reaches the
     * view after detach.
     */
    private boolean active;
    /**
     * Lets onPageShown record its entry events only on the first call.
     */
    private boolean firstEnter = true;

    public DivinationPresenter(DivinationContract.View view) {
        this.view = view;
        handler = new Handler();
    }

    private void trackEvent(String id) {
        AnchorUtil.trackEventWithSex(AppUtil.getApplication(), id, GenderUtils.getGender());
    }

    @Override
    public void detach() {
        active = false;
    }

    @Override
    public void changeDay(int delta) {
        // Does nothing until the daily list has loaded.
        if (dailyList == null || dailyList.isEmpty()) return;
        int lastIndex = dayIndex;
        dayIndex += delta;
        if (dayIndex < 0) {
            dayIndex = 0;
        }
        if (dayIndex >= dailyList.size()) {
            dayIndex = dailyList.size() - 1;
        }
        // Example: with three days and dayIndex 2, delta 1 gives 3, clamped back to 2; nothing
        // changed, so there is no event and no redraw.
        if (lastIndex == dayIndex) {
            return;
        }
        trackEvent("daysign_visit_history");
        JSONDaily daily = dailyList.get(dayIndex);
        view.showDaily(daily);
        view.setBackground(daily.backgroundUrl);
    }

    @Override
    public void onPageShown() {
        if(!firstEnter){
            return;
        }
        firstEnter = false;
        trackEvent("daysign_fortune_enter");
        // Counts a visit for whichever tab is active at first show, since the select callbacks may
        // not run for the starting tab.
        if(tabType == 0){
            trackEvent("daysign_visit");
        }else{
            trackEvent("fortune_visit");
        }
    }

    @Override
    public void onDaySignSelected() {
        tabType = 0;
        trackEvent("daysign_visit");
        // Without loaded days the background is left as it is.
        if (dailyList != null && dailyList.size() > 0) {
            JSONDaily daily = dailyList.get(dayIndex);
            if (daily != null) {
                String url = daily.backgroundUrl;
                view.setBackground(url);
            }
        }
    }

    @Override
    public void onFortuneSelected() {
        tabType = 1;
        trackEvent("fortune_visit");
        // Before the fortune loads, only the tab type and event change.
        if (fortune != null) {
            String url = fortune.backgroundUrl;
            view.setBackground(url);
        }
    }

    @Override
    public void onShareSuccess() {
        if (tabType == 0) {
            trackEvent("daysign_share_sucesss");
        } else {
            trackEvent("fortune_share_sucesss");
        }
    }

    /**
     * Type 0 saves the day-sign card, any other value the fortune card; nothing is saved if that
     * data has not loaded.
     */
    @Override
    public void download(final int type) {
        view.loading(true);
        if (type == 0) {
            trackEvent("daysign_download");
        } else {
            trackEvent("fortune_download");
        }
        // Runs 300 ms later on the handler; if detach happened in between, it returns before both
        // the save and loading(false).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!active) return;
                Bitmap bitmap = createBitmap(type);
                if (bitmap != null) {
                    saveBitmap(bitmap);
                }
                view.loading(false);
            }
        }, 300);
    }

    /**
     * Same flow as download, but the bitmap goes to the view's share helper instead of storage.
     */
    @Override
    public void share(final int type) {
        view.loading(true);
        if (type == 0) {
            trackEvent("daysign_daysign_share");
        } else {
            trackEvent("daysign_fortune_share");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!active) return;
                Bitmap bitmap = createBitmap(type);
                if (bitmap != null) {
                    view.shareImageHelper(bitmap);
                }
                view.loading(false);
            }
        }, 300);
    }

    /**
     * Sets active before starting the requests, because their callbacks drop results while it is
     * false; both requests start without waiting for each other.
     */
    @Override
    public void init(int type) {
        this.active = true;
        this.tabType = type;
        this.dayIndex = 0;
        requestDailyData();
        requestFortuneData();
    }

    /**
     * Renders through the view using the matching data's fontColor1; returns null when that data
     * is not loaded.
     */
    private Bitmap createBitmap(int type) {
        Bitmap bitmap = null;
        if (type == 0) {
            JSONDaily daily = getCurrentDaily();
            if (daily == null) {
                return null;
            }
            bitmap = view.generateBitmap(type, daily.fontColor1);
        } else {
            if (fortune == null) {
                return null;
            }
            bitmap = view.generateBitmap(type, fortune.fontColor1);
        }
        return bitmap;
    }

    /**
     * Relies on changeDay and init keeping dayIndex inside the list.
     */
    private JSONDaily getCurrentDaily() {
        if (dailyList != null && dailyList.size() > 0) {
            return dailyList.get(dayIndex);
        } else {
            return null;
        }
    }

    private void requestDailyData() {
        // On success stores the list and shows its first entry, but changes the background only
        // while the day-sign tab is active, so a late response cannot replace the fortune tab's
        // image.
        NetApi api = new NetApi<JSONDailyResult>() {

            @Override
            protected boolean onError(NetException error) {
                // The error toast appears only while active; super.onError runs either way and its
                // result is returned.
                if (!active) {
                    return super.onError(error);
                }
                view.showFailToast(error.getApiErrorMessage());
                error.printStackTrace();
                return super.onError(error);
            }

            @Override
            protected void onSuccess(JSONDailyResult response) {
                if (!active) return;
                dailyList = response.result;
                if (dailyList != null && dailyList.size() > 0) {
                    JSONDaily daily = dailyList.get(0);
                    view.showDaily(daily);
                    if(tabType == 0){
                        view.setBackground(daily.backgroundUrl);
                    }
                }
            }

        };
        api.setUrl(ApiUrls.DIVINATION_DAILY);
        Net.executeAsync(api);
    }

    private void requestFortuneData() {
        // Mirrors the daily request: the fortune is stored and shown, and the background changes
        // only on the fortune tab.
        NetApi api = new NetApi<JSONFortune>() {

            @Override
            protected boolean onError(NetException error) {
                if (!active) {
                    return super.onError(error);
                }
                view.showFailToast(error.getApiErrorMessage());
                error.printStackTrace();
                return super.onError(error);
            }

            @Override
            protected void onSuccess(JSONFortune response) {
                if (!active) return;
                fortune = response;
                if (fortune != null) {
                    view.showFortune(fortune);
                    if(tabType == 1){
                        view.setBackground(fortune.backgroundUrl);
                    }
                }
            }

        };
        api.setUrl(ApiUrls.DIVINATION_FORTUNE);
        Net.executeAsync(api);
    }

    /**
     * Writes into Constant.tempDirPath, creating the folder if it is missing. The file is named by
     * the current time in milliseconds.
     */
    private void saveBitmap(Bitmap bitmap) {
        String path = Constant.tempDirPath;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(path, System.currentTimeMillis() + ".png");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                L.error(e);
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 90; after writing, a media-scanner broadcast for the file's URI lets gallery
            // apps list the image, then the view reports success.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            view.getFragment().getContext().sendBroadcast(intent);
            view.saveBitmapSuccess();
        } catch (FileNotFoundException e) {
            L.error(e);
            view.showFailToast("存储权限异常");
        }
        // Runs after either branch; fos stays null when opening failed.
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                L.error(e);
            }
        }
    }
}
