/*
 * Presenter contract where onDestroy lets the presenter drop its view reference.
 */
package com.netease.huatian.module.profile.verify.present;

public interface BaseMVPPresent {

    void onDestroy();

}
