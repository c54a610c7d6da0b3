package com.netease.huatian.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.netease.huatian.zxing.view.ViewfinderView;

/**
 * The scan screen as the decoding classes see it.
 */
public interface IViewFinderViewActivity {

    ViewfinderView getViewfinderView();

    /**
     * The handler decode results are sent to.
     */
    Handler getHandler();

    void drawViewfinder();

    void handleDecode(Result rawResult, Bitmap barcode);
}
