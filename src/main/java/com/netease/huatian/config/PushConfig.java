/*
 * Holds the push host and product key as fixed constants and hands each out unchanged through a
 * static getter.
 */
package com.netease.huatian.config;

/**
 * 自有推送服务的连接地址与产品key，MessageManager 连接、注册和绑定推送时使用。
 */
public class PushConfig {

    private static final String HOST = "push.example";
    private static final String PRODUCT_KEY = "<PUSH_PRODUCT_KEY>";

    public static String getHost() {
        return HOST;
    }

    public static String getProductKey() {
        return PRODUCT_KEY;
    }
}
