/*
 * Callback contract with one no-argument method for each completed step and one method that
 * receives a String-to-Object map.
 */
package com.netease.huatian.module.welcome;

import java.util.HashMap;

public interface InitInfoInterface {
    void onCompleteAddUserInfo(HashMap<String, Object> hashMap);

    void onCompleteBirthDay();

    void onCompleteDegree();

    void onCompleteGender();

    void onCompleteHeight();

    void onCompleteIncoming();

    void onCompleteName();

    void onCompletePlace();
}
