// Stand-in for Huawei HMS (com.huawei.android.hms.agent): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.hwid.handler.SignOutHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** The code every call answers with: HMS is not installed. */
    public static final int HMS_NOT_AVAILABLE = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static boolean init(Application application) {
        return true;
    }

    public static boolean init(Activity activity) {
        return true;
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onConnect(HMS_NOT_AVAILABLE);
            }
        });
    }

    /**
     * Here this does nothing and never calls the handler, whereas HMSAgent checks for an HMS
     * update and reports the outcome to the handler.
     */
    public static void checkUpdate(Activity activity, Object handler) {
    }

    public static final class Hwid {
        private Hwid() {
        }

        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) handler.onResult(HMS_NOT_AVAILABLE, null);
                }
            });
        }

        public static void signOut(final SignOutHandler handler) {
            if (handler != null) handler.onResult(HMS_NOT_AVAILABLE);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) handler.onResult(HMS_NOT_AVAILABLE);
                }
            });
        }
    }
}
