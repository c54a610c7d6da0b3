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

        Product(String name) {
            this.name = name;
        }

        public boolean isInitialized() {
            return initialized;
        }

        /** Set once the SDK was initialised for this product (requestInitMobApp). */
        public void markInitialized() {
            initialized = true;
        }
    }
}
