/*
 * Immutable pair holding one string key and one string value.
 */
package com.netease.huatian.phone.gift;

public class SimpleGiftBean {
    public SimpleGiftBean(String key, String value){
        this.key = key;
        this.value = value;
    }
    public final String key;
    public final String value;
}
