// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the products set up with the SDK.
package com.netease.loginapi;

import java.util.HashMap;
import java.util.Map;

public final class ProductRegistry {
    private static final Map<String, Product> PRODUCTS = new HashMap<>();

    private ProductRegistry() {
    }

    public static synchronized Product get(String product) {
        Product p = PRODUCTS.get(product);
        if (p == null) {
            p = new Product(product);
            PRODUCTS.put(product, p);
        }
        return p;
    }

    public static final class Product {
        public final String name;
        boolean initialized;
        String appId;
        String key;
        String token;
        /** The SMS codes sent, by mobile number (without its area code). */
        final Map<String, String> smsCodes = new HashMap<>();

        Product(String name) {
            this.name = name;
        }

        public boolean isInitialized() {
            return initialized;
        }

        /** Set once the SDK was initialised for this product (requestInitMobApp): the id and key the init hands out. */
        public void markInitialized() {
            initialized = true;
            if (appId == null) {
                java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(name.getBytes());
                appId = uuid.toString().replace("-", "");
                key = java.util.UUID.nameUUIDFromBytes((name + appId).getBytes()).toString().replace("-", "").toUpperCase();
            }
        }

        /** The id the init handed out for this app; null before the init. */
        public String getAppId() {
            return appId;
        }

        /** The key (hex) the init handed out, for the ciphers of the account pages; null before the init. */
        public String getKey() {
            return key;
        }

        /** The token of the last log-in or mobile check; null before one. */
        public String getToken() {
            return token;
        }

        /** Kept by a successful log-in or mobile check. */
        public void setToken(String token) {
            this.token = token;
        }

        /** Makes a new SMS code for the number ("86-138..." or "138..."). */
        public synchronized String newSmsCode(String mobile) {
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            smsCodes.put(number(mobile), code);
            return code;
        }

        /** The last SMS code sent to the number, or null. */
        public synchronized String smsCode(String mobile) {
            return smsCodes.get(number(mobile));
        }

        private static String number(String mobile) {
            return mobile.substring(mobile.lastIndexOf('-') + 1);
        }
    }
}
