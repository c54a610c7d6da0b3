package com.netease.huatian.module.divination.contract;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.netease.huatian.module.divination.bean.JSONDaily;
import com.netease.huatian.module.divination.bean.JSONFortune;

/**
 * Contract between the divination screen and its presenter. The presenter drives loading, the
 * day and tab shown, sharing and saving. The view renders the fortune and daily results and produces
 * bitmaps.
 */
public interface DivinationContract {

    interface Presenter {
        void init(int type);

        void detach();

        void onPageShown();

        void changeDay(int delta);

        void onDaySignSelected();

        void onFortuneSelected();

        void share(int type);

        void onShareSuccess();

        void download(int type);
    }

    interface View {
        void setBackground(String flag);
        void loading(boolean show);
        void showFailToast(String errorMsg);
        void showFortune(JSONFortune data);
        void showDaily(JSONDaily daily);
        Fragment getFragment();
        void shareImageHelper(Bitmap bitmap);
        void saveBitmapSuccess();
        Bitmap generateBitmap(int type, String flag);
    }
}
