/*
 * Forwards each sensitive event to SensitiveLogManager.log, except empty tags, the tags C507 and
 * C801, and any tag starting with F1. Exceptions thrown while logging are printed rather than
 * passed to the caller.
 */
package com.netease.cloudmusic.core.sensitive;

import android.text.TextUtils;

public class DefaultSensitiveWithSourceCallback implements ISensitiveWithSourceCallback {
    @Override
    public void onSensitiveEvent(String cateTag, String source) {
        if (!TextUtils.isEmpty(cateTag)
                && !cateTag.equals("C507")
                && !cateTag.equals("C801")
                && !cateTag.startsWith("F1")
        ) {
            try {
                SensitiveLogManager.getInstance().log(cateTag, source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
