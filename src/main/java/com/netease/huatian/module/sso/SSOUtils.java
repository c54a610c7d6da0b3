package com.netease.huatian.module.sso;

import android.app.Activity;

import com.netease.huatian.common.log.L;
import com.netease.loginapi.ProductRegistry;
import com.netease.loginapi.URSdk;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;

/**
 * The app's use of the URS account SDK: its product, the SDK's state for it (the app's id and key
 * from the mobile-app registration, the token of the last URS login) and the sign-in setup.
 */
public class SSOUtils {

    private static final String TAG = "SSOUtils";
    private static final String PRODUCT = "YOUR_URS_PRODUCT_ID";
    private static final SSOUtils INSTANCE = new SSOUtils();

    /**
     * The SDK answers this code when the app's registration has lapsed; the app registers again.
     */
    private static final int ERROR_APP_NOT_REGISTERED = 427;

    public static SSOUtils getInstance() {
        return INSTANCE;
    }

    public static String getProductName() {
        return PRODUCT;
    }

    /**
     * Registers the app with the SDK and sets up the third-party sign-ins for the product.
     */
    public static void init() {
        URSdk.attach(PRODUCT, null).requestInitMobApp();
        URSOauth.setup(PRODUCT,
                new WXAuthConfig("YOUR_WEIXIN_APP_ID"),
                new QQAuthConfig("YOUR_QQ_APP_ID"),
                new SinaWeiboAuthConfig("YOUR_WEIBO_APP_KEY"));
    }

    /**
     * Drops the third-party sign-ins that init set up.
     */
    public static void release() {
        try {
            URSOauth.obtain(PRODUCT).release();
        } catch (Exception e) {
            L.warn(TAG, "release: " + e);
        }
    }

    /**
     * Reacts to the errors every login screen shares: a lapsed registration is renewed. Returns
     * whether the error needs nothing more from the screen, which is never the case here: the
     * screen still tells the user the request failed.
     */
    public static boolean handleErrorCode(Activity activity, int code) {
        if (code == ERROR_APP_NOT_REGISTERED) {
            URSdk.attach(PRODUCT, null).requestInitMobApp();
        }
        return false;
    }

    /**
     * The app keeps no texts of its own for SDK codes, so the screens show theirs.
     */
    public static String getErrorMessage(int code) {
        return null;
    }

    public String getAppId() {
        return ProductRegistry.get(PRODUCT).getAppId();
    }

    public String getKey() {
        return ProductRegistry.get(PRODUCT).getKey();
    }

    public String getToken() {
        return ProductRegistry.get(PRODUCT).getToken();
    }
}
