/*
 * A SimpleWebFragment that also calls bindStyle(false, false) right after the base onCreate.
 */
package com.netease.huatian.module.welcome;

import android.os.Bundle;

import com.netease.huatian.base.webview.SimpleWebFragment;

public class VerificationWebFragment extends SimpleWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindStyle(false, false);
    }

}
