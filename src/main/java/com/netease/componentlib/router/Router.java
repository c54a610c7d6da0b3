package com.netease.componentlib.router;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.componentlib.router.ui.UIRouter;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.componentlib.utils.UriUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app-wide registry of services (an instance, or an ILazyCreator that makes it on first use),
 * the entry for building postcards, and the UI router that opens them.
 */
public class Router {

    private static final String TAG = "Router";

    private static final Router INSTANCE = new Router();
    private static final UIRouter UI_ROUTER = new UIRouter();
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private static final Map<String, ISyringe> syringes = new HashMap<String, ISyringe>();

    private volatile boolean debuggable;

    public static Router getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the routing log on or off.
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public static UIRouter getUIRouter() {
        return UI_ROUTER;
    }

    /**
     * service is either the implementation itself or an ILazyCreator of it.
     */
    public static synchronized <T> void registerService(Class<T> clazz, Object service) {
        services.put(clazz, service);
    }

    /**
     * null when nothing is registered for clazz.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service instanceof ILazyCreator && !clazz.isInstance(service)) {
            return (T) ((ILazyCreator<?>) service).get();
        }
        return (T) service;
    }

    /**
     * url is a full uri ("jiaoyou://login", "https://..."), a site path ("/settings/face", which
     * the router completes with the site's address) or an in-app route ("login",
     * "mine/riches"), which becomes a jiaoyou uri.
     */
    public static Postcard build(String url) {
        if (INSTANCE.debuggable) {
            Log.d(TAG, "build " + url);
        }
        if (TextUtils.isEmpty(url) || url.startsWith("/") || Uri.parse(url).getScheme() != null) {
            return new Postcard(url);
        }
        return new Postcard(UriUtils.buildJiaoyouUri(url));
    }

    public static Postcard build(String host, String path) {
        return new Postcard(UriUtils.buildJiaoyouUriWithPath(host, path));
    }

    /**
     * Fills target's fields from its arguments through the generated
     * {@code TargetClass$$Router$$Autowired}; a target without one is left as it is.
     */
    public static void inject(Object target) {
        if (target == null) {
            return;
        }
        String name = target.getClass().getName() + "$$Router$$Autowired";
        ISyringe syringe;
        synchronized (syringes) {
            syringe = syringes.get(name);
            if (syringe == null && !syringes.containsKey(name)) {
                try {
                    syringe = (ISyringe) Class.forName(name).newInstance();
                } catch (Exception e) {
                    Log.w(TAG, "no injector for " + target.getClass().getName());
                }
                syringes.put(name, syringe);
            }
        }
        if (syringe != null) {
            syringe.inject(target);
        }
    }
}
