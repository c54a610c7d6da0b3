/*
 * Initializes the URSdk once per process: a volatile flag makes later calls return at once, and
 * the SDK is customized with a product id and empty callbacks before requestInitMobApp is sent.
 */
package com.netease.huatian;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

public class AppIntializerHelper {

    private static volatile boolean sdkInitialized = false;

    public static void initSdk() {
        if (sdkInitialized) {
            return;
        }
        // The flag is set before the SDK calls, so even if they throw, later calls do not retry.
        sdkInitialized = true;
        URSdk.customize("YOUR_URS_PRODUCT_ID", new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI ursapi, int action, Object message, Object payload) {

            }

            @Override
            public void onError(URSAPI ursapi, int action, int taskCode, String error, Object message, Object payload) {

            }

            @Override
            public void onError(URSAPI ursapi, int action, int taskCode, int errorCode, String error, Object message, Object payload) {
            }
        }).build().requestInitMobApp();
    }

}
