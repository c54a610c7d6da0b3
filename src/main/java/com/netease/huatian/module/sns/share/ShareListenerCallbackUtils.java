/*
 * Delivers share results to a listener by wrapping each call in a Runnable posted through
 * ThreadHelp. All three notify methods follow one pattern: a null listener is ignored, and
 * otherwise the callback runs whenever and wherever ThreadHelp runs the posted task.
 */
package com.netease.huatian.module.sns.share;

import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public class ShareListenerCallbackUtils {


    /**
     * Parameters are final so the Runnable can capture them. The type, and in notifyError the code
     * and message, are passed through unchanged.
     */
    public static void notifyCancel(final OnXShareListener listener, final XShareType type) {
        if(listener == null){
            return;
        }
        ThreadHelp.post(new Runnable() {
            @Override
            public void run() {
                listener.onShareCancel(type);
            }
        });

    }


    public static void notifySuccess(final OnXShareListener listener, final XShareType type) {
        if(listener == null){
            return;
        }
        ThreadHelp.post(new Runnable() {
            @Override
            public void run() {
                listener.onShareSuccess(type);
            }
        });
    }


    public static void notifyError(final OnXShareListener listener, final XShareType type, final int code, final String msg) {
        if(listener == null){
            return;
        }
        ThreadHelp.post(new Runnable() {
            @Override
            public void run() {
                listener.onShareFailure(type, code, msg);
            }
        });
    }
}
