/*
 * Owns the single floating web-music window. play records the URL and tag, then creates the
 * overlay window on first use or reloads the page in the existing one. close tears the window down
 * and clears the URL. Foreground changes are debounced through a Handler, which hides the window
 * only while the app is in the background and shows it again on return. Listeners are held weakly
 * and are told the current URL when playback starts or the window closes.
 */
package com.netease.huatian.music.play;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.PhoneUtils;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.rom.FloatWindowPermissionChecker;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebMusicManager {
    private String currentUrl;
    private static volatile WebMusicManager instance;
    private WindowManager windowManager;
    private FloatView floatView;
    private FloatViewTouchListener touchListener;
    private static final int marginRight = Utils.dipToPx(AppUtil.getApplication(), 25);
    private static final int marginBottom = Utils.dipToPx(AppUtil.getApplication(), 82);
    private FloatWindowPermissionChecker permissionChecker = new FloatWindowPermissionChecker();
    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are pruned
     * only in close.
     */
    private List<WeakReference<WebMusicListener>> listeners = new ArrayList<>();
    /**
     * Message 0 hides and message 1 shows the window; scheduleHide and scheduleShow post them 500
     * ms late.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideFloatView();
                    break;
                case 1:
                    showFloatView();
                    break;
            }
        }
    };
    private String currentTag;

    public interface WebMusicListener {
        void onMusicChanged(String url);
    }

    private WebMusicManager() {
        windowManager = (WindowManager) AppUtil.getApplication().getSystemService(Context.WINDOW_SERVICE);
        SFBridgeManager.register(this);
    }

    private void createFloatView() {

        Rect usableRect = PhoneUtils.getVisibleScreenRect();

        // The mini window takes 24% of the visible screen each way and sits at its bottom-right
        // corner, inset by the margins. Example: a 1080×2160 area at origin gives 259×518, placed
        // at x = 1080 − 259 − marginRight.
        int itemHeight = (int) (usableRect.height() * 0.24f);

        int itemWidth = (int) (usableRect.width() * 0.24f);

        int initX = usableRect.left + usableRect.width() - itemWidth -
                marginRight;
        int initY = usableRect.top + usableRect.height() - itemHeight -
                marginBottom;

        floatView = new FloatView(
                AppUtil.getApplication(), itemWidth, itemHeight);

        WindowManager.LayoutParams windowParams = createWindowParams(initX, initY, itemWidth, itemHeight);

        // The view is added before the touch listener is built, because that listener reads the
        // window layout params in its constructor.
        windowManager.addView(floatView, windowParams);

        touchListener = new FloatViewTouchListener(floatView, windowManager);
        floatView.setOnTouchListener(touchListener);
        // currentUrl must already hold the new URL here; play assigns it before calling
        // createFloatView.
        floatView.loadUrl(currentUrl);
        floatView.setListener(new FloatView.FloatViewListener() {
            @Override
            public void onScaleDown() {
                collapse();
            }

            @Override
            public void onClose() {
                close();
            }
        });

    }

    public static boolean isShowing() {
        // True while a window exists; close nulls floatView, so this turns false.
        return instance != null && instance.floatView != null;
    }


    private WindowManager.LayoutParams createWindowParams(int initX, int initY, int itemWidth, int itemHeight) {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

        // The overlay window type depends on the platform level: TYPE_APPLICATION_OVERLAY from
        // Android O, TYPE_PHONE before.
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input stays with the app underneath.
        windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TOP|LEFT gravity makes x and y absolute offsets from the top-left, which the clamping in
        // FloatViewTouchListener relies on.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowParams.x = initX;
        windowParams.y = initY;

        windowParams.width = itemWidth;
        windowParams.height = itemHeight;

        windowParams.format = PixelFormat.RGBA_8888;

        windowParams.flags = windowParams.flags |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        return windowParams;
    }

    public static WebMusicManager getInstance() {
        // Double-checked locking; instance is volatile so other threads see a fully built manager.
        if (instance == null) {
            synchronized (WebMusicManager.class) {
                if (instance == null) {
                    instance = new WebMusicManager();
                }
            }
        }
        return instance;
    }

    private void hideFloatView() {
        if (floatView != null && floatView.getVisibility() == View.VISIBLE) {
            // Foreground state is checked again when the delayed message runs, so a quick return
            // to the app cancels the hide.
            if (!AppUtil.isAppForeground()) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
                floatView.setVisibility(View.GONE);
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    private void scheduleHide() {
        if (floatView != null && floatView.getVisibility() == View.VISIBLE) {
            // Dropping any pending hide restarts the 500 ms delay, so repeated calls hide once.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private void notifyPlayStart() {
        // play calls this before currentUrl changes, so listeners get the previous URL, or null on
        // first play or after close.
        for (int i = listeners.size() - 1; i >= 0; i -- ) {
            WebMusicListener reference = listeners.get(i).get();
            if (reference != null) {
                reference.onMusicChanged(currentUrl);
            }
        }
        SFBridgeManager.send(1065);
    }

    private void showFloatView() {
        if (floatView != null && floatView.getVisibility() == View.GONE) {
            if (AppUtil.isAppForeground()) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
                floatView.setVisibility(View.VISIBLE);
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    private void scheduleShow() {
        if (floatView != null && floatView.getVisibility() == View.GONE) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public void addListener(WebMusicListener listener) {
        if (listener == null) {
            return;
        }
        // Identity check against live entries keeps a listener from being added twice.
        for (int i = listeners.size() - 1; i >= 0; i --) {
            if (listener == listeners.get(i).get()) {
                return;
            }
        }
        listeners.add(new WeakReference<WebMusicListener>(listener));
    }

    public boolean collapse() {
        // Returns false when there is no window, it is not expanded, or there is no touch
        // listener.
        if (floatView != null && floatView.isExpanded() && touchListener != null) {
            touchListener.collapse();
            return true;
        } else {
            return false;
        }
    }

    public void close() {
        if (floatView != null) {
            floatView.destroyWebView();
            // Takes the window off synchronously, after the web view is paused and destroyed.
            windowManager.removeViewImmediate(floatView);

            // Walking backwards lets cleared references be removed without skipping entries; live
            // listeners receive the URL being closed.
            for (int i = listeners.size() - 1; i >= 0; i -- ) {
                WebMusicListener reference = listeners.get(i).get();
                if (reference != null) {
                    reference.onMusicChanged(currentUrl);
                } else {
                    listeners.remove(i);
                }
            }
        }

        // currentUrl becomes null, so isPlaying is false for any URL afterwards; currentTag is
        // left as is.
        floatView = null;
        currentUrl = null;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isExpanded() {
        return floatView != null && floatView.isExpanded();
    }

    public boolean isPlaying(String url, String playTag) {
        // Both URL and tag must be non-empty and equal the current ones.
        return !TextUtils.isEmpty(url) &&
                !TextUtils.isEmpty(playTag) &&
                url.equals(getCurrentUrl()) &&
                playTag.equals(currentTag);
    }

    public void setForeground(boolean isForeground) {
        if (isForeground) {
            scheduleShow();
        } else {
            scheduleHide();
        }
    }

    public void removeListener(WebMusicListener listener) {
        if (listener == null) {
            return;
        }
        // Backward iteration keeps indices valid as matching entries are removed.
        for (int i = listeners.size() - 1; i >= 0; i --) {
            if (listener == listeners.get(i).get()) {
                listeners.remove(i);
            }
        }
    }


    public String play(String url, Context ctx, String musicName, String artistName, String playTag) {

        // Other voice playback is stopped and listeners notified before the permission check, so
        // both happen even when play returns null.
        VoiceIntroductionPlayManager.getInstance().stopWithConflict(false);
        notifyPlayStart();

        // Without overlay permission the URL, tag and window stay unchanged and null is returned.
        if (!permissionChecker.checkPermission(ctx, null)) {
            return null;
        }

        this.currentUrl = url;

        if (floatView == null) {
            createFloatView();
        } else {
            floatView.loadUrl(url);
        }
        // Runs after either branch, since createFloatView sets floatView.
        floatView.setMusicInfo(musicName, artistName);
        currentTag = playTag;

        return currentTag;
    }
}
