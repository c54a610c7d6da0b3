package com.netease.huatian.custom.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The context given to a toast's view on Android 7.1.1, where adding a toast window after its
 * token has expired throws BadTokenException and kills the app: the window manager reached
 * through this context drops that toast instead.
 */
final class SafeToastContext extends ContextWrapper {

    private static final String TAG = "SafeToastContext";

    private final android.widget.Toast toast;

    SafeToastContext(Context base, android.widget.Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
    }

    private final class ApplicationContextWrapper extends ContextWrapper {

        ApplicationContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                return safeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }

    /**
     * The window manager of base, with addView of this toast's window made safe.
     */
    private WindowManager safeWindowManager(final WindowManager base) {
        return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(base, args);
                        } catch (InvocationTargetException e) {
                            if ("addView".equals(method.getName())
                                    && e.getCause() instanceof WindowManager.BadTokenException) {
                                Log.i(TAG, "toast dropped: " + e.getCause().getMessage() + " " + toast);
                                return null;
                            }
                            throw e.getCause();
                        }
                    }
                });
    }
}
