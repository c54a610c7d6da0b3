/*
 * Single entry point for the floating call window: it starts and stops PhoneFloatService and
 * forwards show and hide to whatever callback registered, which is the service once it is created.
 */
package com.netease.huatian.phone.window;

import android.content.Context;
import android.content.Intent;

import com.netease.huatian.common.log.L;

public class PhoneWindowController {

    public static PhoneWindowController getInstance() {
        // Holder idiom: the instance is built lazily and thread-safely when the holder class is
        // first loaded.
        return LittleMonkProviderHolder.INSTANCE;
    }

    public void startFloatService(Context context) {
        context.startService(new Intent(context, PhoneFloatService.class));
    }

    public void stopFloatService(Context context) {
        context.stopService(new Intent(context, PhoneFloatService.class));
    }


    private PhoneWindowController() {

    }

    /**
     * Set by PhoneFloatService.onCreate; while null, hide and show are silently ignored.
     */
    private FloatCallBack callBack;

    public interface FloatCallBack {

        void hide();

        void show();
    }

    public void setFloatCallBack(FloatCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Logs whether a callback exists before forwarding, so a skipped hide shows up in the log.
     */
    public void hide() {
        L.log("phone_floating_window", "PhoneWindowController#hide mFloatCallBack is null ? " + String.valueOf(callBack == null));
        if (callBack == null) {
            return;
        }
        callBack.hide();
    }

    public void show() {
        if (callBack == null) {
            return;
        }
        callBack.show();
    }

    private static class LittleMonkProviderHolder {
        private static final PhoneWindowController INSTANCE = new PhoneWindowController();
    }
}
